package udk.android.reader.pdf;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.ImageAnnotation;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.pdf.annotation.ScreenAnnotation;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.annotation.TextMarkupAnnotation;
import udk.android.reader.pdf.selection.PDFPageSelection;
import udk.android.util.AssignChecker;
import udk.android.util.BitmapUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

@KeepName
public class PDF {

    private int procHandle = 0;
    private List<PDFListener> listeners;
    private Object annotLock;
    private StateObject<Thread> annotNativeLockState;

    public boolean addImage(ImageAnnotation annot) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(annot.getPage());
            int stampRef = 0;
            try {
                float zoom = 100;
                int bitmapRef = 0;
                RectF rect = annot.area(zoom);
                double[] pageRatios = pgPts(annot.getPage(), zoom, rect);

                // A source path takes precedence over an in-memory source bitmap.
                if (AssignChecker.isAssigned(annot.getSrcPath())) {
                    File imageFile = new File(annot.getSrcPath());
                    if (imageFile.exists() && imageFile.isFile()) {
                        String mime = BitmapUtil.getImageMimeType(imageFile.getAbsolutePath());
                        if (AssignChecker.isAssigned(mime)) {
                            // JPEG files are embedded straight from the file. Other types are
                            // decoded first and go through the Bitmap path.
                            if (mime.toLowerCase().indexOf("jpeg") >= 0) {
                                bitmapRef = createPutImageJpeg(imageFile.getAbsolutePath(), annot.getPage());
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                                annot.setSrc(bitmap);
                                bitmapRef = createPutImage(annot.getSrc(), annot.getSrcBounds(), annot.getPage(), true);
                            }
                        }
                    }
                } else {
                    if (annot.getSrc() != null) {
                        bitmapRef = createPutImage(annot.getSrc(), annot.getSrcBounds(), annot.getPage(), true);
                    }
                }
                // After embedding, the annotation no longer refers to the file or bitmap. The
                // bitmap is recycled, so it must not be used by anything else.
                annot.setSrcPath(null);
                if (annot.getSrc() != null) {
                    annot.getSrc().recycle();
                    annot.setSrc(null);
                }

                // If nothing was embedded, for example the file is missing or has no known MIME
                // type, no stamp is added and false is returned.
                if (bitmapRef != 0) {
                    stampRef = annotAddImageStamp(procHandle, bitmapRef, pageRatios,
                            annot.getAlphaAsDouble(), annot.getContents(), annot.getSubject(),
                            annot.isDelegatedDraw() ? getAnnotationService().isOffscreenMarkupAnnotation(annot) : annot.isDelegatedDraw());
                    addAnnotationUpdateSync(annot, stampRef);
                }
            } catch (PDFException e) {
                LogUtil.e(e);
            }
            // This runs after a PDFException too, so the page lock is released. Other exceptions
            // skip it.
            annotUnlockAnnotsInPageSL();
            return stampRef != 0;
        }
    }

    public boolean addInk(InkAnnotation inkAnnot) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(inkAnnot.getPage());
            float zoom = inkAnnot.getZoomState();
            RectF rect = inkAnnot.area(zoom);
            double[] pageRatios = pgPts(inkAnnot.getPage(), zoom, rect);
            final int refNum = annotAdd(procHandle, pageRatios, new int[]{inkAnnot.getRed(), inkAnnot.getGreen(), inkAnnot.getBlue()}, inkAnnot.getAlphaAsDouble(), inkAnnot.getTypeName(), inkAnnot.getContents(), inkAnnot.getSubject(), !inkAnnot.isDelegatedDraw());
            final int annotRef = addAnnotationUpdateSync(inkAnnot, refNum);

            // Set border style and width
            annotSetBorderStyle(procHandle, annotRef, inkAnnot.getBorderStyle(), inkAnnot.getBorderWidth(), null);

            // Each segment is converted to page ratios separately. The last flag is true only for
            // the first segment.
            List<List<Integer>> segments = inkAnnot.finalizeAppend();
            for (int i = 0; i < segments.size(); i++) {
                List<Integer> pathPoints = segments.get(i);
                int[] pts = new int[pathPoints.size()];
                for (int j = 0; j < pathPoints.size(); j++) {
                    pts[j] = pathPoints.get(j);
                }
                pageRatios = pgPts(inkAnnot.getPage(), zoom, pts); //in page as ratio
                annotSetPathPoints(procHandle, annotRef, pageRatios, i == 0);
            }
            // The stored path is replaced with the list read back after all segments are written.
            inkAnnot.setPathList(annotGetPathList(annotRef));
            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public void addListener(PDFListener listener) {
        // Duplicate listeners are ignored, so each listener is registered only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean addNote(TextAnnotation annot, final float zoom, int downX, int downY) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(annot.getPage());
            double[] pageRatios = pgPts(annot.getPage(), zoom, new int[]{downX, downY});
            final int refNum = annotAddNote(procHandle, pageRatios, new int[]{annot.getRed(), annot.getGreen(), annot.getBlue()}, annot.getAlphaAsDouble(), annot.getName(), annot.getContents(), annot.getSubject(), !annot.isDelegatedDraw());
            updateNoteUserData(annot, refNum, zoom, downX, downY);
            addAnnotationUpdateSync(annot, refNum);
            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public boolean addPolygon(PolygonAnnotation polygonAnnot) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(polygonAnnot.getPage());
            float zoom = polygonAnnot.getZoomState();
            RectF rect = polygonAnnot.area(zoom);
            double[] pageRatios = pgPts(polygonAnnot.getPage(), zoom, rect);
            final int refNum = annotAdd(procHandle, pageRatios, new int[]{polygonAnnot.getRed(), polygonAnnot.getGreen(), polygonAnnot.getBlue()}, polygonAnnot.getAlphaAsDouble(), polygonAnnot.getTypeName(), polygonAnnot.getContents(), polygonAnnot.getSubject(), !polygonAnnot.isDelegatedDraw());
            final int annotRef = addAnnotationUpdateSync(polygonAnnot, refNum);

            annotSetBorderStyle(procHandle, annotRef, polygonAnnot.getBorderStyle(), polygonAnnot.getBorderWidth(), null);
            int[] pathPoints = polygonAnnot.getPathList();

            pageRatios = pgPts(polygonAnnot.getPage(), zoom, pathPoints); //in page as ratio
            // The last flag is true only when the polygon has no points.
            annotSetPathPoints(procHandle, annotRef, pageRatios, pathPoints.length == 0);
            polygonAnnot.setPathList(annotGetPathList(annotRef));

            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public boolean addReply(int pageNumber, int pageAnnotRef, Reply annotation) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(pageNumber);
            // This resolves the parent from its reference number while the page is locked.
            final int parentRef = annotFindAnnot(pageAnnotRef);
            final int refNum = annotAddReply(procHandle, parentRef, -1, -1, -1, 0, annotation.getContents(), annotation.getSubject(), -1);
            addAnnotationUpdateSync(annotation, refNum);
            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public boolean addScreen(ScreenAnnotation screenAnnot, File file, String mimeType, Bitmap icon, int renditionOp, boolean renditionIsMedia, PDFPageSelection selection) {
        String fileName = file.getName();
        boolean result = false;
        try {
            // The media stream and clip object are created before the annotation lock is taken.
            // They are created even if the screen annotation is later not added.
            int streamRef = createWriteToStream(new FileInputStream(file), false, false);
            int clipRef = annotAddMediaClipDataObj("Media clip from " + fileName, mimeType, fileName, streamRef);
            synchronized (annotLock) {
                annotLockAnnotsInPageSL(screenAnnot.getPage());

                final int screenRef = annotAdd(procHandle, selection.getPgPts(), new int[]{screenAnnot.getRed(), screenAnnot.getGreen(), screenAnnot.getBlue()}, screenAnnot.getAlphaAsDouble(), screenAnnot.getTypeName(), screenAnnot.getContents(), screenAnnot.getSubject(), !screenAnnot.isDelegatedDraw());
                // A zero reference means the annotation was not added, and the method then returns
                // false.
                if (screenRef != 0) {
                    final int annotRef = addAnnotationUpdateSync(screenAnnot, screenRef);
                    annotSetBorderStyle(procHandle, annotRef, screenAnnot.getBorderStyle(), screenAnnot.getBorderWidth(), null);
                    annotSetStringValue(procHandle, annotRef, "policy.editable", "user");

                    final int renditionRef = annotAddRenditionObj(clipRef, "Rendition from " + fileName, renditionOp, renditionIsMedia);
                    // The result reflects only whether the rendition action was set. Setting the
                    // icon afterwards does not affect it.
                    result = annotSetRenditionAction(annotRef, renditionRef) != 0;
                    if (icon != null) {
                        annotSetAppearanceImage(annotRef, createPutImage(icon, screenAnnot.getPage(), true));
                    }
                }
                annotUnlockAnnotsInPageSL();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return result;
    }

    public boolean addTextMarkup(TextMarkupAnnotation annot, CaretPosition headCp, CaretPosition tailCp) {
        synchronized (annotLock) {
            annotLockAnnotsInPageSL(annot.getPage());
            // The selection is sent as word and character indexes of the head and tail caret. It
            // is not sent as page coordinates.
            final int refNum = annotAddTextMarkup(procHandle, new double[]{headCp.wordIndex, headCp.charIndex, tailCp.wordIndex, tailCp.charIndex}, new int[]{annot.getRed(), annot.getGreen(), annot.getBlue()}, annot.getAlphaAsDouble(), annot.getTypeName(), annot.getContents(), annot.getSubject(), !annot.isDelegatedDraw());
            final int annotRef = addAnnotationUpdateSync(annot, refNum);

            // The quads are read back from the created annotation so they match what the document
            // stored.
            annot.setQuads(annotGetPathListAsQuadrangleSelection(annot.getPage(), annotRef));
            annotUnlockAnnotsInPageSL();
            return refNum != 0;
        }
    }

    public int annotFindAnnot(int refNum) {
        return annotFindAnnot(procHandle, refNum);
    }

    public String annotGetAppearanceName(Annotation annot) {
        boolean locked = annotLockSyncAnnotsInPageSL(annot.getPage());
        String appearanceState = null;
        int annotRef = annotFindAnnot(procHandle, annot.getRefNo());
        // A negative reference means the annotation was not found, and null is returned.
        if (annotRef >= 0) {
            appearanceState = annotGetAppearanceName(procHandle, annotRef);
        }
        if (locked) {
            annotUnlockAnnotsInPageSL();
        }
        return appearanceState;
    }

    public int annotGetRefNumFromNm(int pageNumber, String name) {
        int result = 0;
        synchronized (annotLock) {
            // When this thread already holds the lock the count is -1, the loop is skipped and 0
            // is returned.
            int annots = annotLockAnnotsInPageSL(pageNumber);
            for (int a = 0; a < annots; a++) {
                // name must be non-null, because it is the receiver of equals.
                if (name.equals(annotGetNM(procHandle, a))) {
                    result = annotGetRefNum(procHandle, a);
                    break;
                }
            }
            annotUnlockAnnotsInPageSL();
        }
        return result;
    }

    public boolean annotHasAppearance(Annotation annot, String appearanceState) {
        boolean locked = annotLockSyncAnnotsInPageSL(annot.getPage());
        boolean hasAppearance = false;
        int annotRef = annotFindAnnot(procHandle, annot.getRefNo());
        // A negative reference means not found, and the result stays false.
        if (annotRef >= 0) {
            hasAppearance = annotHasAppearance(procHandle, annotRef, appearanceState);
        }
        if (locked) {
            annotUnlockAnnotsInPageSL();
        }
        return hasAppearance;
    }

    // Returns -1 when the calling thread already holds the lock on this page.
    public int annotLockAnnotsInPageSL(int pageNumber) {
        synchronized (annotNativeLockState) {
            int annotCount;
            if (Thread.currentThread() == annotNativeLockState.value) {
                if (annotGetLockedPage(procHandle) != pageNumber) {
                    throw new Error("Wrong annot lock pair");
                }
                // The lock does not count nesting, so a re-entrant caller receives -1 instead of
                // an annotation count. Callers that loop over the count then do no iterations.
                annotCount = -1;
            } else {
                while (annotNativeLockState.value != null) {
                    ThreadUtil.waitQuietly(annotNativeLockState, 200L);
                }
                annotNativeLockState.value = Thread.currentThread();
                annotCount = annotLockAnnotsInPage(procHandle, pageNumber);
            }
            return annotCount;
        }
    }

    // True only if this call took the lock, so the caller has to release it.
    public boolean annotLockSyncAnnotsInPageSL(int pageNumber) {
        try {
            return annotLockAnnotsInPageSL(pageNumber) >= 0;
        } catch (Throwable t) {
        }
        return false;
    }

    public int annotSelectAppearance(Annotation annot, String appearanceState, boolean playMedia) {
        boolean locked = annotLockSyncAnnotsInPageSL(annot.getPage());
        int mediaPlaying = 0;
        int annotRef = annotFindAnnot(procHandle, annot.getRefNo());
        // A negative reference means not found, and 0 is returned.
        if (annotRef >= 0) {
            mediaPlaying = annotSelectAppearance(procHandle, annotRef, appearanceState, playMedia);
        }
        if (locked) {
            annotUnlockAnnotsInPageSL();
        }
        return mediaPlaying;
    }

    public int annotSetEditable(Annotation annot, final boolean editable) {
        // This is a plain lock. If the thread already holds it, the unlock below releases the
        // outer caller's lock as well.
        annotLockAnnotsInPageSL(annot.getPage());
        int result = 0;
        int annotRef = annotFindAnnot(procHandle, annot.getRefNo());
        if (annotRef >= 0) {
            result = annotSetEditable(procHandle, annotRef, editable);
        }
        annotUnlockAnnotsInPageSL();
        return result;
    }

    /**
     * This clears the holder regardless of nesting depth. Only the owning thread may release a
     * held lock. Calling it when no lock is held does nothing except notify.
     */
    public int annotUnlockAnnotsInPageSL() {
        synchronized (annotNativeLockState) {
            int result = 0;
            if (annotNativeLockState.value != null) {
                if (Thread.currentThread() != annotNativeLockState.value) {
                    throw new Error("Wrong annot lock pair");
                }
                annotNativeLockState.value = null;
                result = annotUnlockAnnotsInPage(procHandle);
            }
            // This wakes a single waiter. Any other waiters pick up the release on their next 200
            // ms poll.
            annotNativeLockState.notify();
            return result;
        }
    }

    public void appendFullPageImage(Bitmap full, Rect dirtyRegion,
                                    int index, boolean recycle, boolean saveNow, String target) throws PDFException {
        final int imageHandle = createPutImage(full, dirtyRegion, index, recycle);
        // With no dirty region, the bounds stay all zero at zoom 1. The all-zero bounds case is
        // allowed by the appendImage overloads.
        float zoom = 1;
        int l = 0, t = 0, r = 0, b = 0;
        if (dirtyRegion != null) {
            // the region is in bitmap pixels; convert it to page pixels at 100% zoom
            zoom = 100;
            // The dirty region is given in bitmap pixels and must be mapped to page pixels at 100%
            // zoom. Example: a 1200 px wide bitmap on a page 600 px wide at 100% gives xScale 200,
            // so left 300 becomes 300 * 100 / 200 = 150.
            float xScale = full.getWidth() * 100f / getPageWidth(index, 100f);
            float yScale = full.getHeight() * 100f / getPageHeight(index, 100f);
            l = (int) (dirtyRegion.left * 100f / xScale);
            t = (int) (dirtyRegion.top * 100f / yScale);
            r = (int) (dirtyRegion.right * 100f / xScale);
            b = (int) (dirtyRegion.bottom * 100f / yScale);
            // Truncation to int can collapse a thin region to zero width or height. An empty
            // result is rejected rather than appended.
            if (l >= r || t >= b) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        final double[] pgPts = pgPts(index, zoom, new int[]{l, t, r, b});
        int refNum = appendImage(procHandle, imageHandle, index, pgPts[0], pgPts[1], pgPts[2], pgPts[3], target);
        if (refNum == 0) {
            throw new PDFException("Append Image Failure");
        }
        if (saveNow) {
            save();
        }
    }

    public void appendFullPageMonoColorImage(Bitmap full, Rect dirtyRegion,
                                             int threshold, int match, int matchOther,
                                             int index, boolean saveNow, String target) throws PDFException {
        final int imageHandle = createPutMonoColorImage(full, dirtyRegion, threshold, match, matchOther, index);
        float zoom = 1;
        int l = 0, t = 0, r = 0, b = 0;
        if (dirtyRegion != null) {
            // the region is in bitmap pixels; convert it to page pixels at 100% zoom
            zoom = 100;
            // Same mapping as in appendFullPageImage: bitmap pixels to page pixels at 100% zoom.
            float xScale = full.getWidth() * 100f / getPageWidth(index, 100f);
            float yScale = full.getHeight() * 100f / getPageHeight(index, 100f);
            l = (int) (dirtyRegion.left * 100f / xScale);
            t = (int) (dirtyRegion.top * 100f / yScale);
            r = (int) (dirtyRegion.right * 100f / xScale);
            b = (int) (dirtyRegion.bottom * 100f / yScale);
            // A region that is empty after truncation is rejected.
            if (l >= r || t >= b) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        final double[] pgPts = pgPts(index, zoom, new int[]{l, t, r, b});
        int refNum = appendImage(procHandle, imageHandle, index, pgPts[0], pgPts[1], pgPts[2], pgPts[3], target);
        if (refNum == 0) {
            throw new PDFException("Append Image Failure");
        }
        if (saveNow) {
            save();
        }
    }

    public void appendImage(Bitmap full,
                            int index, float zoom, int x0, int y0, int x1, int y1,
                            boolean recycle, boolean saveNow, String target) throws PDFException {
        appendImage(full, null, index, zoom, x0, y0, x1, y1, recycle, saveNow, target);
    }

    public void appendImage(Bitmap bitmap, int index, boolean recycle, boolean saveNow, String target) throws PDFException {
        appendImage(bitmap, index, 1f, 0, 0, 0, 0, recycle, saveNow, target);
    }

    public void appendImage(Bitmap full, Rect dirtyRegion,
                            int index, float zoom, int x0, int y0, int x1, int y1,
                            boolean recycle, boolean saveNow, String target) throws PDFException {
        // all-zero bounds are allowed
        if (!(x0 < x1 && y0 < y1)) {
            if (!(x0 == 0 && y0 == 0 && x1 == 0 && y1 == 0)) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        // This image is created before the page points are computed. A zero refNum from the native
        // append is turned into an exception.
        final int imageHandle = createPutImage(full, dirtyRegion, index, recycle);
        final double[] pgPts = pgPts(index, zoom, new int[]{x0, y0, x1, y1});
        int refNum = appendImage(procHandle, imageHandle, index, pgPts[0], pgPts[1], pgPts[2], pgPts[3], target);
        if (refNum == 0) {
            throw new PDFException("Append Image Failure");
        }
        if (saveNow) {
            save();
        }
    }

    public void appendImage(String path, int index, float zoom, int x0, int y0, int x1, int y1,
                            boolean recycle, String target) throws PDFException {
        // JPEG files are passed by path. Any other type is decoded into a Bitmap, and this path
        // always saves.
        String mime = BitmapUtil.getImageMimeType(path);
        if (AssignChecker.isAssigned(mime)) {
            if (mime.toLowerCase().indexOf("jpeg") >= 0) {
                appendImageJpeg(path, index, zoom, x0, y0, x1, y1, target);
                return;
            }
        }
        // decodeFile can return null for an unreadable file. That null is passed on unchecked.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        appendImage(bitmap, index, zoom, x0, y0, x1, y1, recycle, true, target);
    }

    public void appendImage(String path, int index, boolean recycle, String target) throws PDFException {
        appendImage(path, index, 1f, 0, 0, 0, 0, recycle, target);
    }

    public void appendImageJpeg(String path, int index, float zoom, int x0, int y0, int x1, int y1, String target) throws PDFException {
        // all-zero bounds are allowed
        if (!(x0 < x1 && y0 < y1)) {
            if (!(x0 == 0 && y0 == 0 && x1 == 0 && y1 == 0)) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        // A zero handle makes this return silently without appending or saving. Unlike the Bitmap
        // path, no exception is thrown here.
        int imageHandle = createPutImageJpeg(path, index);
        if (imageHandle == 0) {
            return;
        }
        final double[] pgPts = pgPts(index, zoom, new int[]{x0, y0, x1, y1});
        appendImage(procHandle, imageHandle, index, pgPts[0], pgPts[1], pgPts[2], pgPts[3], target);
        // This always saves, with no saveNow choice.
        save();
    }

    public void appendImageJpeg(String path, int index, String target) throws PDFException {
        appendImageJpeg(path, index, 1f, 0, 0, 0, 0, target);
    }

    public void appendMonoColorImage(Bitmap full,
                                     int threshold, int match, int matchOther,
                                     int index, float zoom, int x0, int y0, int x1, int y1,
                                     boolean saveNow, String target) throws PDFException {
        appendMonoColorImage(full, null, threshold, match, matchOther, index, zoom, x0, y0, x1, y1, saveNow, target);
    }

    public void appendMonoColorImage(Bitmap full,
                                     int threshold, int match, int matchOther,
                                     int index, boolean saveNow, String target) throws PDFException {
        appendMonoColorImage(full, threshold, match, matchOther, index, 1f, 0, 0, 0, 0, saveNow, target);
    }

}
