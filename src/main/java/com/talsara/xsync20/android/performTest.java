/*
 * Runs timed decryption and extraction tests on one encrypted content file, whose path comes from
 * the launching intent's "file" extra. Most button listeners first call initDefaultDecryptInfo,
 * which fills the shared path and key fields. They then call one test method, which decrypts
 * through the XSync classes or a native call and writes either the plain bytes or the unpacked zip
 * entries to disk. The shared speedChecker wraps most tests between startTime and endTime. Test
 * methods return 0 on success and a nonzero code on failure. Zip extraction sends every entry name
 * through entryOutputFile before any file is written.
 */
package com.talsara.xsync20.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.quavolio.ebook.fourth.R;
import com.talsara.xsync.PerformanceMeasurement;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncContent;
import com.talsara.xsync.core.XSyncHeader;
import com.talsara.xsync.core.XSyncLicense;
import com.talsara.xsync.core.XSyncRandomAccess;
import com.talsara.xsync.core.XSyncZipExtractor;
import com.talsara.xsync.core.XSyncZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * The fields below are mutable state shared by all listeners. Each click overwrites them, so a
 * test that skips initialization runs on whatever the previous click left behind.
 */
public class performTest extends Activity{
	public static final String Tag = "--XSync20Test--";
	/**
	 * zipExtractTest aliases this same instance. It calls startTime and endTime on it while the
	 * ZipTest listener's own startTime/endTime pair is still open.
	 */
	PerformanceMeasurement speedChecker = new PerformanceMeasurement();
	
	
	/**
	 * Read once, when the field is initialized. Only the seek listener uses it, to build its fixed
	 * test paths.
	 */
	String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
	String srcDir = null;
	String srcContentName = null;
	String srcContentPath = null;
	/**
	 * initDefaultDecryptInfo sets this to the source extension with its leading dot, or to an
	 * empty string when the file name has no usable dot.
	 */
	String srcExt = "";
	/**
	 * Replaced on every initDefaultDecryptInfo call: it becomes the source directory, optionally
	 * followed by a subfolder name.
	 */
	String outDir = "decOut";
	String decOutName = null;
	String decOutPath = null;
	
	
	/**
	 * Appended after the full source name and extension, so the key for "novel.epub" is read from
	 * "novel.epub.devkey" in the same directory.
	 */
	String devKeyExt = ".devkey";
	// for test

	String deviceKey = null;

	
	/**
	 * Bound in onCreate from the performtest layout and given the listener fields below.
	 */
	Button btnNativeInterfaceTest = null;
	Button btnNativeInterfaceZipTest = null;
	Button btnJNIInterfaceTest = null;
	Button btnJavaInterfaceTest_RandomA = null;
	Button btnJavaInterfaceTest_Stream = null;
	Button btnJavaInterfaceTest_BufRandom = null;
	Button btnJavaInterfaceTest_BufRandomSeek = null;
	Button btnJavaInterfaceTest_ZipTest = null;
	Button btnJavaInterfaceTest_ZipExtractor = null;
	Button btnViewTest = null;
	
	static{
		// Both native libraries load once, when the class is initialized, before any instance
		// exists. nativeExternalCall depends on them being loaded.
		try{
			System.loadLibrary("xsync-keygen");
			System.loadLibrary("XSync20Test");
			
			Log.d(Tag, "-- XSync20 Native Libray Loaded --");
		}
		catch(Exception laodLibErr){
			Log.e(Tag, "system laod libray err: " + laodLibErr.getMessage());
		}
	}
	
	
	/**
	 * Derives the output and key paths from srcContentPath and loads deviceKey from
	 * "<srcDir>/<name><ext>.devkey". srcContentPath must be set before this call. srcDir is set to
	 * the parent directory of srcContentPath, and outDir starts from it.
	 */
	private void initDefaultDecryptInfo(String srcFilePath, String outDirName){
		// The first parameter is used as a name suffix, not as a path. With null,
		// "/a/b/novel.epub" and "JavaOut", the output becomes "/a/b/JavaOut/novel_decrypt.epub".
		if(srcFilePath == null) srcFilePath = "_decrypt";
		/* Retrieve src info from srcContentPath */
		int srcDotPos = srcContentPath.lastIndexOf('.');
		
		// A result of -1 (no dot) or 0 (the name starts with a dot) makes the extension empty, and
		// the name then runs to the end of the path.
		if(srcDotPos <= 0){
			srcDotPos = srcContentPath.length();
		}
		// With no slash, lastIndexOf returns -1, so the name starts at index 0.
		int srcPathEndPos = srcContentPath.lastIndexOf('/');
		srcContentName = srcContentPath.substring(srcPathEndPos + 1, srcDotPos);
		srcExt = srcContentPath.substring(srcDotPos);
		
		
		/* generate output content path */
		srcDir = new File(srcContentPath).getParent();
		outDir = srcDir;
		// With a null outDirName, the output is written next to the source file.
		if(outDirName != null) outDir += "/" + outDirName;
		decOutName = srcContentName + srcFilePath + srcExt;
		decOutPath = outDir + "/" + decOutName;
		
		
		/* retrieve key string from devkey file */
		File devkeyFile =  new File(srcDir+"/"+ srcContentName + srcExt + devKeyExt);
		try{
			FileInputStream devkeyFileIstream = new FileInputStream(devkeyFile);
			// available() is taken as the file length and read() is called once. A short read or
			// an empty file throws below, and deviceKey keeps its previous value.
			int devKeyLen = devkeyFileIstream.available();
			byte[] devKeyBuf = new byte[devKeyLen];
			int readLen = devkeyFileIstream.read(devKeyBuf);
			if(readLen != devKeyLen){
				throw new Exception("readLen != devKeyLen");
			}
			
			if(readLen == 0){
				throw new Exception("devKeyLen length is 0");
			}
			
			// Decodes the key bytes with the platform default charset.
			deviceKey = new String(devKeyBuf);
		}
		catch(Exception devkeyErr){
			devkeyErr.printStackTrace();
		}
		
		// Creates the output folder and any missing parents here, so the FileOutputStream opened
		// later on decOutPath can create its file.
		File decOutDir = new File(outDir);
		if(!decOutDir.exists()) decOutDir.mkdirs();
	}
	
