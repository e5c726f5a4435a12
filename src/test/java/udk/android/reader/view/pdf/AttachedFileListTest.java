/*
 * Builds a two-page PDF with one file in the document's embedded-files name tree and one file
 * attachment annotation on page 2. It opens the PDF in a 600 x 800 PDFView inside a Robolectric
 * activity and drives an AttachedFileListAdapter over it. The helper row renders one row into a
 * holder. choose clicks a row and picks a popup command by title. ok confirms the top dialog and
 * runs the main looper. waitForStart polls until a background export ends. The tests cover listing
 * order, Save as into external storage, Delete being offered for document files and not for the
 * annotation's file, and Preview through an ACTION_VIEW intent.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import udk.android.reader.ReaderAppContext;
import udk.android.reader.pdf.fileattachment.AnnotationAttachedFile;
import udk.android.reader.pdf.fileattachment.DocumentAttachedFile;

/** The attachment list of a document opened in a PDFView: list, save as, delete, preview. */
@RunWith(RobolectricTestRunner.class)
public class AttachedFileListTest {

    /**
     * Gives each test a fresh folder for the generated PDF and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Activity activity;
    PDFView view;
    AttachedFileListAdapter adapter;
    /**
     * Holder inside the activity's content view; each row is added to it so the row has a parent
     * when it is clicked and its popup opens.
     */
    FrameLayout rows;

