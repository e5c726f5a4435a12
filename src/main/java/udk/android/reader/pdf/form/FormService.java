/*
 * Keeps a PDF's form-field tree and routes every field read and write through the PDF object. Most
 * setters find a field by its dotted title, apply the change natively and get back the widget
 * annotations it touched. Then, in varying order, they fire FormListener events, dispatch
 * JavaScript calculate events, fire one appearance-changed event and may save on a background
 * thread. Form data also travels out and in as nested XML (element per field) or XFDF (field/value
 * elements). lookupAcroForm must run before title lookups succeed, because the tree is null until
 * then and after onClose.
 */
package udk.android.reader.pdf.form;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import udk.android.code.KeepName;
import udk.android.reader.JavaScriptService;
import udk.android.reader.ReaderAppContext;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFError;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFException;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationEvent;
import udk.android.reader.pdf.annotation.ButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.CheckWidgetAnnotation;
import udk.android.reader.pdf.annotation.ComboWidgetAnnotation;
import udk.android.reader.pdf.annotation.PushButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.RadioWidgetAnnotation;
import udk.android.reader.pdf.annotation.TextWidgetAnnotation;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.BitmapUtil;
import udk.android.util.DrawUtil;
import udk.android.util.KeyValuePair;
import udk.android.util.LogUtil;
import udk.android.util.RegexUtil;
import udk.android.util.xml.XMLManager;

/**
 * Registers as a PDF listener so that onClose can drop the cached tree, calculation order and XML
 * document, and so that onOpen can reset the pending image-button tag.
 */
@KeepName
public class FormService implements PDFListener {
    /**
     * Owning document; every native field read, write and annotation lookup goes through it.
     */
    private PDF pdf;
    /**
     * Root of the field tree, null until lookupAcroForm and again after onClose; most title-based
     * methods return null, false or nothing while it is null.
     */
    private AcroForm acroForm;
    /**
     * Applied only inside lookupAcroForm, so setting a new filter has no effect until the next
     * lookup or reloadAcroForm.
     */
    private FormLookupFilter formLookupFilter;
    /**
     * Created lazily by addListener; while it is null the change paths skip both the value-updated
     * event and threatCalculate.
     */
    private List<FormListener> listeners;
    // "page#refNo" of the push button waiting for an image
    private String nowWorkingImageFieldTag;
    /**
     * Lazily filled from the PDF by getCalcurationOrder and dropped in onClose, so a reopened
     * document reloads its own order.
     */
    private List<KeyValuePair<String, String>> calcurationOrder;
    /**
     * DOM kept across calls: both imports replace it, the stateful export creates it only when
     * null and otherwise merges into it, and onClose drops it.
     */
    private XMLManager xmlData;

    /**
     * Only registers for PDF events; the field tree stays null until lookupAcroForm is called.
     */
    public FormService(PDF pdf) {
        this.pdf = pdf;
        this.pdf.addListener(this);
    }

    /**
     * Same sequence as clearItems, removeItem, setItems and setSelection: the native change
     * returns the affected widgets, listeners hear of the update without any before/after value
     * comparison, calculation runs only when listeners exist, and the appearance event fires only
     * when widgets came back.
     */
    private void addItem(final ChoiceField current, String option, String optionExport, int index) {
        AnnotationEvent ae = new AnnotationEvent();
        ae.currents = pdf.addChoiceFieldItem(current, option, optionExport, index);

        if (listeners != null) {
            FormEvent fe = new FormEvent();
            fe.current = current;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(current);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        // Saving runs on its own thread (see save), so this method returns before the document is
        // written.
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }
    }

    /**
     * Returns false only when a page list is given, the field is a real PDF field (not a
     * VirtualField, index >= 0) and the page of its first widget is absent from the list; fields
     * without widgets pass. Arrays.binarySearch needs pages sorted ascending: for {1, 3, 5} and a
     * first widget on page 4 the search is negative, so the field is skipped.
     */
    private boolean checkPageAccepts(FormField field, int[] pages) {
        boolean go = true;
        if (AssignChecker.isAssigned(pages) && !(field instanceof VirtualField) && field.getIndex() >= 0) {
            List<Integer> annotPages = pdf.getFieldAnnotationPages(field);
            if (AssignChecker.isAssigned(annotPages)) {
                int page = annotPages.get(0);
                if (Arrays.binarySearch(pages, page) < 0) {
                    go = false;
                }
            }
        }

        return go;
    }

    /**
     * Empties the choice list natively, then follows the same notify, calculate, repaint and save
     * order as addItem.
     */
    private void clearItems(final ChoiceField current) {
        AnnotationEvent ae = new AnnotationEvent();
        ae.currents = pdf.clearChoiceFieldItems(current);

        if (listeners != null) {
            FormEvent fe = new FormEvent();
            fe.current = current;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(current);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }
    }

