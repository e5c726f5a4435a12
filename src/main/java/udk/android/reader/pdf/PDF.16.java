package udk.android.reader.pdf;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.reader.pdf.annotation.PushButtonWidgetAnnotation;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.reader.pdf.form.PDFSignData;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.reader.view.BannerView;
import udk.android.reader.view.pdf.ReplaceContentData;
import udk.android.util.AssignChecker;
import udk.android.util.BitmapUtil;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.StateObject;

@KeepName
public class PDF {
	private CustomNoteIconFactory customNoteIconFactory;
	private CustomQuizIconFactory customQuizIconFactory;
	private TextAnnotationUserData.ExNoteIconFactory exNoteIconFactory;
	private PackagedPDFDocumentListener pkgListener;
	private List<InstantWatermark> instantWatermarks;
	private BannerView bannerView;
	private ProhibitedPages prohibitedPages;
	private List<ReplaceContentData> actionContentReplaceList;
	private int bookDirection;
	
	public static interface PackagedPDFDocumentListener {
		void onBeforeEntryOpen(String fileName);
	}

	public static interface CustomNoteIconFactory {
		Bitmap getNoteIcon();
	}
	
	public static interface CustomQuizIconFactory {
		Bitmap getQuizIcon(String url);
	}

	private int procHandle = 0;
	private Object nativeLock;
	private Object nativeThumbnailLock;
	private Object annotLock;
	private Object highPriorityLockForSign;
	private StateObject<Object> highPriorityWorkingThanRender;
	private boolean nowSigning;
	private int lockDocStreamCount;
	private boolean streamingForOpen;

	public void setActionContentReplaceList(final List<ReplaceContentData> actionContentReplaceList) {
		this.actionContentReplaceList = actionContentReplaceList;
	}

	public void setBannerView(final BannerView bannerView) {
		// The banner view is kept only when the configuration enables it. Otherwise the field
		// stays unchanged.
		if (getMultiplConfigurationService().get_USE_BANNER_VIEW()) {
			this.bannerView = bannerView;
		}
	}

	/**
	 * 1 and 2 are stored as they are. 9 reads the direction from the document's viewer
	 * preferences. 0 applies the library default but saves 0 itself, so the "default" choice
	 * persists rather than the resolved value. Other values are ignored.
	 */
	public void setBookReadDirection(final Context context, final int direction, final boolean saveSetting) {
		if (direction == 1 || direction == 2) {
			this.bookDirection = direction;
			if (saveSetting) {
				getConfiguration().updateSettingDirectly("bookreaddirection", direction);
			}
		} else if (direction == 9) {
			this.bookDirection = lookupBookDirectionFromViewerPreferences(context);
		} else if (direction == 0) {
			setBookReadDirection(context, LibConfiguration.DEFAULT_BOOK_READ_DIRECTION, false);
			if (saveSetting) {
				getConfiguration().updateSettingDirectly("bookreaddirection", direction);
			}
		}
	}

	public void setCustomNoteIconFactory(final CustomNoteIconFactory customNoteIconFactory) {
		this.customNoteIconFactory = customNoteIconFactory;
	}

	public void setCustomQuizIconFactory(final CustomQuizIconFactory customQuizIconFactory) {
		this.customQuizIconFactory = customQuizIconFactory;
	}

	public void setExNoteIconFactory(final TextAnnotationUserData.ExNoteIconFactory exNoteIconFactory) {
		this.exNoteIconFactory = exNoteIconFactory;
	}

	public void setFormFieldEmbedFontPath(final String fontPath) {
		setFormFieldEmbedFontPath(procHandle, fontPath);
	}

	public void setInstantWatermarks(final List<InstantWatermark> instantWatermarks) {
		this.instantWatermarks = instantWatermarks;
	}

	public void setPackagedPDFDocumentListener(final PackagedPDFDocumentListener pkgListener) {
		this.pkgListener = pkgListener;
	}

	public void setProhibitedPages(final ProhibitedPages prohibitedPages) {
		this.prohibitedPages = prohibitedPages;
	}

	public void setCropSL(final RectangleSelection selection) {
		setCrop(procHandle, selection.getPage(), selection.getPgPts());
	}
	
	/**
	 * Converts a zoomed view rectangle to page points before setting the box. Returns true when
	 * the native result is nonzero.
	 */
	public boolean setPageCropBoxSL(final int page, final float zoom, final int left, final int top, final int right, final int bottom) {
		double[] pts = pgPts(page, zoom, new int[]{left, top, right, bottom});
		return setPageCropBox(procHandle, page, pts[0], pts[1], pts[2], pts[3]) != 0;
	}
	
