/*
 * Callback for running a search from a tab and for tab selection.
 */
package com.soltetor.viewer.listener;

public interface TabHandler
{
    void onTabSearch(String keyword, String keywordtype, String libraries, String Recentlibs);
    void onTabSelect();
}