    /**
     * Recursively mirrors one field into an element under rootElement, reusing a matching element
     * when one exists so repeated exports into the same DOM overwrite values instead of adding
     * duplicates. Containers recurse, pen fields become image text, set-image push buttons may
     * become Base64 image data, and other leaves take their XML value.
     */
    private void exportFormDataToXML(FormField field, Document doc, Element rootElement, PageOverlayBitmapProvider pageOverlayBitmapProvider, int startPage, int endPage, boolean encode, boolean suppress) throws Exception {
        // The page filter is on only when both bounds are positive, and it tests just the first
        // widget's page: with pages 2 to 3 and a first widget on page 5 the field and its whole
        // subtree are left out.
        if (startPage > 0 && endPage > 0 && !(field instanceof VirtualField) && field.getIndex() >= 0) {
            List<Integer> annotPages = pdf.getFieldAnnotationPages(field);
            if (AssignChecker.isAssigned(annotPages)) {
                int page = annotPages.get(0);
                if (page < startPage || page > endPage) {
                    return;
                }
            }
        }

        String sourceTitle = field.getTitleExceptParents();
        // Array members carry an index in their title, so "item[2]" becomes the tag "item" and
        // isNotFormArray turns false; a title with no bracketed number is unchanged.
        String title = sourceTitle.replaceAll("\\[[0-9]+\\]", "");

        boolean isNotFormArray = sourceTitle.equals(title);
        if (encode) {
            title = XMLManager.encodeElementName(title);
        }

        List<FormField> children = field.getChildren();
        Element newElement = null;

        if (isNotFormArray) {
            Element[] lookupElement = XMLManager.getChildElementsByTagName(rootElement, title);
            if (AssignChecker.isAssigned(lookupElement)) {
                newElement = lookupElement[0];
            }
        } else {
            // The greedy first pattern removes everything up to the last '[' and the second
            // removes from the first ']' on, so "item[2]" yields "2". When fewer same-named
            // elements exist than the index needs, a new element is appended at the end instead.
            String indexStr = sourceTitle.replaceAll("^.*\\[", "").replaceAll("\\].*$", "");
            int index = Integer.parseInt(indexStr);
            Element[] lookupElement = XMLManager.getChildElementsByTagName(rootElement, title);
            if (AssignChecker.isAssigned(lookupElement) && lookupElement.length > index) {
                newElement = lookupElement[index];
            }
        }

        if (newElement == null) {
            newElement = doc.createElement(title);
            rootElement.appendChild(newElement);
        }

        if (AssignChecker.isAssigned(children)) {
            for (FormField cField : children) {
                exportFormDataToXML(cField, doc, newElement, pageOverlayBitmapProvider, startPage, endPage, encode, suppress);
            }

            // Only the instant export passes suppress, so with an active page range it drops group
            // elements whose children were all filtered out rather than leaving empty groups
            // behind.
            if (suppress && startPage > 0 && endPage > 0 && AssignChecker.isEmpty(XMLManager.getChildElements(newElement))) {
                rootElement.removeChild(newElement);
            }

        } else {
            // A pen field's value is the drawn ink, cut from the overlay bitmap of the first
            // widget's page; without a provider, widgets or an overlay bitmap the element gets
            // empty text.
            if (field instanceof PenField) {
                if (pageOverlayBitmapProvider == null) {
                    newElement.setTextContent("");
                    return;
                }

                List<Annotation> annotations = getFieldAnnotations(field);
                if (AssignChecker.isEmpty(annotations)) {
                    newElement.setTextContent("");
                    return;
                }

                Annotation annotation = annotations.get(0);

                Bitmap buffer = pageOverlayBitmapProvider.getOverlayBitmap(annotation.getPage());
                if (buffer == null) {
                    newElement.setTextContent("");
                    return;
                }


                // Areas are taken at scale 1.0, and only widgets on the first widget's page are
                // unioned, so ink on other pages is not included.
                RectF rect = annotation.area(1.0f);
                if (annotations.size() > 1) {
                    for (int i = 1; i < annotations.size(); i++) {
                        Annotation cAnnot = annotations.get(i);
                        if (cAnnot.getPage() == annotation.getPage()) {
                            rect.union(cAnnot.area(1.0f));
                        }
                    }
                }

                // Page size at 100% and the overlay bitmap size are passed together so the helper
                // can map the page-space rectangle into bitmap pixels; the float edges are then
                // truncated to ints for the crop.
                PointF pagePoint = new PointF(pdf.getPageWidth100(), pdf.getPageHeight100());
                PointF bitmapPoint = new PointF(buffer.getWidth(), buffer.getHeight());
                RectF bitmapRect = DrawUtil.calcurateRectForOutboundsTransform(rect, pagePoint, bitmapPoint);
                Bitmap bitmap = Bitmap.createBitmap(buffer, (int) bitmapRect.left, (int) bitmapRect.top, (int) bitmapRect.width(), (int) bitmapRect.height(), null, false);
                // JPEG carries no alpha channel, so when a size cap is configured the crop is
                // first drawn over an opaque white plate before being compressed under that cap.
                if (LibConfiguration.PEN_MAX_CONTENTS_LENGTH_BYTE > 0) {
                    Bitmap plate = Bitmap.createBitmap((int) bitmapRect.width(), (int) bitmapRect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(plate);
                    canvas.save();

                    Paint whitePaint = new Paint();
                    whitePaint.setColor(Color.WHITE);
                    whitePaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(0, 0, bitmapRect.width(), bitmapRect.height(), whitePaint);

                    Paint painter = new Paint();
                    painter.setAntiAlias(true);
                    canvas.drawBitmap(bitmap, 0, 0, painter);
                    canvas.restore();
                    // The crop has been drawn onto the plate, so it is recycled here and bitmap
                    // now points to the plate, which the recycle after the branches frees.
                    bitmap.recycle();
                    bitmap = plate;

                    // Derived from the rectangle width in page points: a 144-point-wide field
                    // gives 144 × 300 / 72 = 600, passed as the third argument of the JPEG helper.
                    float dpi = rect.width() * 300.0f / 72.0f;
                    if (LibConfiguration.USE_EXPORT_CDATA_IMAGE) {
                        newElement.appendChild(doc.createCDATASection(BitmapUtil.getCompressImageDataToBase64JPG(bitmap, LibConfiguration.PEN_MAX_CONTENTS_LENGTH_BYTE, dpi)));
                    } else {
                        newElement.setTextContent(BitmapUtil.getCompressImageDataToBase64JPG(bitmap, LibConfiguration.PEN_MAX_CONTENTS_LENGTH_BYTE, dpi));
                    }
                } else {
                    // Without a size cap the crop is written as PNG at quality 100 with no white
                    // backing and no length limit.
                    if (LibConfiguration.USE_EXPORT_CDATA_IMAGE) {
                        newElement.appendChild(doc.createCDATASection(BitmapUtil.compressToBase64PNG(bitmap, 100)));
                    } else {
                        newElement.setTextContent(BitmapUtil.compressToBase64PNG(bitmap, 100));
                    }
                }
                bitmap.recycle();

            } else if (LibConfiguration.FORMDATA_XML_INCLUDE_IMAGE_BUTTON_FIELD_DATA && field instanceof PushButtonField) {
                List<Annotation> annotations = getFieldAnnotations(field);
                if (AssignChecker.isEmpty(annotations)) {
                    newElement.setTextContent(field.getValueForXML());
                    return;
                }

                Annotation annotation = annotations.get(0);
                if (!(annotation instanceof PushButtonWidgetAnnotation)) {
                    newElement.setTextContent(field.getValueForXML());
                    return;
                }

                PushButtonWidgetAnnotation pushButtonWidgetAnnotation = (PushButtonWidgetAnnotation) annotation;
                if (!isBtnFieldCommandSetImage(pushButtonWidgetAnnotation)) {
                    newElement.setTextContent(field.getValueForXML());
                    return;
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // NO_WRAP keeps the Base64 on a single line, so the element text has no line
                // breaks. close() is required before reading bos, or the buffered tail and padding
                // of the encoding would be lost.
                Base64OutputStream base64OutputStream = new Base64OutputStream(bos, Base64.NO_WRAP);
                // The native call writes raw bytes through the Base64 encoder into bos, and only a
                // true result lets the encoded text be used.
                if (!pdf.getAnnotationImageData(pushButtonWidgetAnnotation, base64OutputStream)) {
                    newElement.setTextContent(field.getValueForXML());
                } else {
                    base64OutputStream.close();
                    if (LibConfiguration.USE_EXPORT_CDATA_IMAGE) {
                        newElement.appendChild(doc.createCDATASection(bos.toString("UTF-8")));
                    } else {
                        newElement.setTextContent(bos.toString("UTF-8"));
                    }
                }

            } else {
                // Plain leaves store their XML value; when a validation regex is set, the text is
                // read back from the DOM and must equal what was written and satisfy
                // RegexUtil.testEquals, or a PDFException aborts the whole export.
                String targetTxt = field.getValueForXML();
                newElement.setTextContent(targetTxt);

                String regex = field.getExportValidationRegex();
                if (regex != null) {
                    String resultTxt = XMLManager.getTextValue(newElement);
                    if (!resultTxt.equals(targetTxt)) {
                        throw new PDFException("Not valid field text : " + resultTxt + " - for " + targetTxt);
                    }
                    if (!RegexUtil.testEquals(resultTxt, regex)) {
                        throw new PDFException("Not valid field text : " + resultTxt + " - for pattern " + regex);
                    }
                }
            }
        }
    }

    /**
     * Walks the children of the given field (the first top-level field, despite the parameter
     * name) directly under the document root, so the root element stands for that field itself.
     */
    private void exportFormDataToXML(FormField acroForm, Document doc, PageOverlayBitmapProvider pageOverlayBitmapProvider, int startPage, int endPage, boolean encode, boolean suppress) throws Exception {
        Element rootElement = doc.getDocumentElement();
        for (FormField cField : acroForm.getChildren()) {
            exportFormDataToXML(cField, doc, rootElement, pageOverlayBitmapProvider, startPage, endPage, encode, suppress);
        }
    }

    /**
     * Stateful export: it reuses xmlData when it exists, so values merge into the last imported or
     * exported document. Only the first top-level field's title is used for the root element (the
     * one the import requires), and exportFormDataToXML(FormField, Document, …) then walks that
     * field's children directly under the root.
     */
    private boolean exportFormDataToXML(Writer writer, PageOverlayBitmapProvider pageOverlayBitmapProvider, int startPage, int endPage, boolean encode) {
        LibLog.infoFormXML("EXPORT START");
        if (!hasFormFields()) {
            LibLog.infoFormXML("EXPORT FAILURE : NO FORM FIELD");
            return false;
        }
        try {
            // Only the first top-level field is exported; other top-level fields of the tree do
            // not appear in the output.
            FormField field = acroForm.getChildren().get(0);

            if (xmlData == null) {
                if (!hasFormFields()) {
                    LibLog.infoFormXML("EXPORT FAILURE : NO FORM FIELD");
                    return false;
                }

                // With encode on, the title goes through encodeElementName so it forms a legal XML
                // tag; without it the raw title must already be a legal tag or parsing throws and
                // the export returns false.
                String rootElementName = encode ? XMLManager.encodeElementName(field.getTitleExceptParents()) : field.getTitleExceptParents();
                xmlData = new XMLManager("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + rootElementName + "></" + rootElementName + ">", "utf-8");
            }

            // suppress is false here, so group elements emptied by the page filter stay in the
            // merged document.
            exportFormDataToXML(field, xmlData.getDocument(), pageOverlayBitmapProvider, startPage, endPage, encode, false);
            // A default Transformer serializes the whole document, including values kept from
            // earlier imports or exports that this pass did not touch.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xmlData.getDocument()), new StreamResult(writer));

            LibLog.infoFormXML("EXPORT DONE");
            return true;

        } catch (Exception e) {
            LogUtil.e(e);
            LibLog.infoFormXML("EXPORT FAILURE : " + e);
            return false;
        }
    }

    /**
     * Builds a fresh local document each time (the local xmlData shadows the field), so it neither
     * reads nor changes the cached document, and it passes suppress as true.
     */
    private boolean exportFormDataToXMLInstantly(Writer writer, PageOverlayBitmapProvider pageOverlayBitmapProvider, int startPage, int endPage, boolean encode) {
        if (!hasFormFields()) {
            return false;
        }

        try {
            FormField field = acroForm.getChildren().get(0);
            String rootElementName = encode ? XMLManager.encodeElementName(field.getTitleExceptParents()) : field.getTitleExceptParents();
            XMLManager xmlData = new XMLManager("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + rootElementName + "></" + rootElementName + ">", "utf-8");
            exportFormDataToXML(field, xmlData.getDocument(), pageOverlayBitmapProvider, startPage, endPage, encode, true);
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xmlData.getDocument()), new StreamResult(writer));
            return true;

        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * Climbs from element toward the root, removing each element that has no child elements, and
     * stops at the "fields" element, at the first element that still has children, or at an
     * element with no parent. Example: fields > field a > field b with b empty removes b, then a
     * if a is now empty.
     */
    private void exportRollbackFromXFDF(Element element) {
        Element parent;
        while (true) {
            if ((parent = XMLManager.getParentElement(element)) == null) break;
            if (element.getTagName().equals("fields")) break;
            if (XMLManager.getChildElements(element).length > 0) {
                break;
            }
            parent.removeChild(element);
            element = parent;
        }
    }

    /**
     * Recursively mirrors a field as a <field name="..."> element; within one pass a sibling with
     * the same name is reused (the last match wins because the loop does not break). Leaves get a
     * <value> child, or are rolled back when they are virtual or their class is not in contains.
     */
    private void exportToXFDF(XMLManager manager, FormField field, Element rootElement, Class<?>[] contains, int[] pages, boolean useFieldName) {
        if (!checkPageAccepts(field, pages)) {
            return;
        }

        String elementName = field.getTitleExceptParents();

        Element newElement = null;
        Element[] childElements = XMLManager.getChildElements(rootElement);
        if (AssignChecker.isAssigned(childElements)) {
            for (Element element : childElements) {
                if (element.getTagName().equals("field") && element.getAttribute("name").equals(elementName)) {
                    newElement = element;
                }
            }
        }

        if (newElement == null) {
            newElement = manager.getDocument().createElement("field");
            newElement.setAttribute("name", elementName);
            rootElement.appendChild(newElement);
        }

        if (field.hasChildren()) {
            for (FormField cField : field.getChildren()) {
                exportToXFDF(manager, cField, newElement, contains, pages, useFieldName);
            }

            // With a page filter active, a group whose children were all rejected is removed so it
            // leaves no empty <field> behind.
            if (pages != null && pages.length > 0 && AssignChecker.isEmpty(XMLManager.getChildElements(newElement))) {
                rootElement.removeChild(newElement);
            }

        } else {

            // VirtualField leaves only exist on the Java side, so they are never written; a
            // non-empty contains further limits leaves to listed field classes.
            boolean go = !(field instanceof VirtualField);
            if (go && AssignChecker.isAssigned(contains) && !AssignChecker.in(field.getClass(), contains)) {
                go = false;
            }

            if (go) {
                Element valueElement = manager.getDocument().createElement("value");
                valueElement.setTextContent(field.getValueForXFDF());
                newElement.appendChild(valueElement);

            } else {
                // The leaf's <field> element was already appended above, so rejected leaves must
                // undo it and any ancestors left empty.
                exportRollbackFromXFDF(newElement);
            }
        }
    }

    /**
     * Cached after the first non-null result; a null result from the PDF is not cached, so the
     * next call asks again.
     */
    private List<KeyValuePair<String, String>> getCalcurationOrder() {
        if (calcurationOrder == null) {
            calcurationOrder = pdf.getCalcurationOrder();
        }
        return calcurationOrder;
    }

    /**
     * Recursively applies one XML element to the field tree and returns the widgets whose
     * appearance changed. The path is the parent title plus the (decoded) tag, so under parent
     * "form1" an element <name> looks up "form1.name"; top-level elements under the tree root have
     * no prefix. A non-negative same-name sibling index n makes the path "form1.name[n]".
     */
    private List<Annotation> importFormDataFromXML(Element element, FormField superParent, boolean force, boolean encode) throws Exception {
        LogUtil.d("## IMPORT FIELD : " + element.getTagName());
        FormField field = null;

        String path = (superParent == acroForm ? "" : superParent.getTitle() + ".")
                + (encode ? XMLManager.decodeElementName(element.getTagName()) : element.getTagName());
        int terminateArrayIndex = XMLManager.getIndexInSameNameSiblings(element);
        if (terminateArrayIndex >= 0) {
            path += "[" + terminateArrayIndex + "]";
        }

        field = superParent.findByTitle(path);

        // With force, an unknown path gets a VirtualField so its children are still walked;
        // without force the whole subtree is skipped and null is returned.
        if (field == null) {
            if (force) {
                field = new VirtualField(pdf, path);
                superParent.addChild(field);
            } else {
                return null;
            }
        }

        List<Annotation> changeds = new ArrayList<Annotation>();

        Element[] childElements = XMLManager.getChildElements(element);
        if (AssignChecker.isAssigned(childElements)) {
            for (Element cElement : childElements) {
                List<Annotation> list = importFormDataFromXML(cElement, field, force, encode);
                if (AssignChecker.isAssigned(list)) {
                    changeds.addAll(list);
                }
            }
        } else {
            // Leaves with missing or empty text become "", so importing an empty element clears
            // the field.
            String value = XMLManager.getTextValue(element);
            if (AssignChecker.isEmpty(value)) {
                value = "";
            }
            // The value is stored on the Java field first and then, for real fields, pushed
            // natively with notification off, so listeners get no per-field events and the changed
            // widgets are gathered for one notification by the caller.
            field.setValue(value);
            if (!(field instanceof VirtualField)) {
                List<Annotation> list = setValue(field, field.getValue(), false);
                if (AssignChecker.isAssigned(list)) {
                    changeds.addAll(list);
                }
            }
        }

        return changeds;
    }

    /**
     * Applies one XFDF <field> element by its name attribute, building the dotted path the same
     * way as the XML import; unknown names skip the subtree, and nested <field> elements take
     * priority over a value.
     */
    private void importFromXFDF(Element element, FormField superParent) {
        String path = superParent == acroForm ? "" : superParent.getTitle() + ".";
        path += element.getAttribute("name");

        FormField field = superParent.findByTitle(path);
        if (field == null) {
            return;
        }

        Element[] childFields = XMLManager.getChildElementsByTagName(element, "field");
        if (AssignChecker.isAssigned(childFields)) {
            for (Element childField : childFields) {
                importFromXFDF(childField, field);
            }

        } else {
            // A plain <value> is preferred, with <value-richtext> as the fallback, and empty text
            // clears the field.
            Element valueFormat = XMLManager.getFirstChildElementByTagName(element, "value");
            if (valueFormat == null) {
                valueFormat = XMLManager.getFirstChildElementByTagName(element, "value-richtext");
            }
            String value = XMLManager.getTextValue(valueFormat);
            if (AssignChecker.isEmpty(value)) {
                value = "";
            }
            field.setValue(value);
            if (!(field instanceof VirtualField)) {
                setValue(field, value, false);
            }
        }
    }

    /**
     * Either repaints exactly the changed widgets, or, when the advanced flag is off, drops every
     * cached annotation so all are rebuilt.
     */
    private void notifyImportFormData(List<Annotation> changeds) {
        if (LibConfiguration.ADVANCED_FORMDATA_IMPORT_NOTIFY) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = changeds;
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        } else {
            pdf.getAnnotationService().clearCachedAnnotations(true);
        }
    }

    /**
     * Sets the checked states of a checkbox or radio group before the native push. Widgets whose
     * export value equals the tapped widget's become 1, or toggle to 0 when radio toggling is on
     * and they are already on; all others become 0. Example: radio widgets "a", "b", "c", tapping
     * "b" gives a=0, b=1, c=0.
     */
    private void pushPreAffect(ButtonWidgetAnnotation current, int beforeState) {
        if (!(current instanceof CheckWidgetAnnotation) && !(current instanceof RadioWidgetAnnotation)) {
            return;
        }

        // Locking the tapped widget and comparing against the state the caller read lets this step
        // out when another thread changed it meanwhile, or when a radio is already on and toggling
        // is disabled.
        synchronized (current) {
            if (beforeState != current.getState() || (!LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE && current instanceof RadioWidgetAnnotation && current.getState() > 0)) {
                return;
            }

            List<Annotation> annotations = getFieldAnnotations(current.getField());
            if (AssignChecker.isAssigned(annotations)) {
                for (Annotation annotation : annotations) {
                    ButtonWidgetAnnotation buttonAnnotation = (ButtonWidgetAnnotation) annotation;
                    if (current.getExportValue().equals(buttonAnnotation.getExportValue())) {
                        buttonAnnotation.setState(LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE && buttonAnnotation.getState() > 0 ? 0 : 1);
                    } else {
                        buttonAnnotation.setState(0);
                    }
                }

                AnnotationEvent ae = new AnnotationEvent();
                ae.currents = annotations;
                pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
            }
        }
    }

    /**
     * Removes one option natively, then follows the same notify, calculate, repaint and save order
     * as addItem.
     */
    private void removeItem(final ChoiceField current, int index) {
        AnnotationEvent ae = new AnnotationEvent();
        ae.currents = pdf.removeChoiceFieldItem(current, index);

        if (listeners != null) {
            FormEvent fe = new FormEvent();
            fe.current = current;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(current);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }
    }

    /**
     * Each call starts a new thread that saves the whole document, so callers return at once and
     * the write completes later.
     */
    private void save() {
        final FormService thisZ = this;
        new Thread() {
            @Override
            public final void run() {
                thisZ.pdf.save();
            }
        }.start();
    }

    /**
     * Replaces the option list natively with options and their export values, then follows the
     * addItem sequence.
     */
    private void setItems(final ChoiceField current, String[] options, String[] optionExports) {
        AnnotationEvent ae = new AnnotationEvent();
        ae.currents = pdf.setChoiceFieldItems(current, options, optionExports);

        if (listeners != null) {
            FormEvent fe = new FormEvent();
            fe.current = current;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(current);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }
    }

    /**
     * Applies the selected option indices natively, then follows the addItem sequence.
     */
    private void setSelection(final ChoiceField current, int[] indcies) {
        AnnotationEvent ae = new AnnotationEvent();
        ae.currents = pdf.setChoiceFieldSelection(current, indcies);

        if (listeners != null) {
            FormEvent fe = new FormEvent();
            fe.current = current;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(current);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }
    }

    /**
     * Unlike the choice paths, listeners and calculation run only when the field's value text
     * actually changed.
     */
    private void updateButtonFieldState(ButtonWidgetAnnotation annot, boolean selected) {
        FormField field = annot.getField();
        String beforeText = field.getNullSafeValue();
        AnnotationEvent ae = new AnnotationEvent();
        ae.currents = pdf.updateButtonFieldState(annot, selected);

        if (listeners != null && !field.getNullSafeValue().equals(beforeText)) {
            FormEvent fe = new FormEvent();
            fe.current = field;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(field);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        // Push buttons hold no field state, so pressing one does not trigger an immediate save.
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY && !(annot instanceof PushButtonWidgetAnnotation)) {
            save();
        }
    }

    /**
     * Fails silently when the title is unknown or names a non-choice field.
     */
    @KeepName
    public void addChoiceFieldItem(String fieldTitle, String option, String optionExport, int index) {
        FormField field = getField(fieldTitle);
        if (field == null || !(field instanceof ChoiceField)) {
            return;
        }
        addItem((ChoiceField) field, option, optionExport, index);
    }

    /**
     * Duplicates, as judged by List.contains, are ignored, so a listener registered twice is
     * notified once.
     */
    public void addListener(FormListener formListener) {
        if (listeners == null) {
            listeners = new ArrayList<FormListener>();
        }
        if (!listeners.contains(formListener)) {
            listeners.add(formListener);
        }
    }

    /**
     * Shows the option display strings in a dialog; a pick whose export value equals the current
     * value changes nothing, otherwise update runs with that index and value. Empty or missing
     * options show no dialog.
     */
    public void choice(ComboWidgetAnnotation annot, Context context) {
        final ComboField combo = (ComboField) annot.getField();
        final List<FormFieldOption> options = combo.getOptions();
        if (AssignChecker.isEmpty(options)) {
            return;
        }

        String[] texts = new String[options.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = options.get(i).getString();
        }
        final FormService thisZ = this;

        new AlertDialog.Builder(context).setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = options.get(which).getValue();
                if (!value.equals(combo.getValue())) {
                    thisZ.update(combo, which, value);
                }
            }
        }).show();
    }