    @Before
    public void open() throws Exception {
        File file = tmp.newFile("attached.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            PDPage page2 = new PDPage(PDRectangle.A4);
            doc.addPage(page2);
            PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
            // The name tree key is "notes", while the file name shown in the list comes from the
            // spec, "notes.txt".
            tree.setNames(Collections.singletonMap("notes", spec(doc, "notes.txt", "text/plain", "document notes")));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
            names.setEmbeddedFiles(tree);
            doc.getDocumentCatalog().setNames(names);
            // A 20 x 20 attachment pin at (100, 100) on the second page, carrying "sheet.csv".
            PDAnnotationFileAttachment pin = new PDAnnotationFileAttachment();
            pin.setRectangle(new PDRectangle(100, 100, 20, 20));
            pin.setContents("data sheet");
            // The CSV text "a,b\n1,2\n" is 8 bytes: two characters and a comma on each of two
            // lines, each ending in a newline.
            pin.setFile(spec(doc, "sheet.csv", "text/csv", "a,b\n1,2\n"));
            page2.getAnnotations().add(pin);
            // The document is saved and closed by try-with-resources before the PDFView opens the
            // file from disk.
            doc.save(file);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new PDFView(activity);
        root.addView(view, 600, 800);
        rows = new FrameLayout(activity);
        root.addView(rows);
        // The view is measured and laid out by hand at exactly 600 x 800 so it has its final size
        // when openPDF runs.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        // Opens at page 1; the adapter is built from the PDF object the view now holds.
        assertTrue(view.openPDF(file.getAbsolutePath(), 1));
        adapter = new AttachedFileListAdapter(view.getPDF());
    }

    /**
     * Wraps the text as an embedded file: the bytes are its stream, the MIME type its subtype and
     * the byte length its declared size, under the given file name.
     */
    static PDComplexFileSpecification spec(PDDocument doc, String name, String type, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        PDEmbeddedFile ef = new PDEmbeddedFile(doc, new ByteArrayInputStream(data));
        ef.setSubtype(type);
        ef.setSize(data.length);
        PDComplexFileSpecification spec = new PDComplexFileSpecification();
        spec.setFile(name);
        spec.setEmbeddedFile(ef);
        return spec;
    }

    @After
    public void close() {
        // Closes the document and ends the app context after every test, even a failed one.
        view.closePDF();
        ReaderAppContext.getInstance().end();
    }

    /** the row's first line (file name); a click on the row opens its popup of commands */
    View row(int position) {
        // A null convertView makes the adapter build a new row on every call; the holder is
        // emptied first so it holds only the row just built.
        View row = adapter.getView(position, null, rows);
        rows.removeAllViews();
        rows.addView(row);
        return row;
    }

    /**
     * Clicks the row, takes the popup Robolectric saw last and calls its item listener directly
     * with the first item whose title matches. Fails with the title in the message when no item
     * has it.
     */
    void choose(View row, String title) {
        row.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError(title + " not offered");
    }

    /** the positive button of the dialog on top */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row's first child is the TextView with the file name.
     */
    static String firstLine(View row) {
        return ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString();
    }

    @Test
    public void listsSavesAsAndDeletesAttachments() throws Exception {
        // the document's file, then the file pinned on page 2 (its name and size from the pin)
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof DocumentAttachedFile);
        assertEquals("notes.txt", firstLine(row(0)));
        AnnotationAttachedFile pinned = (AnnotationAttachedFile) adapter.getItem(1);
        assertEquals("sheet.csv", firstLine(row(1)));
        // The size of the pinned file is the 8 bytes of its CSV text.
        assertEquals(8, pinned.getSize());
        // The page number is 1-based: the pin was put on the second page.
        assertEquals(2, pinned.getFromAnnotation().getPage());
        // The second line of an annotation row begins with its page number followed by "page".
        assertTrue(((TextView) ((android.view.ViewGroup) row(1)).getChildAt(1)).getText().toString().startsWith("2page"));

        // save as: a folder dialog from the external storage, "Save as" writes the file into it
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        choose(row(1), "Save as");
        // Accepting the folder dialog without changes saves into the storage folder it opened on.
        ok();
        assertEquals("a,b\n1,2\n", new String(Files.readAllBytes(new File(dir, "sheet.csv").toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved:"));

        choose(row(0), "Save as");
        ok();
        assertEquals("document notes", new String(Files.readAllBytes(new File(dir, "notes.txt").toPath()), StandardCharsets.UTF_8));

        // delete: only the document's own files offer it; asked first, then gone from the list
        // and from the saved document
        row(1).performClick();
        // Opens the popup of the pinned file and checks that none of its items is titled "Delete".
        for (int i = 0; i < ShadowPopupMenu.getLatestPopupMenu().getMenu().size(); i++) {
            assertTrue(!"Delete".equals(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i).getTitle().toString()));
        }
        choose(row(0), "Delete");
        // Confirms the delete question; after that the list shrinks to one row, and the pinned
        // file moves to position 0.
        ok();
        assertEquals(1, adapter.getCount());
        assertEquals("sheet.csv", firstLine(row(0)));
        // The service behind the list reports no document-level attachments left.
        assertEquals(0, view.getPDF().getFileAttachmentService().getAttachedFileList().size());
    }

    /** the activity the preview starts once its export (on a worker thread) is done; null if none */
    Intent waitForStart() throws InterruptedException {
        // Waits at most 100 rounds of 20 ms, about 2 s, until a dialog exists and is no longer
        // showing. Each round runs the main looper so results posted by the worker are handled.
        // Returns the next started activity, or null when none was started.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void previewOpensTheExportedFileInAViewer() throws Exception {
        // no app shows CSV files: only a notice
        choose(row(1), "Preview");
        Intent started = waitForStart();
        // With no activity registered for text/csv, nothing is started and only a toast is shown.
        assertEquals(null, started);
        assertEquals("No app can open this file.", ShadowToast.getTextOfLatestToast());

        // with a viewer installed, it gets the exported file
        Intent view = new Intent(Intent.ACTION_VIEW);
        // Robolectric resolves an intent only when it matches one registered here. The data is a
        // file URI of sheet.csv in the media temp folder with type text/csv, so the export is
        // expected under that name in that folder.
        view.setDataAndType(android.net.Uri.fromFile(new File(udk.android.reader.env.LibConfiguration.getMediaTempDir(activity), "sheet.csv")), "text/csv");
        android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "viewer.app";
        viewer.activityInfo.name = "viewer.app.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
        choose(row(1), "Preview");
        started = waitForStart();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("text/csv", started.getType());
        // The file the viewer receives must exist with the attachment's exact bytes.
        File shown = new File(started.getData().getPath());
        assertEquals("sheet.csv", shown.getName());
        assertEquals("a,b\n1,2\n", new String(Files.readAllBytes(shown.toPath()), StandardCharsets.UTF_8));
    }
}
