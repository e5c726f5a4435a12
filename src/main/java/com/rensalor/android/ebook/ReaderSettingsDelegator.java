/*
 * Supplies a ReaderSettings on request; the EBookEngineClient default returns null.
 */
package com.rensalor.android.ebook;

public interface ReaderSettingsDelegator
{
    public ReaderSettings getReaderSettings();
}
