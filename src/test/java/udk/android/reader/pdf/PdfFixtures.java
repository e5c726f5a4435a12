/*
 * Builds a two-page A4 PDF and saves it to the given file, encrypting it only when a user password
 * is passed. The PDF has text on both pages, a blue box on page 1, a two-level outline and an
 * AcroForm. write does all the work. It calls item for each outline entry and widget to place each
 * form field on a page. PAGE1 and PAGE2 are the exact strings drawn on the pages, so callers can
 * compare them with extracted text.
 */
package udk.android.reader.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

/**
 * Test documents made with PDFBox: two A4 pages of text, a blue box, an outline and a form (text
 * field "name", combo "size", and "addr.city" under a parent without a widget).
 */
final class PdfFixtures {

    /**
     * Drawn in 12 pt Helvetica at (72, 700) on page 1; PAGE2 is drawn at the same spot on page 2.
     */
    static final String PAGE1 = "Hello world from the reader";
    static final String PAGE2 = "Second page of the world";

    private PdfFixtures() {
    }

    /**
     * With a null userPassword the file is saved unencrypted and mayAnnotate is ignored. Otherwise
     * the owner password is "owner-" plus the user password, and mayAnnotate sets the annotate,
     * modify and form-fill permissions together. Returns the same file it was given.
     */
    static File write(File file, String userPassword, boolean mayAnnotate) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDType1Font helvetica = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDPage[] pages = { new PDPage(PDRectangle.A4), new PDPage(PDRectangle.A4) };
            String[] texts = { PAGE1, PAGE2 };
            // The page is added to the document before a content stream is opened on it, and each
            // stream is closed by try-with-resources before the next page and before save.
            for (int i = 0; i < 2; i++) {
                doc.addPage(pages[i]);
                try (PDPageContentStream cs = new PDPageContentStream(doc, pages[i])) {
                    cs.beginText();
                    cs.setFont(helvetica, 12);
                    // Coordinates are PDF points from the lower-left corner: 72 pt is one inch in,
                    // and 700 pt is near the top of the 842 pt tall A4 page.
                    cs.newLineAtOffset(72, 700);
                    cs.showText(texts[i]);
                    cs.endText();
                    // Only page 1 gets the filled 200 x 100 rectangle at (100, 100). The blue fill
                    // colour is set after the text is drawn, so the text keeps the default black.
                    if (i == 0) {
                        cs.setNonStrokingColor(0f, 0f, 1f);
                        cs.addRect(100, 100, 200, 100);
                        cs.fill();
                    }
                }
            }
            // Chapter 1 points to page 1. Chapter 2 points to page 2 and has one child, Section
            // 2.1, also on page 2. Every destination fits the whole page.
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            PDOutlineItem chapter1 = item("Chapter 1", pages[0]);
            PDOutlineItem chapter2 = item("Chapter 2", pages[1]);
            chapter2.addLast(item("Section 2.1", pages[1]));
            outline.addLast(chapter1);
            outline.addLast(chapter2);

            PDAcroForm form = new PDAcroForm(doc);
            // The default resources map the name Helv to the Helvetica font, so the default
            // appearance "/Helv 10 Tf 0 g" (Helv at 10 pt, grey level 0, i.e. black) can be
            // resolved.
            PDResources dr = new PDResources();
            dr.put(COSName.getPDFName("Helv"), helvetica);
            form.setDefaultResources(dr);
            form.setDefaultAppearance("/Helv 10 Tf 0 g");
            doc.getDocumentCatalog().setAcroForm(form);
            PDTextField name = new PDTextField(form);
            name.setPartialName("name");
            name.setMaxLen(20);
            // A new PDTextField comes with a single widget, taken here with get(0), which is given
            // a 200 x 20 box at (72, 600) on page 1.
            widget(name.getWidgets().get(0), pages[0], 72, 600);
            PDComboBox size = new PDComboBox(form);
            size.setPartialName("size");
            size.setOptions(java.util.Arrays.asList("S", "M", "L"));
            widget(size.getWidgets().get(0), pages[0], 72, 560);
            // The value "M" is one of the three options. It is set after the widget has its
            // rectangle and page, because PDFBox builds the field's appearance from the widget.
            size.setValue("M");
            // "addr" is a non-terminal field with no widget of its own. Its only child, "city",
            // gets a Parent entry set by hand and is listed as addr's kid, so its full name
            // becomes "addr.city".
            org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField addr = new org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField(form);
            addr.setPartialName("addr");
            PDTextField city = new PDTextField(form);
            city.setPartialName("city");
            city.getCOSObject().setItem(COSName.PARENT, addr);
            addr.setChildren(java.util.Collections.<org.apache.pdfbox.pdmodel.interactive.form.PDField>singletonList(city));
            // The city widget sits on page 2, unlike the other two fields, which are on page 1.
            widget(city.getWidgets().get(0), pages[1], 72, 600);
            // Only the top-level fields go into the form's field list; city is reached through
            // addr.
            form.getFields().add(name);
            form.getFields().add(size);
            form.getFields().add(addr);

            if (userPassword != null) {
                AccessPermission permission = new AccessPermission();
                permission.setCanModifyAnnotations(mayAnnotate);
                permission.setCanModify(mayAnnotate);
                permission.setCanFillInForm(mayAnnotate);
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + userPassword, userPassword, permission);
                // The key length is 128 bits, for both the owner and the user password.
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(file);
        }
        return file;
    }

    /**
     * Builds one outline entry whose destination shows the given page fitted to the window.
     */
    private static PDOutlineItem item(String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination dest = new PDPageFitDestination();
        dest.setPage(page);
        item.setDestination(dest);
        return item;
    }

    /**
     * Gives the widget a 200 x 20 box with its lower-left corner at (x, y) and a link back to the
     * page, sets the print flag, and adds it to the page's annotation list.
     */
    private static void widget(PDAnnotationWidget widget, PDPage page, float x, float y) throws IOException {
        widget.setRectangle(new PDRectangle(x, y, 200, 20));
        widget.setPage(page);
        widget.setPrinted(true);
        page.getAnnotations().add(widget);
    }
}
