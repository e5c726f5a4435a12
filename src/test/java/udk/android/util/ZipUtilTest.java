/*
 * Checks ZipUtil's gzip and raw-deflate round trips, and that unzip writes entries under the
 * target folder and refuses an entry whose path leaves it.
 */
package udk.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The arguments alternate entry name and entry text; each pair becomes one stored entry.
	 */
	private File zip(String... namesAndTexts) throws Exception {
		File f = temp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return f;
	}

	@Test
	public void gzipAndDeflateRoundTrips() throws Exception {
		assertEquals("annotation data", ZipUtil.Unpack(ZipUtil.Pack("annotation data")));

		byte[] plain = "stream stream stream stream".getBytes(StandardCharsets.UTF_8);
		Deflater deflater = new Deflater();
		deflater.setInput(plain);
		deflater.finish();
		// 100 bytes is enough room for this short input; n is the real compressed length, and only
		// those n bytes go to inflate.
		byte[] packed = new byte[100];
		int n = deflater.deflate(packed);
		byte[] exact = new byte[n];
		System.arraycopy(packed, 0, exact, 0, n);
		// the source is shorter than the result: chunks of the source length still read it all
		assertArrayEquals(plain, ZipUtil.inflate(exact));
	}

	@Test
	public void unzipWritesEntriesAndRefusesOnesLeavingTheTarget() throws Exception {
		// The target folder does not exist yet; unzip creates it and the entry's subfolder "a".
		File dest = new File(temp.getRoot(), "out");
		ZipUtil.unzip(zip("a/b.txt", "bee", "c.txt", "sea"), dest);
		assertEquals("bee", new String(Files.readAllBytes(new File(dest, "a/b.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(dest, "c.txt").isFile());

		File other = new File(temp.getRoot(), "out2");
		try {
			// "../out2/evil.txt" resolves to a sibling of the target. Any exception is accepted,
			// and the test then checks that no file was written there.
			ZipUtil.unzip(zip("../out2/evil.txt", "x"), dest);
			fail("entry outside the target");
		} catch (Exception expected) {
		}
		assertFalse(new File(other, "evil.txt").exists());
	}
}
