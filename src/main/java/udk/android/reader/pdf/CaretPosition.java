package udk.android.reader.pdf;

/**
 * A place in a page's text: the word and the character within it.
 */
public class CaretPosition {

	public int wordIndex;
	public int charIndex;

	public CaretPosition(int wordIndex, int charIndex) {
		this.wordIndex = wordIndex;
		this.charIndex = charIndex;
	}

	/** The start of this position's word. */
	public CaretPosition startInWord() {
		return new CaretPosition(wordIndex, 0);
	}

	/**
	 * The last character of this position's word, as the end of a range (which includes its end):
	 * a character index past the word's end, which the engine takes as the word's last character.
	 */
	public CaretPosition endInWord() {
		return new CaretPosition(wordIndex, Integer.MAX_VALUE - 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CaretPosition && ((CaretPosition) o).wordIndex == wordIndex && ((CaretPosition) o).charIndex == charIndex;
	}

	@Override
	public int hashCode() {
		return wordIndex * 31 + charIndex;
	}

	@Override
	public String toString() {
		return wordIndex + ":" + charIndex;
	}
}
