package udk.android.reader.pdf;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.TextMarkupRedactAnnotation;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.reader.pdf.selection.PDFRectangleList;
import udk.android.reader.res.DrawingResourceService;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;

@KeepName
public class PDF {
	
	private int procHandle = 0;
	
	

	private AnnotationService annotationService;
	
	/** locking for native access */
	private Object annotLock,nativeLock;
	
	private Paint paintForFormField, paintForFormFieldRequired;	
	
	private int page;
	
	private boolean corruptedAfterSave;
	
	private boolean streamingForOpen;
	private long streamedBytesForOpen;
	
	/**
	 * Performs the look-up for annotation detail information
	 * 
	 * @param annotation
	 *            annotation
	 */
	private void lookupAnnotationDetailWithLockState(Annotation annotation) {
		
		synchronized (annotLock) {
			// Everything runs under annotLock so the handle found here stays valid for the reads
			// that follow.
			int annotHandle = annotFindAnnot(annotation.getRefNo());
			// The annotation is marked as looked up before any value is read, so it stays marked
			// even if a later read fails.
			annotation.setDetailLookuped(true);
			
			// common detail values
			annotation.setAuthor(annotGetAuthor(procHandle, annotHandle));
			annotation.setSubject(annotGetSubject(procHandle, annotHandle));
			annotation.setCreationDate(annotGetStringValue(procHandle, annotHandle, "CreationDate"));
			String mDate = annotGetStringValue(procHandle, annotHandle, "M");
			annotation.setM(mDate);
			
			if (annotation instanceof FormFieldWidget) {
				FormField field = ((FormFieldWidget) annotation).getField();
				// Choice fields take their contents from the option string at the current index;
				// other fields use the field value, and the annotation's own contents then become
				// the hint.
				if (field instanceof ChoiceField) {
					ChoiceField choiceField = (ChoiceField) field;
					String optValue = fieldChGetOptString(procHandle, choiceField.getIndex(), choiceField.getCurIndex());
					annotation.setContents(optValue);
				} else {
					annotation.setContents(field.getValue());
					if (LibConfiguration.USE_FREE_TEXT_ANNOTATION_HINT) {
						annotation.setHint(annotGetContents(procHandle, annotHandle));
					}
				}
			} else {
				annotation.setContents(annotGetContents(procHandle, annotHandle));
			}
		}
		
	}

	
	/**
	 * Lookup the book read direction from the viewer language.
	 * 
	 * @param context
	 *            context
	 * @return "L2R" or "R2L" or null
	 */
	private String lookupBookDirectionFromViewerLanguage(Context context) {

		if (LibConfiguration.DEFAULT_BOOK_READ_DIRECTION_WITH_LANGUAGE) {

			Locale locale = context.getResources().getConfiguration().locale;
			// A missing locale returns null, the same as when the feature is off, so the caller
			// must handle no direction.
			if (!AssignChecker.isEmpty(locale)) {

				String language = locale.getLanguage();

				if (isLanguageDefaultUseR2L(language)) {
					return "R2L";
				} else {
					return "L2R";
				}
			}

		}
		return null;
	}
	
	private native int moveToRootOutline(int procHandle);

	private native String lookupDocInfo(int procHandle, String nameAsUTF8String);

	private native String lookupIDInTrailer(int procHandle, int idx);

	private native String lookupNameTypeViewerPreference(int procHandle, String name);

	private native String lookupPageLayout(int procHandle);
	
	private boolean lookupRenderedPageSlice(int pageNo, float bitmapZoom, int bitmapLeft, int bitmapTop, int bitmapWidth, int bitmapHeight) {

		// lookup annotations in the page
		annotationService.lookupAnnotationsWithCheck(pageNo, false);

		// load
		return lookupRenderedPageSlice(procHandle, pageNo, intZoom(bitmapZoom), bitmapLeft, bitmapTop, bitmapWidth, bitmapHeight);
	}

	private native boolean lookupRenderedPageSlice(int procHandle, int pageNo, double bitmapZoom, int bitmapLeft, int bitmapTop, int bitmapWidth, int bitmapHeight);
	

	private native int nightModeGetBrightness(int procHandle);

	private native boolean nightModeGetMode(int procHandle);
	
	private native boolean nightModeGetReverseVideo(int procHandle);
	
	private native int nightModeSet(int procHandle, boolean mode);
	
	private native void nrdsClearTileRenderData(int procHandle, String tileRenderKey, double Zoom);

