/*
 * Shows one annotation's contents in its own activity, finding it by document uid, page and
 * reference number taken from the intent extras. The activity finishes at once if the document is
 * not active or the annotation is not in the cache. Otherwise it shows an AnnotationContentsView
 * whose close action finishes the activity, and it can open a reply straight away.
 */
package udk.android.reader.view.pdf;

import android.app.Activity;
import android.os.Bundle;

import udk.android.reader.ReaderAppContext;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.ActivityUtil;

public class AnnotationMemoActivity extends Activity {

    public static final String KEY_PDF_UID = "pdfUid";
    public static final String KEY_REFNO = "refNo";
    public static final String KEY_PAGE = "page";
    public static final String KEY_START_WITH_REPLY = "startWithReply";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Integer.MIN_VALUE is the default when an extra is absent; the cache lookup below then
        // decides whether an annotation is found.
        final int refNo = getIntent().getIntExtra(KEY_REFNO, Integer.MIN_VALUE);
        final int page = getIntent().getIntExtra(KEY_PAGE, Integer.MIN_VALUE);
        final PDF pdf = ReaderAppContext.getInstance().getActiveDoc(getIntent().getStringExtra(KEY_PDF_UID));
        // The document for the uid may no longer be active; the activity then closes on its own.
        if(pdf == null) {
            finish();
            return;
        }
        final Annotation annotation = pdf.getAnnotationService().getAnnotationFromCached(page, refNo);

        // With no cached annotation for that page and reference number, the activity closes
        // instead of showing an empty view.
        if(annotation == null) {
            finish();
            return;
        }

        final AnnotationContentsView contentView = new AnnotationContentsView(this, pdf, annotation, true, true);
        contentView.setOnClose(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        setContentView(contentView);

        // The reply is started only after setContentView, so the contents view is already attached
        // when reply runs.
        final boolean startWithReply = getIntent().getBooleanExtra(KEY_START_WITH_REPLY, false);
        if(startWithReply)
            contentView.reply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume, so full screen is restored whenever the activity returns to
        // the front, unless the configuration enables the notification bar.
        ActivityUtil.setFullScreen(this, !LibConfiguration.ENABLE_NOTIFICATION_BAR_ON_READER);
    }
}
