/*
 * Renders one spine item to HTML through pageController.MakePage, writes it to a file named after
 * the item, and tells the web view's script helper to load that file. The constructor already
 * resets the web view to the item index and scale, so that reset happens when the loader is
 * created rather than when it runs. run does nothing if the view, web view, controller, its entry
 * or the script helper is missing, or if pageIndex is -1.
 */
package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;

/**
 * Builds the HTML of a spine item, writes it to a file
 * and loads that file into a web view.
 */
final class PageHtmlLoader implements Runnable {

    private BDBePubView view;
    private BDBWebView webView;
    
    private boolean singlePage;
    private int pageIndex;
    private float scale;
    
    private boolean useAltLayout;
    
    public PageHtmlLoader(BDBePubView view, BDBWebView webview, int pageIndex,
                          boolean useAltLayout, float scale, boolean singlePage) {

        this.view = view;
        this.webView = webview;

        this.pageIndex = pageIndex;
        this.useAltLayout = useAltLayout;

        // Reset webview to spine item index and density
        this.webView.ResetData(pageIndex, scale);
        this.scale = scale;
        this.singlePage = singlePage;
    }

    @Override
    public final void run() {
        if (view != null && webView != null && view.pageController != null
            && view.pageController.getBDBePubEntry() != null
            && this.pageIndex != -1 && webView.mScriptHelper != null) {

            int contentWidth = view.contentWidth;

            // In double-page mode each web view lays out half the content width, e.g. 1200 becomes
            // 600, unless singlePage asks for the full width.
            if ( view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && !this.singlePage) {
                contentWidth = view.contentWidth / 2;
            }

            // Generate page HTML with full layout options
            String htmlString = view.pageController.MakePage(view.activity, this.pageIndex,
                    view.viewConfig, this.scale, contentWidth, view.contentHeight,
                    view.ttsEnabled, this.useAltLayout, false, singlePage);

            String SpineItemName = view.pageController.getFilename(this.pageIndex) + ".html";

            // An empty render reports OnFileError instead of loading; if writing the file throws,
            // the exception is printed and the load below still runs.
            if ( !TextUtils.isEmpty( htmlString ) ) {
                try {
                    FileWriter writer;
                    File itemFile;

                    itemFile = new File(SpineItemName);
                    writer = new FileWriter(itemFile, false);
                    writer.write(htmlString);

                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The OPF base path is set on the web view before the load call, and the font size
                // from viewConfig is passed with the file name.
                webView.setOPFBasePath(view.pageController.Package.getOPFpath());
                webView.mScriptHelper.LoadUrlData(SpineItemName, view.viewConfig.getFontsize());
            } else {
                if ( view.mListener != null ) {
                    view.mListener.OnFileError();
                }
            }
        }
    }
}