	private native boolean nrdsContainsTileRenderData(int procHandle, String tileRenderKey, int tileLeft, double Zoom, int pageNo, int tileTop, int tileWidth, int tileHeight);

	/**
	 * Retrieve cached tile render data into a bitmap.
	 */
	private native boolean nrdsLookupTileRenderBitmap(int procHandle, String tileRenderKey, int tileLeft, double Zoom, int pageNo, int tileTop, int tileWidth, int tileHeight, Bitmap bitmapForBitmap);

	/**
	 * Retrieve cached tile render data into a buffer.
	 */
	private native boolean nrdsLookupTileRenderData(int procHandle,String tileRenderKey, int tileLeft, double Zoom, int pageNo, int tileTop, int tileWidth, int tileHeight, ByteBuffer bufferForBitmap);

	/**
	 * Remove cached tile render data for the key.
	 */
	private native void nrdsRemoveTileRenderData(int procHandle, String tileRenderKey, double Zoom, int pageLeft);
	
	/** @return permission to add note (comments) */
	private native boolean okToAddNotes(int procHandle);

	private native boolean okToChange(int procHandle);

	private native boolean okToCopy(int procHandle);

	private native boolean okToPrint(int procHandle);

	/**
	 * Native open method.
	 * @return error code
	 */
	private native int open(int procHandle, Context ctx, String absPath, String password, String browserAgent, String eduPath, String pdmPath, ExtraOpenOptions extraOpenOptions);
	