	/**
	 * pts must hold at least four page-point values: left, top, right, bottom.
	 */
	public boolean setPageCropBoxSL(final int page, final double[] pts) {
		return setPageCropBox(procHandle, page, pts[0], pts[1], pts[2], pts[3]) != 0;
	}
	
	public boolean setPageMediaBoxSL(final int page, final float zoom, final int left, final int top, final int right, final int bottom) {
		double[] pts = pgPts(page, zoom, new int[] { left,top,right,bottom });
		return setPageMediaBox(procHandle, page, pts[0], pts[1], pts[2], pts[3]) != 0;
	}
	
	public boolean setPageRotate(final int page, final int degree){
		return setPageRotate(procHandle, page, degree);
	}

	public boolean setPaperColor(final int color) {
		return setPaperColor(procHandle, new int[] { Color.red(color), Color.green(color), Color.blue(color) });
	}
	
	public boolean setBookmarkTitle(final int bookmarkIdx, final String title) {
		return setBookmarkTitle(procHandle, bookmarkIdx, title) != 0;
	}

	public boolean setBookmarkColor(final int bookmarkIdx, final int color) {
		// Bookmark colors take channels in 0..1, while the paper color above takes 0..255.
		double[] rgb = new double[] { Color.red(color) / 255D, Color.green(color) / 255D, Color.blue(color) / 255D };
		return setBookmarkColor(procHandle, bookmarkIdx, rgb) != 0;
	}
	
	/**
	 * Only clears the flag. The streaming code must check it to stop.
	 */
	public void stopStreamingForOpen() {
		streamingForOpen = false;
	}

	protected int streamDelete(final int streamHandle) {
		return streamDelete(procHandle, streamHandle);
	}

	protected int streamGetData(final int streamHandle, final ByteBuffer buffer, final int position) {
		return streamGetData(procHandle, streamHandle, buffer, position);
	}

	/**
	 * Every call lowers lockDocStreamCount, whatever the native result, so each unlock must pair
	 * with exactly one earlier lock.
	 */
	public int unlockDocStream(final int streamHandle) {
		lockDocStreamCount--;
		int result = unlockDocStream(procHandle, streamHandle);
		if (LibConfiguration.SHINHAN_LOG) {
			Log.d("DocReader", "## unlockDocStream [" + streamHandle + "][ " +  result + " ] : " + lockDocStreamCount);
		}
		return result;
	}

	/**
	 * Clears the registration only if this same lock object still owns it. A stale unregister
	 * therefore cannot remove another caller's registration.
	 */
	public void unregisterHighPriorityWorkingThanRender(final Object lock) {
		synchronized(highPriorityWorkingThanRender) {
			if (LibConfiguration.SHINHAN_LOG) {
				Log.d("DocReader", "## unregisterHighPriorityWorkingThanRender : " + lock);
			}
			if (lock == highPriorityWorkingThanRender.value) {
				highPriorityWorkingThanRender.value = null;
			}
		}
	}

	/**
	 * Splits a flat array into quadrangles of 8 values, which are four x/y points. Extra trailing
	 * values beyond a multiple of 8 are dropped; 17 values give 2 quads. Returns null, not an
	 * empty list, when pts is empty.
	 */
	public List<QuadrangleSelection> toQuadrangleSelectionsList(final int page, final double[] pts) {
		List<QuadrangleSelection> list = null;
		if (!AssignChecker.isEmpty(pts)) {
			// every quadrangle takes 8 values (4 points)
			int count = pts.length / 8;
			list = new ArrayList<QuadrangleSelection>(count);
			for (int i = 0; i < count; i++) {
				double[] quad = new double[] { pts[i * 8], pts[i * 8 + 1], pts[i * 8 + 2], pts[i * 8 + 3],
						pts[i * 8 + 4], pts[i * 8 + 5], pts[i * 8 + 6], pts[i * 8 + 7] };
				list.add(new QuadrangleSelection(this, page, quad));
			}
		}
		return list;
	}

