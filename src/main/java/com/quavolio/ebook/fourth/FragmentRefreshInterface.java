/*
 * Contract for components that can reload their displayed list.
 */
package com.quavolio.ebook.fourth;

public interface FragmentRefreshInterface {
    void refreshList();
}
