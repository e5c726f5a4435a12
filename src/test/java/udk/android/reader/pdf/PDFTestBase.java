package udk.android.reader.pdf;

import android.app.Application;
import android.content.Context;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import udk.android.reader.env.LibConfiguration;

/** A PDF opened the way the viewer opens one, on the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class PDFTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Context context;
    protected PDF pdf;

    @Before
    public void createPdf() {
        context = RuntimeEnvironment.getApplication();
        // A new PDF without a viewer, unopened, for every test.
        pdf = new PDF(null);
    }

    @After
    public void closePdf() {
        // Runs after every test, also when the PDF was never opened.
        pdf.close();
    }

    /** opens, and shows page 1 at zoom 1 as the viewer does next */
    protected boolean open(File file, String password) {
        // The environment comes from the settings of the context before the file is opened.
        boolean opened = pdf.open(LibConfiguration.lookupInitializeEnvironment(context), file.getAbsolutePath(), null, null, password, "", null, null);
        if (opened) {
            pdf.updatePage(1, 1f);
        }
        return opened;
    }

    /** the fixture, written afresh and opened */
    protected File openFixture() throws Exception {
        // A null password writes the fixture unencrypted, with every permission.
        File file = PdfFixtures.write(tmp.newFile(), null, true);
        if (!open(file, "")) {
            throw new AssertionError("fixture did not open");
        }
        return file;
    }

    /** closes and opens the same file again, to see what was saved */
    protected void reopen(File file) {
        pdf.close();
        // A fresh PDF, so nothing held by the old one carries over.
        pdf = new PDF(null);
        if (!open(file, "")) {
            throw new AssertionError("saved file did not open");
        }
    }
}
