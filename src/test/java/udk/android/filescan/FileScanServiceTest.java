/*
 * Checks FileScanService against a small tree that is rebuilt in a temporary folder before each
 * test. The tree is scanned with an ignore list, a name filter and a listener, and the results are
 * compared per directory through byDir. The scan result also feeds a snapshot, which is saved,
 * loaded under an age limit and validated against the disk. A background scan of external storage
 * is driven by idling the main looper until the service reports its end. Each test gets a fresh
 * service with only the "pdf" extension registered, so listeners and state never carry over.
 */
package udk.android.filescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileScanServiceTest {

	/**
	 * JUnit creates a new folder for every test and deletes it afterwards, so the files from one
	 * test are never seen by another.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Context context;
	private File root;
	private FileScanService service;

	/**
	 * Parent directories are made first because File.createNewFile does not create them; the
	 * nested paths "sub/deeper/c.pdf" and ".hidden/d.pdf" depend on this.
	 */
	private File file(String path) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/**
	 * Six files cover every case: reachable PDFs in the root, in sub and in sub/deeper; notes.txt
	 * with another extension; a PDF under a dot-named directory; and a PDF under "skip", which a
	 * test passes as ignored.
	 */
	@Before
	public void tree() throws IOException {
		context = RuntimeEnvironment.getApplication();
		root = temp.newFolder("books");
		file("a.pdf");
		file("notes.txt");
		file("sub/b.PDF");
		file("sub/deeper/c.pdf");
		file(".hidden/d.pdf");
		file("skip/e.pdf");
		service = new FileScanService();
		// The extension is registered without a dot and in lower case, yet b.PDF is still expected
		// to match.
		service.addServisableFileExtension("pdf");
	}

	/** Directory name -> the names of the files found in it. */
	private static Map<String, List<String>> byDir(List<FileDirectory> found) {
		// A TreeMap sorts the keys, so the toString comparisons do not depend on scan order. Keys
		// are bare directory names, so two scanned directories with the same name would overwrite
		// each other; the tree avoids that.
		Map<String, List<String>> result = new TreeMap<String, List<String>>();
		for (FileDirectory directory : found) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < directory.size(); i++) names.add(directory.getFile(i).getName());
			result.put(directory.getDir().getName(), names);
		}
		return result;
	}

	@Test
	public void scanReportsThePdfFilesOfTheTree() throws IOException {
		final List<String> events = new ArrayList<String>();
		service.addListener(new FileScanListener() {
			public void onFileSystemScanStarted(FileScanEvent e) {}
			// Each processing callback records the event's current counter, which lets the
			// counter's progress be read back after the scan.
			public void onFileSystemScanProcessing(FileScanEvent e) { events.add("processing " + e.current); }
			public void onFileSystemScanContentsCollected(FileScanEvent e) { events.add("collected"); }
			public void onFileSystemScanCompleted(FileScanEvent e) {}
		});
		List<FileDirectory> found = new ArrayList<FileDirectory>();
		FileScanEvent event = new FileScanEvent();
		// The arguments are the start directory, the list to fill, directories to leave out, a
		// name filter (none here) and the event object that the listener callbacks receive.
		service.scanFileSystem(context, root, found, new File[] { new File(root, "skip") }, null, event);

		// hidden and ignored directories are not entered; the extension matches in any case
		assertEquals("{books=[a.pdf], deeper=[c.pdf], sub=[b.PDF]}", byDir(found).toString());
		// With exactly one PDF in each of the three directories found, counting per file and
		// counting per directory give the same 3 here, so these two assertions cannot tell the two
		// apart.
		assertEquals(3, event.current);
		assertEquals(3, events.stream().filter("collected"::equals).count());

		// a directory already in the list is not scanned again
		service.scanFileSystem(context, root, found, null, null, null);
		assertEquals(3, found.size());

		List<FileDirectory> named = new ArrayList<FileDirectory>();
		// A filter of "B" is expected to keep b.PDF and drop a.pdf and c.pdf, so the filter
		// matches file names regardless of case.
		service.scanFileSystem(context, root, named, null, "B", null);
		assertEquals("{sub=[b.PDF]}", byDir(named).toString());
	}

	@Test
	public void snapshotIsSavedLoadedAndTurnsInvalidWhenAFileGoes() throws IOException {
		List<FileDirectory> found = new ArrayList<FileDirectory>();
		// The scan result becomes the service's total list before saving, and the loaded snapshot
		// is later compared with found, so the save is expected to write exactly that list.
		service.scanFileSystem(context, root, found, null, null, null);
		service.setTotalFileSystem(found);
		File snapshot = new File(temp.getRoot(), "scan.snapshot");

		assertTrue(service.saveFileScanSnapshot(context, snapshot));
		// The last argument is a maximum age in milliseconds, here 60 seconds; a snapshot written
		// just now passes.
		List<FileDirectory> loaded = service.loadFileScanSnapshot(context, snapshot, 60000);
		assertEquals(byDir(found), byDir(loaded));
		// The snapshot counts as valid while every listed file still exists; deleting c.pdf below
		// is enough to turn it invalid.
		assertTrue(service.validFileSystemSnapshot(loaded));
		assertEquals("c.pdf", service.findFile(loaded, "c.pdf").getName());

		assertTrue(new File(root, "sub/deeper/c.pdf").delete());
		assertFalse(service.validFileSystemSnapshot(loaded));

		// too old a snapshot is not loaded
		snapshot.setLastModified(System.currentTimeMillis() - 120000);
		// The file's timestamp was moved 120 seconds back, twice the 60-second limit, so loading
		// returns null instead of a list.
		assertNull(service.loadFileScanSnapshot(context, snapshot, 60000));

		// while a scan runs the snapshot is dropped, not saved
		service.scanning = true;
		assertFalse(service.saveFileScanSnapshot(context, snapshot));
		assertFalse(snapshot.exists());
	}

	@Test
	public void backgroundScanEndsWithEveryDirectoryCollected() throws Exception {
		for (int i = 0; i < 20; i++) {
			// The shelves go under Robolectric's external storage directory, which the background
			// scan searches because no start directory is given; each shelf holds one PDF, so at
			// least 20 directories must turn up.
			File shelf = new File(Environment.getExternalStorageDirectory(), "books/shelf" + i);
			assertTrue(shelf.mkdirs());
			assertTrue(new File(shelf, "book.pdf").createNewFile());
		}
		// -1 marks that the completed callback has not fired yet. The callback stores the size of
		// the total list at that moment, so the test can check it was already complete.
		final AtomicInteger atEnd = new AtomicInteger(-1);
		service.addListener(new FileScanListener() {
			public void onFileSystemScanStarted(FileScanEvent e) {}
			public void onFileSystemScanProcessing(FileScanEvent e) {}
			public void onFileSystemScanContentsCollected(FileScanEvent e) {}
			public void onFileSystemScanCompleted(FileScanEvent e) { atEnd.set(service.getTotalFileSystem().size()); }
		});
		service.scanFileSystemAsync(context, null);
		// Each round idles the main looper so that callbacks posted by the background scan run,
		// then sleeps 10 ms to let the scan progress. The loop stops once completion has been seen
		// and scanning has stopped, or after about 10 seconds.
		for (int i = 0; i < 1000 && (atEnd.get() < 0 || service.isNowScaning()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs anything posted after the loop's final check, before the totals are
		// compared.
		shadowOf(Looper.getMainLooper()).idle();

		// the list holds every directory with a book by the time the scan reports its end
		assertTrue(atEnd.get() >= 20);
		// Equality with the list's final size shows that no directory was added after completion
		// was reported.
		assertEquals(service.getTotalFileSystem().size(), atEnd.get());
	}
}
