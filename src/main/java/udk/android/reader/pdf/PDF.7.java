package udk.android.reader.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.ClosedFigureAnnotation;
import udk.android.reader.pdf.annotation.FileAttachmentAnnotation;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.reader.pdf.annotation.FreeTextTypeWriterAnnotation;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.form.AcroForm;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.VirtualField;
import udk.android.reader.pdf.selection.PDFRectangleList;
import udk.android.util.AndroidFileUtil;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;

@KeepName
@SuppressWarnings("unused")
public class PDF
{
	public enum RenderPurpose
	{
		TILE,
		BASIC,
		THUMBNAIL
	}

	//////////////////////////////////////////////////////////////////////////
	/// variables
	//////////////////////////////////////////////////////////////////////////
	
	private int procHandle = 0;
	
	private String pdfTitle;

	private boolean corruptedAfterSave;

	private Object nativeLock;
	private Object nativeThumbnailLock;
	private Object nativeRenderStateLock;
	private Object annotLock;
	
	private AnnotationService annotationService;
	
	private String unsafeUidForCurrentStateCaching;
	private String unsafeUidForOpenTime;

	//////////////////////////////////////////////////////////////////////////
	/// instance methods
	//////////////////////////////////////////////////////////////////////////

	private int renderSlice2bitmapIfCached(int page, float zoom, Bitmap bitmap, int x, int y, int w, int h)
	{
		// Cache-only path: it takes no lock, passes useCacheIfExist=true and cacheSlice=true with
		// NRDS off, and returns -1 when no document is open.
		if (!isOpened()) return -1;
		annotationService.lookupAnnotationsWithCheck(page, false);
		// The cache key is unsafeUidForCurrentStateCaching, so regenerating that UID makes every
		// earlier cached slice unreachable.
		return this.renderSlice2bitmap(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), bitmap, x, y, w, h, true, true, false);
	}

	private int renderSlice2bitmapSL(int page, float zoom, Bitmap bitmap, int x, int y, int w, int h, RenderPurpose purpose)
	{
		// Returns -1 before taking nativeLock when higher-priority work is pending, so a render
		// call never queues behind that work. The check is repeated inside the lock for logging
		// only; the render itself is not cancelled there.
		if (isNowHasHighPriorityWorkingThanRender()) return -1;

		synchronized (nativeLock)
		{
			if (LibConfiguration.SHINHAN_LOG)
			{
				if(isNowHasHighPriorityWorkingThanRender())
				{
					Log.d("Draledex", "## native lock for renderSlice2bitmapSL ");
					StringWriter sw = new StringWriter();
					new Exception().printStackTrace(new PrintWriter(sw));
					Log.d("Draledex", "## stack trace : \n" + sw.toString());
				}
			}

			if (!isOpened()) return -1;

			LibLog.infoRender("lookupAnnotationsWithCheck");
			annotationService.lookupAnnotationsWithCheck(page, false);

			// NRDS applies only to tile renders of a document not opened from a package; basic and
			// thumbnail renders never use it.
			boolean useNrds = LibConfiguration.USE_NRDS && purpose == RenderPurpose.TILE && !isOpenedFromPackage();
			// Slices are cached on disk unless native-managed tile data (NRDS) is in use; the
			// configuration flag forces caching even then. Caching is dropped when temp space is
			// short.
			boolean cacheSlice = LibConfiguration.DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE ? true : (!useNrds);
			if (cacheSlice) if (!isNowHasAvailableFreeTempSpace()) cacheSlice = false;

			LibLog.infoRender("setRenderingState");
			// The rendering state is raised to 1 only around the native render call and reset to 0
			// after it, under its own lock, so abortRenderingSL can act while nativeLock is held
			// by this render.
			setRenderingStateSL(1);

			LibLog.infoRender("render native call start");
			int result = renderSlice2bitmap(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), bitmap, x, y, w, h, cacheSlice, false, useNrds);
			LibLog.infoRender("render native call done : " + result);

			setRenderingStateSL(0);

			return result;
		}
	}

	/** @Natives */
	private native int renderSlice2buffer(int procHandle, String unsafeUid, int page, double zoom, ByteBuffer buffer, int x, int y, int w, int h, boolean cacheSlice, boolean useCacheIfExist, boolean useNrds);

	/**
	 * Buffer variant of renderSlice2bitmapIfCached; returns -1 when no document is open.
	 */
	private int renderSlice2bufferIfCached(int page, float zoom, ByteBuffer buffer, int x, int y, int w, int h)
	{
		if (!isOpened()) return -1;
		annotationService.lookupAnnotationsWithCheck(page, false);
		return this.renderSlice2buffer(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), buffer, x, y, w, h, true, true, false);
	}

	/**
	 * Buffer variant of renderSlice2bitmapSL with the same locking, NRDS, caching and
	 * rendering-state rules.
	 */
	private int renderSlice2bufferSL(int page, float zoom, ByteBuffer buffer, int x, int y, int w, int h, RenderPurpose purpose)
	{
		if (isNowHasHighPriorityWorkingThanRender()) return -1;

		synchronized (nativeLock)
		{
			if (LibConfiguration.SHINHAN_LOG)
			{
				if(isNowHasHighPriorityWorkingThanRender())
				{
					Log.d("Draledex", "## native lock for renderSlice2bufferSL ");
					StringWriter sw = new StringWriter();
					new Exception().printStackTrace(new PrintWriter(sw));
					Log.d("Draledex", "## stack trace : \n" + sw.toString());
				}
			}

			if (!isOpened()) return -1;

			annotationService.lookupAnnotationsWithCheck(page, false);

			boolean useNrds = LibConfiguration.USE_NRDS && purpose == RenderPurpose.TILE && !isOpenedFromPackage();
			boolean cacheSlice = LibConfiguration.DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE ? true : (!useNrds);
			if (cacheSlice) if (!isNowHasAvailableFreeTempSpace()) cacheSlice = false;

			setRenderingStateSL(1);
			int result = renderSlice2buffer(procHandle, unsafeUidForCurrentStateCaching, page, intZoom(zoom), buffer, x, y, w, h, cacheSlice, false, useNrds);
			setRenderingStateSL(0);

			return result;
		}
	}

	/**
	 * A fresh random UID separates slice caches of different document states; call this whenever
	 * rendered content changes.
	 */
	private void resetUnsafeUidForCurrentStateCaching()
	{
		unsafeUidForCurrentStateCaching = UUID.randomUUID().toString();
	}

	private void resetUnsafeUidForOpenTime()
	{
		unsafeUidForOpenTime = UUID.randomUUID().toString();
	}

	/** @Natives */
	private native String revisionGetDesc(int procHandle, int revision);

	private native int revisionGetDocLength(int procHandle, int revision);

	private native String revisionGetModDate(int procHandle, int revision);

	private native int revisionGetNumRevisions(int procHandle);

	private native int revisionGetRevisionNumber(int procHandle, int index);

	private native int revisionGetStartXRef(int procHandle, int revision);

	/** @Natives */
	private native int saveAs(int ctx, String path);

	/** @Natives */
	private native int scrap(int procHandle, int page, PDFRectangleList rlist, String path);
	
	/** @Natives */
	private native int scrap2(int procHandle, int page, double[] box, String path);

	/** @Natives */
	private native int setBookmarkColor(int procHandle, int bookmark, double[] rgb);

	private native int setBookmarkTitle(int procHandle, int bookmark, String title);

	private native int setCacheFileEncryptionParams(int procHandle, boolean useEncryption);

	private native int setCrop(int procHandle, int page, double[] rect);

	private native int setDRMPermFlags(int procHandle, boolean canPrint, boolean canCopy, boolean canEdit, boolean canAnnotate);

	private native void setDefaultCharacterCollection(int procHandle, String path);

	private native void setFormFieldEmbedFontPath(int procHandle, String path);

	private void setPDFTitle(String path, String password, ExtraOpenOptions options)
	{
		// When options are given the title comes from the DRM save path even if path is set; with
		// no options and an empty path the previous title is kept.
		if (options != null) pdfTitle = parseTitle(options.encryptedDrmFileSavePath);
		else if (!TextUtils.isEmpty(path)) pdfTitle = parseTitle(path);
	}

	//////////////////////////////////////////////////////////////////////////
	/// PageResizer
	//////////////////////////////////////////////////////////////////////////
	private native int setPageCropBox(int ctx, int pageIndex, double x0, double y0, double x1, double y1);

	private native int setPageImageCacheParams(int procHandle, int pageNum, int streamCacheSize, int streamPredictHit);

	private native int setPageMediaBox(int ctx, int pageIndex, double x0, double y0, double x1, double y1);

	/** @Natives */
	private native boolean setPageRotate(int procHandle, int pg, int r90);

	private native boolean setPaperColor(int procHandle, int[] args);

	private native int setRenderingState(int procHandle, int state);
	/**
	 * Serialised on nativeRenderStateLock, the same lock abortRenderingSL uses, so state changes
	 * and aborts never interleave.
	 */
	private int setRenderingStateSL(int state)
	{
		synchronized (nativeRenderStateLock)
		{
			return setRenderingState(procHandle, state);
		}
	}

	private native int setSplashImageCacheParams(int procHandle, int w, int h, int cacheDepthSize, int focusSize);
	
	private native int setStreamCacheParams(int procHandle, int streamCacheSize, int streamPredictHit, int streamLookAhead);

	//////////////////////////////////////////////////////////////////////////
	/// Signature
	//////////////////////////////////////////////////////////////////////////
	private native int sigAddHidden(int ctx, String field, String reason, String location, String name, byte[] certStream, int flags, String sigFieldName);

	private native int sigAddVisible(int ctx, String field, String reason, String location, String name, byte[] certStream, int flags, int pg, double[] rect, int border, double[] brdColor, String imaData, double[] bgColor, double txtSize, double[] txtColor, int txtStyle, String txt);
	
	private  native int sigCancel(int ctx, int idx);

	private native int[] sigGetByteRange(int ctx, int idx);
	
	private  native int sigSetSignedData(int ctx, int idx, byte[] certStream);

	//////////////////////////////////////////////////////////////////////////
	/// Stream
	//////////////////////////////////////////////////////////////////////////
	private native int streamDelete(int ctx, int stream);

	private native int streamEncoderCreate(int procHandle, boolean flateCompress, boolean encrypt);

	private native int streamEncoderCreateImageStream(int procHandle, int width, int height, int bpc, int colorSpace, int filter, boolean encrypt);

	private native boolean streamEncoderPutBitmapAlphaData(int procHandle, int stream, Bitmap bitmap, int x, int y, int w, int h);

	private native boolean streamEncoderPutBitmapRGB24Data(int procHandle, int stream, Bitmap bitmap, int x, int y, int w, int h);

	private native int streamEncoderPutData(int procHandle, int stream, ByteBuffer buffer, int length);

	private native int streamGetData(int ctx, int stream, ByteBuffer buf, int len);
	
	private native int streamGetLength(int ctx, int stream);

	/**
	 * Builds the form tree from dotted full names. "a.b.c" hangs under "a.b"; a name without a dot
	 * hangs directly under the AcroForm. Every field is registered in fieldPool under its full
	 * name.
	 */
	private void structAcroFormTree(AcroForm wireForm, Map<String, FormField> fieldPool, FormField field)
	{
        synchronized (annotLock)
        {
            String fullName = field.getTitle();
            int dotIndex = fullName.lastIndexOf('.');
            if (dotIndex < 0)
            {
                field.setParent(wireForm);
                wireForm.addChild(field);
                fieldPool.put(fullName, field);
            }
            else
            {
                String parentName = fullName.substring(0, dotIndex);
                FormField parent = fieldPool.get(parentName);
                // a missing parent is filled with a virtual field
                if(parent == null)
                {
                    // The recursion creates each missing ancestor in turn, so "a.b.c" with nothing
                    // registered yields virtual "a" and "a.b" before "a.b.c" is attached.
                    structAcroFormTree(wireForm, fieldPool, new VirtualField(this, parentName));
                    parent = fieldPool.get(parentName);
                }
                field.setParent(parent);
                parent.addChild(field);
                fieldPool.put(fullName, field);
            }
        }
	}

	private void throwInitializeError(final InitializeEnvironment ie, int error)
	{
		// Codes -1 to -3 get a text; any other code is shown as its number.
		String type = error + "";
		switch (error)
		{
			case -1: type = "Invalid library license"; break;
			case -2: type = "Invalid library license for device"; break;
			case -3: type = "Corrupted program"; break;
		}
		final String finalMessage = "PDF Initialize Failure : " + type;
		try
		{
			((Activity)ie.getContext()).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(ie.getContext(), finalMessage, Toast.LENGTH_LONG).show();
				}
			});
		}
		catch (Exception e)
		{
			LogUtil.e(e);
			// When the context is not an Activity or posting fails, the failure is raised as an
			// Error instead of a toast.
			throw new Error(finalMessage);
		}
	}

	/** @Natives */
	private native int thumbnail2bitmap(int procHandle, int page, double zoom, Bitmap bitmap, int x, int y, int w, int h, boolean useCacheIfExist, boolean cacheSlice, boolean useNrds);
	
	private int thumbnail2bitmapSL(int page, float zoom, Bitmap bitmap, int x, int y, int w, int h, boolean useCacheIfExist, boolean cacheSlice, boolean useNrds)
	{
		if (isNowHasHighPriorityWorkingThanRender()) return -1;

		// Thumbnails use their own lock, so they can render alongside a main render held under
		// nativeLock.
		synchronized (nativeThumbnailLock)
		{
			if (!isOpened()) return -1;
			annotationService.lookupAnnotationsWithCheck(page, false);
			// A cached thumbnail is used only while free temp space is available.
			return thumbnail2bitmap(procHandle, page, intZoom(zoom), bitmap, x, y, w, h, useCacheIfExist && isNowHasAvailableFreeTempSpace(), cacheSlice, useNrds);
		}
	}
	
	/** @Natives */
	private native int thumbnail2buffer(int procHandle, int page, double zoom, ByteBuffer buffer, int x, int y, int w, int h, boolean useCacheIfExist, boolean cacheSlice, boolean useNrds);
	private int thumbnail2bufferSL(int page, float zoom, ByteBuffer buffer, int x, int y, int w, int h, boolean useCacheIfExist, boolean cacheSlice, boolean useNrds)
	{
		if (isNowHasHighPriorityWorkingThanRender()) return -1;

		synchronized (nativeThumbnailLock)
		{
			if (!isOpened()) return -1;
			annotationService.lookupAnnotationsWithCheck(page, false);
			return thumbnail2buffer(procHandle, page, intZoom(zoom), buffer, x, y, w, h, useCacheIfExist && isNowHasAvailableFreeTempSpace(), cacheSlice, useNrds);
		}
	}

	/** @Natives */
	private native int[] trimEmpty(int procHandle, Bitmap bitmap);

	private native int unlockArticlesInPage(int procHandle);
	
	private native int unlockDocStream(int procHandle, int index);

	private native int unlockLinkStream(int procHandle, int layerIdx);
	
	private native int unlockLinksInPage(int procHandle);

	/** @Bridge */
	@SuppressWarnings("unchecked")
	private void updateAnnotationCommonWithLockState(Annotation annot, int idx)
	{
		synchronized (annotLock)
		{
			// Any annotation update marks the document as changed since the last save.
			corruptedAfterSave = true;
			annot.setCreationDate(annotGetStringValue(procHandle, idx, "CreationDate"));
			annot.setM(annotGetStringValue(procHandle, idx, "M"));
		}
	}

	/** @Updater */
	@SuppressWarnings("unchecked")
	private void updateNoteUserData(TextAnnotation ta, int annotIdx, float zoom, int x, int y)
	{
		synchronized (annotLock)
		{
			// annotIdx is mapped to the native index before any value is written.
			int idx = annotFindAnnot(annotIdx);
			
			String ex_icon = (String)ta.getUserData("EX_ICON");
			if (AssignChecker.isAssigned(ex_icon))
				annotSetStringValue(procHandle, idx, "EX_ICON", ex_icon);
			
			Integer ex_icon_w = (Integer)ta.getUserData("EX_ICON_WIDTH");
			if(AssignChecker.isAssigned(ex_icon_w))
				annotSetIntValue(procHandle, idx, "EX_ICON_WIDTH", ex_icon_w);
			
			Integer ex_icon_h = (Integer)ta.getUserData("EX_ICON_HEIGHT");
			if(AssignChecker.isAssigned(ex_icon_h))
				annotSetIntValue(procHandle, idx, "EX_ICON_HEIGHT", ex_icon_h);
			
			String ex_url = (String)ta.getUserData("EX_URL");
			if (AssignChecker.isAssigned(ex_url))
				annotSetStringValue(procHandle, idx, "EX_URL", ex_url);
			
			String ex_image = (String)ta.getUserData("EX_IMAGE");
			if (AssignChecker.isAssigned(ex_image))
				annotSetStringValue(procHandle, idx, "EX_IMAGE", ex_image);

			// The icon spot is centred on the tap point in zoom-1 page units. For example, x=200,
			// zoom=2 and width 20 give a left edge of 90 and a right edge of 110. Integer halves
			// truncate odd sizes.
			if(AssignChecker.isAssigned(ex_icon_w) && AssignChecker.isAssigned(ex_icon_h))
			{
				RectF spot = new RectF(x / zoom - ex_icon_w / 2, y / zoom - ex_icon_h / 2, x / zoom + ex_icon_w / 2, y / zoom + ex_icon_h / 2);
				double[] syncPos = pgPts(ta.getPage(), 1f, spot);
				annotSetRect(procHandle, idx, syncPos, false);
			}
		}
	}

	/** @Natives */
	private native int userDataGet(int procHandle, String key, String path);

	private native long userDataPut(int procHandle, String key, String path, int value);

	public int abortMultithreadRendering(int thread)
	{ return abortRendering(procHandle, thread); }

	public int abortRenderingSL()
	{
		synchronized (nativeRenderStateLock)
		{
			return abortRendering(procHandle, 0);
		}
	}

	public boolean addBookmark(int page, String title, int color)
	{
		// Colour channels are scaled to 0..1 for the native side; 255 becomes 1.0.
		double[] rgb = new double[] { Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0 };
		// A native result of 0 means failure.
		return addBookmark(procHandle, page, title, rgb) != 0;
	}

	public List<Annotation> addChoiceFieldItem(final ChoiceField field, final String displayValue, final String exportValue, final int index)
	{
		return choiceFieldOptionWork(field, new Runnable()
		{
			@Override
			public void run()
			{
				fieldChAddItem(procHandle, field.getIndex(), displayValue, exportValue, index);
			}
		});
	}

	public boolean addClosedFigure(ClosedFigureAnnotation cf)
	{
		synchronized (annotLock)
		{
			// The page's annotations stay locked until annotUnlockAnnotsInPageSL at the end; an
			// exception thrown between the two skips the unlock.
			annotLockAnnotsInPageSL(cf.getPage());
			// The area is taken at zoom 100 and converted with the same zoom, so the points stay
			// in page units.
			RectF area = cf.area(100f);
			double[] pts = pgPts(cf.getPage(), 100f, area);
			int annot = annotAdd(procHandle, pts, new int[] { cf.getRed(), cf.getGreen(), cf.getBlue() }, cf.getAlphaAsDouble(), cf.getTypeName(), cf.getContents(), cf.getSubject(), !cf.isDelegatedDraw());
			int idx = addAnnotationUpdateSync(cf, annot);
			annotSetBorderStyle(procHandle, idx, cf.getBorderStyle(), cf.getBorderWidth(), null);

			// -1 clears the inner color
			if (cf.isHasInnerArgb())
				annotSetInnerColor(procHandle, idx, cf.getInnerRedAsDouble(), cf.getInnerGreenAsDouble(), cf.getInnerBlueAsDouble());
			else
				annotSetInnerColor(procHandle, idx, -1.0, -1.0, -1.0);

			if (cf instanceof FreeTextAnnotation)
			{
				FreeTextAnnotation ft = (FreeTextAnnotation) cf;
				annotSetFontSize(procHandle, idx, ft.getFontSize());
				if (ft instanceof FreeTextTypeWriterAnnotation)
					annotSetNameValue(procHandle, idx, "IT", "FreeTextTypeWriter");
			}
			else if (cf instanceof LineAnnotation)
			{
				LineAnnotation line = (LineAnnotation) cf;
				annotSetPathPoints(procHandle, idx, line.getHeadPts(), true);
				// Head points are read back after they are set, so the annotation holds the values
				// the native side stored.
				line.setHeadPts(annotGetPathPoints(procHandle, idx, 0));
				annotSetArrow(procHandle, idx, line.getStartHeadType(), line.getEndHeadType());
			}
			annotUnlockAnnotsInPageSL();
			return annot != 0;
		}
	}

	public boolean addEmptyPageAfter(int page)
	{ return addEmptyPage(page); }

	public boolean addEmptyPageBefore(int page)
	{
		// Inserting before a page is inserting after the previous one; page 0 becomes
		// addEmptyPage(-1).
		return addEmptyPage(page - 1);
	}

	public boolean addFileAttachment(FileAttachmentAnnotation fa, float zoom, int x0, int y0, boolean encrypt)
	{
		synchronized (annotLock)
		{
			annotLockAnnotsInPageSL(fa.getPage());
			int annot = 0;
			try
			{
				double[] pgPts = pgPts(fa.getPage(), zoom, new int[] { x0, y0 });
				int[] rgb = new int[] { fa.getRed(), fa.getGreen(), fa.getBlue() };

				int stream = 0;
				File dst = null;
				if (AssignChecker.isAssigned(fa.getSrcPath()))
				{
					// 파일 스트림 생성 및 데이터 빌드.
					dst = new File(fa.getSrcPath());
					if (dst.exists() && dst.isFile())
					{
						String creation = PDFUtil.toString(new Date(dst.lastModified()));
						String mime = AndroidFileUtil.guessMimeType(dst);
						// The file length is cast to int; files of 2 GB or more overflow this
						// length.
						stream = attachmentCreateStreamEncoder(procHandle, (int)dst.length(), mime, creation, creation, encrypt);
					}
				}
				
				// The source path is cleared whether or not a stream was created, so the same file
				// is not attached twice.
				fa.setSrcPath(null);

				// With no readable source file no annotation is added, and the method returns
				// false.
				if(stream != 0)
				{
					writeToStream(stream, new FileInputStream(dst), encrypt, false);
					annot = annotAddFileAttachment(procHandle, stream, dst.getName(), null, pgPts, rgb, fa.getAlphaAsDouble(), fa.getName(), fa.getContents(), fa.getSubject(), !fa.isDelegatedDraw());
					addAnnotationUpdateSync(fa, annot);
				}
			}
			catch (Exception e)
			{
				LogUtil.e(e);
				// On any exception this returns false before annotUnlockAnnotsInPageSL, leaving
				// the page's annotations locked.
				return false;
			}
			annotUnlockAnnotsInPageSL();
			return annot != 0;
		}
	}
}
