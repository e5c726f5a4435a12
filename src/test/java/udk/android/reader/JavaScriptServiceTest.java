/*
 * Checks JavaScriptService calculation scripts on the fixture's form fields, first through the
 * static calculate call and then through the service's own thread.
 */
package udk.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import udk.android.reader.pdf.PDFTestBase;
import udk.android.reader.pdf.form.FormService;

/** Calculation scripts of form fields. */
public class JavaScriptServiceTest extends PDFTestBase {

    @Test
    public void simpleCalculationsOverFields() throws Exception {
        openFixture();
        FormService forms = pdf.getFormService();
        forms.setValue("name", "2.5");
        forms.setValue("addr.city", "4");

        // SUM of 2.5 and 4 gives 6.5. The next lines show that single quotes and a bare array
        // literal are accepted too, with PRD giving 2.5 × 4 = 10 and MIN giving 2.5.
        assertEquals("6.5", JavaScriptService.calculate(forms, "AFSimple_Calculate(\"SUM\", new Array (\"name\", \"addr.city\"));"));
        assertEquals("10", JavaScriptService.calculate(forms, "AFSimple_Calculate('PRD', ['name', 'addr.city'])"));
        assertEquals("2.5", JavaScriptService.calculate(forms, "AFSimple_Calculate(\"MIN\", [\"name\", \"addr.city\"])"));
        // a field that does not hold a number counts as 0
        assertEquals("2", JavaScriptService.calculate(forms, "AFSimple_Calculate(\"AVG\", [\"addr.city\", \"size\"])"));
        // A script other than the calculation call gives null here.
        assertNull(JavaScriptService.calculate(forms, "event.value = 3;"));
    }

    @Test
    public void calculatesIntoTheTargetFieldOnItsThread() throws Exception {
        openFixture();
        FormService forms = pdf.getFormService();
        forms.setValue("name", "3");
        // The service runs as its own thread: start it, queue the events, then requestEnd and join
        // with a ten-second limit so the assertion runs after the queue is handled.
        JavaScriptService service = new JavaScriptService(null);
        service.start();

        // The document is dispatched before the calculate event, whose target addr.city then gets
        // SUM of name twice, 3 + 3 = 6.
        service.dispatchEventDocumentOpened(pdf);
        service.dispatchEventCalculate("name", "addr.city", "AFSimple_Calculate(\"SUM\", [\"name\", \"name\"])");
        service.requestEnd();
        service.join(10000);

        assertEquals("6", forms.getValue("addr.city"));
    }
}
