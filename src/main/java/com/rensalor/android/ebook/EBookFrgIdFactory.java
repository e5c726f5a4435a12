/*
 * Converts fragment identifiers to and from a string form; EBookEngine exposes one such factory
 * through getFrgIdFactory.
 */
package com.rensalor.android.ebook;

public interface EBookFrgIdFactory
{
    public EBookFragmentIdentifier decode(String encodedFrgId);
    public String encode(EBookFragmentIdentifier frgId);
}
