/*
 * Walks storage roots depth-first and records, for each directory, the files whose extensions were
 * registered; it can save the result as a serialized snapshot file and load it back.
 * scanFileSystemAsync starts a ScanThread, which runs the full scan into totalFileSystem. The full
 * scan picks roots from external storage and mount points, then calls the recursive overload for
 * each root. With progress on, one FileScanEvent is shared by the whole walk. The scanning flag
 * blocks snapshot saves and new async starts.
 */
package udk.android.filescan;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.FileSorter;
import udk.android.util.FileUtil;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

/**
 * 파일시스템 정보를 수집하는 서비스.
 */
public class FileScanService {

	/**
	 * Set by ResetSnapshotTask once the UI thread has replaced totalFileSystem; ScanThread polls
	 * it.
	 */
	boolean fileSystemReady;

	/**
	 * 주요 파일시스템 정보를 담고 있는 객체.
	 */
	List<FileDirectory> totalFileSystem;

	/**
	 * 현재 스캔 여부.
	 */
	boolean scanning;

	/**
	 * addListener keeps this free of duplicates; listeners are notified in the order they were
	 * added.
	 */
	private List<FileScanListener> listeners = new ArrayList<FileScanListener>();

	/**
	 * 서비스 대상 파일 확장자 모음.
	 */
	private List<String> fileExtensions = new ArrayList<String>();

	private void notifyScanStarted(FileScanEvent e) {
		for (FileScanListener listener : this.listeners) {
			listener.onFileSystemScanStarted(e);
		}
	}

	private void notifyScanProcessing(FileScanEvent e) {
		for (FileScanListener listener : this.listeners) {
			listener.onFileSystemScanProcessing(e);
		}
	}

	private void notifyScanCompleted(FileScanEvent e) {
		for (FileScanListener listener : this.listeners) {
			listener.onFileSystemScanCompleted(e);
		}
	}

