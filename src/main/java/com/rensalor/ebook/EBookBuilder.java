/*
 * Contract for turning a source file into an EBook of the formats it reports.
 */
package com.rensalor.ebook;

import java.io.File;

public interface EBookBuilder {

	public boolean isProper(File src);

	public EBook build(File src);

	public EBook.EBookType[] getEBookType();

}
