/*
 * Stand-in for the native DRM module libundrmclient.so behind com.lanbevia.UnDrmHelper and
 * UnDrmAuthHelper, which can't be had here. Robolectric shadows. There is no key and no licence
 * server here, so nothing protected is ever decrypted: downloading and authorising a book, and
 * renewing its licence, are refused, and so is opening a book whose files are not plain. Plain
 * content (files in a format read as is: PDF, zip/EPUB, images, text) passes through unchanged.
 * Refusals answer LICENCE_REFUSED, one of the module's DRM error codes (0xC1120C0x), which the
 * app shows with its DRM error message.
 */
package com.lanbevia.standin;

import com.lanbevia.UnDrmAuthHelper;
import com.lanbevia.UnDrmHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

public class UnDrmShadows {
    public static final long LICENCE_REFUSED = 0xC1120C00L;

    /** true when the file is in a format read as is, not encrypted */
    static boolean isPlain(File file) {
        byte[] head;
        try (InputStream in = new FileInputStream(file)) {
            head = in.readNBytes(4096);
        } catch (IOException e) {
            return false;
        }
        if (startsWith(head, "%PDF".getBytes()) || startsWith(head, new byte[] {'P', 'K', 3, 4})
                || startsWith(head, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF})
                || startsWith(head, new byte[] {(byte) 0x89, 'P', 'N', 'G'})
                || startsWith(head, "GIF8".getBytes()) || startsWith(head, "BM".getBytes())) {
            return true;
        }
        for (byte b : head) {
            if (b == 0) {
                return false;
            }
        }
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(head, 0, head.length == 4096 ? head.length - 4 : head.length));
            return head.length > 0;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    /** a book (a file, or a folder of files) is plain when all its files are */
    static boolean isPlainBook(File book) {
        if (book.isFile()) {
            return isPlain(book);
        }
        File[] files = book.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        for (File f : files) {
            if (!isPlainBook(f)) {
                return false;
            }
        }
        return true;
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && Arrays.equals(Arrays.copyOf(data, prefix.length), prefix);
    }

    @Implements(value = UnDrmHelper.class, isInAndroidSdk = false)
    public static class ShadowUnDrmHelper {
        @RealObject
        private UnDrmHelper helper;

        private File openBook;

        /** opens a downloaded book: 0 for plain content (its root is the book itself), else refused */
        @Implementation
        public long initBook(String path, String password, boolean editable, boolean bShowProgress) {
            openBook = null;
            File book = path == null ? null : new File(path);
            if (book == null || !book.exists() || !isPlainBook(book)) {
                return LICENCE_REFUSED;
            }
            openBook = book;
            helper.setRootContentPath(book.getAbsolutePath());
            return 0;
        }

        /**
         * once a book is open, a file (a path, or a name in the book) as it reads: plain content
         * passes through, anything protected gives null
         */
        @Implementation
        public byte[] getFileContent(String filename) {
            if (openBook == null || filename == null) {
                return null;
            }
            File file = new File(filename);
            if (!file.isAbsolute()) {
                file = new File(openBook.isDirectory() ? openBook : openBook.getParentFile(), filename);
            }
            if (!file.isFile() || !isPlain(file)) {
                return null;
            }
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                return null;
            }
        }

        /** reading rights of a book file: plain content is readable, anything protected is refused */
        @Implementation
        public long IsReadable(String DRMFileName, String BaseInfo, boolean bTemp) {
            return DRMFileName != null && isPlainBook(new File(DRMFileName)) ? 0 : LICENCE_REFUSED;
        }

        @Implementation
        public long unInitBook(String path, String password, boolean editable) {
            openBook = null;
            return 0;
        }

        /** download and authorise: needs the licence server, which refuses */
        @Implementation
        public long startDrmProcess() {
            return LICENCE_REFUSED;
        }

        @Implementation
        public long startDrmProcessEx() {
            return LICENCE_REFUSED;
        }

        @Implementation
        public long reNewAuthDRMProcess(String BaseInfo) {
            return LICENCE_REFUSED;
        }
    }

    @Implements(value = UnDrmAuthHelper.class, isInAndroidSdk = false)
    public static class ShadowUnDrmAuthHelper {
        /** authorising a download needs the licence server, which refuses */
        @Implementation
        public long startAuthDRMProcess(String BaseInfo, boolean bTemp) {
            return LICENCE_REFUSED;
        }

        /** renewing a licence needs the licence server, which refuses */
        @Implementation
        public long reNewAuthDRMProcess(String BaseInfo) {
            return LICENCE_REFUSED;
        }
    }
}