	/**
	 * Replaces a push button's image with the file at its icon path. JPEG files go through the
	 * JPEG path, and other formats are decoded to a Bitmap first. Returns false when the file is
	 * missing, its type is unknown, no image handle results, or the native set fails.
	 */
	public boolean setBtnFieldImage(final PushButtonWidgetAnnotation pushButtonWidget) {
		LibLog.infoFormUpdateField("ButtonFieldImage");
		synchronized (annotLock) {
			int imageHandle = 0;
			boolean r = true;
			// Annotations of the page are locked for the native work and unlocked before
			// returning, all while holding annotLock.
			annotLockAnnotsInPageSL(pushButtonWidget.getPage());
			try {
				if (AssignChecker.isAssigned(pushButtonWidget.getImageIconPath())) {
					File imageFile = new File(pushButtonWidget.getImageIconPath());
					if (imageFile.exists() && imageFile.isFile()) {
						String mime = BitmapUtil.getImageMimeType(imageFile.getAbsolutePath());
						if (AssignChecker.isAssigned(mime)) {
							if (mime.toLowerCase().indexOf("jpeg") >= 0) {
								imageHandle = createPutImageJpeg(imageFile.getAbsolutePath(), pushButtonWidget.getPage());
							} else {
								imageHandle = createPutImage(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), pushButtonWidget.getPage(), true);
							}
						}
					}
				}
				if (imageHandle != 0) {
					int annotHandle = annotFindAnnot(pushButtonWidget.getRefNo());
					int annotImageSetResult = annotSetImage(procHandle, annotHandle, imageHandle);
					r = annotImageSetResult != 0;
				} else {
					r = false;
				} 
			} catch (PDFException e) {
				LogUtil.e(e);
				LibLog.infoFormUpdateField("ButtonFieldImage - done");
				return false;
			}
			annotUnlockAnnotsInPageSL();
			LibLog.infoFormUpdateField("ButtonFieldImage - done");
			return r;
		}
	}

	public List<Annotation> setChoiceFieldItems(final ChoiceField field, final String[] itemNames, final String[] itemValues) {
		return choiceFieldOptionWork(field, new Runnable() {
			public void run() {
				fieldChSetItems(procHandle, field.getIndex(), itemNames, itemValues);
			}
		});
	}
	
	public List<Annotation> setChoiceFieldSelection(final ChoiceField field, final int[] idx) {
		return choiceFieldOptionWork(field, new Runnable() {
			public void run() {
				fieldChSetSelection(procHandle, field.getIndex(), idx);
			}
		});
	}

	/**
	 * Commit half of the detached signing pair: it expects a preceding signDetachedPrepare or
	 * signDetachedPrepareAsVisible, whose stream lock and high-priority registration it releases
	 * here, and it clears nowSigning at the end.
	 */
	public void signDetachedCommit(final PDFSignData signData) {
		byte[] signature = signData.getSigned();
		LibLog.infoSignature("signDetachedCommit START : " + signature.length + " for field idx " + signData.getFieldIndex());
		// nativeLock is taken before nativeThumbnailLock, the same order as in prepare and
		// rollback. Keep that order everywhere these two locks are nested.
		synchronized (nativeLock) {
			LibLog.infoSignature("sigCommit - check : " + isNowHasHighPriorityWorkingThanRender());
			synchronized (nativeThumbnailLock) {
				LibLog.infoSignature("sigCommit - unlock doc stream");
				unlockDocStream(signData.getOriginalStream().getStreamHandle());

				LibLog.infoSignature("sigCommit - set signed data");
				sigSetSignedData(procHandle, signData.getFieldIndex(), signature);

				LibLog.infoSignature("sigCommit - unregister high priority");
				unregisterHighPriorityWorkingThanRender(highPriorityLockForSign);
				LibLog.infoSignature("signDetachedCommit END");
				nowSigning = false;
			}
		}
	}

	public PDFSignData signDetachedPrepare(final String reason, final int size) {
		return signDetachedPrepare(reason, size,  null);
	}

	/**
	 * Prepares an invisible detached signature. nowSigning is raised before any lock is taken, and
	 * a running render is aborted first so that the wait for nativeLock stays short. Returns null
	 * when reload fails, and nowSigning then stays true.
	 */
	public PDFSignData signDetachedPrepare(final String reason, final int size, final Date signDate) {
		PDFSignData signData = null;
		nowSigning = true;
		LibLog.infoSignature("signDetachedPrepare START : " + size);

		boolean isRendering = isNowRendering();
		LibLog.infoSignature("sigPrepare - check rendering : " + isRendering);
		if (isRendering) {
			LibLog.infoSignature("sigPrepare - request stop rendering");
			abortRenderingSL();
		}

		synchronized (nativeLock) {
			LibLog.infoSignature("sigPrepare - check");
			synchronized (nativeThumbnailLock) {

				LibLog.infoSignature("sigPrepare - register high priority");
				registerHighPriorityWorkingThanRender(highPriorityLockForSign);

				// The document is reloaded before the field is added. Nothing is added on failure,
				// and the high-priority registration made just above is left in place.
				if (reload(true, true)) {
					int i = 1;
					String field = "ezPDFSignature";
					// pick a signature field title that is not used yet
					while (fieldFindByTitle(procHandle, field) >= 0) {
						// Digits are stripped before the counter is appended, so titles go
						// "ezPDFSignature1", "ezPDFSignature2", and so on instead of piling digits
						// onto the end.
						field = field.replaceAll("[\\d]+", "") + (i++);
					}
					LibLog.infoSignature("sigPrepare - sigAddHidden");
					// A null date string is passed when no date was given. The second null means
					// the caller gets no digest buffer here, unlike signPrepare.
					int handle = sigAddHidden(procHandle, field, reason, "Adobe.PPKLite", "adbe.pkcs7.detached", null, size, signDate == null ? null : PDFUtil.toStringWithTimezone(signDate));
					LibLog.infoSignature("sigPrepare - created : " + handle);
					signData = getSignDataFromPreparedDetached(handle);

					LibLog.infoSignature("signDetachedPrepare END : SUCCESS");
				} else {
					LibLog.infoSignature("signDetachedPrepare END : FAILURE - invalid reload ");
				}
				
			}
		}
		return signData;
	}
	
	
	/**
	 * Picks the first free "ezPDFSignature" title, using the same numbering as
	 * signDetachedPrepare, then delegates. Finding the title happens before any lock is taken.
	 */
	public PDFSignData signDetachedPrepareAsVisible(final String reason, final int size, final int pageNo, final float zoom, final RectF signAreaRect, final Bitmap signImage, final RectF signImageRect, final String name, final RectF nameRect, final float fontSize, final int fontColor, final int flags, final Date setDate) throws PDFException {
		int i = 1;
		String field = "ezPDFSignature";
		while (fieldFindByTitle(procHandle, field) >= 0) {
			field = field.replaceAll("[\\d]+", "") + (i++);
		}
		return signDetachedPrepareAsVisibleToSpecificField(field, reason, size, pageNo, zoom, signAreaRect, signImage, signImageRect, name, nameRect, fontSize,  fontColor, flags, setDate);
	}
	
	
	/**
	 * Adds a visible detached signature to the named field. Rectangles are view coordinates at the
	 * given zoom. They are divided by zoom to get unzoomed values, so a left edge of 300 at zoom
	 * 1.5 becomes 200. A missing image or name rectangle is sent as all zeros.
	 */
	public PDFSignData signDetachedPrepareAsVisibleToSpecificField(final String signFieldName, final String reason, final int size, final int pageNo, final float zoom, final RectF signAreaRect, final Bitmap signImage, final RectF signImageRect, final String name, final RectF nameRect, final float fontSize, final int fontColor, final int flags, final Date setDate) throws PDFException {
		PDFSignData signData = null;
		nowSigning = true;
		LibLog.infoSignature("signDetachedPrepareAsVisibleToSpecificField START : " + size);

		boolean isRendering = isNowRendering();
		LibLog.infoSignature("sigPrepare - check rendering : " + isRendering);
		if (isRendering) {
			LibLog.infoSignature("sigPrepare - request stop rendering");
			abortRenderingSL();
		}

		synchronized (nativeLock) {
			LibLog.infoSignature("sigPrepare - check");

			synchronized (nativeThumbnailLock) {
				LibLog.infoSignature("sigPrepare - register high priority");
				registerHighPriorityWorkingThanRender(highPriorityLockForSign);

				double[] signPgPts = pgPts(pageNo, zoom, signAreaRect);
				// Color channels are scaled from 0..255 to 0..1; for example, a red of 255 becomes
				// 1.0.
				double[] nameFldFontColor = new double[] { Color.red(fontColor)/255D, Color.green(fontColor)/255D, Color.blue(fontColor)/255D };
				double[] imageFldRect = signImageRect != null ? new double[] { signImageRect.left / zoom, signImageRect.top / zoom, signImageRect.right / zoom, signImageRect.bottom / zoom} : new double[] {0, 0, 0, 0};
				double[] nameFldRect = nameRect != null ? new double[] { nameRect.left / zoom, nameRect.top / zoom, nameRect.right / zoom, nameRect.bottom / zoom} : new double[] {0, 0, 0, 0};
					
				int handle = 0;
				LibLog.infoSignature("sigPrepare - check image : " + (signImage != null));
				if (signImage != null) {
					LibLog.infoSignature("sigPrepare - put image");
					// The handle of the placed image, or 0 when there is no image, is passed to
					// sigAddVisible. It is then reused to hold the signature handle.
					handle = createPutImage(signImage, pageNo, true);
				}
				
				LibLog.infoSignature("sigPrepare - sigAddVisible");
				handle = sigAddVisible(
						procHandle, signFieldName, reason, 
						"Adobe.PPKLite", "adbe.pkcs7.detached", 
						null, size, 
						pageNo, signPgPts, handle, imageFldRect, name, nameFldRect, fontSize, nameFldFontColor, flags,	
						setDate == null ? null : PDFUtil.toStringWithTimezone(setDate));

				LibLog.infoSignature("sigPrepare - created : " + handle);
				signData = getSignDataFromPreparedDetached(handle);

				LibLog.infoSignature("signDetachedPrepareAsVisibleToSpecificField END");
			}
		}
		return signData;
	}

	/**
	 * Undoes a prepared detached signature. It does the same unlock and unregister steps as
	 * commit, but cancels the field instead of writing signed data, so either commit or rollback
	 * must follow each prepare.
	 */
	public void signDetachedRollback(final PDFSignData signData) {
		LibLog.infoSignature("signDetachedRollback START : for field idx " + signData.getFieldIndex());

		synchronized (nativeLock) {
			LibLog.infoSignature("sigRollback - check : " + isNowHasHighPriorityWorkingThanRender());

			synchronized (nativeThumbnailLock) {
				LibLog.infoSignature("sigRollback - unlock doc stream");
				unlockDocStream(signData.getOriginalStream().getStreamHandle());

				LibLog.infoSignature("sigRollback - cancel");
				sigCancel(procHandle, signData.getFieldIndex());

				LibLog.infoSignature("sigRollback - unregister high priority");
				unregisterHighPriorityWorkingThanRender(highPriorityLockForSign);
				LibLog.infoSignature("signDetachedRollback END");
				nowSigning = false;
			}
		}
	}
	
	public PDFSignData signPrepare(final String reason) {
		return signPrepare(reason,  6);
	}

	public PDFSignData signPrepare(final String reason, final int size) {
		return signPrepare(reason, size, null);
	}

	/**
	 * Non-detached signing. The native call fills the 20-byte buffer, which is passed as original,
	 * and it is stored in signData for the caller to sign. size defaults to 6 through the shorter
	 * overloads.
	 */
	public PDFSignData signPrepare(final String reason, final int size, final Date signDate) {
		int i = 1;
		String field = "ezPDFSignature";
		while (fieldFindByTitle(procHandle, field) >= 0) {
			field = field.replaceAll("[\\d]+", "") + (i++);
		}
		
		byte[] original = new byte[20];
		int handle = sigAddHidden(procHandle, field, reason, "Adobe.PPKLite", "adbe.pkcs7.sha1", original, size, signDate == null ? null : PDFUtil.toStringWithTimezone(signDate));
		PDFSignData signData = new PDFSignData();
		signData.setFieldIndex(handle);
		signData.setOriginal(original);
		return signData;
	}

	public void signCommit(final PDFSignData signData) {
		sigSetSignedData(procHandle, signData.getFieldIndex(), signData.getSigned());
	}
	
	public void signRollback(final PDFSignData signData) {
		sigCancel(procHandle, signData.getFieldIndex());
	}

	/**
	 * Each updater follows the same pattern: lock annotLock, lock the page's annotations, find the
	 * annotation by its reference number, apply the change plus common fields only if it is found,
	 * then unlock. An annotation that is not found is silently skipped.
	 */
	public void updateAnnotationColorAndTransparency(Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetColor(procHandle, r, a.getRedAsDouble(), a.getGreenAsDouble(), a.getBlueAsDouble());
				// Free-text annotations also get their text color set to the same RGB as the
				// annotation color.
				if (a instanceof FreeTextAnnotation) {
					annotSetTextColor(procHandle, r , a.getRedAsDouble(), a.getGreenAsDouble(), a.getBlueAsDouble());
				}
				annotSetTransparency(procHandle, r, a.getAlphaAsDouble());
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}

	public void updateAnnotationBorder(final Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetBorderStyle(procHandle, r, a.getBorderStyle(), a.getBorderWidth(), null);
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}

	public void updateAnnotationCreationDate(final Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetStringValue(procHandle, r, "CreationDate", a.getCreationDate());
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationContents(final Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetContents(procHandle, r, a.getContents());
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationAuthor(final Annotation a) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(a.getPage());
			int r = annotFindAnnot(a.getRefNo());
			if (r >= 0) {
				annotSetAuthor(procHandle, r, a.getAuthor());
				updateAnnotationCommonWithLockState(a, r);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	

}
