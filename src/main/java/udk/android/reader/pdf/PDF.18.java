package udk.android.reader.pdf;
import android.graphics.Bitmap;
import android.graphics.RectF;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.annotation.TextEditableWidgetAnnotation;
import udk.android.reader.pdf.annotation.TextMarkupAnnotation;
import udk.android.reader.pdf.annotation.TextWidgetAnnotation;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.TextField;
import udk.android.util.AssignChecker;
import udk.android.util.BitUtil;

@KeepName
public class PDF {
	
	public static enum OpenFrom {
		NotOpened,
		LocalPath,
		PreparedStream,
		FastopenStream,
		Package
	}
	
	// common 
	private int procHandle = 0;
	private Object annotLock;

	// property
	private int pageWidth;
	private int pageHeight;
	
	// view status 
	private int page;
	private float zoom;
	private boolean widthFit;
	private boolean heightFit; 
	
	// flag 
	private boolean corruptedAfterSave;
	
	// managed
	private AnnotationService annotationService;
	
	public List<Annotation> updateFieldFlagRequired(FormField formField, boolean required) {
	    List<Annotation> affectedAnnotationList = null;
	    LibLog.infoFormUpdateField("FieldFlagRequired");
        synchronized (annotLock) {
            // If the flag already matches, nothing is written and null is returned instead of an
            // empty list, so callers must handle null.
            if (formField.isRequired() == required) {
                LibLog.infoFormUpdateField("FieldFlagRequired - done");
                return null;
            }
            corruptedAfterSave = true;
            int currentFlag = formField.getFlag();
            // bit 2 of the field flags marks the field as required
            int updatedFlag = required ? BitUtil.set(currentFlag, 2) : BitUtil.unset(currentFlag, 2);
            int fieldIndex = formField.getIndex();
            fieldSetFlags(procHandle, fieldIndex, updatedFlag);
            formField.setFlag(fieldGetFlags(procHandle, fieldIndex));
            formField.setRequired(BitUtil.isSetted(formField.getFlag(), 2));
            affectedAnnotationList = new ArrayList<Annotation>();
            if (isOpened()) {
                int numberOfWidgetAnnotation = fieldGetNumAnnots(procHandle, fieldIndex);
                for (int inc = 0; inc < numberOfWidgetAnnotation; inc += 1) {
                    int pageIndex = fieldGetAnnotPage(procHandle, fieldIndex, inc);
                    // Under the older handling, a page's annotations are loaded on demand so that
                    // findFromLookuped can locate the widget. Otherwise the widget is assumed to
                    // be loaded already.
                    if (!LibConfiguration.FIELDWORK_NEW_HANDLE) {
                        if (!annotationService.isAnnotationsLookupProcessed(pageIndex)) {
                            annotationService.lookupAnnotations(pageIndex);
                        }
                    }
                    Annotation widgetAnnotation = annotationService.findFromLookuped(fieldGetAnnotPage(procHandle, fieldIndex, inc), fieldGetAnnotRef(procHandle, fieldIndex, inc));
                    if (widgetAnnotation != null) {
                        
                        affectedAnnotationList.add(widgetAnnotation);
                    }
                }
            }
            LibLog.infoFormUpdateField("FieldFlagRequired - done");
        }
        return affectedAnnotationList;
	}
	
	/**
	 * This method does not set corruptedAfterSave, unlike the other field updates.
	 */
	public void updateFieldFormattedValue(TextEditableWidgetAnnotation textEditableWidgetAnnotation) {
		synchronized (annotLock) {
			int fieldIndex = textEditableWidgetAnnotation.getField().getIndex();
			int annotIndex = fieldFindAnnot(procHandle, fieldIndex, textEditableWidgetAnnotation.getRefNo());
			fieldSetFormattedValue(procHandle, fieldIndex, annotIndex, textEditableWidgetAnnotation.getFormattedContents(), textEditableWidgetAnnotation.isRedTextInFormatteContents());
		}
	}

