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

	/** Just past the last character of this position's word (the start of the next word). */
	public CaretPosition endInWord() {
		return new CaretPosition(wordIndex + 1, 0);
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