	public void addListener(FileScanListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	/**
	 * 서비스 대상 파일 등록.
	 * 
	 * 해당 확장자는 파일수집에 포함된다.
	 */
	public void addServisableFileExtension(String extension) {
		// Stored as given; adding the same extension twice is allowed.
		this.fileExtensions.add(extension);
	}

	/**
	 * 수집 파일시스템 중 특정 파일 검색.
	 */
	public File findFile(List<FileDirectory> files, String filePath) {
		// Compares filePath with each file's name only, so "a.pdf" matches a file in any
		// directory. The first match in list order wins; otherwise the result is null.
		if (AssignChecker.isAssigned(files)) {
			for (FileDirectory fd : files) {
				for (int i = 0; i < fd.size(); i++) {
					File eachFile = fd.getFile(i);
					if (eachFile.getName().equals(filePath)) {
						return eachFile;
					}
				}
			}
		}
		return null;
	}

	public List<FileDirectory> getTotalFileSystem() {
		return this.totalFileSystem;
	}

	/**
	 * 현재 진행 중인 스캔 여부 반환.
	 * 
	 * @return 스캔 중일 때 true.
	 */
	public boolean isNowScaning() {
		return this.scanning;
	}

	/**
	 * 서비스 가능한 컨텐츠인지 조사.
	 */
	public boolean isServicableContent(File file) {
		// Missing paths and directories are rejected whatever their names.
		if (!file.exists() || file.isDirectory()) {
			return false;
		}

		String extension = FileUtil.getExtension(file.getAbsolutePath());
		// If no extension is found, the file is rejected before the registered list is searched.
		if (AssignChecker.isEmpty(extension)) {
			return false;
		} else {
			return AssignChecker.inSilently(extension,
					this.fileExtensions.toArray(new String[0]), false);
		}
	}

	/**
	 * File 스캔 정보 로드.
	 */
	@SuppressWarnings("unchecked")
	public List<FileDirectory> loadFileScanSnapshot(Context con, File file,
			long maxInterval) {
		// Returns null when the file is missing, too old or unreadable. For example, with
		// maxInterval 3600000, a file modified two hours ago is 7200000 ms old, which is not below
		// the limit, so it is not read.
		if (file.exists()) {
			// 최종수정시간이 maxInterval을 넘기면 유효하지 않은 데이터 간주.
			if (System.currentTimeMillis() - file.lastModified() < maxInterval) {
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new FileInputStream(file));
					return (List<FileDirectory>) ois.readObject();
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					CloseUtil.close(ois);
				}
			}
		}
		return null;
	}

	public void removeListener(FileScanListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * File 스캔 정보 저장.
	 */
	public boolean saveFileScanSnapshot(Context con, File file) {
		// 스캔 중일 때는 스냅샷을 파기한다.
		if (this.scanning) {
			// Deleting the old file means a later load cannot return data from before this scan.
			if (file.exists()) {
				file.delete();
			}
			return false;
		}

		// When nothing has been collected, nothing is written and any older file stays in place.
		if (AssignChecker.isEmpty(this.totalFileSystem)) {
			return false;
		}

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(this.totalFileSystem);
			oos.flush();
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			CloseUtil.close(oos);
		}
	}

	/**
	 * 파일 검색.
	 */
	public void scanFileSystem(final Context con, final File searchDir,
			final List<FileDirectory> fileSystem,
			final File[] ignoreDirectories, final String filterName,
			final FileScanEvent e) {

		// Null directories and those in ignoreDirectories are skipped together with their whole
		// subtree.
		if (searchDir != null && !AssignChecker.in(searchDir, ignoreDirectories)) {

			// Keeps only servicable files. With a filterName, the name must also contain it,
			// ignoring case: filter "report" keeps "Q1_Report.pdf" if pdf was registered.
			File[] fileList = searchDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File compare) {

					// 미디어로 인식되는 파일이 아닐 경우는 먼저 제외.
					if (isServicableContent(compare)) {
						if (!AssignChecker.isEmpty(filterName)
								&& compare.getName().toLowerCase()
										.indexOf(filterName.toLowerCase()) < 0) {
							return false;
						}
						return true;
					}

					return false;
				}
			});

			if (AssignChecker.isAssigned(fileList)) {
				try {
					// A directory already in fileSystem ends the call here, so its files are not
					// added again and its subdirectories are not walked again.
					for (FileDirectory each : fileSystem) {
						if (each.getDir().getAbsolutePath()
								.equals(searchDir.getAbsolutePath())) {
							return;
						}
					}
				} catch (Exception e2) {
					LogUtil.e(e2.getMessage(), e2);
				}

				try {
					// If sorting fails, the unsorted listing is kept and used below.
					fileList = FileSorter.sort(1, fileList);
				} catch (Exception e1) {
					LogUtil.e(e1.getMessage(), e1);
				}

				final FileDirectory directory = new FileDirectory();
				directory.setDir(searchDir);
				List<File> files = new ArrayList<File>();
				for (File each : fileList) {
					files.add(each);
				}
				directory.setFiles(files);

				if (e == null) {
					fileSystem.add(directory);
				} else {
					// With progress on, the list is added to on the UI thread, and the scan waits for
					// each add; without it, the add happens on the calling thread.
					final CountDownLatch added = new CountDownLatch(1);
					ThreadUtil.checkAndRunOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Listeners receive the shared progress event, not the directory
								// just added.
								fileSystem.add(directory);
								for (FileScanListener listener : FileScanService.this.listeners) {
									listener.onFileSystemScanContentsCollected(e);
								}
							} finally {
								// Counted down in finally, so the waiting scan thread resumes even
								// if a listener throws.
								added.countDown();
							}
						}
					});
					try {
						added.await();
					} catch (InterruptedException ie) {
						// The interrupt flag is restored and the walk goes on.
						Thread.currentThread().interrupt();
					}
				}
			}

			// Lists the subdirectories to descend into, leaving out hidden ones whose names start
			// with a dot. This runs even when no files were collected here.
			File[] temp = searchDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory()
							&& !pathname.getName().startsWith(".");
				}
			});

			// Progress counts directories: each visited one adds 1 to current and adds its number
			// of subdirectories to total. Starting from total 1, a root with 3 subdirectories
			// gives current 1 of total 4.
			if (e != null) {
				e.current++;
				if (AssignChecker.isAssigned(temp)) {
					e.total += temp.length;
				}
				this.notifyScanProcessing(e);
			}

			if (AssignChecker.isAssigned(temp)) {
				for (File subDir : temp) {
					this.scanFileSystem(con, subDir, fileSystem,
							ignoreDirectories, filterName, e);
				}
			}

		}
	}

	/**
	 * 파일 전체 스캔.
	 */
	public void scanFileSystem(Context con,
			List<FileDirectory> copyFileSystem,
			File[] excludeDirectories, boolean onProgress) {

		// Holds the list's monitor for the whole scan, so full scans into the same list run one
		// after another.
		synchronized (copyFileSystem) {
			// 기본검색 디렉토리 설정 부분
			List<File> roots = new ArrayList<File>();
			roots.add(Environment.getExternalStorageDirectory());

			List<File> mounts = new ArrayList<File>();

			mounts.add(new File("/mnt/media"));
			mounts.add(new File("/media"));
			try {
				// For each vold block device line, takes the second whitespace-separated field,
				// the mount point. A read failure only loses these extra candidates.
				List<String> lines = IOUtil.readListFromTextFile("/proc/mounts");
				for (String line : lines) {
					if (line.startsWith("/dev/block/vold")) {
						mounts.add(new File(line.split("\\s")[1]));
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}

			for (File mount : mounts) {
				try {
					// 존재하고 디렉토리일 때 추가
					if (mount.exists() && mount.isDirectory()) {
						// 중복되지 않았다면 추가한다.
						boolean isDuplicated = false;
						// Candidates equal to an existing root by absolute path are dropped.
						for (File root : roots) {
							if (mount.getAbsolutePath().equals(
									root.getAbsolutePath())) {
								isDuplicated = true;
								break;
							}
						}

						if (!isDuplicated) {

							// 심볼릭 링크가 아닌지 확인.
							Process process = Runtime.getRuntime().exec(
									new String[] { "ls", "-dl", mount.getAbsolutePath() });
							// Waits for ls to finish before reading its output. Output starting
							// with "l" marks a symbolic link, which is not added as a root; any
							// failure only skips this candidate.
							process.waitFor();
							String result = IOUtil
									.readStringFromInputStream(
											process.getInputStream(), null);
							if (result != null) {
								if (!result.startsWith("l")) {
									roots.add(mount);
								}
							}

						}
					}
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}

			FileScanEvent e = null;
			if (onProgress) {
				e = new FileScanEvent();
			}

			if (e != null) {
				this.notifyScanStarted(e);
				// Counts the first root as one pending directory before the walk adds
				// subdirectories.
				e.total = 1;
				e.current = 0;
			}
			for (File root : roots) {
				// A failure in one root is logged, and the remaining roots are still scanned.
				try {
					this.scanFileSystem(con, root, copyFileSystem,
							excludeDirectories, null, e);
				} catch (Throwable e2) {
					LogUtil.e(e2);
				}
			}
			if (e != null) {
				this.notifyScanCompleted(e);
			}
		}
	}

	/**
	 * 파일 전체 갱신 스캔 시작.
	 */
	public void scanFileSystemAsync(final Context con,
			final File[] excludeDirectories) {
		// Does nothing while a scan is marked as running.
		if (!this.scanning) {
			ScanThread t = new ScanThread(this, con, excludeDirectories);
			t.start();
		}
	}

	public void setTotalFileSystem(List<FileDirectory> totalFileSystem) {
		this.totalFileSystem = totalFileSystem;
	}

	/**
	 * 스냅샷 파일의 유효성 검증.
	 * 
	 * @return 내부의 정보의 일부라도 삭제된 파일을 가르킨다거나 하면 false.
	 */
	public boolean validFileSystemSnapshot(List<FileDirectory> snapShot) {
		// Any file in the snapshot that no longer exists makes it invalid; a null snapshot or any
		// other exception also gives false.
		try {
			for (FileDirectory directory : snapShot) {
				for (int i = 0; i < directory.size(); i++) {
					if (!directory.getFile(i).exists()) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
