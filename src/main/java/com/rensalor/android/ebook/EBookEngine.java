/*
 * Abstract engine that joins the navigation, rendering, annotation, search and sentence-iteration
 * interfaces and adds listener, delegator, settings and lifecycle operations; subclasses supply
 * every method. Listeners and delegators are passed as Object. An EBookEngineClient, which
 * implements every listener and delegator interface shown, can therefore be handed both to
 * addEngineEventListener and to setEngineDelegator.
 */
package com.rensalor.android.ebook;

import com.rensalor.ebook.EBook;

public abstract class EBookEngine implements
    PageNavigator, PageRenderer, PageAnnotator, TextSearcher, SentenceIterator
{
    public abstract void addEngineEventListener(Object listener);
    public abstract void removeEngineEventListener(Object listener);
    public abstract void setEngineDelegator(Object delegator);
    public abstract void applyReaderSettings();
    public abstract void clearSelection();
    public abstract EBookFrgIdFactory getFrgIdFactory();
    public abstract EBookFragmentIdentifier getFrgId(String encodedFrgId);
    public abstract EBook getEBook();
    public abstract void toggleSpread();
    public abstract void reload();
    public abstract void close();
}