	public void updateFieldValue(FormField formField) {
	    LibLog.infoFormUpdateField("Update");
		synchronized (annotLock) {
			corruptedAfterSave = true;
			fieldSetValue(procHandle, formField.getIndex(), formField.getValue());
			LibLog.infoFormUpdateField("Update - done");
		}
	}
	
	/**
	 * Every per-annotation update follows the same pattern. The page's annotations are locked, the
	 * annotation is looked up by its reference number, it is edited only when the index is
	 * non-negative, and the page is always unlocked afterward.
	 */
	public void updateFreeTextAnnotationFontSize(FreeTextAnnotation freeTextAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(freeTextAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(freeTextAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				annotSetFontSize(procHandle, annotIndex, freeTextAnnotation.getFontSize());
				updateAnnotationCommonWithLockState(freeTextAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateInkAnnotationPoints(InkAnnotation inkAnnotation, List<double[]> pathList) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(inkAnnotation.getPage());
			
			// The index is used without the >= 0 check that the other updates make.
			int annotIndex = annotFindAnnot(inkAnnotation.getRefNo());
			
			for (int inc = 0; inc < pathList.size(); inc += 1) {
				annotSetPathPoints(procHandle, annotIndex, pathList.get(inc), 0 == inc ? true : false);
			}
			
			// The path list is read back from the engine after writing, so the object reflects
			// what was actually stored.
			inkAnnotation.setPathList(annotGetPathList(annotIndex));
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateInkAnnotationTransformAdj(InkAnnotation inkAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(inkAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(inkAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				float scaleAtUpdate = inkAnnotation.getZoomState();
				RectF areaAtUpdate = inkAnnotation.area(scaleAtUpdate);
				float scaleXAdj = inkAnnotation.getScaleXAdj();
				float scaleYAdj = inkAnnotation.getScaleYAdj();
				// Position offsets are scaled by the zoom at update time and then by the scale
				// factor, so with zoom 2, scale 1.5 and an X offset of 10, every X point moves by
				// 10 * 2 * 1.5 = 30 device units.
				float positionXAdj = (inkAnnotation.getPositionXAdj() * scaleAtUpdate) / 1.0F * scaleXAdj;
				float positionYAdj = (inkAnnotation.getPositionYAdj() * scaleAtUpdate) / 1.0F * scaleYAdj;
				
				// The bounds start at the opposite extremes so the first point visited sets both
				// min and max. If no path has points, they stay at these values, but they are then
				// never written because the path list is empty.
				int resultLeft = Integer.MAX_VALUE;
				int resultTop = Integer.MAX_VALUE;
				int resultRight = Integer.MIN_VALUE;
				int resultBottom = Integer.MIN_VALUE;
				
				int numberOfPath = annotGetPathNum(procHandle, annotIndex);
				List<double[]> adjustedPathList = new ArrayList<double[]>(numberOfPath);
				for (int inc = 0; inc < numberOfPath; inc += 1) {
				    // Paths marked deleted are dropped here. Since the survivors are written back
				    // from index 0, the annotation's path count shrinks and the later path indexes
				    // shift down.
				    if (inkAnnotation.isDeletedPath(inc)) {
                        continue;
                    }
					double[] currentPathPoints = annotGetPathPoints(procHandle, annotIndex, inc);
					if (!AssignChecker.isEmpty(currentPathPoints)) {
					    int[] devPointArray = devPts(inkAnnotation.getPage(), scaleAtUpdate, currentPathPoints);
					    for (int pointInc = 0; pointInc < devPointArray.length; pointInc += 1) {
					        if (pointInc % 2 != 1) {
						        // Even indexes are X values and odd indexes are Y values. Each
						        // point is scaled about the annotation's left/top edge and then
						        // shifted, so with left 100, a point at 140 and scale 2 lands at
						        // 100 + 40 * 2 = 180 before the offset is added.
						        devPointArray[pointInc] = (int) (areaAtUpdate.left + (devPointArray[pointInc] - areaAtUpdate.left) * scaleXAdj + positionXAdj);
						        
					            if (devPointArray[pointInc] < resultLeft) {
					                resultLeft = devPointArray[pointInc];
					            }
					            if (devPointArray[pointInc] > resultRight) {
					                resultRight = devPointArray[pointInc];
					            }
					        } else {
					        	devPointArray[pointInc] = (int) (areaAtUpdate.top + (devPointArray[pointInc] - areaAtUpdate.top) * scaleYAdj + positionYAdj);
					        	
					            if (devPointArray[pointInc] < resultTop) {
					                resultTop = devPointArray[pointInc];
					            }
					            if (devPointArray[pointInc] > resultBottom) {
					                resultBottom = devPointArray[pointInc];
					            }
					        }
                        }
						adjustedPathList.add(pgPts(inkAnnotation.getPage(), scaleAtUpdate, devPointArray));
					}
				}
				// The first path written passes true and later ones pass false. This looks like it
				// replaces the stored path set and then appends, so writing the same list twice
				// gives the same result rather than duplicates.
				if (adjustedPathList.size() > 0) {
					for (int pathInc = 0; pathInc < adjustedPathList.size(); pathInc += 1) {
						annotSetPathPoints(procHandle, annotIndex, adjustedPathList.get(pathInc), 0 == pathInc ? true : false);
					}
					inkAnnotation.setPathList(annotGetPathList(annotIndex));

					// The new bounding rect is taken from the min/max of the transformed device
					// points and converted back to page space with the same zoom, so the rect and
					// the path points stay in one coordinate system.
					double[] pgPts = pgPts(inkAnnotation.getPage(), scaleAtUpdate, new int[] { resultLeft, resultTop, resultRight, resultBottom });
					annotSetRect(procHandle, annotIndex, pgPts, false);
					inkAnnotation.setPgPts(pgPts);
				}
				
				updateAnnotationCommonWithLockState(inkAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateLineAnnotationHead(LineAnnotation lineAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(lineAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(lineAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				annotSetArrow(procHandle, annotIndex, lineAnnotation.getStartHeadType(), lineAnnotation.getEndHeadType());
				updateAnnotationCommonWithLockState(lineAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateLineAnnotationTransformAdj(LineAnnotation lineAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(lineAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(lineAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				double[] pathPoints = lineAnnotation.getHeadPts();
				annotSetPathPoints(procHandle, annotIndex, pathPoints, true);
				
				// The head points and rect are read back, since the engine may normalize the line
				// or recompute its bounds.
				lineAnnotation.setHeadPts(annotGetPathPoints(procHandle, annotIndex, 0));
				lineAnnotation.setPgPts(annotGetRect(procHandle, annotIndex, false));
				
				updateAnnotationCommonWithLockState(lineAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}

	public void updatePage(int page) {
		updatePage(page, zoom);
	}

	public void updatePage(int updatePage, float updateZoom) {
		// Invalid pages and non-positive zooms are ignored with no event, so callers cannot use
		// zoom 0 to mean "keep".
		if (!isValidPage(updatePage) || updateZoom <= .0f) {
			return;
		}
		pageWidth = getPageWidth(updatePage, updateZoom);
		pageHeight = getPageHeight(updatePage, updateZoom);

		PDFEvent event = new PDFEvent();
		// The previous page is captured before the field changes, so the fit-preserving step below
		// can compare the old and new page sizes.
		int prevPage = page;
		if (updatePage != page) {
			event.pageEvented = true;
			event.numPages = getPageCount();
			event.prevPage = page;
			event.page = updatePage;
			// The "changing" event fires before the page field is updated, so listeners still see
			// the old page. The "changed" event fires once after both page and zoom are applied.
			fireStatusChangingEvent(event);
			page = updatePage;
		}
		// Any explicit zoom change drops width-fit and height-fit. The fit callers set their flag
		// again only after this call returns.
		if (updateZoom != zoom) {
			widthFit = false;
			heightFit = false;
			event.numPages = getPageCount();
			event.prevPage = page;
			event.page = page;
			event.zoomEvented = true;
			zoom = updateZoom;
		}
		if (event.pageEvented || event.zoomEvented) {
			fireStatusChangedEvent(event);
		}
		if (isValidPage(prevPage) && isValidPage(page)) {
			// When moving to a page of a different width while in width-fit, the zoom is rescaled
			// to keep the same on-screen width. For example, at zoom 1 going from a 600-wide page
			// to a 1200-wide page gives ratio 2, so the zoom becomes 0.5. The recursive call
			// clears widthFit, so it is restored right after.
			if (isWidthFit() && (prevPage != page)) {
				float widthZoom = (float) getPageWidth(updatePage, 1.f)	/ getPageWidth(prevPage, 1.f);
				if (widthZoom != 1.f) {
					// The recursion ends because page is already equal to updatePage, so the
					// nested call sees prevPage == page and does not rescale again.
					updatePage(page, zoom / widthZoom);
					widthFit = true;
				}
			} else if (isHeightFit() && (prevPage != page)) {
				float heightZoom = (float) getPageHeight(updatePage, 1.f) / getPageHeight(prevPage, 1.f);
				if (heightZoom != 1.f) {
					updatePage(page, zoom / heightZoom);
					heightFit = true;
				}
			}
		}
	}
	
	/**
	 * Both fit flags are cleared first, so the zoom change inside updatePage does not trigger the
	 * width-fit rescale. Height-fit is set only after the new zoom is in place.
	 */
	public void updatePageHeightFit(int updatePage, int requestHeight){
		widthFit = false;
		heightFit = false;
		updatePage(updatePage, calcurateZoomForHeightFit(updatePage, requestHeight));
		heightFit = true;
	}
	
	public void updatePageNext() {
		if (isValidPage(page + 1)) {
			updatePage(page + 1);
		}
	}
	
	public void updatePagePrev() {
		if (isValidPage(page - 1)) {
			updatePage(page - 1);
		}
	}
	
	/**
	 * Width-fit mirrors height-fit: the flags are cleared, the zoom is applied, and only then is
	 * the width-fit flag set.
	 */
	public void updatePageWidthFit(int updatePage, int requestWidth){
		widthFit = false;
		heightFit = false;
		updatePage(updatePage, calcurateZoomForWidthFit(updatePage, requestWidth));
		widthFit = true;
	}
	
	public void updatePolygonAnnotationPoints(PolygonAnnotation polygonAnnotation, List<double[]> pathList) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(polygonAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(polygonAnnotation.getRefNo());
			
			for (int inc = 0; inc < pathList.size(); inc += 1) {
				annotSetPathPoints(procHandle, annotIndex, pathList.get(inc), 0 == inc ? true : false);
			}
			polygonAnnotation.setPathList(annotGetPathList(annotIndex));
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updatePolygonAnnotationTransformAdj(PolygonAnnotation polygonAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(polygonAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(polygonAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				// Polygons use a fixed scale of 1, unlike ink, which uses the annotation's zoom
				// state. Offsets therefore scale only by the scale factor here: an X offset of 10
				// with scale 2 moves points by 20.
				float scaleAtUpdate = 1.0F;
				RectF areaAtUpdate = polygonAnnotation.area(scaleAtUpdate);
				float scaleXAdj = polygonAnnotation.getScaleXAdj();
				float scaleYAdj = polygonAnnotation.getScaleYAdj();
				float positionXAdj = (polygonAnnotation.getPositionXAdj() * scaleAtUpdate) / 1.0F * scaleXAdj;
				float positionYAdj = (polygonAnnotation.getPositionYAdj() * scaleAtUpdate) / 1.0F * scaleYAdj;
				
				double degree = polygonAnnotation.getAdjustRotationDegree();

				int resultLeft = Integer.MAX_VALUE;
				int resultTop = Integer.MAX_VALUE;
				int resultRight = Integer.MIN_VALUE;
				int resultBottom = Integer.MIN_VALUE;
				
				int numberOfPath = annotGetPathNum(procHandle, annotIndex);
				List<double[]> adjustedPathList = new ArrayList<double[]>(numberOfPath);
				for (int inc = 0; inc < numberOfPath; inc += 1) {
					double[] currentPathPoints = annotGetPathPoints(procHandle, annotIndex, inc);
					
					if (!AssignChecker.isEmpty(currentPathPoints)) {
						int[] devPointArray = devPts(polygonAnnotation.getPage(), scaleAtUpdate, currentPathPoints);
					    for (int pointInc = 0; pointInc < devPointArray.length; pointInc += 1) {
					        if (pointInc % 2 != 1) {
						        devPointArray[pointInc] = (int) (areaAtUpdate.left + (devPointArray[pointInc] - areaAtUpdate.left) * scaleXAdj + positionXAdj);
						        
					            if (devPointArray[pointInc] < resultLeft) {
					                resultLeft = devPointArray[pointInc];
					            }
					            if (devPointArray[pointInc] > resultRight) {
					                resultRight = devPointArray[pointInc];
					            }
					        } else {
					        	devPointArray[pointInc] = (int) (areaAtUpdate.top + (devPointArray[pointInc] - areaAtUpdate.top) * scaleYAdj + positionYAdj);
					        	
					            if (devPointArray[pointInc] < resultTop) {
					                resultTop = devPointArray[pointInc];
					            }
					            if (devPointArray[pointInc] > resultBottom) {
					                resultBottom = devPointArray[pointInc];
					            }
					        }
                        }
					    
					    // With a rotation, the bounds from the scaling pass no longer apply. They
					    // are reset and rebuilt from the rotated vertices. The reset happens per
					    // path, so only the last rotated path's extent ends up in the rect.
					    if (degree != 0) {
					    	devPointArray = PolygonAnnotation.rotationVertextList(devPointArray, degree);
					    	
					    	// The reset discards the bounds of any earlier path as well as this
					    	// one.
					    	resultLeft = resultTop = Integer.MAX_VALUE;
							resultRight = resultBottom = Integer.MIN_VALUE;
							
					    	for (int pointInc = 0; pointInc < devPointArray.length; pointInc += 1) {
						        if (pointInc % 2 != 1) {
						        	
						            if (devPointArray[pointInc] < resultLeft) {
						                resultLeft = devPointArray[pointInc];
						            }
						            if (devPointArray[pointInc] > resultRight) {
						                resultRight = devPointArray[pointInc];
						            }
						        } else {
						            if (devPointArray[pointInc] < resultTop) {
						                resultTop = devPointArray[pointInc];
						            }
						            if (devPointArray[pointInc] > resultBottom) {
						                resultBottom = devPointArray[pointInc];
						            }
						        }
	                        }
					    }
						adjustedPathList.add(pgPts(polygonAnnotation.getPage(), scaleAtUpdate, devPointArray));
					}
				}
				
				if (adjustedPathList.size() > 0) {
					for (int pathInc = 0; pathInc < adjustedPathList.size(); pathInc += 1) {
						annotSetPathPoints(procHandle, annotIndex, adjustedPathList.get(pathInc), 0 == pathInc ? true : false);
					}
					
					polygonAnnotation.setPathList(annotGetPathList(annotIndex));
					double[] pgPts = pgPts(polygonAnnotation.getPage(), scaleAtUpdate, new int[] { resultLeft, resultTop, resultRight, resultBottom });
					annotSetRect(procHandle, annotIndex, pgPts, false);
					polygonAnnotation.setPgPts(pgPts);
				}
				
				updateAnnotationCommonWithLockState(polygonAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateTextAnnotationName(TextAnnotation textAnnotation) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(textAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(textAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				annotSetNameValue(procHandle, annotIndex, "Name", textAnnotation.getName());
				textAnnotation.setPgPts(annotGetRect(procHandle, annotIndex, false));
				updateAnnotationCommonWithLockState(textAnnotation, annotIndex);
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public List<Annotation> updateTextField(TextWidgetAnnotation textWidgetAnnotation) {
		return updateTextField((TextField) textWidgetAnnotation.getField(), textWidgetAnnotation.getContents());
	}
	
	public List<Annotation> updateTextField(TextField textField, String value) {
	    LibLog.infoFormUpdateField("TextField");
		synchronized (annotLock) {
			corruptedAfterSave = true;
			List<Annotation> affectedAnnotationList = new ArrayList<Annotation>();
			int fieldIndex = textField.getIndex();
			int numberOfWidgetAnnotation = fieldGetNumAnnots(procHandle, fieldIndex);
			// The value is set on the field first, and the field's own value is what gets written,
			// so any normalization the field applies is what the engine stores.
			textField.setValue(value);
			fieldSetValue(procHandle, fieldIndex, textField.getValue());
			if (isOpened()) {
				for (int inc = 0; inc < numberOfWidgetAnnotation; inc += 1) {
					int pageIndex = fieldGetAnnotPage(procHandle, fieldIndex, inc);
					if (!LibConfiguration.FIELDWORK_NEW_HANDLE) {
						if (!annotationService.isAnnotationsLookupProcessed(pageIndex)) {
							annotationService.lookupAnnotations(pageIndex);
						}
					}
					TextWidgetAnnotation textWidgetAnnotation = (TextWidgetAnnotation) annotationService.findFromLookuped(pageIndex, fieldGetAnnotRef(procHandle, fieldIndex, inc));
					if (null != textWidgetAnnotation) {
						// A widget whose details are not loaded yet gets a full detail lookup,
						// which picks up the new value. An already-loaded widget just has its
						// contents replaced.
						if (!textWidgetAnnotation.isDetailLookuped()) {
							annotationService.lookupAnnotationDetail(textWidgetAnnotation);
						} else {
							textWidgetAnnotation.setContents(textField.getValue());
						}
						affectedAnnotationList.add(textWidgetAnnotation);
					}
				}
			}
			LibLog.infoFormUpdateField("TextField - done");
			return affectedAnnotationList;
		}
	}
	
	public void updateTextMarkupAnnotationPoints(TextMarkupAnnotation textMarkupAnnotation, double[] pathPoints) {
		synchronized (annotLock) {
			annotLockAnnotsInPageSL(textMarkupAnnotation.getPage());
			
			int annotIndex = annotFindAnnot(textMarkupAnnotation.getRefNo());
			
			if (annotIndex >= 0) {
				annotSetPathPoints(procHandle, annotIndex, pathPoints, true);
				// Text markup stores its points as quadrilaterals, so the selection is rebuilt
				// from the stored path list rather than from the input points.
				textMarkupAnnotation.setQuads(annotGetPathListAsQuadrangleSelection(textMarkupAnnotation.getPage(), annotIndex));
			}
			
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void writeToStream(int handle, InputStream inputStream, boolean selfClose, boolean doBreak) throws IOException {
		// Data is copied through a direct buffer of the same 10240-byte size, because the native
		// encoder takes a ByteBuffer. The buffer is cleared before each chunk so every put starts
		// at position 0.
		byte[] data = new byte[10240]; 
		ByteBuffer buffer = ByteBuffer.allocateDirect(10240);
		for (int length = 0; (length = inputStream.read(data)) >= 0; ) {
			((Buffer) buffer).clear();
			buffer.put(data, 0, length);
			// Any return value other than 1 aborts with an IOException. The selfClose and doBreak
			// parameters are not used here, so the stream is never closed by this method.
			if (1 != streamEncoderPutData(procHandle, handle, buffer, length)) {
				throw new IOException();
			}
		}
	}
	
	public static interface CustomNoteIconFactory {
		public Bitmap getNoteIcon();
	}
	
	public static interface CustomQuizIconFactory {
		public Bitmap getQuizIcon(String quizImagePath);
	}
	
	public static interface PackagedPDFDocumentListener {
		void onBeforeEntryOpen(String entryPath);
	}
	
	public static interface Viewer {
		long getAvailMemory();
		void jsMessageCallbackInternal(String message);
		void jsMessageCallbackExternal(String message);
		void page(int aPage, Runnable afterPageMove);
		void pageNext(Runnable afterPageMove);
		void pagePrev(Runnable afterPageMove);
		void requestRenderingInner();
		void directFocusRectInPage(RectF rect);
		boolean isOpenCompleteDone();
	}
	
	public static enum RenderPurpose {
		TILE,
		BASIC,
		THUMBNAIL
	}
}
