/*
 * Loads annotations into the annotation service's cache on a background thread by walking every
 * page that has user annotations. Only one scan thread runs at a time. Calling start while the
 * thread runs sets scanning again, which makes the thread repeat its pass after the current one.
 * cancel stops the walk at the next page and waits for the thread to end.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PageAnnotations;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.util.ThreadUtil;

public class AnnotationScanService {

    private PDF pdf;
    private boolean scanning;
    private Thread scanThread;
    private boolean cancelled;

    public AnnotationScanService(PDF pdf) {
        this.pdf = pdf;
    }

    public void cancel() {
        cancelled = true;
        scanning = false;

        // Joining makes cancel return only after the scan thread has stopped.
        if(scanThread != null && scanThread.isAlive())
            ThreadUtil.joinQuietly(scanThread);
    }

    public synchronized void start(final Runnable cacheListener) {
        scanning = true;
        if(scanThread == null) {
            cancelled = false;

            final AnnotationScanService s = this;
            scanThread = new Thread() {
                @Override
                public void run() {
                    // warm-up the lookup table.
                    while(s.scanning) {
                        // The flag is cleared before each pass, so a start call during the pass
                        // sets it again and requests one more pass.
                        s.scanning = false;

                        final AnnotationService annotationService = s.pdf.getAnnotationService();

                        int page = 0;
                        // The search starts at page + 1, so the first call with page 0 begins at
                        // page 1, and the walk ends when 0 is returned.
                        while((page = s.pdf.findUserAnnotationPage(page + 1)) != 0) {
                            if(s.cancelled)
                                break;

                            if(!annotationService.isAnnotationsLookupProcessed(page)) {
                                // When the lookup reports no update, the page is removed from the
                                // cache list; otherwise the listener is told that the cache
                                // changed.
                                final boolean updated = annotationService.lookupAnnotations(page, PageAnnotations.LOOKUP_FLAG_INCLUDE_MARKUP_ANNOTATIONS, false);
                                if(!updated)
                                    annotationService.unregistAnnotationsFromCacheList(page);
                                else
                                    cacheListener.run();
                                // A 10 ms pause after each processed page spaces out the lookups.
                                ThreadUtil.sleepQuietly(10);
                            }
                        }
                    }

                    // Clearing the reference lets a later start create a new thread.
                    s.scanThread = null;
                }
            };
            scanThread.start();
        }
    }

}