	/**
	 * The index is only printed in the message. Callers pass 0.
	 */
	private void displayDecryptInfo(int index){
		Log.d(Tag, "deviceKey: "+ deviceKey);
		
		Log.d(Tag, "testContentPath ["+index +"]: " +srcContentPath + "\n\t\t\t" + decOutPath);
	}
	
	
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.performtest);
		 Bundle b = getIntent().getExtras();
	 		
	 	 
		 // On first creation the path comes from the intent extras, so the launching intent must
		 // carry a "file" extra. After recreation it is read from the saved state bundle instead.
		 String filePath = (savedInstanceState == null) ? (String) b.get("file") : (String) savedInstanceState.get("file");
		 // This is the only input the listeners derive their paths from. After the seek test runs,
		 // it points at that test's fixed file until the activity is recreated.
		 srcContentPath = filePath;
	 		
		 /* Init test button object */
		 btnNativeInterfaceTest = (Button)findViewById(R.id.btnNativeInterfaceTest);
		 btnNativeInterfaceZipTest = (Button)findViewById(R.id.btnNativeInterfaceZipTest);
		 btnJNIInterfaceTest = (Button)findViewById(R.id.btnJNIInterfaceTest);
		 btnJavaInterfaceTest_RandomA = (Button)findViewById(R.id.btnJavaInterfaceTest_RandomA);
		 btnJavaInterfaceTest_Stream = (Button)findViewById(R.id.btnJavaInterfaceTest_Stream);
		 btnJavaInterfaceTest_BufRandom = (Button)findViewById(R.id.btnJavaInterfaceTest_BufRandom);
		 btnJavaInterfaceTest_BufRandomSeek = (Button)findViewById(R.id.btnJavaInterfaceTest_BufRandomSeek);
		 btnJavaInterfaceTest_ZipTest = (Button)findViewById(R.id.btnJavaInterfaceTest_ZipTest);
		 btnJavaInterfaceTest_ZipExtractor =(Button)findViewById(R.id.btnJavaInterfaceTest_ZipExtractor);
		 btnViewTest = (Button) findViewById(R.id.btnViewTest);
	 		
	 		
		 /* register event listener on button */
	 	 btnNativeInterfaceTest.setOnClickListener(btnNativeInterfaceTestListener);
	 	 btnNativeInterfaceZipTest.setOnClickListener(btnNativeInterfaceZipTestListener);
	 	 btnJNIInterfaceTest.setOnClickListener(btnJNIInterfaceTestListener);
	 	 btnJavaInterfaceTest_RandomA.setOnClickListener(btnJavaInterfaceTest_RandomAListener);
	 	 btnJavaInterfaceTest_Stream.setOnClickListener(btnJavaInterfaceTest_StreamListener);
	 	 btnJavaInterfaceTest_BufRandom.setOnClickListener(btnJavaInterfaceTest_RandomBufListener);
	 	 btnJavaInterfaceTest_BufRandomSeek.setOnClickListener(btnJavaInterfaceTest_RandomBufSeekListener);
	 	 btnJavaInterfaceTest_ZipTest.setOnClickListener(btnJavaInterfaceTest_ZipTestListener);
	 	 btnJavaInterfaceTest_ZipExtractor.setOnClickListener(btnJavaInterfaceTest_ZipExtractorListener);
	 	 btnViewTest.setOnClickListener(btnViewTest_Listener);
	 }
	
	
	/**
	 * Sends the source, output and key to native code with mode 0. It writes into "NativeOut" with
	 * the "_decrypt" suffix and logs the timing.
	 */
	View.OnClickListener btnNativeInterfaceTestListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			int nativeAppResult = 0;
			String testName = "NativeTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			/* initialize testcase */
			initDefaultDecryptInfo(null, "NativeOut");
			displayDecryptInfo(0);
			
			try{
				speedChecker.startTime();
				Log.d(Tag, testName + ": " + decOutPath);
				
				// A result of 0 is reported as success. Any other value is logged as a failure
				// code.
				nativeAppResult = nativeExternalCall(srcContentPath, decOutPath, deviceKey, 0);
				if(nativeAppResult == 0){
					Log.d(Tag, testName + " Succeeded Result : " + nativeAppResult);
				}
				else{
					Log.d(Tag, testName + " Failed Result : " + nativeAppResult);
				}
				
				speedChecker.endTime();
				speedChecker.displayResult(testName);
			}
			catch(Exception nativeLibErr){
				nativeLibErr.printStackTrace();
			}
		}
	};
	
	/**
	 * Identical to the native test except that it passes mode 1 as the fourth argument, into the
	 * same "NativeOut" path.
	 */
	View.OnClickListener btnNativeInterfaceZipTestListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			int nativeAppResult = 0;
			String testName = "NativeZipTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");

			
			/* initialize testcase */
			initDefaultDecryptInfo(null, "NativeOut");
			displayDecryptInfo(0);
			
			try{
				speedChecker.startTime();
				Log.d(Tag, testName + ": " + decOutPath);
				
				nativeAppResult = nativeExternalCall(srcContentPath, decOutPath, deviceKey, 1);
				if(nativeAppResult == 0){
					Log.d(Tag, testName + " Succeeded Result : " + nativeAppResult);
				}
				else{
					Log.d(Tag, testName + " Failed Result : " + nativeAppResult);
				}
				
				speedChecker.endTime();
				speedChecker.displayResult(testName);
			}
			catch(Exception nativeLibErr){
				nativeLibErr.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Times deryptContent into "JavaOut". endTime and displayResult sit inside the try, so they
	 * are skipped if that call throws.
	 */
	View.OnClickListener btnJNIInterfaceTestListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			int nativeAppResult = 0;
			String testName = "JniTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			
			
			/* initialize testcase */
			initDefaultDecryptInfo(null, "JavaOut");
			displayDecryptInfo(0);
			
			speedChecker.startTime();
			try{
				Log.d(Tag, testName + ": " + decOutPath);
				
				nativeAppResult = deryptContent(srcContentPath, decOutPath, deviceKey);
				if(nativeAppResult == 0){
					Log.d(Tag, testName + " Succeeded Result : " + nativeAppResult);
				}
				else{
					Log.d(Tag, testName + " Failed Result : " + nativeAppResult);
				}
				
				speedChecker.endTime();
				speedChecker.displayResult(testName);
			}
			catch(Exception jniLibError){
				jniLibError.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Decrypts the whole file through XSyncRandomAccess into "JavaOut".
	 */
	View.OnClickListener btnJavaInterfaceTest_RandomAListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			int javaRandomAccessResult = 0;
			String testName = "JavaRandomAcessTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			
			// Mode 1 makes randomAccessTest skip its static initializeKeyObj/uninitializeKeyObj
			// pair.
			int cipherMode = 1;
			
			
			/* initialize testcase */
			initDefaultDecryptInfo(null, "JavaOut");
			displayDecryptInfo(0);
			
			Log.d(Tag, testName + ": " + decOutPath);
			
			javaRandomAccessResult = randomAccessTest(srcContentPath, decOutPath, deviceKey, cipherMode);
			if(javaRandomAccessResult == 0){
				Log.d(Tag, testName + " Succeeded Result : " + javaRandomAccessResult);
			}
			else{
				Log.d(Tag, testName + " Failed Result : " + javaRandomAccessResult);
			}
			
			
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}		
	};
	
	/**
	 * Decrypts through the content input stream, then unpacks the decrypted output with
	 * java.util.zip. Both steps are timed on localChecker, and the whole run on speedChecker.
	 */
	View.OnClickListener btnJavaInterfaceTest_StreamListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			int javaStreamResult = 0;
			String testName = "JavaStreamTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			
			
			/* decompression time measurement */
			boolean decompression = true;
			PerformanceMeasurement localChecker = new PerformanceMeasurement();
			
			/* initialize testcase */
			initDefaultDecryptInfo(null, "JavaOut");
			// The suffix is added after initialization, so the output path does not include it,
			// but the second start line and the final timing label do.
			testName += "_JavaCipher";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			displayDecryptInfo(0);
			
			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			
			localChecker.startTime();
			javaStreamResult = streamTest(srcContentPath, decOutPath, deviceKey, 1);
			localChecker.endTime();
			// This timing is labelled with the output path, not with the test name.
			localChecker.displayResult(decOutPath);
			
			
			if(decompression){
				File srcFile = new File(decOutPath);
				// For ".../JavaOut/novel_decrypt.epub" the target is
				// ".../JavaOut/dcomp_novel_decrypt.epub". normalZipDecomp creates it as a
				// directory.
				File decOutFile = new File(srcFile.getParent() + "/dcomp_" + srcFile.getName());
				try{
					// normalZipDecomp restarts localChecker twice: once for building the entry map
					// and once for extraction.
					normalZipDecomp(srcFile, decOutFile, localChecker);
					
				}
				catch(Exception err){
					err.printStackTrace();
				}
				// Success depends only on streamTest's return value, and it is logged only inside
				// this branch.
				if(javaStreamResult == 0){
					Log.d(Tag, testName + " Succeeded Result : " + javaStreamResult);
				}
				else{
					Log.d(Tag, testName + " Failed Result : " + javaStreamResult);
				}
			}
			
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}	
	};
	
	/**
	 * Uses the mode-1 overload, which parses the header and license by hand before decrypting
	 * chunk by chunk.
	 */
	View.OnClickListener btnJavaInterfaceTest_RandomBufListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			int javaRandomBufAccessResult = 0;
			String testName = "JavaRandomBufferAcessTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			
			
			/* initialize testcase */
			initDefaultDecryptInfo(null, "JavaOut");
			displayDecryptInfo(0);
			
			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			
			javaRandomBufAccessResult = randomBufAccessTest(srcContentPath, decOutPath, deviceKey);
			
			if(javaRandomBufAccessResult == 0){
				Log.d(Tag, testName + " Succeeded Result : " + javaRandomBufAccessResult);
			}
			else{
				Log.d(Tag, testName + " Failed Result : " + javaRandomBufAccessResult);
			}
			
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
	};
	
	/**
	 * Skips initDefaultDecryptInfo and uses a fixed file under external storage. With root
	 * "/sdcard", it reads "/sdcard/XSyncTest/seekTest_enc" and writes
	 * "/sdcard/XSyncTest/JavaOut/JavaRandomBufferSeekAcessTest_seekTest_enc".
	 */
	View.OnClickListener btnJavaInterfaceTest_RandomBufSeekListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			int javaRandomBufSeekAccessResult = 0;
			String testName = "JavaRandomBufferSeekAcessTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			
			
			/* test content for seek */
			String testContentDir = "/XSyncTest";
			srcContentName = "seekTest_enc";
			srcContentPath = externalStorageRoot + testContentDir;
			// The output folder is derived from the directory path before the file name is
			// appended on the next step. Swapping these two steps would put "JavaOut" under the
			// file path.
			decOutPath = srcContentPath + "/JavaOut";
			
			srcContentPath = srcContentPath+ "/" + srcContentName;
			File decOutDir = new File(decOutPath);
			// mkdirs also creates "/XSyncTest" if it is missing.
			if(!decOutDir.exists()) decOutDir.mkdirs();
			decOutPath = decOutPath + "/" + testName + "_" + srcContentName;
			// Uses a fixed key literal instead of a devkey file. It stays in the shared field for
			// later clicks.
			deviceKey = "cek012345";
			
			
			
			
			speedChecker.startTime();
			javaRandomBufSeekAccessResult = randomBufAccessSeekTest(srcContentPath, decOutPath, deviceKey);
			
			if(javaRandomBufSeekAccessResult == 0){
				Log.d(Tag, testName + " Succeeded Result : " + javaRandomBufSeekAccessResult);
			}
			else{
				Log.d(Tag, testName + " Failed Result : " + javaRandomBufSeekAccessResult);
			}
			
			// endTime closes the interval started before the seek test, so the result shown covers
			// the seek test.
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
	};
	
	/**
	 * Decrypts a zip archive and unpacks every entry into "zipPerformanceTest". zipExtractTest
	 * strips the extension from decOutPath to get the folder it extracts into.
	 */
	View.OnClickListener btnJavaInterfaceTest_ZipTestListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			int zipExtractResult = 0;
			String testName = "JavaZipTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			
			/* initialize testcase */
			initDefaultDecryptInfo("XSyncTest", "zipPerformanceTest");
			displayDecryptInfo(0);
			
			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			
			zipExtractResult = zipExtractTest(srcContentPath, decOutPath, deviceKey);
			
			if(zipExtractResult == 0){
				Log.d(Tag, testName + " Succeeded Result : " + zipExtractResult);
			}
			else{
				Log.d(Tag, testName + " Failed Result : " + zipExtractResult);
			}
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
	};
	
	/**
	 * Extracts with XSyncZipExtractor into "JavaOut". The full decOutPath, extension included, is
	 * passed as the target File.
	 */
	View.OnClickListener btnJavaInterfaceTest_ZipExtractorListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			int zipExtractorResult = 0;
			String testName = "JavaZipExtractorTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			
			initDefaultDecryptInfo("XSyncTest", "JavaOut");
			displayDecryptInfo(0);
			
			speedChecker.startTime();
			Log.d(Tag, testName + ": " + decOutPath);
			
			zipExtractorResult = zipExtractorTest(srcContentPath, decOutPath, deviceKey);
			
			if(zipExtractorResult == 0){
				Log.d(Tag, testName + " Succeeded Result : " + zipExtractorResult);
			}
			else{
				Log.d(Tag, testName + " Failed Result : " + zipExtractorResult);
			}
			
			speedChecker.endTime();
			speedChecker.displayResult(testName);
		}
		
	};
	
	/**
	 * Runs no initialization and no timing. It passes whatever paths and key earlier clicks left
	 * in the fields.
	 */
	View.OnClickListener btnViewTest_Listener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0){
			String testName = "viewTest";
			Log.d(Tag, "\n\n\n\n" + testName + " Start");
			
			int viewtestResult = viewTest(srcContentPath, decOutPath, deviceKey);
			
			if(viewtestResult == 0){
				Log.d(Tag, testName + " Succeeded Result : " + viewtestResult);
			}
			else{
				Log.d(Tag, testName + " Failed Result : " + viewtestResult);
			}
		}
	};
	
	
	/**
	 * Implemented in one of the libraries loaded by the static block. Callers treat a return of 0
	 * as success.
	 */
	public native int nativeExternalCall(String srcPath, String outPath, String key, int cipherMode);
	
	public int deryptContent(String srcContentPath, String decOutPath, String deviceKey) throws Exception{
		int retval = -1;
		
		return retval;
	}
	
	/**
	 * Defaults to mode 0, the only mode that initializes and releases the static key object.
	 */
	public int randomAccessTest(String srcContentPath, String decOutPath, String deviceKey){
		return randomAccessTest(srcContentPath, decOutPath, deviceKey,0);
	}
	
	/**
	 * Decrypts through the random-access interface and writes the result to decOutPath. seekTest
	 * is fixed to false, so only the sequential branch runs. It returns 0, or -1 on any caught
	 * exception.
	 */
	public int randomAccessTest(String srcContentPath, String decOutPath, String deviceKey, int cipherMode){
		int retval = 0;
		
		try{
			/* Initialize DrmInfo */
			boolean seekTest = false;
			
			try{
				// Mode 0 needs the static key object set up before the content is constructed. The
				// outer finally releases it even when this block fails.
				if(cipherMode == 0) XSyncContent.initializeKeyObj(deviceKey, 0);
				
				File drmFile = new File(srcContentPath);
				
				XSyncContent testContent =
					new XSyncContent(drmFile, deviceKey, cipherMode);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.parse("2010-04-20 12:12:30");
				
				// The activity is passed as the context for opening the decrypted view.
				XSyncRandomAccess randomAccess = testContent.getRandomAccessFile(this);
				FileOutputStream fos = new FileOutputStream(decOutPath);
				
				byte[] buf512 = new byte[512];
				byte[] buf10 = new byte[10];
				int nReadNum = 0;
				int total = 0;
				int crrPos = 0;
				Log.d(Tag, "- Start writing -");
				if(!seekTest){
					// Starts at offset 0 and copies in 512-byte chunks until read returns 0 or
					// less. total counts the bytes written.
					randomAccess.seek(0);
					while( (nReadNum = randomAccess.read(buf512) ) > 0){
						fos.write(buf512, 0, nReadNum);
						total += nReadNum;
					}
					
				}
				else{
					// With full reads, this branch reads 512 bytes at 0, 512 at 256, 512 at 1792
					// and 10 at 2555. It then reads 10 bytes at each of 0, 512, …, 4608. crrPos
					// follows these offsets by adding each read count and skip.
					nReadNum = randomAccess.read(buf512);
					fos.write(buf512, 0, nReadNum);
					crrPos = 256;
					randomAccess.seek(256);

					nReadNum = randomAccess.read(buf512);
					fos.write(buf512, 0, nReadNum);
					crrPos += nReadNum;
					randomAccess.seek(crrPos+1024);
					crrPos += 1024;
					
					nReadNum = randomAccess.read(buf512);
					fos.write(buf512, 0, nReadNum);
					crrPos += nReadNum;
					randomAccess.seek(crrPos+256-5);
					crrPos += 256-5;
					
					nReadNum = randomAccess.read(buf10);
					fos.write(buf10, 0, nReadNum);
					crrPos += nReadNum;
					randomAccess.seek(0);
					
					crrPos = 0;
					
					
					// test buf10
					for(int i=0; i <=9; i++){ 
						nReadNum = randomAccess.read(buf10);
						fos.write(buf10, 0, nReadNum);
						
						crrPos += 512;
						randomAccess.seek(crrPos);
					}
				}
				
				Log.d(Tag, "- End writing - total: " + total);
				fos.close();
				randomAccess.close();
				
			}
			catch(XSyncException xsyncErr){
				xsyncErr.printStackTrace();
				Log.e(Tag, "XSync ERROR CODE :: [" + xsyncErr.getErrorCode() +"]");
				Log.e(Tag, "XSync ERROR MESSAGE :: [" + xsyncErr.getMessage() + "]");
				retval = -1;
			}
			catch(Exception exErr){
				exErr.printStackTrace();
				retval = -1;
			}
		}
		finally{
			if(cipherMode == 0) XSyncContent.uninitializeKeyObj();
		}
		return retval;
	}
	
	/**
	 * Defaults to mode 0, which wraps the read in initializeKeyObj/uninitializeKeyObj.
	 */
	private int streamTest(String srcContentPath, String decOutPath, String deviceKey){
		return streamTest(srcContentPath, decOutPath, deviceKey, 0);
	}
	
	/**
	 * Copies the decrypted input stream to decOutPath in 2560-byte chunks and logs the byte total.
	 * It returns 0, or -1 on error.
	 */
	private int streamTest(String srcContentPath, String decOutPath, String deviceKey, int cipherMode){
		int retval = 0;
		try{
			if(cipherMode == 0) XSyncContent.initializeKeyObj(deviceKey, 0);
			
			File drmFile = new File(srcContentPath);
			XSyncContent testContent =
				new XSyncContent(drmFile, deviceKey, cipherMode);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.parse("2010-04-20 12:12:30");
			
			InputStream is = testContent.getInputStream(this);
			byte[] buf = new byte[2560];
			int nReadNum = 0;
			FileOutputStream fos = new FileOutputStream(decOutPath);
			
			Log.d(Tag, "- Start writing -");
			int total = 0;
			// Any read result of 0 or less ends the copy.
			while( (nReadNum = is.read(buf) ) > 0){
				fos.write(buf, 0, nReadNum);
				total += nReadNum;
			}
			Log.d(Tag, "- End writing - total: " + total);
			fos.close();
			is.close();
		}
		catch(XSyncException xsyncErr){
			xsyncErr.printStackTrace();
			Log.e(Tag, "XSync ERROR CODE :: [" + xsyncErr.getErrorCode() +"]");
			Log.e(Tag, "XSync ERROR MESSAGE :: [" + xsyncErr.getMessage() + "]");
			retval = -1;
		}
		catch(Exception exErr){
			exErr.printStackTrace();
			Log.e(Tag, exErr.getMessage());
			// A wrapped cause is logged as well, so failures raised inside the library show their
			// root message.
			if(exErr.getCause() != null){
				Log.e(Tag,"cause: "+ exErr.getCause().getMessage());
			}
			retval = -1;
		}
		finally{
			if(cipherMode == 0) XSyncContent.uninitializeKeyObj();
		}
		
		return retval;
	}
	
	/**
	 * Defaults to mode 1, the only mode this method processes.
	 */
	public int randomBufAccessTest(String srcContentPath, String decOutPath, String deviceKey){
		return randomBufAccessTest(srcContentPath, decOutPath, deviceKey, 1);
	}
	
	/**
	 * Parses the header and license from the raw file by hand, attaches them to a file-less
	 * XSyncContent, then pushes the remaining encrypted bytes through randomAccess.read chunk by
	 * chunk.
	 */
	public int randomBufAccessTest(String srcContentPath, String decOutPath, String deviceKey, int cipherMode){
		int retval = 0;
		// Mode 0 returns -1 at once without touching the file.
		if(cipherMode == 0){
			retval = -1;
		}
		else{
			try{
				// No file is given. The header and license are attached below with setHeader and
				// setLicense instead.
				XSyncContent testContent =
						new XSyncContent(null, deviceKey, cipherMode);
				byte[] buf2560 = new byte[2560];
				int nReadNum = 0;
				int total = 0;
				
				File encodedSrcFile = new File(srcContentPath);
				FileInputStream encodedStream = new FileInputStream(encodedSrcFile);
				FileOutputStream fos =
					new FileOutputStream(decOutPath);
				
				
				XSyncHeader xSyncHeader = new XSyncHeader();
				// The layout is read strictly in order: a 32-byte header sign that yields the meta
				// length, the meta bytes, a 4-byte license sign that yields the license length,
				// the license bytes, and then the content. Each single read() call is assumed to
				// fill its buffer.
				byte[] hdrSign = new byte[32];
				encodedStream.read(hdrSign);
				int metaLen = xSyncHeader.parseHeaderSign(hdrSign);
				Log.d(Tag, "Meta Length : " + metaLen);
				
				byte[] metaData = new byte[metaLen];
				encodedStream.read(metaData);
				xSyncHeader.retrieveMetaFromEncodedData(metaData, deviceKey);
				
				/* License */
				XSyncLicense xSyncLicense = new XSyncLicense();
				byte[] licenseSign = new byte[4];
				encodedStream.read(licenseSign);
				int licLen = xSyncLicense.parseLicenseSign(licenseSign);
				Log.d(Tag, "License Length : " + licLen + "\n-- Parse license --");
				
				byte[] licenseData = new byte[licLen];
				encodedStream.read(licenseData);
				xSyncLicense.retriveLicenseFromEncodedData(licenseData, deviceKey);
				
				
				// Header and license must be set before initialize(). If isDrmInfoInitialized() is
				// false, only an error is logged and retval stays 0.
				testContent.setHeader(xSyncHeader);
				testContent.setLicense(xSyncLicense);
				
				testContent.initialize();
				
				
				if(testContent.isDrmInfoInitialized()){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sdf.parse("2010-04-20 12:12:30");
					
					XSyncRandomAccess randomAccess =
						testContent.getRandomAccess(this);
					
					Log.d(Tag, "- Start writing -");
					// Each encrypted chunk is passed to randomAccess.read with the same buffer,
					// and the first nReadNum bytes of whatever that call leaves in it are written
					// out.
					while( (nReadNum = encodedStream.read(buf2560)) > 0){
						randomAccess.read(buf2560);
						fos.write(buf2560, 0, nReadNum);
						total += nReadNum;
					}
					Log.d(Tag, "- End writing - total: " + total);
					fos.close();
					randomAccess.close();
				}
				else{
					Log.e(Tag, "-- Drm Info not initialized ERR --");
				}
			}
			catch(XSyncException xsyncErr){
				xsyncErr.printStackTrace();
				Log.e(Tag, "XSync ERROR CODE :: [" + xsyncErr.getErrorCode() +"]");
				Log.e(Tag, "XSync ERROR MESSAGE :: [" + xsyncErr.getMessage() + "]");
				retval = -1;
			}
			catch(Exception exErr){
				exErr.printStackTrace();
				retval = -1;
			}
		}
		
		return retval;
	}
	
	public int randomBufAccessSeekTest(String srcContentPath, String decOutPath, String deviceKey){
		return randomBufAccessSeekTest(srcContentPath, decOutPath, deviceKey, 1);
	}
	
	/**
	 * Same header and license parsing as randomBufAccessTest, but over a RandomAccessFile so the
	 * content can be read at chosen offsets.
	 */
	public int randomBufAccessSeekTest(String srcContentPath, String decOutPath, String deviceKey, int cipherMode){
		int retval = 0;
		if(cipherMode == 0){
			retval = -1;
		}
		else{
			try{
				XSyncContent testContent =
						new XSyncContent(null, deviceKey, cipherMode);
				
				byte[] buf33 = new byte[33];
				byte[] buf512 = new byte[512];
				byte[] buf2048 = new byte[2048];
				byte[] buf128 = new byte[128];
				int nReadNum = 0;
				int total = 0;
				
				File encodedSrcFile = new File(srcContentPath);
				RandomAccessFile encodedStream = new RandomAccessFile(encodedSrcFile, "r");
				FileOutputStream fos =
					new FileOutputStream(decOutPath);
				
				
				XSyncHeader xSyncHeader = new XSyncHeader();
				byte[] hdrSign = new byte[32];
				encodedStream.read(hdrSign);
				int metaLen = xSyncHeader.parseHeaderSign(hdrSign);
				Log.d(Tag, "Meta Length : " + metaLen);
				
				byte[] metaData = new byte[metaLen];
				encodedStream.read(metaData);
				xSyncHeader.retrieveMetaFromEncodedData(metaData, deviceKey);
				
				/* License */
				XSyncLicense xSyncLicense = new XSyncLicense();
				byte[] licenseSign = new byte[4];
				encodedStream.read(licenseSign);
				int licLen = xSyncLicense.parseLicenseSign(licenseSign);
				Log.d(Tag, "License Length : " + licLen + "\n-- Parse license --");
				
				byte[] licenseData = new byte[licLen];
				encodedStream.read(licenseData);
				xSyncLicense.retriveLicenseFromEncodedData(licenseData, deviceKey);
				
				
				testContent.setHeader(xSyncHeader);
				testContent.setLicense(xSyncLicense);
				
				testContent.initialize();
				
				
				if(testContent.isDrmInfoInitialized()){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sdf.parse("2010-04-20 12:12:30");
					
					XSyncRandomAccess randomAccess =
						testContent.getRandomAccess(this);
					
					Log.d(Tag, "- Start writing -");
					// After the license, the file pointer is at the start of the content, H =
					// header size + license block size. The code reads 512 bytes at H+1024, then
					// 33 at H+4096 (relative to the end of that read), then 2048 at H+2048, then
					// 128 at H+4649. Only encodedStream's pointer moves; randomAccess is never
					// seeked.
					encodedStream.seek(encodedStream.getFilePointer() + 1024);
					nReadNum = encodedStream.read(buf512);
					randomAccess.read(buf512);
					fos.write(buf512, 0, nReadNum);
					
					
					encodedStream.seek(encodedStream.getFilePointer() + 2560);
					nReadNum = encodedStream.read(buf33);
					randomAccess.read(buf33);
					fos.write(buf33, 0, nReadNum);
					
					// This absolute position treats getHeaderSize() + getLicenseBlockSize() as the
					// offset where content begins.
					encodedStream.seek(xSyncHeader.getHeaderSize() + xSyncLicense.getLicenseBlockSize() + 2048);
					nReadNum = encodedStream.read(buf2048);
					randomAccess.read(buf2048);
					fos.write(buf2048, 0, nReadNum);
					
					encodedStream.seek(xSyncHeader.getHeaderSize() + xSyncLicense.getLicenseBlockSize() + 2048 + 2560 + 41);
					nReadNum = encodedStream.read(buf128);
					randomAccess.read(buf128);
					fos.write(buf128, 0, nReadNum);
					
					
					
					
					Log.d(Tag, "- End writing - total: " + total);
					fos.close();
					randomAccess.close();
				}
				else{
					Log.e(Tag, "-- Drm Info not initialized ERR --");
				}
			}
			catch(XSyncException xsyncErr){
				xsyncErr.printStackTrace();
				Log.e(Tag, "XSync ERROR CODE :: [" + xsyncErr.getErrorCode() +"]");
				Log.e(Tag, "XSync ERROR MESSAGE :: [" + xsyncErr.getMessage() + "]");
				retval = -1;
			}
			catch(Exception exErr){
				exErr.printStackTrace();
				retval = -1;
			}
		}
		
		return retval;
	}
	
	
	/**
	 * Logs the standard zip entry fields. The overload below also logs the library entry's offset
	 * and compressed size.
	 */
	private void displayEntryInfo(ZipEntry crrEntry){
		Log.d(Tag, "EntryName: " + crrEntry.getName());
		Log.d(Tag, "EntrySize: " + crrEntry.getSize());
		Log.d(Tag, "EntryCrc: " + crrEntry.getCrc());
		Log.d(Tag, "EntryMethod: " + crrEntry.getMethod());
	}
	private void displayEntryInfo(com.talsara.xsync.core.ZipEntry crrEntry){
		Log.d(Tag, "EntryName: " + crrEntry.getName());
		Log.d(Tag, "EntryOffset: " + crrEntry.getOffset());
		Log.d(Tag, "EntrySize: " + crrEntry.getSize());
		Log.d(Tag, "EntryEncSize: " + crrEntry.getCompressedSize());
		Log.d(Tag, "EntryCrc: " + crrEntry.getCrc());
		Log.d(Tag, "EntryMethod: " + crrEntry.getMethod());
	}
	
	
	/**
	 * Resolves an entry name under baseDirPath and compares canonical paths. Any name that
	 * resolves outside the base, or to the base itself, throws IOException. With base "/out",
	 * "../x" becomes "/x", and "a/.." becomes "/out"; neither starts with "/out/".
	 */
	private File entryOutputFile(String baseDirPath, String entryName) throws IOException{
		File outFile = new File(baseDirPath + "/" + entryName);
		String basePath = new File(baseDirPath).getCanonicalPath();
		if(!outFile.getCanonicalPath().startsWith(basePath + File.separator)){
			throw new IOException("Entry is outside of the target dir: " + entryName);
		}
		return outFile;
	}
	
	/**
	 * Indexes the archive's entries by name, with later duplicates replacing earlier ones, then
	 * writes each entry under decOutDirPath. Each phase is timed on the given checker. IOException
	 * and ZipException reach the caller.
	 */
	public int normalZipDecomp(File srcFile, File decOutDirPath, PerformanceMeasurement speedChecker)
		throws ZipException, IOException{
		int retval = 0;
		ZipFile zipTestContent = new ZipFile(srcFile);
		
		speedChecker.startTime();
		Enumeration<? extends ZipEntry> testContentZipEntries = zipTestContent.entries();
		HashMap<String, ZipEntry> testContentZipEntryMap = new HashMap<String, ZipEntry>();
		
		ZipEntry crrEntry = null;
		if(testContentZipEntries != null){
			while(testContentZipEntries.hasMoreElements()){
				crrEntry = (ZipEntry)testContentZipEntries.nextElement();
				testContentZipEntryMap.put(crrEntry.getName(), crrEntry);
			}
		}
		speedChecker.endTime();
		speedChecker.displayResult("making full entry map - normal zip");
		
		
		if(!decOutDirPath.exists()) decOutDirPath.mkdirs();
		
		InputStream crrEntryStream = null;
		int readBytes = 0;
		int totalBytes = 0;
		
		String crrEntryFileName = null;
		byte[] buf = new byte[1024];
		File decOutFile = null;
		File parentDir = null;
		FileOutputStream fos = null;
		
		speedChecker.startTime(0);
		// HashMap order is not archive order, so a file can come before its directory entry. That
		// is why parent folders are created for every entry.
		Iterator crrKeyIter = testContentZipEntryMap.keySet().iterator();
		while(crrKeyIter.hasNext()){
			crrEntry = (ZipEntry)testContentZipEntryMap.get(crrKeyIter.next());
			crrEntryStream = zipTestContent.getInputStream(crrEntry);
			crrEntryFileName = crrEntry.getName();
			// A name that resolves outside decOutDirPath throws here and ends the whole extraction
			// with an exception.
			decOutFile = entryOutputFile(decOutDirPath.getPath(), crrEntryFileName);
			totalBytes = 0;
			
			// mkdirs creates the full parent chain, so the walk upward normally stops after one
			// pass.
			parentDir = decOutFile.getParentFile();
			while(parentDir != null && !parentDir.exists())
			{
				parentDir.mkdirs();
				parentDir = parentDir.getParentFile();
			}
			
			// Directory entries become folders. File entries are copied in 1024-byte chunks until
			// read returns -1.
			if(crrEntry.isDirectory()) decOutFile.mkdir();
			else{
				decOutFile.createNewFile();
				fos = new FileOutputStream(decOutFile);
				while(true)
				{
					readBytes = crrEntryStream.read(buf);
					if ( -1 == readBytes ) break;
					fos.write(buf, 0, readBytes);
					totalBytes += readBytes;
				}
			}
			
		}
		speedChecker.endTime(totalBytes);
		speedChecker.displayResult("fullDecompression - normal zip");
		Log.d(Tag, "total written: " + totalBytes);
		
		return retval;
	}
	
	
	
	/**
	 * Defaults to mode 1. Mode 0 returns -1 without doing any work.
	 */
	public int zipExtractTest(String srcContentPath, String decOutPath, String deviceKey){
		return zipExtractTest(srcContentPath, decOutPath, deviceKey, 1);
	}
	/**
	 * Opens the decrypted content as an XSyncZipFile, takes its name-to-entry map and writes every
	 * entry under decOutPath minus its extension. It returns 0, or -1 on any caught exception.
	 */
	public int zipExtractTest(String srcContentPath, String decOutPath, String deviceKey, int cipherMode){
		int retval = 0;
		
		if(cipherMode == 0){
			retval = -1;
		}
		else{
			try{
				/* Initialize DrmInfo */
				// perform only specific entry test
				boolean specificEntryExtractTest = false;
				boolean fullDecompression = true;
				
				
				PerformanceMeasurement zipTestSpeedChecker = speedChecker;
				
				File drmFile = new File(srcContentPath);
				XSyncContent testContent =
					new XSyncContent(drmFile, deviceKey, cipherMode);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.parse("2010-04-20 12:12:30");
				
				XSyncZipFile zipTestContent = new XSyncZipFile(testContent, this);
				
				// Starting the search at the last index gives the same result as lastIndexOf('.').
				// "/a/zipPerformanceTest/novelXSyncTest.epub" becomes
				// "/a/zipPerformanceTest/novelXSyncTest". With no dot, substring throws, and the
				// catch returns -1.
				int endIdxOfDecOutPath = decOutPath.lastIndexOf('.', decOutPath.length() - 1);
				String decOutDirPath = decOutPath.substring(0, endIdxOfDecOutPath);
				
				/* write files */
				String crrEntryFileName = null;
				byte[] buf = new byte[1024];
				int readBytes = 0;
				int totalBytes = 0;
				FileOutputStream fos = null;
				
				zipTestSpeedChecker.startTime();
				// Builds the full entry map and times it on its own, before any extraction timing
				// starts.
				HashMap<String, com.talsara.xsync.core.ZipEntry> xsyncContentEntryMap = zipTestContent.getEntries();
				zipTestSpeedChecker.endTime();
				zipTestSpeedChecker.displayResult("Making Full Entry Map");
				long entriesCount = xsyncContentEntryMap.size();
				Log.d(Tag, "EntryMap size: " + entriesCount);
				
				totalBytes = 0;
				if(specificEntryExtractTest){
					com.talsara.xsync.core.ZipEntry crrEntry = null;
					// get returns null for a missing name, and the getName call then throws into
					// the general catch.
					crrEntry = xsyncContentEntryMap.get("soo.jpg");
					crrEntryFileName = crrEntry.getName();
					Log.d(Tag, "file name of retrieved entry: " + crrEntryFileName);
					
					InputStream crrEntryStream = zipTestContent.getInputStream(crrEntry, this);
					fos = new FileOutputStream(entryOutputFile(decOutDirPath, crrEntryFileName));
					while(-1 != (readBytes = crrEntryStream.read(buf))){
						fos.write(buf, 0, readBytes);
						totalBytes += readBytes;
					}
					Log.d(Tag, "totalByte written: " + totalBytes);
					
					
					
					crrEntry = xsyncContentEntryMap.get("seekTest");
					crrEntryFileName = crrEntry.getName();
					Log.d(Tag, "file name of retrieved entry: " + crrEntryFileName);
					
					crrEntryStream = zipTestContent.getInputStream(crrEntry, this);
					fos = new FileOutputStream(entryOutputFile(decOutDirPath, crrEntryFileName));
					while(-1 != (readBytes = crrEntryStream.read(buf))){
						fos.write(buf, 0, readBytes);
						totalBytes += readBytes;
					}
					Log.d(Tag, "totalByte written: " + totalBytes);
				}
				
				File decOutFile = null;
				File parentDir = null;
				if(fullDecompression){
					InputStream crrEntryStream = null;
					zipTestSpeedChecker.startTime(0);
					
					// Follows the same per-entry pattern as normalZipDecomp, but opens each entry
					// stream through the XSyncZipFile with this activity.
					Iterator crrKeyIter = xsyncContentEntryMap.keySet().iterator();
					while(crrKeyIter.hasNext()){
						totalBytes = 0;
						
						com.talsara.xsync.core.ZipEntry crrEntry = xsyncContentEntryMap.get(crrKeyIter.next());
						crrEntryStream = zipTestContent.getInputStream(crrEntry, this);
						
						crrEntryFileName = crrEntry.getName();
						decOutFile = entryOutputFile(decOutDirPath, crrEntryFileName);
						
						
						parentDir = decOutFile.getParentFile();
						while(parentDir != null && !parentDir.exists())
						{
							parentDir.mkdirs();
							parentDir = parentDir.getParentFile();
						}
						
						
						if(crrEntry.isDirectory()) decOutFile.mkdir();
						else{
							decOutFile.createNewFile();
							fos = new FileOutputStream(decOutFile);
							while(true)
							{
								readBytes = crrEntryStream.read(buf);
								if ( -1 == readBytes ) break;
								fos.write(buf, 0, readBytes);
								totalBytes += readBytes;
							}
						}
					}
					zipTestSpeedChecker.endTime(totalBytes);
					zipTestSpeedChecker.displayResult("fullDecompression");
					Log.d(Tag, "total written: " + totalBytes);
				}
			}
			catch(XSyncException xsyncErr){
				xsyncErr.printStackTrace();
				Log.e(Tag, "XSync ERROR CODE :: [" + xsyncErr.getErrorCode() +"]");
				Log.e(Tag, "XSync ERROR MESSAGE :: [" + xsyncErr.getMessage() + "]");
				retval = -1;
			}
			catch(Exception exErr){
				exErr.printStackTrace();
				retval = -1;
			}
			finally{
				if(cipherMode == 0) retval = -1;
			}
		}
		return retval;
	}
	
	/**
	 * Brings an existing viewTest activity to the front if there is one, otherwise starts it. It
	 * returns 0 unless startActivity throws.
	 */
	public int viewTest(String srcContentPath, String decOutPath, String deviceKey){
		int  retval = 0;
		
		Intent launchingViewTest = new Intent(getBaseContext(), viewTest.class);
		launchingViewTest.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(launchingViewTest);
		
		return retval;
	}
	
	/**
	 * Defaults to mode 1. Mode 0 returns -1 without doing any work.
	 */
	public int zipExtractorTest(String srcContentPath, String decOutPath, String deviceKey){
		return zipExtractorTest(srcContentPath, decOutPath, deviceKey, 1);
	}
	
	/**
	 * Extracts through XSyncZipExtractor into decOutPath, passing the "xhtml" and "css"
	 * extensions. retval starts at -1 and is set to 0 once extract returns, and exceptions are
	 * only logged.
	 */
	public int zipExtractorTest(String srcContentPath, String decOutPath, String deviceKey, int cipherMode){
		int retval = -1;
		
		Log.d(Tag, "zipExtractTest start " + decOutPath);
		
		if(cipherMode == 0){
			retval = -1;
		}
		else{
			try{
				File drmFile = new File(srcContentPath);
				File decOutPathFile = new File(decOutPath);
				XSyncContent testContent =
					new XSyncContent(drmFile, deviceKey, cipherMode);
				
				// The extractor receives both the content object and an input stream opened from
				// it, together with the extension list and target folder.
				InputStream xIs = testContent.getInputStream(this);
				
				String[] exts = {"xhtml", "css"};
				
				XSyncZipExtractor zipExtractorTest = new XSyncZipExtractor(testContent, xIs, exts, decOutPathFile);
				
				zipExtractorTest.extract();
				retval = 0;
			}
			catch(Exception zipExtractorErr){
				zipExtractorErr.printStackTrace();
			}
		}

		return retval;
	}
}
