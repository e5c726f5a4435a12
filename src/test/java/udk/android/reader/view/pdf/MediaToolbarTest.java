/*
 * Builds a one-page A4 PDF whose only annotation is a Screen annotation with a Rendition action
 * that plays clip.mp3. It shows that PDF in a PDFView laid out at 600 by 800 and taps the
 * annotation. Robolectric's ShadowMediaPlayer is told that the clip lasts 60 s and takes 2 s to
 * prepare, and the main looper is idled by hand. That lets the test check that the tap returns
 * before preparation ends, that playback starts afterwards, and that the toolbar buttons seek,
 * pause, resume and stop.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import udk.android.reader.ReaderAppContext;
import udk.android.reader.view.PDFMediaPlayerView;

/** A tapped media clip plays on the page, with the media control toolbar at the bottom. */
@RunWith(RobolectricTestRunner.class)
public class MediaToolbarTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Activity activity;
    PDFView view;

    @Before
    public void open() throws Exception {
        File file = tmp.newFile("song.pdf");
        File clip = tmp.newFile("clip.mp3");
        // 64 zero bytes. The shadow player decodes nothing, so only the MediaInfo registered below
        // matters.
        Files.write(clip.toPath(), new byte[64]);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            // a screen annotation whose rendition plays clip.mp3
            COSDictionary fileSpec = new COSDictionary();
            fileSpec.setItem(COSName.TYPE, COSName.FILESPEC);
            // A relative name that matches clip.mp3, which sits in the same temporary folder as
            // song.pdf.
            fileSpec.setString(COSName.F, "clip.mp3");
            COSDictionary mediaClip = new COSDictionary();
            mediaClip.setName(COSName.S, "MCD");
            mediaClip.setItem(COSName.D, fileSpec);
            COSDictionary rendition = new COSDictionary();
            rendition.setName(COSName.S, "MR");
            rendition.setItem(COSName.C, mediaClip);
            COSDictionary action = new COSDictionary();
            action.setName(COSName.S, "Rendition");
            action.setItem(COSName.getPDFName("R"), rendition);
            COSDictionary screen = new COSDictionary();
            screen.setName(COSName.SUBTYPE, "Screen");
            // PDRectangle takes x, y, width and height: lower left corner at (100, 500), 200 wide
            // and 100 high, in PDF units with y pointing up.
            screen.setItem(COSName.RECT, new PDRectangle(100, 500, 200, 100).getCOSArray());
            // Marks the action to be written inline inside the screen dictionary instead of as a
            // separate indirect object.
            action.setDirect(true);
            screen.setItem(COSName.A, action);
            page.setAnnotations(java.util.Collections.singletonList(PDAnnotation.createAnnotation(screen)));
            doc.save(file);
        }
        // the clip takes 2 s to get ready
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(), Uri.fromFile(clip)),
                new ShadowMediaPlayer.MediaInfo(60000, 2000));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new PDFView(activity);
        root.addView(view, 600, 800);
        // Measured and laid out by hand, because nothing draws during the test; openPDF then sees
        // a 600 by 800 view.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        assertTrue(view.openPDF(file.getAbsolutePath(), 1));
    }

    @After
    public void close() {
        view.closePDF();
        ReaderAppContext.getInstance().end();
    }

    /**
     * Sends a down and an up 50 ms apart at one point, then runs the main looper through 1 s of
     * fake time so posted work runs. One second is less than the clip's 2 s preparation.
     */
    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tappedClipPlaysWithTheToolbarAndItsButtonsControlIt() {
        // the screen annotation at (100..300, 500..600) of the A4 page, the page fitted to 600 wide
        float scale = view.getRenderedPDF().getBounds().width() / 595f;
        long t = SystemClock.uptimeMillis();
        // The annotation's centre is (200, 550) in PDF units. Flipping y against the 842-point
        // page height gives (200, 292), which is then scaled to view pixels.
        tap(200 * scale, (842 - 550) * scale);
        // the UI thread went on while the clip got ready, and it plays once ready
        assertTrue(SystemClock.uptimeMillis() - t < 2000);
        assertTrue(!view.getMediaPlayerView().isPlaying());
        // Another 2 s takes the total past the preparation time, so the prepared clip is now
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PDFMediaPlayerView player = view.getMediaPlayerView();
        assertTrue(player != null && player.getParent() == view);
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getDuration());

        // The cast reaches the controller view of the default player.
        ViewGroup toolbar = (ViewGroup) ((udk.android.reader.view.PDFMediaPlayerViewDefault) player).getControllerView();
        assertTrue(toolbar.getParent() == view);
        // The toolbar's first child is the title: the page number followed by the clip name.
        assertEquals("1page - clip.mp3", ((TextView) toolbar.getChildAt(0)).getText().toString());
        ViewGroup buttons = (ViewGroup) toolbar.getChildAt(2);
        // The buttons are taken by their position in the row; index 0 is not used here.
        View play = buttons.getChildAt(1), pause = buttons.getChildAt(2), stop = buttons.getChildAt(3), forward = buttons.getChildAt(4);

        int before = player.getCurrentPosition();
        forward.performClick(); // a tenth of the clip
        shadowOf(Looper.getMainLooper()).idle();
        // A tenth of 60000 ms is 6000 ms, checked with a 500 ms tolerance.
        assertEquals(before + 6000, player.getCurrentPosition(), 500);
        pause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!player.isPlaying());
        // Pausing hides the pause button and shows play in its place.
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        // stop ends the clip; the player and its toolbar leave the page
        stop.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, view.getMediaPlayerView());
        // Stopping detaches both the player and its toolbar from the PDFView.
        assertTrue(toolbar.getParent() == null && player.getParent() == null);
    }
}