    /**
     * Replaces the tree with a new AcroForm rather than null, so methods guarded only by a null
     * check keep running against that object, and all cached annotations are dropped with
     * notification.
     */
    public void clearAcroForm() {
        acroForm = new AcroForm(pdf);
        pdf.getAnnotationService().clearCachedAnnotations(true);
    }

    @KeepName
    public void clearChoiceFieldItems(String fieldTitle) {
        FormField field = getField(fieldTitle);
        if (field == null || !(field instanceof ChoiceField)) {
            return;
        }
        clearItems((ChoiceField) field);
    }

    /**
     * Clears every field listed by getList(true) with listener events on, then saves if immediate
     * saving is configured.
     */
    public List<FormField> clearFormFieldValues() {
        if (acroForm == null) {
            return null;
        }

        List<String> targets = new ArrayList<String>();
        for (FormField field : acroForm.getList(true)) {
            targets.add(field.getTitle());
        }
        List<FormField> cleared = clearFormFieldValues(targets.toArray(new String[0]), true);

        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }

        return cleared;
    }

    /**
     * Selects fields with at least one widget on a page in the inclusive range: with 2 to 4, a
     * field with widgets on pages 1 and 3 is cleared.
     */
    public List<FormField> clearFormFieldValues(int startAt, int endAt) {
        if (acroForm == null) {
            return null;
        }

        List<String> targets = new ArrayList<String>();
        for (FormField field : acroForm.getList(true)) {
            boolean go = false;
            for (Annotation ca : getFieldAnnotations(field)) {
                if (ca.getPage() >= startAt && ca.getPage() <= endAt) {
                    go = true;
                    break;
                }
            }
            if (go) {
                targets.add(field.getTitle());
            }
        }
        List<FormField> cleared = clearFormFieldValues(targets.toArray(new String[0]), true);

        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }

        return cleared;
    }

    /**
     * Clearing means setting "" through the map-based setValue, so titles repeated in the array
     * collapse into one entry and unknown titles are ignored; no save happens here.
     */
    public List<FormField> clearFormFieldValues(String[] fieldTitles, boolean eventNotify) {
        if (acroForm == null) {
            return null;
        }
        Map<String, String> request = new HashMap<String, String>();
        for (String tag : fieldTitles) {
            request.put(tag, "");
        }
        return setValue(request, eventNotify);
    }

    /**
     * Clears every field whose full title AssignChecker.inSilently does not find in fieldTitles,
     * using the same clearing path.
     */
    public List<FormField> clearFormFieldValuesExcept(String[] fieldTitles, boolean eventNotify) {
        if (acroForm == null) {
            return null;
        }

        List<String> targets = new ArrayList<String>();
        for (FormField field : acroForm.getList(true)) {
            if (!AssignChecker.inSilently(field.getTitle(), fieldTitles, true)) {
                targets.add(field.getTitle());
            }
        }
        return clearFormFieldValues(targets.toArray(new String[0]), eventNotify);
    }

    public String exportFormDataToXML(PageOverlayBitmapProvider pageOverlayBitmapProvider) {
        // Page bounds of 0 turn the page filter off.
        return exportFormDataToXML(pageOverlayBitmapProvider, 0, 0);
    }

    public String exportFormDataToXML(PageOverlayBitmapProvider pageOverlayBitmapProvider, int startPage, int endPage) {
        try {
            StringWriter writer = new StringWriter();
            if (exportFormDataToXML(writer, pageOverlayBitmapProvider, startPage, endPage, true)) {
                writer.flush();
                // Export ran with encoded element names, so decoding the serialized text restores
                // the original field titles in the returned string; null means the export failed.
                return XMLManager.decodeAllElementsName(writer.toString());
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }

    public void exportToXFDF(XMLManager manager, Class<?>[] contains) {
        exportToXFDF(manager, contains, null);
    }

    /**
     * Replaces the existing "fields" element with a fresh empty one at the same position (before
     * its old next sibling, or appended last), so earlier field entries in the manager are
     * discarded before the tree is written.
     */
    public void exportToXFDF(XMLManager manager, Class<?>[] contains, int[] pages) {
        if (!hasFormFields()) {
            return;
        }

        Element mainElement = manager.getFirstElementByTagNameFromRootElement("fields");
        Node mainElementParent = mainElement.getParentNode();
        Node mainElementNext = mainElement.getNextSibling();
        mainElementParent.removeChild(mainElement);

        mainElement = manager.getDocument().createElement("fields");
        if (mainElementNext != null) {
            mainElementParent.insertBefore(mainElement, mainElementNext);
        } else {
            mainElementParent.appendChild(mainElement);
        }

        for (FormField field : acroForm.getChildren()) {
            exportToXFDF(manager, field, mainElement, contains, pages, false);
        }
    }

    /**
     * Stateful export without name encoding or a page range; the writer is flushed only on the
     * normal path.
     */
    public boolean exportDraledexFormDataToXML(Writer writer, PageOverlayBitmapProvider pageOverlayBitmapProvider) {
        return exportDraledexFormDataToXML(writer, pageOverlayBitmapProvider, 0, 0);
    }

    /**
     * Same stateful export as the string variant but without name encoding, so field titles must
     * already be legal XML tags.
     */
    public boolean exportDraledexFormDataToXML(Writer writer, PageOverlayBitmapProvider pageOverlayBitmapProvider, int startPage, int endPage) {
        try {
            boolean go = exportFormDataToXML(writer, pageOverlayBitmapProvider, startPage, endPage, false);
            writer.flush();
            return go;

        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * Uses the instant path: a fresh document, no effect on the cached xmlData, and emptied groups
     * suppressed when a page range is given.
     */
    public boolean exportDraledexFormDataToXMLInstantly(Writer writer, PageOverlayBitmapProvider pageOverlayBitmapProvider, int startPage, int endPage) {
        try {
            boolean go = exportFormDataToXMLInstantly(writer, pageOverlayBitmapProvider, startPage, endPage, false);
            writer.flush();
            return go;

        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * Reads acroForm without a null check, so lookupAcroForm must have run first.
     */
    public FormField findFieldByFieldIndex(int fieldIndex) {
        return acroForm.findByFieldIndex(fieldIndex);
    }

    /**
     * Notifies listeners in registration order; with none registered nothing happens.
     */
    public void fireActionFormReset(FormEvent formEvent) {
        if (listeners != null) {
            for (FormListener listener : listeners) {
                listener.onActionFormReset(formEvent);
            }
        }
    }

    public void fireActionFormSubmit(FormEvent formEvent) {
        if (listeners != null) {
            for (FormListener listener : listeners) {
                listener.onActionFormSubmit(formEvent);
            }
        }
    }

    public void fireFieldValueUpdated(FormEvent formEvent) {
        if (listeners != null) {
            for (FormListener listener : listeners) {
                listener.onFieldValueUpdated(formEvent);
            }
        }
    }

    public FormField getAcroForm() {
        return acroForm;
    }

    /**
     * Reads the user data stored under the "AddData" schema.
     */
    public boolean getAddData(OutputStream outputStream) {
        return getUserData("AddData", outputStream);
    }

    /**
     * valueWhenError is returned for an unknown title and also handed to the native read as its
     * fallback.
     */
    public boolean getBooleanAttribute(String fieldTitle, String key, boolean valueWhenError) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return valueWhenError;
        }
        return getFieldBooleanValue(field, key, valueWhenError);
    }

    /**
     * Only state 1 counts as checked; any other state, a missing widget or a non-button widget
     * gives false.
     */
    @KeepName
    public boolean getButtonFieldState(String fieldTitle, int annotationIndex) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return false;
        }
        Annotation annotation = getFieldAnnotation(field, annotationIndex);
        if (annotation == null || !(annotation instanceof ButtonWidgetAnnotation)) {
            return false;
        }
        ButtonWidgetAnnotation buttonWidgetAnnotation = (ButtonWidgetAnnotation) annotation;
        return buttonWidgetAnnotation.getState() == 1;
    }

    /**
     * Returns the display string of the option, or null for an unknown field or an index outside
     * 0..size-1.
     */
    @KeepName
    public String getChoiceFieldOptionString(String fieldTitle, int index) {
        FormField field = getField(fieldTitle);
        if (field == null || !(field instanceof ChoiceField)) {
            return null;
        }
        List<FormFieldOption> options = ((ChoiceField) field).getOptions();
        if (index < 0 || index >= options.size()) {
            return null;
        }
        return options.get(index).getString();
    }

    /**
     * Returns the export value of the option, with the same null cases as
     * getChoiceFieldOptionString.
     */
    @KeepName
    public String getChoiceFieldOptionValue(String fieldTitle, int index) {
        FormField field = getField(fieldTitle);
        if (field == null || !(field instanceof ChoiceField)) {
            return null;
        }
        List<FormFieldOption> options = ((ChoiceField) field).getOptions();
        if (index < 0 || index >= options.size()) {
            return null;
        }
        return options.get(index).getValue();
    }

    @KeepName
    public int[] getChoiceFieldSelection(String fieldTitle) {
        FormField field = getField(fieldTitle);
        if (field == null || !(field instanceof ChoiceField)) {
            return null;
        }
        return pdf.getSelection((ChoiceField) field);
    }

    /**
     * Consumes the pending image-button tag: it is cleared before any check, so even a page
     * mismatch or a parse failure discards it. Tag "3#17" with page 3 looks up annotation 17 on
     * page 3; with page 4 the result is null and the tag is gone.
     */
    public PushButtonWidgetAnnotation getClearNowWorkingImageField(int page) {
        String nowWorkingImageFieldTag = this.nowWorkingImageFieldTag;
        this.nowWorkingImageFieldTag = null;

        if (AssignChecker.isEmpty(nowWorkingImageFieldTag)) {
            return null;
        }

        String[] split = nowWorkingImageFieldTag.split("#");
        try {
            int nwiPage = Integer.parseInt(split[0]);
            int nwiAnnot = Integer.parseInt(split[1]);

            if (nwiPage != page) {
                return null;
            }

            Annotation annotation = pdf.getAnnotationService().findFromLookuped(nwiPage, nwiAnnot);
            if (annotation == null || !(annotation instanceof PushButtonWidgetAnnotation)) {
                return null;
            }

            return (PushButtonWidgetAnnotation) annotation;

        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public String getExportValue(String fieldTitle, int annotationIndex) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return null;
        }
        Annotation annotation = getFieldAnnotation(field, annotationIndex);
        if (annotation == null || !(annotation instanceof ButtonWidgetAnnotation)) {
            return null;
        }
        ButtonWidgetAnnotation buttonWidgetAnnotation = (ButtonWidgetAnnotation) annotation;
        return buttonWidgetAnnotation.getExportValue();
    }

    public FormField getField(String fieldTitle) {
        if (acroForm == null) {
            return null;
        }
        return acroForm.findByTitle(fieldTitle);
    }

    /**
     * index counts the field's widgets as the PDF orders them.
     */
    public Annotation getFieldAnnotation(FormField field, int index) {
        return pdf.getFieldAnnotation(field, index);
    }

    public int getFieldAnnotationCount(String fieldTitle) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return 0;
        }
        return pdf.getFieldAnnotationCount(field);
    }

    public int getFieldAnnotationCount(FormField field) {
        return pdf.getFieldAnnotationCount(field);
    }

    public List<Annotation> getFieldAnnotations(FormField field) {
        return pdf.getFieldAnnotations(field);
    }

    public List<Annotation> getFieldAnnotationsInPage(FormField field, int pageIndex) {
        return pdf.getFieldAnnotations(field, pageIndex);
    }

    public boolean getFieldBooleanValue(FormField field, String key, boolean valueWhenError) {
        return pdf.fieldGetBooleanValue(field.getIndex(), key, valueWhenError);
    }

    /**
     * One RectangleSelection per widget, built from its page points; null when the field is
     * unknown or has no widgets.
     */
    public List<RectangleSelection> getFieldBounds(String fieldTitle) {
        FormField field = acroForm.findByTitle(fieldTitle);
        if (field == null) {
            return null;
        }
        List<Annotation> annots = getFieldAnnotations(field);
        if (AssignChecker.isEmpty(annots)) {
            return null;
        }

        List<RectangleSelection> result = new ArrayList<RectangleSelection>();
        for (Annotation annot : annots) {
            result.add(new RectangleSelection(pdf, annot.getPage(), annot.getPgPts()));
        }
        return result;
    }

    public Annotation getFieldFirstAnnotation(FormField field) {
        List<Annotation> annots = getFieldAnnotations(field);
        // First widget in the order returned by the PDF, or null when there is none.
        return (AssignChecker.isAssigned(annots)) ? annots.get(0) : null;
    }

    public String getFieldNameValue(FormField field, String key) {
        return pdf.fieldGetNameValue(field.getIndex(), key);
    }

    public double getFieldRealValue(FormField field, String key) {
        return pdf.fieldGetRealValue(field.getIndex(), key);
    }

    public String getFieldStringValue(FormField field, String key) {
        return pdf.fieldGetStringValue(field.getIndex(), key);
    }

    /**
     * Only widgets that are FormFieldWidget carry a tip; anything else gives null.
     */
    public String getFieldTip(String fieldTitle, int annotationIndex) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return null;
        }
        Annotation annotation = getFieldAnnotation(field, annotationIndex);
        if (annotation == null || !(annotation instanceof FormFieldWidget)) {
            return null;
        }
        return pdf.getFieldTip((FormFieldWidget) annotation);
    }

    @KeepName
    public String getFieldTitle(int fieldIndex) {
        return pdf.fieldGetTitle(fieldIndex);
    }

    /**
     * Returns null rather than an empty array when the tree lists no fields.
     */
    public String[] getFieldTitles() {
        if (acroForm == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (FormField field : acroForm.getList(true)) {
            result.add(field.getTitle());
        }
        return (AssignChecker.isAssigned(result)) ? result.toArray(new String[0]) : null;
    }

    public String getFieldTypeName(String fieldTitle) {
        FormField form = acroForm.findByTitle(fieldTitle);
        if (form == null) {
            return null;
        }
        return form.getTypeName();
    }

    /**
     * Writes a single field as XFDF: "fields" is reset first, then every dotted segment but the
     * last becomes a nested <field>, so "a.b.c" gives field a > field b, and the field itself is
     * exported beneath b. An unknown title leaves just the empty "fields" element.
     */
    public void getFormFieldDataToXfdf(XMLManager manager, String fieldTitle) {
        if (!hasFormFields()) {
            return;
        }

        Element mainElement = manager.getFirstElementByTagNameFromRootElement("fields");
        Node mainElementParent = mainElement.getParentNode();
        Node mainElementNext = mainElement.getNextSibling();
        mainElementParent.removeChild(mainElement);

        mainElement = manager.getDocument().createElement("fields");
        if (mainElementNext != null) {
            mainElementParent.insertBefore(mainElement, mainElementNext);
        } else {
            mainElementParent.appendChild(mainElement);
        }

        FormField field = acroForm.findByTitle(fieldTitle);
        if (!AssignChecker.isAssigned(field)) {
            return;
        }

        // The split uses an escaped dot because String.split takes a regular expression.
        String[] names = fieldTitle.split("\\.");
        Element targetElement = mainElement;
        for (int i = 0; i < names.length - 1; i++) {
            String name = names[i];
            Element newField = manager.getDocument().createElement("field");
            newField.setAttribute("name", name);
            targetElement.appendChild(newField);
            targetElement = newField;
        }

        exportToXFDF(manager, field, targetElement, null, null, false);
    }

    public FormLookupFilter getFormLookupFilter() {
        return formLookupFilter;
    }

    @Deprecated
    public String getLegacyDefaultValue(String tag) {
        if (acroForm == null) {
            return null;
        }
        FormField field = acroForm.findByTitle(tag);
        if (field != null) {
            return field.getLegacyDefaultValue();
        }
        return null;
    }

    @KeepName
    public int getNumFields() {
        return pdf.fieldGetNumFields();
    }

    /**
     * Only the first widget's image is written to os.
     */
    public boolean getPushButtonFieldFirstAnnotationImageData(String fieldTitle, OutputStream os) throws IOException {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return false;
        }
        List<Annotation> annots = getFieldAnnotations(field);
        if (AssignChecker.isEmpty(annots)) {
            return false;
        }
        return pdf.getAnnotationImageData(annots.get(0), os);
    }

    public PDFSignData getSignedFieldData(String signBindedField) {
        if (acroForm == null) {
            return null;
        }
        FormField field = acroForm.findByTitle(signBindedField);
        if (field == null || !(field instanceof SignField)) {
            return null;
        }
        return pdf.getSignData(((SignField) field));
    }

    public String[] getSignedFieldTitles() {
        if (acroForm == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (FormField field : acroForm.getList(true)) {
            // Lists only sign fields the PDF reports as signed; null when there are none.
            if (field instanceof SignField && pdf.isSigned(((SignField) field))) {
                result.add(field.getTitle());
            }
        }
        return (AssignChecker.isAssigned(result)) ? result.toArray(new String[0]) : null;
    }

    public String getStringAttribute(String fieldTitle, String key) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return null;
        }
        return getFieldStringValue(field, key);
    }

    /**
     * Exceptions are logged and reported as false, so a false result does not separate missing
     * data from a failure.
     */
    public boolean getUserData(String schema, OutputStream outputStream) {
        try {
            return pdf.getUserData(schema, null, outputStream);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * Null when there are no fields; otherwise the tree's own XML form.
     */
    public String getValidationXML() {
        if (!hasFormFields()) {
            return null;
        }
        return acroForm.toXML();
    }

    @KeepName
    public String getValue(String fieldTitle) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return null;
        }
        return field.getValue();
    }

    /**
     * Handles a reset action: the annotation's flags pick whether its target names are the fields
     * to clear or the fields to keep. Per-field events are off, so listeners get one reset event
     * carrying the cleared fields and the calling annotation; no save is started.
     */
    public void handleActionReset(Annotation annotation) {
        FormField f = getAcroForm();
        if (f == null) {
            return;
        }
        boolean exclude = pdf.isAnnotationResetFormFlagsExclude(annotation);
        String[] targets = pdf.getAnnotationActionTargetNames(annotation);

        FormEvent fe = new FormEvent();
        fe.caller = annotation;
        if (exclude) {
            fe.currents = clearFormFieldValuesExcept(targets, false);
        } else {
            fe.currents = clearFormFieldValues(targets, false);
        }
        fireActionFormReset(fe);
    }

    /**
     * Handles a submit action by collecting target fields, either all fields not named or the
     * named ones that exist. Nothing is exported here; listeners receive the fields, destination
     * URI and caller and do the submitting.
     */
    public void handleActionSubmit(Annotation annotation) {
        FormField f = getAcroForm();
        if (f == null) {
            return;
        }
        boolean exclude = pdf.isAnnotationSubmitFormFlagsExclude(annotation);
        String[] targets = pdf.getAnnotationActionTargetNames(annotation);

        FormEvent fe = new FormEvent();
        fe.uri = pdf.getAnnotationActionDestURI(annotation);
        fe.currents = new ArrayList<FormField>();
        fe.caller = annotation;

        if (exclude) {
            List<FormField> fields = f.getList(true);
            if (AssignChecker.isAssigned(fields)) {
                for (FormField field : fields) {
                    if (!AssignChecker.inSilently(field.getTitle(), targets, true)) {
                        fe.currents.add(field);
                    }
                }
            }

        } else {
            if (AssignChecker.isAssigned(targets)) {
                for (String target : targets) {
                    FormField field = f.findByTitle(target);
                    if (field == null) {
                        continue;
                    }
                    fe.currents.add(field);
                }
            }
        }

        fireActionFormSubmit(fe);
    }

    public boolean hasFormFields() {
        return acroForm != null && acroForm.hasChildren();
    }

    public boolean importFormDataFromXML(String xmlString, String encode) {
        return importFormDataFromXML(xmlString, encode, false);
    }

    /**
     * Replaces the cached document with the parsed input and applies it only when its root tag,
     * decoded, equals the first top-level field's title; on a mismatch nothing changes and false
     * is returned. Element names are encoded before parsing so titles that are not legal XML tags
     * still parse.
     */
    public boolean importFormDataFromXML(String xmlString, String encode, boolean force) {
        if (!hasFormFields()) {
            return false;
        }

        boolean go = false;
        List<Annotation> changeds = null;

        Object forceQueueOwner = new Object();
        // Render work is held back for this owner during the import; the finally block releases it
        // even when parsing or applying throws.
        pdf.registerHighPriorityWorkingThanRender(forceQueueOwner);

        try {
            xmlString = XMLManager.encodeAllElementsName(xmlString);
            xmlData = new XMLManager(xmlString, encode);
            Element element = xmlData.getDocumentElement();
            FormField firstField = acroForm.getChildren().get(0);
            if (!firstField.getTitle().equals(XMLManager.decodeElementName(element.getTagName()))) {
                go = false;
            } else {
                changeds = importFormDataFromXML(element, acroForm, force, true);
                go = true;
            }

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            pdf.unregisterHighPriorityWorkingThanRender(forceQueueOwner);
        }

        // Notification runs only after the high-priority hold is released, and only on success.
        if (go) {
            notifyImportFormData(changeds);
        }

        return go;
    }

    /**
     * Applies each child of "fields" to the tree and clears cached annotations when there was at
     * least one child, whether or not any name matched.
     */
    public void importFromXFDF(XMLManager requestXfdf) {
        if (!hasFormFields()) {
            return;
        }

        boolean go = false;
        Element mainElement = requestXfdf.getFirstElementByTagNameFromRootElement("fields");
        if (mainElement != null) {
            Element[] childs = XMLManager.getChildElements(mainElement);
            if (AssignChecker.isAssigned(childs)) {
                for (Element child : childs) {
                    importFromXFDF(child, acroForm);
                    go = true;
                }
            }
        }

        if (go) {
            pdf.getAnnotationService().clearCachedAnnotations(true);
        }
    }

    /**
     * Parses each stream in turn, replacing the cached document every time, and applies only those
     * whose root tag equals the first top-level field's title exactly (no decoding). Streams with
     * another root are skipped and still count as success. An exception stops the remaining
     * streams and returns false, yet changes from streams already applied are still notified.
     */
    public boolean importDraledexFormDataFromXML(InputStream[] inputStreams, boolean force) {
        if (!hasFormFields() || AssignChecker.isEmpty(inputStreams)) {
            return false;
        }

        boolean go = false;
        boolean result = true;
        List<Annotation> changeds = new ArrayList<Annotation>();

        Object forceQueueOwner = new Object();
        pdf.registerHighPriorityWorkingThanRender(forceQueueOwner);

        try {
            for (int i = 0; i < inputStreams.length; i++) {
                InputStream is = inputStreams[i];
                xmlData = new XMLManager(is);
                Element element = xmlData.getDocumentElement();
                FormField firstField = acroForm.getChildren().get(0);
                if (firstField.getTitle().equals(element.getTagName())) {
                    LogUtil.d("## IMPORT REQ STREAM " + i);
                    List<Annotation> list = importFormDataFromXML(element, acroForm, force, false);
                    go = true;
                    if (AssignChecker.isAssigned(list)) {
                        changeds.addAll(list);
                    }
                    LogUtil.d("## IMPORT REQ STREAM " + i + " DONE");
                }
            }

        } catch (Exception e) {
            LogUtil.e(e);
            result = false;
        } finally {
            pdf.unregisterHighPriorityWorkingThanRender(forceQueueOwner);
        }

        if (go) {
            notifyImportFormData(changeds);
        }

        return result;
    }

    public boolean isBtnFieldCommandSetImage(PushButtonWidgetAnnotation annotation) {
        return pdf.isBtnFieldCommandSetImage(annotation);
    }

    /**
     * Hidden means the field has no widgets or its first widget is not visible.
     */
    public boolean isHidden(String fieldTitle) {
        if (acroForm == null) {
            return false;
        }
        FormField field = acroForm.findByTitle(fieldTitle);
        List<Annotation> annotations = pdf.getFieldAnnotations(field);
        return annotations.isEmpty() || !annotations.get(0).isVisible();
    }

    public boolean isPassword(String fieldTitle) {
        if (acroForm == null) {
            return false;
        }
        FormField field = acroForm.findByTitle(fieldTitle);
        if (field == null || !(field instanceof TextField)) {
            return false;
        }
        TextField textField = (TextField) field;
        return textField.isPassword();
    }

    /**
     * True only when every widget has image data; a field without widgets gives false.
     */
    public boolean isPushButtonFieldHasImageData(String fieldTitle) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return false;
        }
        List<Annotation> annotations = getFieldAnnotations(field);
        if (AssignChecker.isEmpty(annotations)) {
            return false;
        }

        for (Annotation annotation : annotations) {
            if (!pdf.isAnnotationHasImageData(annotation)) {
                return false;
            }
        }

        return true;
    }

    @KeepName
    public boolean isReadOnly(String fieldTitle) {
        if (acroForm == null) {
            return false;
        }
        FormField field = acroForm.findByTitle(fieldTitle);
        if (field != null) {
            return field.isReadOnly();
        }
        return false;
    }

    @KeepName
    public boolean isRequired(String fieldTitle) {
        if (acroForm == null) {
            return false;
        }
        FormField field = acroForm.findByTitle(fieldTitle);
        if (field != null) {
            return field.isRequired();
        }
        return false;
    }

    public boolean isSignedSignField(String fieldTitle) {
        if (acroForm == null) {
            return false;
        }
        FormField field = acroForm.findByTitle(fieldTitle);
        return field != null && field instanceof SignField && pdf.isSigned(((SignField) field));
    }

    public boolean isUnsignedSignField(String fieldTitle) {
        if (acroForm == null) {
            return false;
        }
        return isUnsignedSignField(acroForm.findByTitle(fieldTitle));
    }

    public boolean isUnsignedSignField(FormField field) {
        return field != null && field instanceof SignField && !pdf.isSigned((SignField) field);
    }

    /**
     * A configured filter may replace the fetched tree, so later lookups see only what it returns.
     */
    public void lookupAcroForm() {
        acroForm = pdf.getAcroFormTree();
        if (formLookupFilter != null) {
            acroForm = formLookupFilter.filter(acroForm);
        }
        LogUtil.d("## FORM SERVICE - AcroForm LOOKUPED");
    }

    @Override
    public void onClose(PDFEvent pe) {
        // The pending image tag is kept here and reset in onOpen instead.
        acroForm = null;
        calcurationOrder = null;
        xmlData = null;
    }

    @Override
    public void onMemoryLack(PDFEvent pe) {
    }

    @Override
    public void onOpen(PDFEvent pe) {
        nowWorkingImageFieldTag = null;
    }

    @Override
    public void onPDFReady(PDFEvent pe) {
    }

    @Override
    public void onStatusChanged(PDFEvent pe) {
    }

    @Override
    public void onStatusChanging(PDFEvent pe) {
    }

    /**
     * Handles a tap on a button widget: the optional pre-affect sets group states first, then the
     * native push runs. Listeners and calculation run only when the value text changed, appearance
     * fires for the returned widgets, and push buttons are excluded from immediate saving.
     */
    public void push(ButtonWidgetAnnotation annot) {
        FormField field = annot.getField();
        String beforeText = field.getNullSafeValue();

        AnnotationEvent ae = new AnnotationEvent();

        if (LibConfiguration.FORM_PUSH_PRE_AFFECT) {
            pushPreAffect(annot, annot.getState());
        }

        ae.currents = pdf.updateButtonFieldPush(annot);

        if (listeners != null && !field.getNullSafeValue().equals(beforeText)) {
            FormEvent fe = new FormEvent();
            fe.current = field;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(field);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY && !(annot instanceof PushButtonWidgetAnnotation)) {
            save();
        }
    }

    public boolean putAddData(InputStream inputStream) {
        return putUserData("AddData", inputStream);
    }

    public boolean putUserData(String schema, InputStream inputStream) {
        try {
            // The remaining native call description is logged before the write for diagnostics.
            LibLog.infoFormUserData("PUT START - " + pdf.describeRemainNativeCall());
            boolean put = pdf.putUserData(schema, null, inputStream, true, true);
            LibLog.infoFormUserData("PUT DONE : " + put);
            return put;

        } catch (Exception e) {
            LogUtil.e(e);
            LibLog.infoFormUserData("PUT FAILURE : " + e);
            return false;
        }
    }

    /**
     * Records a pending image button only when the title names a push-button field whose first
     * widget is a push-button widget with the set-image command; otherwise the earlier tag stays.
     */
    public void registNowWorkingImageField(String fieldTitle) {
        if (!hasFormFields()) {
            return;
        }
        FormField field = acroForm.findByTitle(fieldTitle);
        if (!(field instanceof PushButtonField)) {
            return;
        }
        List<Annotation> annotations = pdf.getFieldAnnotations(field);
        if (AssignChecker.isEmpty(annotations)) {
            return;
        }
        if (!(annotations.get(0) instanceof PushButtonWidgetAnnotation)) {
            return;
        }
        PushButtonWidgetAnnotation pushButtonWidgetAnnotation = (PushButtonWidgetAnnotation) annotations.get(0);
        if (!isBtnFieldCommandSetImage(pushButtonWidgetAnnotation)) {
            return;
        }

        registNowWorkingImageField(pushButtonWidgetAnnotation);
    }

    public void registNowWorkingImageField(PushButtonWidgetAnnotation buttonWidgetAnnotation) {
        // Tag format "page#refNo", e.g. page 3 and ref 17 give "3#17", which
        // getClearNowWorkingImageField splits back on '#'.
        nowWorkingImageFieldTag = buttonWidgetAnnotation.getPage() + "#" + buttonWidgetAnnotation.getRefNo();
    }

    public void releaseSignData(PDFSignData signData) {
        pdf.releaseSignData(signData);
    }

    /**
     * Rebuilds the tree through lookupAcroForm, then drops cached annotations, notifying only when
     * asked.
     */
    public void reloadAcroForm(boolean notify) {
        lookupAcroForm();
        pdf.getAnnotationService().clearCachedAnnotations(notify);
    }

    @KeepName
    public void removeChoiceFieldItem(String fieldTitle, int index) {
        FormField field = getField(fieldTitle);
        if (field == null || !(field instanceof ChoiceField)) {
            return;
        }
        removeItem((ChoiceField) field, index);
    }

    public void removeListener(FormListener formListener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(formListener);
    }

    public void setBooleanAttribute(String fieldTitle, String key, boolean value) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return;
        }
        setFieldBooleanValue(field, key, value);
    }

    /**
     * Puts the image file on every push-button widget of the field; each widget fires its own
     * appearance event and may save. Throws when the tree, field or file is missing, or when no
     * widget is a push button.
     */
    public void setBtnFieldImage(String fieldTitle, String filePath) throws PDFException {
        if (acroForm == null) {
            throw new PDFException("AcroForm is null");
        }

        FormField field = acroForm.findByTitle(fieldTitle);
        if (field == null) {
            throw new PDFException("Target Field is invaild");
        }

        File f = new File(filePath);
        if (!f.exists()) {
            throw new PDFException("File not exists");
        }

        boolean good = false;

        List<Annotation> annotations = getFieldAnnotations(field);
        if (AssignChecker.isAssigned(annotations)) {
            for (Annotation annot : annotations) {
                if (!(annot instanceof PushButtonWidgetAnnotation)) {
                    continue;
                }
                good = true;
                setBtnFieldImage(((PushButtonWidgetAnnotation) annot), f.getAbsolutePath(), true);
            }
        }

        if (!good) {
            throw new PDFException("Target Field has no appearence");
        }
    }

    public void setBtnFieldImage(Map<String, String> request) throws PDFException {
        // Refuses the main thread: comparing the main looper with this thread's looper detects the
        // UI thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new PDFException("You must do not call this method on UI Thread");
        }

        if (acroForm == null) {
            throw new PDFException("AcroForm is null");
        }

        List<Annotation> fireList = new ArrayList<Annotation>();
        Set<String> fieldIds = request.keySet();
        if (AssignChecker.isEmpty(fieldIds)) {
            throw new PDFException("Empty Request");
        }

        // Entries are checked and applied one by one, so an exception on a later entry leaves
        // earlier fields already changed.
        for (String fieldId : fieldIds) {
            String filePath = request.get(fieldId);
            FormField field = acroForm.findByTitle(fieldId);

            if (field == null) {
                throw new PDFException("Target Field is invaild : " + fieldId);
            }

            File f = new File(filePath);
            if (!f.exists()) {
                throw new PDFException("File not exists");
            }

            boolean good = false;

            List<Annotation> annotations = getFieldAnnotations(field);
            if (AssignChecker.isAssigned(annotations)) {
                for (Annotation annot : annotations) {
                    if (!(annot instanceof PushButtonWidgetAnnotation)) {
                        continue;
                    }
                    good = true;
                    setBtnFieldImage(((PushButtonWidgetAnnotation) annot), f.getAbsolutePath(), false);
                    fireList.add(annot);
                }
            }

            if (!good) {
                throw new PDFException("Target Field has no appearence");
            }
        }

        // Besides the per-widget events inside setBtnFieldImage, one combined appearance event
        // covers every widget changed by the whole request.
        if (AssignChecker.isAssigned(fireList)) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = fireList;
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
    }

    /**
     * The path is stored on the widget before the native insert, which reads it from there; the
     * insert is trusted only when the widget then reports image data, and both failures throw the
     * same message.
     */
    public void setBtnFieldImage(PushButtonWidgetAnnotation buttonWidgetAnnotation, String filePath, boolean firePred) throws PDFException {
        buttonWidgetAnnotation.setImageIconPath(filePath);

        if (!pdf.setBtnFieldImage(buttonWidgetAnnotation)) {
            throw new PDFException("Insertion Failure");
        }

        if (!pdf.isAnnotationHasImageData(buttonWidgetAnnotation)) {
            throw new PDFException("Insertion Failure");
        }

        AnnotationEvent ae = new AnnotationEvent();
        ae.current = buttonWidgetAnnotation;
        pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }
    }

    /**
     * Fails silently for an unknown title, a missing widget index or a non-button widget;
     * otherwise applies the state through updateButtonFieldState.
     */
    @KeepName
    public void setButtonFieldState(String fieldTitle, int annotationIndex, boolean checked) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return;
        }
        Annotation annotation = getFieldAnnotation(field, annotationIndex);
        if (annotation == null || !(annotation instanceof ButtonWidgetAnnotation)) {
            return;
        }
        updateButtonFieldState(((ButtonWidgetAnnotation) annotation), checked);
    }

    @KeepName
    public void setChoiceFieldItems(String fieldTitle, String[] options, String[] optionExports) {
        FormField field = getField(fieldTitle);
        if (field == null || !(field instanceof ChoiceField)) {
            return;
        }
        setItems((ChoiceField) field, options, optionExports);
    }

    @KeepName
    public void setChoiceFieldSelection(String fieldTitle, int[] selection) {
        FormField field = getField(fieldTitle);
        if (field == null || !(field instanceof ChoiceField)) {
            return;
        }
        setSelection((ChoiceField) field, selection);
    }

    /**
     * The regex is checked in the XML export's plain-leaf branch; setting null turns the check off
     * for those fields, and unknown titles are skipped.
     */
    public void setExportValidationRegex(String[] fieldTitles, String regex) {
        if (acroForm == null) {
            return;
        }

        for (String fieldTitle : fieldTitles) {
            FormField field = acroForm.findByTitle(fieldTitle);
            if (field == null) {
                continue;
            }
            field.setExportValidationRegex(regex);
        }
    }

    /**
     * A native false result is raised as PDFError rather than returned.
     */
    public void setFieldBooleanValue(FormField field, String key, boolean value) {
        if (!pdf.fieldSetBooleanValue(field.getIndex(), key, value)) {
            throw new PDFError("pdf failure");
        }
    }

    public void setFieldStringValue(FormField field, String key, String value) {
        if (!pdf.fieldSetStringValue(field.getIndex(), key, value)) {
            throw new PDFError("pdf failure");
        }
    }

    /**
     * Acts only when a viewer exists and the field's first widget is on the current page; it
     * selects that widget and focuses its area at the current zoom.
     */
    @KeepName
    public void setFocus(String fieldTitle) {
        PDF.Viewer viewer = pdf.getViewer();
        if (viewer == null) {
            return;
        }

        FormField field = getField(fieldTitle);
        if (field == null) {
            return;
        }
        Annotation an = getFieldFirstAnnotation(field);
        if (an == null) {
            return;
        }

        if (an.getPage() != pdf.getPage()) {
            return;
        }

        pdf.getAnnotationService().select(an);
        viewer.directFocusRectInPage(an.area(pdf.getZoom()));
    }

    public void setFormLookupFilter(FormLookupFilter formLookupFilter) {
        this.formLookupFilter = formLookupFilter;
    }

    /**
     * Any selected annotation is deselected before the hidden flags change; affected widgets have
     * their predrawn bitmaps invalidated in one event.
     */
    @KeepName
    public void setHidden(String[] fieldTitles, boolean set) {
        if (acroForm == null) {
            return;
        }

        if (pdf.getAnnotationService().isSelected()) {
            pdf.getAnnotationService().deselect();
        }

        List<Annotation> fire = new ArrayList<Annotation>();

        for (String fieldTitle : fieldTitles) {
            FormField field = acroForm.findByTitle(fieldTitle);
            if (field == null) {
                continue;
            }
            List<Annotation> list = pdf.updateFieldFlagHidden(field, set, false);
            if (list != null) {
                fire.addAll(list);
            }
        }

        if (AssignChecker.isAssigned(fire)) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = fire;
            pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(ae);
        }
    }

    /**
     * Colors every widget of fields whose full title, or whose own name when exceptParents is set,
     * is matched in cmp: field "form1.name" matches "name" only with exceptParents. One
     * invalidation event covers all colored widgets.
     */
    public void setHighlightArgb(String[] cmp, int color, boolean exceptParents) {
        if (acroForm == null) {
            return;
        }

        List<Annotation> fires = new ArrayList<Annotation>();
        List<FormField> fields = acroForm.getList(true);
        if (AssignChecker.isAssigned(fields)) {
            for (FormField field : fields) {
                String cmpTarget = exceptParents ? field.getTitleExceptParents() : field.getTitle();
                if (AssignChecker.inSilently(cmpTarget, cmp, true)) {
                    List<Annotation> list = getFieldAnnotations(field);
                    if (AssignChecker.isAssigned(list)) {
                        for (Annotation cAnnot : list) {
                            cAnnot.setHighlightColor(color);
                        }
                        fires.addAll(list);
                    }
                }
            }
        }

        if (AssignChecker.isAssigned(fires)) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = fires;
            pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(ae);
        }
    }

    public void setHighlightRgb(String[] cmp, int rgb, boolean exceptParents) {
        // Alpha 255 makes the highlight fully opaque before it goes through the ARGB path.
        int color = DrawUtil.applyAlpha(rgb, 255);
        setHighlightArgb(cmp, color, exceptParents);
    }

    @Deprecated
    public void setLegacyDefaultValue(String tag, String defaultV) {
        if (acroForm == null) {
            return;
        }
        FormField field = acroForm.findByTitle(tag);
        if (field != null) {
            field.setLegacyDefaultValue(defaultV);
        }
    }

    /**
     * Only text fields are affected; other or unknown titles are skipped, and changed widgets are
     * invalidated together.
     */
    public void setPassword(String[] fieldTitles, boolean shouldHide) {
        if (acroForm == null) {
            return;
        }

        List<Annotation> joins = new ArrayList<Annotation>();
        for (String fieldTitle : fieldTitles) {
            FormField field = acroForm.findByTitle(fieldTitle);
            if (field == null || !(field instanceof TextField)) {
                continue;
            }
            List<Annotation> list = pdf.updateFieldFlagPassword(((TextField) field), shouldHide);
            if (list != null) {
                joins.addAll(list);
            }
        }

        if (AssignChecker.isAssigned(joins)) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = joins;
            pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(ae);
        }
    }

    @KeepName
    public void setReadOnly(String fieldTitle, boolean readOnly) {
        setReadOnly(new String[]{fieldTitle}, readOnly);
    }

    /**
     * Changed widgets are invalidated only when read-only fields are configured not to be
     * highlighted, since otherwise their drawing does not change.
     */
    public void setReadOnly(String[] fieldTitles, boolean readOnly) {
        if (acroForm == null) {
            return;
        }

        if (pdf.getAnnotationService().isSelected()) {
            pdf.getAnnotationService().deselect();
        }

        List<Annotation> fire = new ArrayList<Annotation>();

        for (String fieldTitle : fieldTitles) {
            FormField field = acroForm.findByTitle(fieldTitle);
            if (field == null) {
                continue;
            }

            List<Annotation> list = pdf.updateFieldFlagReadOnly(field, readOnly);
            if (list != null) {
                fire.addAll(list);
            }
        }

        if (LibConfiguration.DONT_HIGHLIGHT_READ_ONLY_FIELD && AssignChecker.isAssigned(fire)) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = fire;
            pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(ae);
        }
    }

    @KeepName
    public void setRequired(String fieldTitle, boolean isRequired) {
        setRequired(new String[]{fieldTitle}, isRequired);
    }

    /**
     * Unknown titles are skipped; changed widgets are invalidated in one event.
     */
    public void setRequired(String[] fieldTitles, boolean required) {
        if (acroForm == null) {
            return;
        }

        List<Annotation> fire = new ArrayList<Annotation>();

        for (String fieldTitle : fieldTitles) {
            FormField field = acroForm.findByTitle(fieldTitle);
            if (field == null) {
                continue;
            }
            List<Annotation> list = pdf.updateFieldFlagRequired(field, required);
            if (list != null) {
                fire.addAll(list);
            }
        }

        if (AssignChecker.isAssigned(fire)) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = fire;
            pdf.getAnnotationService().firePredrawnAnnotationBitmapInvalidated(ae);
        }
    }

    public void setStringAttribute(String fieldTitle, String key, String value) {
        FormField field = getField(fieldTitle);
        if (field == null) {
            return;
        }
        setFieldStringValue(field, key, value);
    }

    /**
     * Applies each value without separate repaints, then fires one appearance event for all
     * widgets while the PDF is open. Returns the matched fields, or null when no title matched; it
     * neither saves nor runs calculation.
     */
    public List<FormField> setValue(Map<String, String> fieldValues, boolean eventNotify) {
        if (acroForm == null) {
            return null;
        }

        List<Annotation> joins = new ArrayList<Annotation>();
        List<FormField> rauds = new ArrayList<FormField>();

        for (String fieldTitle : fieldValues.keySet()) {
            FormField field = acroForm.findByTitle(fieldTitle);
            if (field == null) {
                continue;
            }

            rauds.add(field);
            List<Annotation> list = setValue(field, fieldValues.get(fieldTitle), eventNotify);
            if (AssignChecker.isAssigned(list)) {
                joins.addAll(list);
            }
        }

        if (pdf.isOpened() && AssignChecker.isAssigned(joins)) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = joins;
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }

        return (rauds.isEmpty()) ? null : rauds;
    }

    /**
     * Central value write: null becomes "", and the native update is chosen by field type. Other
     * field types produce no widget list and no native change. The listener event needs
     * eventNotify, registered listeners and a real change of value text; no calculation runs here.
     */
    public List<Annotation> setValue(FormField field, String xvalue, boolean eventNotify) {
        String value = (xvalue == null) ? "" : xvalue;
        String beforeText = field.getNullSafeValue();
        List<Annotation> joins = null;

        if (field instanceof TextField) {
            joins = pdf.updateTextField((TextField) field, value);
        } else if (field instanceof ButtonField) {
            joins = pdf.updateButtonField((ButtonField) field, value);
        } else if (field instanceof ChoiceField) {
            joins = pdf.updateChoiceField((ChoiceField) field, value);
        }

        if (eventNotify && listeners != null && !field.getNullSafeValue().equals(beforeText)) {
            FormEvent fe = new FormEvent();
            fe.current = field;
            fireFieldValueUpdated(fe);
        }

        return joins;
    }

    /**
     * Single-field write with listener events on and an appearance event when the PDF is open; it
     * neither saves nor runs calculation.
     */
    @KeepName
    public void setValue(String fieldTitle, String value) {
        if (acroForm == null) {
            return;
        }
        FormField field = acroForm.findByTitle(fieldTitle);
        if (field == null) {
            return;
        }
        List<Annotation> joins = setValue(field, value, true);

        if (pdf.isOpened() && AssignChecker.isAssigned(joins)) {
            AnnotationEvent ae = new AnnotationEvent();
            ae.currents = joins;
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
    }

    /**
     * For each entry of the calculation order, asks the JavaScript service to dispatch a calculate
     * event with the changed field's title and that entry's key and value. The service is fetched
     * on every pass, so a missing service skips only that pass.
     */
    public void threatCalculate(FormField main) {
        if (!LibConfiguration.USE_JAVASCRIPT) {
            return;
        }

        List<KeyValuePair<String, String>> calcurationOrder = getCalcurationOrder();
        if (!AssignChecker.isAssigned(calcurationOrder)) {
            return;
        }

        for (int i = 0; i < calcurationOrder.size(); i++) {
            KeyValuePair<String, String> kvp = calcurationOrder.get(i);
            JavaScriptService jsService = ReaderAppContext.getInstance().getJavaScriptService();
            if (jsService != null) {
                jsService.dispatchEventCalculate(main.getTitle(), kvp.getKey(), kvp.getValue());
            }
        }
    }

    /**
     * The native update reads the edited text from the widget; listeners and calculation follow
     * only when the value text changed, while the appearance event and optional save follow
     * regardless.
     */
    public void update(TextWidgetAnnotation annot) {
        FormField field = annot.getField();
        String beforeText = field.getNullSafeValue();
        AnnotationEvent ae = new AnnotationEvent();
        ae.currents = pdf.updateTextField(annot);

        if (listeners != null && !field.getNullSafeValue().equals(beforeText)) {
            FormEvent fe = new FormEvent();
            fe.current = field;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(field);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }
    }

    public void update(ComboField field, int index) {
        // index must lie within the option list, since List.get throws otherwise.
        update(field, index, field.getOptions().get(index).getValue());
    }

    /**
     * Writes the chosen option natively; listeners are notified without comparing old and new
     * values, unlike the text and button paths.
     */
    public void update(ComboField field, int index, String value) {
        AnnotationEvent ae = new AnnotationEvent();
        ae.currents = pdf.updateChoiceField(field, index, value);

        if (listeners != null) {
            FormEvent fe = new FormEvent();
            fe.current = field;
            fireFieldValueUpdated(fe);
            if (LibConfiguration.USE_JAVASCRIPT) {
                threatCalculate(field);
            }
        }

        if (AssignChecker.isAssigned(ae.currents)) {
            pdf.getAnnotationService().fireAnnotationAppearenceChanged(ae);
        }
        if (LibConfiguration.SAVE_FORMFIELD_IMMEDIATELY) {
            save();
        }
    }
}
