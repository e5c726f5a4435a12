package com.pelbenex.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.database.KephLogonDBAdapter;
import com.soltetor.viewer.fragment.LibraryFragment;

import dorlato.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kr.co.pelbenex.standin.LibraryCmsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * App B's start and deep link with the library servers' stand-in up on the code's
 * address: the splash, the first-run notice, KephInit (library list, logon restore and sync), then
 * the slide frame. Prints the top activity and saves the screen to target/app-b-start.png.
 * Run: mvn -B test -Dtest=AppBStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KephApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppBStart {

    /**
     * Polls up to 600 times, 25 ms apart (about 15 seconds), running the main looper each round so
     * results posted by background work are handled; returns null if nothing was started, and
     * frame then fails with a NullPointerException on next.getComponent().
     */
    static Intent nextStarted(Application app) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    static SlideFrameActivity frame(Intent next, String png) throws Exception {
        // The started intent must name the slide frame, or the test stops here before building
        // anything.
        assertEquals(SlideFrameActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so the frame receives the extras the app put on it;
        // setup() takes it through create, start and resume.
        SlideFrameActivity frame = Robolectric.buildActivity(SlideFrameActivity.class, next).setup().get();
        // Runs what the frame posted while setting up, so the fragment read just below is the one
        // it settled on.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("top activity: " + frame.getClass().getName() + " showing "
                + frame.getmFragment().getClass().getName());
        save(frame, new File("target", png));
        return frame;
    }

    public static void save(Activity activity, File file) throws Exception {
        // The decor view is measured and laid out at the display's full size with EXACTLY specs,
        // so the drawing covers the whole screen whatever the window's own pass produced.
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        // Drawn into an ARGB_8888 bitmap; real pixels come from the NATIVE graphics mode the test
        // classes request.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it is absent; the result is ignored, so an existing directory is
        // fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument makes no difference to the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }

    /** A finger's slow drag up the view, from near its bottom to near its top (no fling). */
    public static void dragUp(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Example: a view at window y 100 and height 500 gives from = 550 and to = 150, with x at
        // its horizontal centre.
        float x = at[0] + v.getWidth() / 2f, from = at[1] + v.getHeight() * 0.9f, to = at[1] + v.getHeight() * 0.1f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Twenty moves 50 ms apart, each one twentieth further: i = 10 is at y 350, 500 ms in; the
        // 400 px take a full second, which keeps the speed low.
        for (int i = 1; i <= 20; i++) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
        }
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, to, 0));
        // Advances the paused main looper's clock by 200 ms so scrolling and delayed posts caused
        // by the drag run before the caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the list's VelocityTracker went back to the pool that later tests' swipes take theirs from,
        // where it spoils their velocity (ImageBookViewTest's flings stop turning pages): keep it out
        for (int i = 0; i < 2; i++) android.view.VelocityTracker.obtain();
    }


    /** Logons kept from an earlier run (new ones stop at the licence stand-in), newest last: that one is current. */
    static void keepLogons(String... libs) {
        // Writes through changeLogon in argument order with the same user and password for every
        // library, so ("seoul", "busan") leaves busan current; the adapter is closed once all are
        // written.
        KephLogonDBAdapter db = new KephLogonDBAdapter(RuntimeEnvironment.getApplication()).open();
        for (String lib : libs) {
            KephLogon kept = new KephLogon();
            kept.lib_id = lib;
            kept.user_id = kept.unique_id = "reader1";
            kept.user_passwd = "pass1";
            db.changeLogon(kept);
        }
        db.close();
    }

    /** A finger's tap: down and up at the view's drawn centre, through its window's root view. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Example: a view at window (40, 300) sized 200 x 80 is tapped at (140, 340).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows 50 ms after the down, a short press that is not taken as a long press.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click and anything it posts run before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Launches the app as the launcher does and confirms the first-run notice, which starts KephInit. */
    static void launch() {
        // The same MAIN/LAUNCHER intent a launcher sends; KephActivity is the splash.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(KephActivity.class, launch).setup();
        // the notice shows until confirmed once (the preference manager is a process singleton,
        // so a later test in this JVM finds it confirmed)
        Dialog notice = ShadowDialog.getLatestDialog();
        // Works whether or not the notice appeared: no dialog, or a dialog without the confirm
        // view, leaves the flow to go on by itself.
        View confirm = notice == null ? null : notice.findViewById(R.id.tv_user_permission_confirm);
        if (confirm != null) {
            confirm.performClick();
        }
    }

    @Test
    public void start() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            launch();
            SlideFrameActivity frame = frame(nextStarted(RuntimeEnvironment.getApplication()), "app-b-start.png");
            // no logon kept: the library list comes first
            assertTrue(frame.getmFragment() instanceof LibraryFragment);
            // Counts toasts shown during this test; zero means no error was reported between the
            // splash and the frame.
            assertEquals(0, ShadowToast.shownToastCount()); // and no error toast on the way
        }
    }

    @Test
    public void deepLink() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            Application app = RuntimeEnvironment.getApplication();
            // Each query value is the Base64 of the string's bytes, which is how the link carries
            // the library, user and password.
            String link = "yes24lib-newphone://?lib_id=" + Base64.encode("busan".getBytes())
                    + "&user_id=" + Base64.encode("reader1".getBytes()) + "&user_pw=" + Base64.encode("pass1".getBytes());
            // WebActivity receives the link as an ACTION_VIEW intent, as it would when the system
            // opens it.
            Robolectric.buildActivity(WebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
            // the link's logon goes to the CMS and the licence server (which refuses), then the frame opens
            SlideFrameActivity frame = frame(nextStarted(app), "app-b-deeplink.png");
            assertTrue(!cms.drmRequests.isEmpty());
            assertTrue(frame.getmFragment() instanceof LibraryFragment);
        }
    }

    @Test
    public void deepLinkToAKeptLogonNotCurrentOpensOneFrame() throws Exception {
        try (LibraryCmsStandIn cms = new LibraryCmsStandIn()) {
            Application app = RuntimeEnvironment.getApplication();
            // The link below names seoul, the kept logon that is not current.
            keepLogons("seoul", "busan"); // busan is current
            String link = "yes24lib-newphone://?lib_id=" + Base64.encode("seoul".getBytes())
                    + "&user_id=" + Base64.encode("reader1".getBytes()) + "&user_pw=" + Base64.encode("pass1".getBytes());
            Robolectric.buildActivity(WebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
            assertEquals(SlideFrameActivity.class.getName(), nextStarted(app).getComponent().getClassName());
            // Two more seconds of main-looper time, so a second start triggered late would be
            // queued by now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // getNextStartedActivity consumes the intent it returns, so null here means the app
            // started no second frame.
            assertNull(shadowOf(app).getNextStartedActivity()); // one frame only
        }
    }
}
