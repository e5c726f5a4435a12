/*
 * Callback pair signalling the start and the end of a viewer search.
 */
package com.soltetor.viewer.listener;

public interface ViewerSearchListener
{

    public void onStart();

    public void onFinish();
    
}