	/**
	 * Initializes the engine and opens a packaged document under the native lock.
	 * 
	 * @param engineInitializeEnv
	 *            initialize environment
	 * @return error code
	 */
	private int openPackagedPDFDocumentSL(InitializeEnvironment engineInitializeEnv, String absPath, String password, String browserAgent, String eduPath, String pdmPath) {
		
		synchronized (nativeLock) {

			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for openPackagedPDFDocumentSL ");
				StringWriter writer = new StringWriter();
				new Exception().printStackTrace(new PrintWriter(writer));
				Log.d("DocViewer", "## stack trace : \n" + writer.toString());
			}
			
			// initialize
			freeLib();
			// The second argument is true only on this packaged path; the other open paths pass
			// false.
			int code = initLib(engineInitializeEnv, true);
			if (1 != code) {
				throwInitializeError(engineInitializeEnv, code);
			}

			// apply configuration
			setCacheFileEncryptionParams(procHandle, LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS);

			// apply extended configuration
			setPageImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB());
			setSplashImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB());
			setStreamCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB());

			// apply default character collection
			detectSetDefaultCharacterCollection();

			// open
			return open(procHandle, engineInitializeEnv.getContext(), absPath, password, browserAgent, eduPath, pdmPath, null);
		}
	}

	/**
	 * Initializes the engine and opens a document under the native lock.
	 * 
	 * @param engineInitializeEnv
	 *            initialize environment
	 * @param extraOpenOptions
	 *            extra options
	 * @return error code
	 */
	private int openSL(InitializeEnvironment engineInitializeEnv, String absPath, String password, String browserAgent, String eduPath, String pdmPath, ExtraOpenOptions extraOpenOptions) {

		synchronized (nativeLock) {

			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for openSL ");
				StringWriter writer = new StringWriter();
				new Exception().printStackTrace(new PrintWriter(writer));
				Log.d("DocViewer", "## stack trace : \n" + writer.toString());
			}
			
			// initialize
			freeLib();
			int code = initLib(engineInitializeEnv, false);
			if (1 != code) {
				throwInitializeError(engineInitializeEnv, code);
			}

			// apply configuration
			setCacheFileEncryptionParams(procHandle, LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS);

			// apply extended configuration
			setPageImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB());
			setSplashImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB());
			setStreamCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB());

			// apply default character collection
			detectSetDefaultCharacterCollection();

			// open
			return open(procHandle, engineInitializeEnv.getContext(), absPath, password, browserAgent, eduPath, pdmPath, extraOpenOptions);
		}
	}

	private native int openStreamFinalize(int procHandle, Context ctx, String password, String browserAgent, String eduPath, String pdmPath);

	private native int openStreamInitialize(int procHandle, int fileSize, boolean useCaching);

	private native int openStreamPutData(int procHandle, ByteBuffer buffer, int byteSize);

	/**
	 * Opens a document from a stream or a data provider under the native lock.
	 * 
	 * @param engineInitializeEnv
	 *            initialize environment
	 * @param is
	 *            document data input stream, closed when read
	 * @param bufferSize
	 *            buffer size for copying the document data
	 * @param fileSize
	 *            file size of the document
	 * @param edp
	 *            data provider, or null to read from the stream
	 * @return error code
	 */
	private int openStreamSL(InitializeEnvironment engineInitializeEnv, InputStream is, int bufferSize, int fileSize, boolean oped, String password, String browserAgent, String eduPath, String pdmPath, EDDataProvider edp) {

		// Holds nativeLock for the whole open, so no render or other native call can run between
		// freeLib and the end of the streamed read; a slow stream keeps every other native caller
		// waiting until it finishes or is canceled.
		synchronized (nativeLock) {
			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for openStreamSL ");
				StringWriter writer = new StringWriter();
				new Exception().printStackTrace(new PrintWriter(writer));
				Log.d("DocViewer", "## stack trace : \n" + writer.toString());
			}
			
			// An encrypted document was already streamed in by an earlier call, so only finalize
			// runs again with the new password; the engine is not re-initialized and the stream is
			// not read again.
			if (isEncryptedSL()) {
				// re-open the already streamed document
				int rtvCode = openStreamFinalize(procHandle, engineInitializeEnv.getContext(), password, browserAgent, eduPath, pdmPath);
				return rtvCode;
			}
			
			// default open
			freeLib();
			int code = initLib(engineInitializeEnv, false);
			if (1 != code) {
				throwInitializeError(engineInitializeEnv, code);
			}

			// apply configuration
			setCacheFileEncryptionParams(procHandle, LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS);

			// apply extended configuration
			setPageImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB());
			setSplashImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB());
			setStreamCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB());

			// apply default character collection
			detectSetDefaultCharacterCollection();

			// open
			int rtvCode = 0;

			// track streamed bytes while opening
			streamingForOpen = true;
			streamedBytesForOpen = 0;

			if (null == edp) {
				rtvCode = openStreamInitialize(procHandle, fileSize, oped);
			}
			else {
				rtvCode = openStreamSet(procHandle, edp);
			}

			// A result of zero or below from initialize or set is a failure, and the stream is
			// never read or closed on this path.
			if (rtvCode <= 0) {
				LogUtil.d("## OPEN STREAM FAILURE - INITIALIZE");
			} else {
				if (null == edp) {
					try {

						// buffer for reading data
						byte[] bytes = new byte[bufferSize];

						// The native put call takes a ByteBuffer, so each chunk is copied from the
						// heap array into one direct buffer of the same size, reused for every
						// chunk.
						ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);

						while (true) {
							int readByteSize = is.read(bytes);

							if (readByteSize < 0) {
								break;
							}

							// A read of zero bytes is not end of stream, so the loop reads again;
							// only a negative count ends it.
							if (0 == readByteSize) {
								continue;
							}

							streamedBytesForOpen += readByteSize;

							// clear resets position to 0 before each put; without it the second
							// chunk would overflow the buffer. The explicit byte count tells
							// native code how much of the buffer is valid, since the last chunk is
							// usually shorter.
							buffer.clear();
							buffer.put(bytes, 0, readByteSize);

							rtvCode = openStreamPutData(procHandle, buffer, readByteSize);

							if (rtvCode <= 0) {
								LogUtil.d("## OPEN STREAM FAILURE - PUT DATA");
								return rtvCode;
							}

							// Checked only after a chunk was put, so a cancel still lets the
							// current chunk through. A cancel returns 0 and skips finalize.
							if (!streamingForOpen) {
								LogUtil.d("## OPEN STREAM CANCELED");
								return 0;
							}
						}
					} catch (Exception e) {
						LogUtil.e(e);
						return 0;
					} finally {
						CloseUtil.close(is);
					}
				}

				// Reached after the whole stream was put, or straight away when a data provider
				// feeds the engine. The flag is cleared only here, so it stays set after a failure
				// or cancel.
				rtvCode = openStreamFinalize(procHandle, engineInitializeEnv.getContext(), password, browserAgent, eduPath, pdmPath);
				LogUtil.d("## OPEN STREAM RESULT : "+ rtvCode);

				streamingForOpen = false;
			}

			return rtvCode;
		}
	}
	
	private native int openStreamSet(int procHandle, EDDataProvider edp);

	/**
	 * Initializes the engine and opens a document from a URL under the native lock.
	 * 
	 * @param engineInitializeEnv
	 *            initialize environment
	 * @param urlString
	 *            URL of the document
	 * @param extraOpenOptions
	 *            extra options
	 * @return result of the native URL open
	 */
	private String openUrlSL(InitializeEnvironment engineInitializeEnv, String urlString, String password, String browserAgent, String eduPath, String pdmPath, ExtraOpenOptions extraOpenOptions) {

		synchronized (nativeLock) {
			if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
				Log.d("DocViewer", "## native lock for openUrlSL ");
				StringWriter writer = new StringWriter();
				new Exception().printStackTrace(new PrintWriter(writer));
				Log.d("DocViewer", "## stack trace : \n" + writer.toString());
			}
			// initialize
			freeLib();
			int code = initLib(engineInitializeEnv, false);
			if (1 != code) {
				throwInitializeError(engineInitializeEnv, code);
			}

			// apply configuration
			setCacheFileEncryptionParams(procHandle, LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS);

			// apply extended configuration
			setPageImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB());
			setSplashImageCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB());
			setStreamCacheParams(procHandle, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB(), LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB());

			// apply default character collection
			detectSetDefaultCharacterCollection();

			// open
			return openUrl(procHandle, engineInitializeEnv.getContext(), urlString, password, browserAgent, eduPath, pdmPath, extraOpenOptions, LibConfiguration.EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB(), LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS, LibConfiguration.FAST_URL_OPEN_USE_TEMP_DOC, 64 * 1024, false);
		}
	}

	/**
	 * Native URL open method.
	 */
	private native String openUrl(int procHandle, Context ctx, String absPath, String password, String ieAgent, String eduPath, String pdmPath, ExtraOpenOptions extOpenOpt, int eDataCacheSize, boolean encryptEDCFile, boolean useTempDocFeature, int tempDocWriteBufferSize, boolean sequentialRetrieval);

	private native int pagePieceInfoGetIntValue(int procHandle, int pageNo, String contextName, String key, int defaultValue);

	private native boolean pagePieceInfoGetBooleanValue(int procHandle, int pageNo, String contextName, String key, boolean defaultValue);

	private native int[] pagePieceInfoGetIntArrayValue(int procHandle, int pageNo, String contextName, String key);
	
	private native int[] pagePieceInfoGetRefArrayValue(int procHandle, int pageNo, String contextName, String key);

	private native String pagePieceInfoGetStringValue(int procHandle, int pageNo, String contextName, String key);

	private native boolean pagePieceInfoSetBooleanValue(int procHandle, int pageNo, String contextName, String key, boolean value);

	private native boolean pagePieceInfoSetIntValue(int procHandle, int pageNo, String contextName, String key, int value);

	private native boolean pagePieceInfoSetStringValue(int procHandle, int pageNo, String contextName, String key, String value);

	/**
	 * @param tempDocTitle
	 *            text to parse a document title from
	 * @return the last matched name ending with ".pdf", otherwise null
	 */
	private String parseTitle(String tempDocTitle) {
		String parsedDocTitle = null;
		if (!TextUtils.isEmpty(tempDocTitle)) {
			// The final possessive "++" keeps the match from giving back characters. Only the last
			// match ending in ".pdf", ignoring case, is kept, so in "a.pdf/b.pdf" the result is
			// "b.pdf". Empty or null input returns null.
			Pattern pattern = Pattern.compile("[^\\/:*?\"<>|]+.[^\\/:*?\"<>|\\.]++");
			Matcher matcher = pattern.matcher(tempDocTitle);
			while (matcher.find()) {
				String matchedString = matcher.group();
				if (matchedString.toLowerCase().endsWith(".pdf")) {
					parsedDocTitle = matchedString;
				}
			}
		}
		return parsedDocTitle;
	}

	private native int pg2dp(int procHandle, int pageNo, double zoom, double[] pointInput, int[] pointOutput);

	/**
	 * Pre-draw the cached annotations of a page.
	 * 
	 * @param canvas
	 *            canvas
	 * @param pageNo
	 *            page of the annotations
	 * @param zoom
	 *            working zoom level
	 * @param onlyForBitmapLookupTimePredraw
	 *            draw only annotations configured as {@link Annotation#isBitmapLookupTimePredraw()}
	 */
	private void predrawAnnotation(Canvas canvas, int pageNo, float zoom, boolean onlyForBitmapLookupTimePredraw) {
		
		// pre-draw annotation
		List<Annotation> cachedAnnotationList = annotationService.getAnnotationsFromCached(pageNo);
		
		// A null list draws nothing. Each annotation has its own try block, so one failure is
		// logged and the rest are still drawn.
		if (AssignChecker.isAssigned(cachedAnnotationList)) {
			
			int size = cachedAnnotationList.size();
			
			for (int i = 0 ; i < size; i ++){
				
				try {
					Annotation annotation = cachedAnnotationList.get(i);
					
					if (!annotation.isVisible()) {
						continue;
					}
					
					// offscreen markup annotations are not drawn
					if (annotationService.isOffscreenMarkupAnnotation(annotation)) {
						continue;
					}
					
					if (LibConfiguration.USE_FORM && !isEdupdf() && annotation instanceof FormFieldWidget) {
						if (((FormFieldWidget) annotation).isHighlightEnable()) {
							Paint paint = annotation.getPaintForHighlight();
							RectF highlightArea = annotation.area(zoom);
							
							// A widget without its own highlight paint falls back to the shared
							// paint, chosen by whether the field is required.
							if (paint == null) {
								if (((FormFieldWidget) annotation).getField().isRequired()) {
									paint = paintForFormFieldRequired;
								} else {
									paint = paintForFormField;
								}
							}
							canvas.drawRect(highlightArea, paint);
						}
					}

					// Top-layer annotations are left for the top layer, and delegated-draw
					// annotations are never drawn here.
					if (LibConfiguration.USE_TOP_LAYER_ANNOTATION && !annotation.isDelegatedDraw() && annotation.isUseTopLayer()) {
						// drawn on the top layer
					} else if (!annotation.isDelegatedDraw()) {
						
						// When the flag is set, only annotations marked to be drawn at bitmap
						// lookup time are drawn.
						if (!onlyForBitmapLookupTimePredraw || annotation.isBitmapLookupTimePredraw()) {
							
							annotation.draw(canvas, zoom);
							if (LibConfiguration.DEBUGFLAG_PREDRAWANNOTATION_HIGHLIGHT) {
								canvas.drawRect(annotation.area(zoom), DrawingResourceService.getInstance().getPaintForDebug());
							}
						}
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
				
			}
		}
	}

	private native int punch(int procHandle, int pageNo, PDFRectangleList rectangles);

	private int punchAnnotation(int pageNo, int annotHandle) {
		// Set before the native punch runs, so the flag is set even when the punch returns a
		// failure code.
		corruptedAfterSave = true;
		return punchAnnotation(procHandle, pageNo, annotHandle);
	}

	private native int punchAnnotation(int procHandle, int pageNo, int annotHandle);

	/**
	 * Punch annotation
	 * 
	 * @param annotation
	 *            annotation to be punched
	 * @return true if punched
	 */
	private boolean punchAnnotation(Annotation annotation) {

		boolean punched = false;

		synchronized (annotLock) {
			// Only redact markup annotations can be punched; any other type returns false without
			// a native call.
			if (annotation instanceof TextMarkupRedactAnnotation) {
				int pageNo = annotation.getPage();
				// The page's annotations stay locked only while the reference is looked up; the
				// punch itself runs after the unlock but still under annotLock.
				annotLockAnnotsInPageSL(pageNo);
				int refToPunch = annotFindAnnot(annotation.getRefNo());

				annotUnlockAnnotsInPageSL();

				// A negative reference means the annotation was not found; only a native result of
				// exactly 1 counts as punched.
				if (0 <= refToPunch) {
					punched = (1 == punchAnnotation(pageNo, refToPunch));
				}
			}
		}

		return punched;
	}
	
	private native int[] quizFindFieldsForQuizGroup(int procHandle, String groupName);

	private native int releaseCrop(int procHandle, int pageNo);

	private native boolean reload(int procHandle, boolean emptyUserSignature, boolean freePageCache);

	private native int removeBookmark(int procHandle, int outlineRootRef);

	private native boolean removePage(int procHandle, int pageNo);

	private native int renderSlice2bitmap(int procHandle, String docFullPath, int pageNo, double rndZoom, Bitmap outputBitmap, int sliceLeft, int sliceTop, int sliceWidth, int sliceHeight, boolean isColorFormatMonochrome, boolean fitWidth, boolean smoothText);
}
