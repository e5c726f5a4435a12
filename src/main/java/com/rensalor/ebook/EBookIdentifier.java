package com.rensalor.ebook;

/**
 * Identifier of a book, split into a scheme type and the value after it.
 */
public interface EBookIdentifier {

	public IdentifierType getType();

	public String getId();

	public enum IdentifierType {
		UUID, ISBN, UNKNOWN_TYPE, // not valid identifier type.
		NON_URN_VALUE
		// type not-exist value. (NOT URN form value)
	}

}
