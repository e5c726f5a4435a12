/*
 * Android activity that opens an archive with a device key through XSyncContent and XSyncZipFile.
 * It extracts one numbered HTML page with its CSS, images and any media file into a folder on
 * external storage, then shows the page in a WebView. The selected option chooses the resource
 * list and the extra file; the spinner changes it and reruns initXSyncThings, while Next and
 * Previous step the page number and call loadPage. When the WebView reports that the pending page
 * has finished, deletePageFiles removes the files loadPage recorded. Each extraction step is timed
 * through PerformanceMeasurement.
 */
package com.talsara.xsync20.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.quavolio.ebook.fourth.R;
import com.talsara.xsync.PerformanceMeasurement;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncContent;
import com.talsara.xsync.core.XSyncZipFile;
import com.talsara.xsync.core.ZipEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class viewTest extends Activity
{
	public enum viewTestOpt
	{
		textbook, cartoon, landscape, audioContent, videoContent;
		/**
		 * Position i of this array is the option chosen by spinner item i, so its order must match
		 * the entries of R.array.optSelector.
		 */
		public static viewTestOpt[] opt = {textbook,cartoon,landscape,audioContent,videoContent};
	}	
	Button btnNext = null;
	Button btnPrevious = null;
	WebView testView = null;
	Spinner spnOptSelector = null;
	String testName = "viewTest";
	viewTestOpt crrViewOpt = viewTestOpt.landscape;
	/**
	 * Field initializers run in order, so this uses crrViewOpt's landscape value and gives
	 * viewTest_landscape_enc.zip.
	 */
	String srcContentName = testName+"_"+crrViewOpt+"_enc.zip";
	/**
	 * When false, no archive is opened, and loadPage only points the WebView at files already on
	 * disk and leaves them there.
	 */
	boolean decompNdecryptTest = true;

	int crrContentIdx = 1;
	final int maxContentIdx = 10;
	String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
	String srcContentPath = null;
	String decOutPath = null;
	String decOutDir = null;

	String deviceKey = null;
	/**
	 * Starts empty, so until initXSyncThings succeeds every lookup fails and decompEntry throws
	 * IOException.
	 */
	HashMap<String, ZipEntry> xsyncContentEntryMap = new HashMap<String, ZipEntry>();
	XSyncContent xsyncContent = null;
	XSyncZipFile xsyncZipContent = null;
	ZipEntry crrEntry = null;
	InputStream crrStream = null;
	/**
	 * Only one page is pending at a time: a later loadPage overwrites these, and deletePageFiles
	 * then ignores the earlier URL.
	 */
	String pendingPageUrl = null;
	String pendingExtraFileName = null;
	viewTestOpt pendingOpt = null;
	FileOutputStream fileOutStream = null;
	PerformanceMeasurement speedChecker = new PerformanceMeasurement();

	
	/**
	 * Rebuilds every path from externalStorageRoot, so calling it again after the option changes
	 * gives fresh paths. With landscape: the source is
	 * root/XSyncTest/viewTest/viewTest_landscape_enc.zip, and the output folder, created if
	 * absent, is root/XSyncTest/viewTest/viewTest_landscape.
	 */
	void initXSyncThings() throws XSyncException, IOException
	{
		srcContentPath = externalStorageRoot + "/XSyncTest/"+ testName;
		decOutPath = srcContentPath +"/"+testName+"_"+crrViewOpt;
		decOutDir = decOutPath;
		srcContentPath = srcContentPath+ "/" + srcContentName;
		// This local shadows the decOutDir field, which already holds the folder path as a string.
		File decOutDir = new File(decOutPath);
		if(!decOutDir.exists()) decOutDir.mkdirs();
		
		decOutPath = decOutPath +"/"+testName+"_"+srcContentName;
		deviceKey = "dev0123456789";
		if( decompNdecryptTest )
		{
			xsyncContent = new XSyncContent(new File(srcContentPath), deviceKey);
			xsyncZipContent = new XSyncZipFile(xsyncContent, this);
			// Later code looks up entries by name only in this map; the archive objects are kept
			// for opening streams.
			xsyncContentEntryMap = xsyncZipContent.getEntries();
		}
	}	
	
	/**
	 * Writes one archive entry to decOutDir/entryName and returns the number of bytes written,
	 * which is 0 for a directory entry. A name missing from the map throws IOException.
	 */
	int decompEntry(String entryName ) throws IOException, XSyncException
	{
		int totalBytes = 0;
		byte[] buf = new byte[1024];
		speedChecker.startTime(0);
		crrEntry = xsyncContentEntryMap.get(entryName);
		if(null == crrEntry) throw new IOException("entry not found: "+entryName);
		
		String decFileName = decOutDir+"/"+entryName;
		File decFile = new File(decFileName);
		File parent = decFile.getParentFile();
		// Entry names such as images/11.jpg include subfolders, so the parent is created first;
		// for a directory entry like css/ the parent is the output folder itself.
		if(!parent.exists()) parent.mkdirs();
		
		if( !crrEntry.isDirectory() )
		{
			crrStream = xsyncZipContent.getInputStream(crrEntry,this);
			fileOutStream = new FileOutputStream(decFile );
			int readBytes = 0;
			while(true)
			{
				// Copies in 1024-byte chunks until read returns -1 at end of stream; totalBytes
				// counts the bytes written.
				readBytes = crrStream.read(buf, 0, buf.length );
				if(-1==readBytes) break;
				fileOutStream.write(buf, 0, readBytes );
				totalBytes+=readBytes;
			}
			fileOutStream.close();
			crrStream.close();
			speedChecker.endTime(totalBytes);
		}
		else
		{
			decFile.mkdir();
			// -1 is passed in place of a byte count for a directory.
			speedChecker.endTime(-1);
		}
		speedChecker.displayResult("\t\tdecompEntry: "+ entryName);
		return totalBytes;
	}	
	
	String textbookResFile[] = { "css/", "css/stylesheet.css", "css/the_hound_of_the_baskervilles-AAH812.css", "images/", "images/9780316000000.jpg", "images/Moby-Dick_FE_title_page.jpg", "images/igp_logo_600.png", "images/Conan_doyle.jpg",
	"images/baskervilles_cover_bbeb.jpg"  };	
	String cartoonResFile[] = { "css/", "css/default.css", "images/", "images/11.jpg", "images/12.jpg"  };	
	String audioContentResFile[] = { "css/", "css/default.css", "images/", "images/11.jpg", "images/12.jpg"  };	
	String videoContentResFile[] = { "css/", "css/default.css", "images/", "images/11.jpg", "images/12.jpg"  };	
	String landscapeResFile[] = { "css/", "css/default.css" };	
	
	void setOpt(viewTestOpt opt)
	{
		crrViewOpt = opt;
	}	
	viewTestOpt getOpt()
	{
		return crrViewOpt;
	}
	
	/**
	 * Maps each of the five options to its fixed list, in which directory names like css/ come
	 * before the files inside them.
	 */
	String[] getResouce(viewTestOpt opt)
	{
		String[] resFile = null;
		switch(opt)
		{
			case textbook:
				resFile = textbookResFile;
			break;
	
			case cartoon:
				resFile = cartoonResFile;
			break;
	
			case audioContent:
				resFile = audioContentResFile;
			break;
	
			case videoContent:
				resFile = videoContentResFile;
			break;
	
			case landscape:
				resFile = landscapeResFile;
			break;			
		}
		return resFile;
	}
	
	int loadResource() throws IOException, XSyncException
	{	
		return loadResource(viewTestOpt.textbook);
	}	
	/**
	 * Sums the bytes of each listed entry; the first failing entry throws, and entries already
	 * extracted stay on disk.
	 */
	int loadResource(viewTestOpt opt) throws IOException, XSyncException
	{
		int totalBytes = 0;
		String crrRes[] = getResouce(opt);
		for(String resFileName: crrRes )
		{
			totalBytes +=decompEntry(resFileName);
		}
		return totalBytes;
	}
	
	void deleteResource()
	{	
		deleteResource(viewTestOpt.textbook);
	}	
	void deleteResource(viewTestOpt opt)
	{
		// Skipped when decompNdecryptTest is false, matching loadPage, which extracts nothing in
		// that case.
		if( decompNdecryptTest )
		{
			String crrRes[] = getResouce(opt);
			for(String resFileName: crrRes )
			{
				new File(decOutDir+"/"+resFileName).delete();
			}
		}
	}	
	

	
	/**
	 * Extracts the resources, "contentIdx.html" and one option-specific media file, points the
	 * WebView at the HTML, and deletes what it wrote once the page has loaded. An extraction error
	 * is printed, but the page is still loaded.
	 */
	int loadPage(int contentIdx)
	{
		speedChecker.startTime();
		int retval = 0;
		int totalBytes = 0;
		String loadFile = String.valueOf(contentIdx)+".html";
		String extraFileName = null;
		

		if( decompNdecryptTest )
		{
			try
			{	
				speedChecker.startTime(0);
				totalBytes = loadResource(crrViewOpt);
				speedChecker.endTime(totalBytes);
				speedChecker.displayResult("\tgetting resources");

				speedChecker.startTime(0);
				totalBytes = decompEntry(loadFile);
				

				// Example: contentIdx 3 with cartoon or landscape adds images/3.jpg; audio and
				// video always add 1.mp3 or 1.mp4, whatever the index.
				if(viewTestOpt.cartoon == crrViewOpt)
				{
					String prefix = "images/";
					extraFileName = prefix+String.valueOf(contentIdx)+".jpg";
					totalBytes+=decompEntry(extraFileName);
				}
				else if( viewTestOpt.landscape ==  crrViewOpt )
				{
					String prefix = "images/";
					extraFileName = prefix+String.valueOf(contentIdx)+".jpg";
					totalBytes+=decompEntry(extraFileName);
				}	
				else if(viewTestOpt.audioContent == crrViewOpt)
				{
					String prefix = "audio/";
					extraFileName = prefix+"1.mp3";
					totalBytes+=decompEntry(extraFileName);
				}
				else if(viewTestOpt.videoContent== crrViewOpt)
				{
					String prefix = "video/";
					extraFileName = prefix+"1.mp4";
					totalBytes+=decompEntry(extraFileName);
				}	
				
				speedChecker.endTime(totalBytes);
				speedChecker.displayResult("\tgetting html");
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (XSyncException e1)
			{
				e1.printStackTrace();
			}
		}
		
		// The page is loaded even if extraction failed above; the URL is built from decOutDir, so
		// initXSyncThings must have run first.
		testView.loadUrl("file://" + decOutDir+"/"+loadFile);
		speedChecker.endTime();
		speedChecker.displayResult("loadPage");
		
		if( decompNdecryptTest )
		{
			// Files are deleted only when the view is shown, after the WebView has finished
			// loading the page. While the view is hidden, the extracted files stay on disk.
			if(testView.isShown())
			{
				// deletePageFiles compares the finished URL to this string with equals.
				pendingPageUrl = "file://" + decOutDir+"/"+loadFile;
				pendingExtraFileName = extraFileName;
				pendingOpt = crrViewOpt;
			}
		}
		testView.destroyDrawingCache();
		return retval;
	}
	
	private void deletePageFiles(String url)
	{
		// Any other URL is ignored, and clearing pendingPageUrl at the end makes a second finish
		// for the same page do nothing.
		if(null == pendingPageUrl || !pendingPageUrl.equals(url)) return;
		new File(pendingPageUrl.substring("file://".length())).delete();
		if(null!= pendingExtraFileName )
		{
			new File(decOutDir+"/"+pendingExtraFileName).delete();
		}
		deleteResource(pendingOpt);
		pendingPageUrl = null;
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewtest);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnNext.setOnClickListener(btnNext_Listener);
		btnPrevious.setOnClickListener(btnPrevious_Listener);
		testView = (WebView) findViewById(R.id.testView);
		testView.getSettings().getJavaScriptEnabled();
		// Installed before the first loadPage so that its finish callback can delete that page's
		// files.
		testView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				deletePageFiles(url);
			}
		});
		
		spnOptSelector = (Spinner) findViewById(R.id.spnOptSelector);
		ArrayAdapter<CharSequence> spnAdapter = ArrayAdapter.createFromResource( this, R.array.optSelector,android.R.layout.simple_spinner_item);
		spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnOptSelector.setAdapter(spnAdapter);
		spnOptSelector.setOnItemSelectedListener(spnOptSelecter_ItemSelListener);

		
		try
		{
			// Errors are only printed; loadPage still runs, fails to find entries and only prints
			// that too.
			initXSyncThings();
		} catch (XSyncException e)
		{
			e.printStackTrace();
		} catch (IOException io)
		{
			io.printStackTrace();
		}
		loadPage(crrContentIdx);
		
	}

	View.OnClickListener btnNext_Listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			crrContentIdx++;
			// From 9 the index reaches 10, meets the bound and wraps to 1, so Next shows pages 1
			// to 9.
			if(maxContentIdx<=crrContentIdx) crrContentIdx = 1;
			loadPage(crrContentIdx);
		}
	};
	
	View.OnClickListener btnPrevious_Listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			crrContentIdx--;
			// From 1 the index drops to 0 and wraps to maxContentIdx, so Previous can reach page
			// 10.
			if(0>=crrContentIdx) crrContentIdx = maxContentIdx;
			loadPage(crrContentIdx);
		}
	};	
	
	AdapterView.OnItemSelectedListener spnOptSelecter_ItemSelListener = new AdapterView.OnItemSelectedListener()
	{
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
        	String opt = parent.getItemAtPosition(pos).toString();
			// Builds the name from the item text, unlike the field initializer, which prefixes
			// testName.
			srcContentName = opt+"_enc.zip";			
			// The page is not reloaded here; the new option applies from the next loadPage.
			crrViewOpt = viewTestOpt.opt[pos];
			try
			{
				initXSyncThings();
			} catch (XSyncException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {}
	};
}
