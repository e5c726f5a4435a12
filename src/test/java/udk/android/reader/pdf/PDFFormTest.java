/*
 * Tests the form layer of PDF on a fixture document: reading text and combo fields, filling them
 * and saving, the tree that dotted field titles form, XML import and export, field widgets, a
 * document whose fields may not be filled, and attached files. Most changes are checked after save
 * and reopen, so they prove what reached the file and not only what is in memory.
 */
package udk.android.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.ComboWidgetAnnotation;
import udk.android.reader.pdf.annotation.TextWidgetAnnotation;
import udk.android.reader.pdf.fileattachment.DocumentAttachedFile;
import udk.android.reader.pdf.form.ComboField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.pdf.form.TextField;
import udk.android.reader.pdf.form.VirtualField;

/** Form fields read and filled, and files attached to the document. */
public class PDFFormTest extends PDFTestBase {

    @Test
    public void readsAndFillsFormFields() throws Exception {
        File file = openFixture();
        FormService forms = pdf.getFormService();

        TextField name = (TextField) forms.getField("name");
        ComboField size = (ComboField) forms.getField("size");
        // In the fixture, name allows 20 characters and size is a combo set to M, its option at
        // index 1, with L at index 2.
        assertEquals(20, name.getMaxLength());
        assertEquals("M", size.getValue());
        assertEquals(1, size.getCurIndex());
        assertEquals("L", size.getOptions().get(2).getString());

        forms.setValue("name", "Kim");
        // Index 2 selects L. After save and reopen, both getValue and getCurIndex must show the
        // change.
        forms.update(size, 2);
        assertTrue(pdf.save());
        reopen(file);

        forms = pdf.getFormService();
        assertEquals("Kim", forms.getValue("name"));
        assertEquals("L", forms.getValue("size"));
        assertEquals(2, ((ComboField) forms.getField("size")).getCurIndex());
    }

    @Test
    public void dottedTitlesHangUnderVirtualParents() throws Exception {
        openFixture();
        FormService forms = pdf.getFormService();

        // "addr" has no field of its own. It is a VirtualField made as the parent of addr.city,
        // whose own part is "city".
        FormField addr = forms.getAcroForm().findByTitle("addr");
        assertTrue(addr instanceof VirtualField);
        assertEquals("addr.city", addr.getChildren().get(0).getTitle());
        assertEquals("city", addr.getChildren().get(0).getTitleExceptParents());
        // the list of real fields leaves the virtual parent out
        assertEquals(3, forms.getAcroForm().getList(true).size());

        // The dotted parts must become nested elements, and "&" must come out escaped as &amp;.
        forms.setValue("addr.city", "Seoul & Busan");
        assertTrue(forms.getValidationXML().contains("<addr><city>Seoul &amp; Busan</city></addr>"));
    }

    @Test
    public void formDataWithACommentBeforeItsRootIsImported() throws Exception {
        openFixture();
        FormService forms = pdf.getFormService();
        // A comment placed before the root element must be skipped, not taken as the root.
        assertTrue(forms.importFormDataFromXML("<!-- saved form --><addr><city>Seoul</city></addr>", "UTF-8"));
        assertEquals("Seoul", forms.getValue("addr.city"));
    }

    @Test
    public void exportedFormDataIsImportedAgain() throws Exception {
        openFixture();
        FormService forms = pdf.getFormService();
        forms.setValue("addr.city", "Seoul");
        String xml = forms.exportFormDataToXML(null);
        // The XML is passed as the message, so a failure prints it.
        assertTrue(xml, xml.contains("<addr><city>Seoul</city></addr>"));
        // The value is changed between export and import, so the final check proves that the
        // import set it back.
        forms.setValue("addr.city", "Busan");
        assertTrue(forms.importFormDataFromXML(xml, "UTF-8"));
        assertEquals("Seoul", forms.getValue("addr.city"));
    }

    @Test
    public void widgetsOfFieldsAreLookedUpWithTheirFields() throws Exception {
        openFixture();
        // Annotations are looked up for page 1 before being read from the cache.
        pdf.getAnnotationService().lookupAnnotations(1, false);
        List<Annotation> annotations = pdf.getAnnotationService().getAnnotationsFromCached(1);

        // Two widgets on the page, the name field's first and then the combo's.
        assertEquals(2, annotations.size());
        TextWidgetAnnotation nameWidget = (TextWidgetAnnotation) annotations.get(0);
        assertEquals("name", nameWidget.getField().getTitle());
        assertTrue(annotations.get(1) instanceof ComboWidgetAnnotation);
        // A field's widget reports that it cannot be removed.
        assertFalse(nameWidget.isRemovable());
    }

    @Test
    public void fieldsOfADocumentThatMayNotBeFilledKeepTheirValues() throws Exception {
        // Written with password pw and the flag false; the test expects a document made this way
        // to refuse filling.
        File file = PdfFixtures.write(tmp.newFile(), "pw", false);
        assertTrue(open(file, "pw"));

        pdf.getFormService().setValue("name", "Kim");

        // save reports false, and after reopening, the field still holds an empty value rather
        // than "Kim".
        assertFalse(pdf.save());
        pdf.close();
        // A fresh PDF object is made before the file is opened again.
        pdf = new PDF(null);
        assertTrue(open(file, "pw"));
        assertEquals("", pdf.getFormService().getField("name").getNullSafeValue());
    }

    @Test
    public void attachesExportsAndDeletesFiles() throws Exception {
        File file = openFixture();
        File data = tmp.newFile("note.txt");
        Files.write(data.toPath(), "attached text".getBytes(StandardCharsets.UTF_8));

        assertTrue(pdf.attachFile("note", "a note", data, "text/plain", false));
        reopen(file);

        List<DocumentAttachedFile> files = pdf.getAttachedFileList();
        assertEquals(1, files.size());
        DocumentAttachedFile attached = files.get(0);
        assertEquals("note", attached.getName());
        // The name is the one given to attachFile, while the file name comes from the attached
        // file itself.
        assertEquals("note.txt", attached.getFileName());
        assertEquals("a note", attached.getDesc());
        assertEquals("text/plain", attached.getMimeType());
        // 13 is the byte length of "attached text" in UTF-8.
        assertEquals(13, attached.getSize());

        File out = tmp.newFolder();
        assertTrue(pdf.getFileAttachmentService().exportAttachedFileData(attached, out.getPath()));
        // The export writes the file under its attached file name into the given folder.
        assertEquals("attached text", new String(Files.readAllBytes(new File(out, "note.txt").toPath()), StandardCharsets.UTF_8));

        assertTrue(pdf.deleteAttachedFile(attached));
        reopen(file);
        assertTrue(pdf.getAttachedFileList().isEmpty());
        // Asking for a title that no field has gives null.
        assertNull(pdf.getFormService().getField("none"));
    }
}
