/*
 * Callback for the header's home, back and option buttons.
 */
package com.soltetor.viewer.listener;

public interface HeaderEventListener
{
    void homeClicked();
    void backClicked();
    void optionClicked();
}
