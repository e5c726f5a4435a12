/*
 * Tests two ways settings reach the library. Values written with updateLocalSetting are copied
 * back into LibConfiguration's static polygon fields by applyLocalSetting. ConfigureFileManager
 * finds a properties file lying next to its class file, even when that folder's path holds a
 * space. The statics are captured when each test instance is built and restored afterwards.
 */
package udk.android.reader.env;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import udk.android.util.ConfigureFileManager;

/** Settings kept in the local settings file come back under their own keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Field initializers run before each test method, so these hold the values in place before any
     * test writes.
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
        // An ARGB int under the colour key and 7f under the width key. The two values differ, so
        // reading one key in place of the other would show up.
        LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON, 0xFF00FF00);
        LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON, 7f);

        LibConfiguration.applyLocalSetting(context);

        assertEquals(0xFF00FF00, LibConfiguration.ANNOTATION_COLOR_POLYGON);
        assertEquals(7f, LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON, 0);
    }

    @Test
    public void settingsBesideAClassInAFolderWithASpaceAreRead() throws Exception {
        // The space becomes %20 in the folder's file URL, and the lookup must still find the file.
        File root = tmp.newFolder("app settings"), dir = new File(root, "udk/android/util");
        dir.mkdirs();
        // A copy of the class file goes into the matching package folder under root, so a separate
        // loader can load it from there.
        try (InputStream in = ConfigureFileManager.class.getResourceAsStream("ConfigureFileManager.class")) {
            Files.copy(in, new File(dir, "ConfigureFileManager.class").toPath());
        }
        Files.write(new File(dir, "view.properties").toPath(), "zoom=2\n".getBytes(StandardCharsets.UTF_8));
        // With a null parent, the loader cannot find this class through the test classpath, so
        // beside comes from the copy under root and its neighbours resolve there.
        Class<?> beside = new URLClassLoader(new URL[] { root.toURI().toURL() }, null)
                .loadClass(ConfigureFileManager.class.getName());

        // The loaded copy is passed as the anchor class; view.properties is found beside it and
        // its value comes back as the string "2".
        assertEquals("2", new ConfigureFileManager(beside, "view.properties").getString("zoom"));
    }
}
