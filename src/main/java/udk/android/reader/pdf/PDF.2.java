package udk.android.reader.pdf;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.lib.PDFLibrary;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.util.AssignChecker;
import udk.android.util.FileUtil;
import udk.android.util.IOUtil;

@KeepName
public class PDF {
    private String fileDirPath;
    private String mediaTempPath;
    private String pdfTempPath;
    private int procHandle = 0;
    private List<PDFListener> listeners;
    private Object annotLock;

    public static void createWriteEmptyPDF(String path) throws IOException {
        // The template is read from the classpath next to PDFLibrary and written over any existing
        // file at path.
        IOUtil.writeStreamToFile(new File(path), PDFLibrary.class.getResourceAsStream("/udk/android/reader/pdf/empty.pdf"));
    }

    /**
     *   Picks the CJK character collection that matches the default locale.
     */
    private void detectSetDefaultCharacterCollection() {
        String collection = null;
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.KOREA)) {
            collection = "Adobe-Korea1";
        } else if (locale.equals(Locale.JAPAN)) {
            collection = "Adobe-Japan1";
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            collection = "Adobe-GB1";
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            collection = "Adobe-CNS1";
        }
        // For any other locale nothing is set and the native default is left unchanged. The match
        // is exact: a locale such as ko without a country does not equal Locale.KOREA.
        if (collection != null) {
            setDefaultCharacterCollection(procHandle, collection);
        }
    }

    private boolean getAnnotationImageDataWithLockState(int annotRefNo, OutputStream os) throws IOException {
        boolean success = false;

        // Native annotation calls share procHandle, so the filter check and stream copy run under
        // annotLock to keep them as one unit.
        synchronized (annotLock) {
            int streamRefNo;

            // only JPEG (DCTDecode) image streams are copied out
            if ("DCTDecode".equals(annotGetImageStreamFilter(procHandle, annotRefNo))) {
                streamRefNo = annotGetImageStream(procHandle, annotRefNo, false);

                // A stream reference of 0 means no image stream; false is returned and nothing is
                // written to os.
                if (streamRefNo != 0) {
                    readFromStream(streamRefNo, os, true);
                    success = true;
                }
            }
        }

        return success;
    }

    private void getAnnotationRepliesWithLockState(Reply parent) {
        int[] replyRefNos;
        int annotRef;
        Reply subReply;

        // The lock is held across the whole recursive walk; Java monitors are reentrant, so nested
        // calls and getAnnotationReplyWithLockState can take annotLock again on the same thread.
        synchronized (annotLock) {
            annotRef = annotFindAnnot(parent.getRefNo());
            // Integer.MAX_VALUE is passed as the limit so all direct replies of this annotation
            // are returned at once.
            replyRefNos = annotGetReplies(procHandle, annotRef, Integer.MAX_VALUE);

            if (AssignChecker.isAssigned(replyRefNos)) {

                for (int replyRefNo : replyRefNos) {
                    // Every reply keeps the page of the root annotation, and its in-reply-to value
                    // comes from its direct parent's NM.
                    subReply = getAnnotationReplyWithLockState(parent.getPage(), parent.getRefNo(), replyRefNo);

                    parent.addReply(subReply);
                    // Depth-first: each reply is attached to its parent before its own replies are
                    // loaded, so the tree mirrors the reply chain. A reply chain that loops back
                    // on itself would recurse without end.
                    getAnnotationRepliesWithLockState(subReply);
                }
            }
        }
    }

    private Reply getAnnotationReplyWithLockState(int pageIndex, int parentRefNo, int annotRefNo) {
        int annotRef;
        Reply reply;

        synchronized (annotLock) {
            annotRef = annotFindAnnot(annotRefNo);
            reply = new Reply(this, pageIndex);

            reply.setRefNo(annotRefNo);
            reply.setPgPts(annotGetRect(procHandle, annotRef, false));
            reply.setAuthor(annotGetAuthor(procHandle, annotRef));
            reply.setContents(annotGetContents(procHandle, annotRef));
            reply.setM(annotGetStringValue(procHandle, annotRef, "M"));
            reply.setCreationDate(annotGetStringValue(procHandle, annotRef, "CreationDate"));
            reply.setNm(annotGetNM(procHandle, annotRef));
            // InReplyTo is filled from the parent annotation's NM, so the parent reference number
            // must resolve through annotFindAnnot.
            reply.setInreplyto(annotGetNM(procHandle, annotFindAnnot(parentRefNo)));
        }

        return reply;
    }

    /**
     * Unlike fieldGetJavaScriptForCalculate, this call is made without annotLock.
     */
    private int[] fieldChGetSelection(int refNo) {

        return fieldChGetSelection(procHandle, refNo);

    }

    private String fieldGetJavaScriptForCalculate(int refNo) {
        synchronized (annotLock) {
            // "C" selects the calculate trigger script of the field.
            return fieldGetJavaScript(procHandle, refNo, "C");
        }
    }

    private String fieldGetTip(int pageIndex, int refNo) {
        return fieldGetTip(procHandle, pageIndex, refNo);
    }

    private void fireOpenEvent(PDFEvent e) {

        for (int i = 0; i < listeners.size(); i++) {

            listeners.get(i).onOpen(e);

        }

    }

    /**
     *   Fire a close event in the document.
     */
    private void fireCloseEvent(PDFEvent e) {
        // Close listeners are told in reverse order of registration, holding the list lock so the
        // list cannot change during iteration; the other fire methods iterate without the lock.
        synchronized (listeners) {

            for (int i = listeners.size() - 1; i >= 0; i--) {

                listeners.get(i).onClose(e);

            }
        }
    }

    private void firePDFReadyEvent(PDFEvent e) {

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPDFReady(e);
        }

    }

    private void fireMemoryLackEvent(PDFEvent e) {

        // The for-each iterator fails with ConcurrentModificationException if a listener is added
        // or removed from inside a callback.
        for (PDFListener listener : listeners) {
            listener.onMemoryLack(e);
        }

    }

    private void fireStatusChangingEvent(PDFEvent e) {

        for (PDFListener listener : listeners) {
            listener.onStatusChanging(e);

        }

    }

    private void fireStatusChangedEvent(PDFEvent e) {

        for (PDFListener listener : listeners) {

            listener.onStatusChanged(e);

        }

    }

    /**
     *   reset the proc handle of  the document and destroy the working temp folder of the document
     */
    private void freeLib() {
        // The native handle is released only once and then zeroed, so calling freeLib again skips
        // free() instead of passing a stale handle to native code.
        if (procHandle != 0) {
            free(procHandle);
            procHandle = 0;
        }
        if (AssignChecker.isAssigned(pdfTempPath)) {
            File dir = new File(pdfTempPath);
            if (dir.exists() && dir.isDirectory()) {
                // Two cleanup modes: a temp folder owned by this document is removed whole; a
                // shared one keeps every subdirectory whose name does not start with "_", and only
                // plain files and "_" directories are deleted.
                if (LibConfiguration.INDEPENDENT_TEMP_DIR) {
                    FileUtil.deleteFileWithSub(dir);
                } else {
                    File[] doEncryptTempFileList = dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // Rejects directories not prefixed with "_"; every plain file and
                            // every "_" directory is accepted for deletion. File.delete on a
                            // non-empty directory fails, so such entries may remain.
                            if (pathname.isDirectory() && !pathname.getName().startsWith("_")) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
                    // listFiles returns null if the directory cannot be listed; the
                    // exists/isDirectory check above covers the usual case, but an I/O error here
                    // would throw NullPointerException.
                    for (File f : doEncryptTempFileList) {
                        f.delete();
                    }
                }
            }
        }
        if (AssignChecker.isAssigned(mediaTempPath)) {
            File mediaFolder = new File(mediaTempPath);
            if (mediaFolder.exists()) {
                FileUtil.deleteFileWithSub(mediaFolder);
            }
        }

        // Only when program data sits in the app's inner files directory are "ezm_" files there
        // swept; this removes all such files in that directory, not just ones from this document.
        if (LibConfiguration.USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT) {
            if (AssignChecker.isAssigned(fileDirPath)) {
                File filesDir = new File(fileDirPath);
                File[] ezmTemp = filesDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().startsWith("ezm_");
                    }
                });

                // listFiles yields null when fileDirPath is not a readable directory, so the null
                // check guards the loop.
                if (AssignChecker.isAssigned(ezmTemp)) {
                    for (File file : ezmTemp) {
                        file.delete();
                    }
                }
            }
        }

        // Both paths are cleared so a repeated freeLib does no disk work for them; fileDirPath is
        // kept, so the "ezm_" sweep below runs again on every call.
        pdfTempPath = null;
        mediaTempPath = null;
    }

    private native void free(int handle);

    private native String getActivationPrivatePieceInfo(int handle);

    private native int deleteAppendedImage(int handle, int pageIndex, String ucImgPath);

    private native int descendOutline(int handle, int parent);

    private native void directReloadSubLibrariesForCorruptedState(int handle);

    private native boolean fastFindTextInPage(int handle, int page, String query, boolean forward, boolean findNext, int options);

    private native double[] findTextInPageIntoArray(int handle, int page, String query, boolean forward, boolean form, int options);

    private native int findBookmarkByPage(int handle, int page);

    private native int findCaretPos(int handle, int page, double scale, int x, int y, int[] result);

    private native int fieldFindAnnot(int handle, int refNo, int annotIndex);

    private native String fieldGetValue(int handle, int refNo);

    private native String fieldGetJavaScript(int handle, int refNo, String trigger);

    private native String fieldGetTip(int handle, int pageIndex, int refNo);

    private native double fieldGetRealValue(int handle, int dmRefNo, String key);

    private native String fieldGetStringValue(int handle, int dmRefNo, String key);

    private native boolean fieldGetBooleanValue(int handle, int dmRefNo, String key, boolean defVal);

    private native String fieldGetTitle(int handle, int dmRefNo);

    private native int fieldGetNumFields(int handle);

    private native String fieldGetNameValue(int handle, int dmRefNo, String key);

    private native int fieldGetFlags(int handle, int refNo);

    private native int fieldSetFlags(int handle, int refNo, int flags);

    private native int fieldGetAnnotRef(int handle, int refNo, int annotIndex);

    private native int fieldGetAnnotPage(int handle, int refNo, int annotIndex);

    private native int fieldGetNumAnnots(int handle, int dmRefNo);

    private native int fieldSetStringValue(int handle, int refNo, String key, String value);

    private native String fieldBtnGetJavaScript(int handle, int refNo, int annotIndex);

    private native String fieldBtnGetExportValue(int handle, int refNo, int annotIndex);

    private native int fieldBtnGetState(int handle, int refNo, int annotIndex);

    private native int fieldBtnGetShape(int handle, int refNo, int annotIndex);

    private native int fieldBtnSetState(int handle, int refNo, int annotIndex, int state);

    private native boolean fieldSetFormattedValue(int handle, int refNo, int annotIndex, String overrideValue, boolean processKeystrokeEvent);

    private native int dp2pg(int handle, int pageIdx, double scale, int[] xy, double[] result);

    private native void fieldChAddItem(int handle, int refNo, String text, String value, int index);

    private native void fieldChRemoveItem(int handle, int refNo, int index);

    private native void fieldChClearItems(int handle, int refNo);

    private native void fieldChSetItems(int handle, int refNo, String[] text, String[] value);

    private native int fieldChGetCurSel(int handle, int refNo);

    private native int fieldChSetCurSel(int handle, int refNo, int selectNum);

    private native String fieldSigGetNameValue(int handle, int refNo, String key);

    private native int[] fieldGetCalcurationOrder(int handle);

    private native String fieldSigGetStringValue(int handle, int refNo, String key);

    private native int[] fieldSigGetByteRange(int handle, int refNo);

    private native String fieldGetType(int handle, int refNo);

    private native byte[] fieldSigGetSignedData(int handle, int refNo);

    private native double[] fieldChGetLineDest(int handle, int refNo, int index);

    private native boolean fieldChHasLineDest(int handle, int refNo);

    private native String fieldChGetOptString(int handle, int refNo, int index);

    private native String fieldChGetOptValue(int handle, int refNo, int index);

    private native int fieldChGetNumOpt(int handle, int refNo);

    private native int fieldSetValue(int handle, int refNo, String value);

    private native int fieldTxGetMaxLen(int handle, int refNo);

    private native void fieldTxSetMaxAutoFontSize(int handle, double maxFont, boolean override);

    private native int fieldFlattenPage(int handle, int pageIndex, boolean value1, boolean value2);

    private native int fieldSetBooleanValue(int handle, int refNo, String key, boolean value);

    private native int[] fieldChGetSelection(int handle, int refNo);

    private native void fieldChSetSelection(int handle, int refNo, int[] value);

    private native String fieldSigGetFilter(int handle, int refNo);

    private native String fieldSigGetSubFilter(int handle, int refNo);

    private native String fieldSigGetCert(int handle, int refNo);

    private native boolean fieldSigIsSigned(int handle, int refNo);

    private native int fieldFindByTitle(int handle, String value);

    private native int fieldFindByRefNo(int handle, int value);

    private native int fieldFindByAnnot(int handle, int value);

    private native boolean encryptByDeviceKeys(int handle, String mucOutputPath, String mucPasswordUser, String mucPasswordMaster, String mucDeviceKeys, String mucCopyTxt, String mucRasterize, String mucSnapshot);

    private native boolean fdfExport(int handle, boolean b, boolean x, String cpDstFilePath, String value);

    private native boolean fdfImport(int handle, boolean b, boolean x, String cpFdfPath);

    private native boolean fdfExportAnnotations(int handle, int[] pages, int[] refNos, String cpDstFilePath, String value);

    private native boolean encryptByPassword(int handle, String srcPath, String dstPath,
                                             String userPassword, String masterPassword, boolean useCopyProtection, boolean snapshot, boolean nonCopyText, boolean copyAccessibility);

    private native boolean encryptByPasswordEx(int handle, String cpSrcFilePath, String cpDstFilePath, String userPW, String masterPW, String deviceKey, boolean useCopyProtection, boolean useNonCopyText, boolean useFillInFormOnly, boolean useRasterize);

}
