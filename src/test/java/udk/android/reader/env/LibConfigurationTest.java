package udk.android.reader.env;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings kept in the local settings file come back under their own keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibConfigurationTest {

    /**
     * These statics live for the whole test run, so their values are kept here and put back after
     * each test.
     */
    private final int color = LibConfiguration.ANNOTATION_COLOR_POLYGON;
    private final float width = LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON;

    @After
    public void restore() {
        LibConfiguration.ANNOTATION_COLOR_POLYGON = color;
        LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON = width;
    }

    @Test
    public void polygonColourAndWidthReadTheirOwnKeys() {
        Context context = RuntimeEnvironment.getApplication();
        // Each value goes under its own key, so checking both catches one key being read for the
        // other.
        LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON, 0xFF00FF00);
        LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON, 7f);

        // The statics are only checked after this call reads the settings back.
        LibConfiguration.applyLocalSetting(context);

        assertEquals(0xFF00FF00, LibConfiguration.ANNOTATION_COLOR_POLYGON);
        assertEquals(7f, LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON, 0);
    }
}
