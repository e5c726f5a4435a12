package udk.android.reader.pdf;

/**
 * A place in a page's text: the word and the character within it. A range of text runs from
 * one caret to another, both characters taken in.
 */
public class CaretPosition {

	/** A character index past the end of any word. */
	public static final int WORD_END = 1000000;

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
	 * The last character of this position's word: ranges take in their end character, and a
	 * character index past the word's end stands for its last one.
	 */
	public CaretPosition endInWord() {
		return new CaretPosition(wordIndex, WORD_END);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CaretPosition && ((CaretPosition) o).wordIndex == wordIndex && ((CaretPosition) o).charIndex == charIndex;
	}

	@Override
	public int hashCode() {
		// The hash depends on both indexes, as equals does; position 2:3 gives 2 * 31 + 3 = 65.
		return wordIndex * 31 + charIndex;
	}

	@Override
	public String toString() {
		// Printed as word:char, for example "2:3".
		return wordIndex + ":" + charIndex;
	}
}
