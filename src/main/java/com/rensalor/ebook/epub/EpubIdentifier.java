/*
 * Splits an EPUB unique identifier into a type and a value. URN-form strings are parsed into a
 * type word and an id. The type word is matched case-insensitively to UUID or ISBN, otherwise
 * UNKNOWN_TYPE. Any other string becomes NON_URN_VALUE, with the whole string as id and an empty
 * type word.
 */
package com.rensalor.ebook.epub;

import com.rensalor.ebook.EBookIdentifier;
import com.rensalor.ebook.epub.util.EpubUtils;

public class EpubIdentifier implements EBookIdentifier {

	private static final String TYPE_UUID = "uuid";

	private static final String TYPE_ISBN = "isbn";

	private String mOrgId;

	private IdentifierType mType;

	private String mTypeValue;

	private String mId;

	public EpubIdentifier(String id) {
		mOrgId = id;

		if (EpubUtils.isUrnForm(id)) {
			String[] parsed = EpubUtils.parseUrn(id);

			mTypeValue = parsed[0];
			mId = parsed[1];

			if (TYPE_UUID.equalsIgnoreCase(mTypeValue)) {
				mType = IdentifierType.UUID;
			} else if (TYPE_ISBN.equalsIgnoreCase(mTypeValue)) {
				mType = IdentifierType.ISBN;
			} else {
				mType = IdentifierType.UNKNOWN_TYPE;
			}
		} else {
			mType = IdentifierType.NON_URN_VALUE;
			mTypeValue = "";
			mId = id;
		}
	}

	@Override
	public IdentifierType getType() {
		return mType;
	}

	@Override
	public String getId() {
		return mId;
	}

	public String getTypeValue() {
		return mTypeValue;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;

		if (obj == null) {
			equal = false;
		} else if (obj == this) {
			equal = true;
		} else if (obj instanceof EBookIdentifier) {

			EBookIdentifier source = (EBookIdentifier) obj;

			// When the other side has no URN type, only the ids are compared, whatever this
			// object's type; a UUID identifier thus equals a plain identifier with the same id. An
			// unknown type compares the raw type words, so two URNs with the same unrecognised
			// word and id are equal.
			if (source.getType() == IdentifierType.NON_URN_VALUE) {
				equal = mId.equals(source.getId());
			} else if (mType == IdentifierType.UNKNOWN_TYPE && source instanceof EpubIdentifier) {
				equal = mTypeValue.equals(((EpubIdentifier) source).getTypeValue()) && mId.equals(source.getId());
			} else {
				equal = (mType == source.getType() && mId.equals(source.getId()));
			}
		} else {
			equal = super.equals(obj);
		}

		return equal;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(EBookIdentifier.class.getSimpleName()).append("/")
				.append(EpubIdentifier.class.getSimpleName())
				.append("[").append(mType).append(":").append(mId).append("]")
				.toString();
	}
}
