/*
 * Names a location as a resource plus a fragment within it. Ordering goes through its own
 * compareTo, which takes another identifier, and not through Comparable.
 */
package com.rensalor.android.ebook;

public interface EBookFragmentIdentifier
{
    String getResource();
    String getFragment();
    int compareTo(EBookFragmentIdentifier id);
}
