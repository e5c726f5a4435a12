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

	/** At the first character of its word. */
	public boolean startInWord() {
		return charIndex == 0;
	}

	/** Past the last character of its word (the end of a word range is given that way). */
	public boolean endInWord() {
		return charIndex > 0;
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
