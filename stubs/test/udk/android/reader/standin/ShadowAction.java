/*
 * Stand-in for the native action reader of the PDF engine "ezpdf" behind
 * udk.android.reader.pdf.action.Action, which can't be had here: a Robolectric shadow that reads
 * an annotation's action through Apache PDFBox (the main action "A", a link's destination, or an
 * additional action such as "D" or "U") and answers its kind, page and URI (for a rendition, its
 * media clip's file). A file attachment annotation's file (its /FS) is its main action, a launch
 * of the embedded file: the file name is the URI, and its size, type and data are read and
 * written out through PDFBox.
 */
package udk.android.reader.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionFactory;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionLaunch;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import udk.android.reader.pdf.action.Action;

@Implements(value = Action.class, isInAndroidSdk = false)
public class ShadowAction {

    private static final Map<Integer, Object[]> ACTIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    /** the action's kind, dest page (from 1), URI, and for a launch of an embedded file its spec */
    private static Object[] read(EzpdfDocument d, COSDictionary annotation, String key) throws IOException {
        COSBase base;
        if ("A".equals(key)) {
            base = annotation.getDictionaryObject(COSName.A);
            if (base == null && annotation.getDictionaryObject(COSName.DEST) != null) {
                return goTo(d, PDDestination.create(annotation.getDictionaryObject(COSName.DEST)));
            }
            if (base == null && annotation.getDictionaryObject(COSName.FS) != null) {
                return launch(PDFileSpecification.createFS(annotation.getDictionaryObject(COSName.FS)));
            }
        } else {
            COSBase aa = annotation.getDictionaryObject(COSName.AA);
            base = aa instanceof COSDictionary ? ((COSDictionary) aa).getDictionaryObject(key) : null;
        }
        if (!(base instanceof COSDictionary)) {
            return null;
        }
        PDAction action = PDActionFactory.createAction((COSDictionary) base);
        if (action instanceof PDActionURI) {
            return new Object[] { Action.KIND_URI, 0, ((PDActionURI) action).getURI() };
        }
        if (action instanceof PDActionGoTo) {
            return goTo(d, ((PDActionGoTo) action).getDestination());
        }
        if (action instanceof PDActionLaunch) {
            return launch(((PDActionLaunch) action).getFile());
        }
        // an action PDFBox has no class for (such as a rendition) is known by its S
        String s = action != null ? action.getSubType() : ((COSDictionary) base).getNameAsString(COSName.S);
        int kind = "GoToR".equals(s) ? Action.KIND_GOTOR : "Launch".equals(s) ? Action.KIND_LAUNCH : "Named".equals(s) ? Action.KIND_NAMED
                : "SubmitForm".equals(s) ? Action.KIND_SUBMITFORM : "ResetForm".equals(s) ? Action.KIND_RESETFORM
                : "JavaScript".equals(s) ? Action.KIND_JAVASCRIPT : "Rendition".equals(s) ? Action.KIND_RENDITION : Action.KIND_NONE;
        return new Object[] { kind, 0, kind == Action.KIND_RENDITION ? clipFile((COSDictionary) base) : null };
    }

    /** a rendition's media clip file (R, its clip C, the clip's data D: a file name or file specification) */
    private static String clipFile(COSDictionary rendition) {
        COSBase r = rendition.getDictionaryObject(COSName.R);
        COSBase c = r instanceof COSDictionary ? ((COSDictionary) r).getDictionaryObject(COSName.C) : null;
        COSBase d = c instanceof COSDictionary ? ((COSDictionary) c).getDictionaryObject(COSName.D) : null;
        if (d instanceof COSString) {
            return ((COSString) d).getString();
        }
        return d instanceof COSDictionary ? ((COSDictionary) d).getString(COSName.UF, ((COSDictionary) d).getString(COSName.F)) : null;
    }

    private static Object[] launch(PDFileSpecification spec) {
        PDComplexFileSpecification complex = spec instanceof PDComplexFileSpecification ? (PDComplexFileSpecification) spec : null;
        return new Object[] { Action.KIND_LAUNCH, 0, spec == null ? null : spec.getFile(), complex };
    }

    private static PDEmbeddedFile embedded(int action) {
        Object[] a = ACTIONS.get(action);
        PDComplexFileSpecification spec = a == null || a.length < 4 ? null : (PDComplexFileSpecification) a[3];
        if (spec == null) {
            return null;
        }
        return spec.getEmbeddedFileUnicode() != null ? spec.getEmbeddedFileUnicode() : spec.getEmbeddedFile();
    }

    private static Object[] goTo(EzpdfDocument d, PDDestination dest) throws IOException {
        int page = 0;
        if (dest instanceof PDPageDestination) {
            PDPage p = ((PDPageDestination) dest).getPage();
            page = p != null ? d.pd.getPages().indexOf(p) + 1 : ((PDPageDestination) dest).getPageNumber() + 1;
        }
        return new Object[] { Action.KIND_GOTO, page, null };
    }

    @Implementation
    protected static int actionOpen(int procHandle, int annotIndex, String key) {
        EzpdfDocument d = EzpdfDocument.opened(procHandle);
        PDAnnotation a = d == null ? null : d.annotation(annotIndex);
        if (a == null) {
            return 0;
        }
        try {
            Object[] action = read(d, a.getCOSObject(), key);
            if (action == null) {
                return 0;
            }
            int handle = NEXT.getAndIncrement();
            ACTIONS.put(handle, action);
            return handle;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static int actionGetKind(int procHandle, int action) {
        Object[] a = ACTIONS.get(action);
        return a == null ? Action.KIND_NONE : (Integer) a[0];
    }

    @Implementation
    protected static int actionGetDestPage(int procHandle, int action) {
        Object[] a = ACTIONS.get(action);
        return a == null ? 0 : (Integer) a[1];
    }

    @Implementation
    protected static String actionGetDestURI(int procHandle, int action) {
        Object[] a = ACTIONS.get(action);
        return a == null ? null : (String) a[2];
    }

    @Implementation
    protected static long actionGetFileSize(int procHandle, int action) {
        PDEmbeddedFile ef = embedded(action);
        return ef == null ? 0 : ef.getSize() > 0 ? ef.getSize() : ef.getLength();
    }

    @Implementation
    protected static String actionGetFileType(int procHandle, int action) {
        PDEmbeddedFile ef = embedded(action);
        return ef == null ? null : ef.getSubtype();
    }

    @Implementation
    protected static int actionExportFile(int procHandle, int action, String path) {
        PDEmbeddedFile ef = embedded(action);
        if (ef == null || path == null) {
            return 0;
        }
        File target = new File(path);
        if (target.isDirectory()) {
            target = new File(target, new File(String.valueOf(ACTIONS.get(action)[2])).getName());
        }
        try (OutputStream os = new FileOutputStream(target)) {
            os.write(ef.toByteArray());
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static void actionClose(int procHandle, int action) {
        ACTIONS.remove(action);
    }
}
