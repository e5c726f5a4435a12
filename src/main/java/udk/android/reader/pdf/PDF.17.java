package udk.android.reader.pdf;
import android.graphics.RectF;
import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.ButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.InstantAnnotation;
import udk.android.reader.pdf.annotation.PushButtonWidgetAnnotation;
import udk.android.reader.pdf.form.ButtonField;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormFieldOption;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.reader.pdf.form.RadioField;
import udk.android.reader.pdf.form.TextField;
import udk.android.util.BitUtil;

@KeepName
public class PDF {

	/**
	 * Process handle.
	 */
	private int procHandle = 0;
	
	/**
	 * Annotation lock needed 
	 * for multi-thread access to native library.
	 */
	private Object annotLock;
	
	/**
	 * Annotation service.
	 */
	private AnnotationService annotationService;
	
	/**
	 * Document corrupted state after save.<br>
	 */
    private boolean corruptedAfterSave;
	
    /**
	 * Update state of annotation. (for external call)
	 */
	public void updateAnnotationInnerColor(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			// Page annotations stay locked until annotUnlockAnnotsInPageSL below, so every return
			// path inside the synchronized block must reach that unlock; aRef found here is only
			// valid while the lock is held.
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			// A negative ref means the annotation is not in the document page, and then nothing is
			// written.
			if (aRef >= 0)
			{
				if(annot.isHasInnerArgb())
				{
					annotSetInnerColor(this.procHandle, aRef, 
							   annot.getInnerRedAsDouble(), annot.getInnerGreenAsDouble(), annot.getInnerBlueAsDouble());
				}
				else //removed innerArgb
				{
					// -1 for all three channels clears the inner color rather than setting one.
					annotSetInnerColor(this.procHandle, aRef,  -1, -1, -1);
				}
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Set/unset no display attribute on Annotation.
	 */
	public void updateAnnotationInstantNoDisplay(Annotation ia, boolean flag)
	{
		synchronized (annotLock) 
		{
			int annotPage = ia.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(ia.getRefNo());
			if (aRef >= 0)
			{
				this.annotSetNoDisplay(this.procHandle, aRef, flag);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation. (for external call)
	 */
	public void updateAnnotationLocked(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				int aFlags = annotGetFlags(this.procHandle, aRef);
				// Bit 0x0080 of the annotation flags carries the locked state; other bits are kept
				// as read.
				int newAFlags = annot.isLocked() ? BitUtil.set(aFlags, 0x0080) :  BitUtil.unset(aFlags, 0x0080);
				annotSetFlags(this.procHandle, aRef, newAFlags);
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationModifiedDate(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetStringValue(this.procHandle, aRef, "M", annot.getM());	
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationNM(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetNM(this.procHandle, aRef, annot.getNm());				
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}

	public void updateAnnotationNameValue(Annotation annot, String name, String value)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetNameValue(this.procHandle, aRef, name, value);
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationPage(Annotation annot, int targetPage)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotMovePage(this.procHandle, aRef, targetPage);
				// The Java page is changed only after the native move succeeds, because later
				// lookups lock annotations by annot.getPage().
				annot.setPage(targetPage);
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation. (for external call)
	 */
	public void updateAnnotationRect(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetRect(this.procHandle, aRef, annot.getPgPts(), false);	
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update rect of annotation with new value check.
	 */
	public void updateAnnotationRectWithCheck(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				boolean noChange = true;
				double[] newPgPts = annot.getPgPts();
				double[] currPgPts = annotGetRect(this.procHandle, aRef, false);
				// Lengths that differ, or an empty new array, always count as a change, so an
				// empty rect is still written.
				if (newPgPts.length != currPgPts.length || newPgPts.length == 0)
				{
					noChange = false; // length diff or empty
				}
				else
				{
					for (int i = 0; i < newPgPts.length; i++)
					{
						if (newPgPts[i] != currPgPts[i])
						{
							noChange = false; // value diff
							break;
						}		
					}
				}
				
				// The write and the common update run only when a value differs, so an unchanged
				// rect leaves the document untouched.
				if (noChange == false)
				{
					annotSetRect(this.procHandle, aRef, newPgPts, false);
					
					updateAnnotationCommonWithLockState(annot, aRef);					
				}
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	public void updateAnnotationStringValue(Annotation annot, String key, String value)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetStringValue(this.procHandle, aRef, key, value);
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation. (for external call)
	 */
	public void updateAnnotationSubject(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetSubject(this.procHandle, aRef, annot.getSubject());
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation.
	 */
	public void updateAnnotationTextColor(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetTextColor(this.procHandle, aRef, annot.getTextRedAsDouble(), annot.getTextGreenAsDouble(), annot.getTextBlueAsDouble());
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Update state of annotation.
	 */
	public void updateAnnotationTransformAdj(Annotation annot)
	{
		synchronized (annotLock) 
		{
			// store area
			float z = 100f;
			// The area is taken at the same zoom (100) used for devPts and pgPts so all three
			// share one device coordinate space; mixing zooms would scale points about the wrong
			// origin.
			RectF area = annot.area(z);
			
			// calc (x,y) adjustments
			float ptSzW = 1f;
			float sx = annot.getScaleXAdj();
			float sy = annot.getScaleYAdj();
			// The adjustment offset is multiplied by the scale, so the scaled box is also moved
			// proportionally; with z=100, positionXAdj=0.5 and sx=2 the shift is 100 device
			// pixels.
			float px = (annot.getPositionXAdj() * z) / ptSzW * sx;
			float py = (annot.getPositionYAdj() * z) / ptSzW * sy;
			
			// adjust device pts
			int[] devPts = devPts(annot.getPage(), z, annot.getPgPts());
			for (int i = 0; i < devPts.length; i++)
			{
				if (i % 2 != 1)
				{
					// Even indices are x values; each is scaled about the area's left edge, so
					// area.left itself stays fixed. With left=10, x=30 and sx=2 the result is 50
					// before the offset.
					devPts[i] = (int)(area.left + ((devPts[i] - area.left) * sx) + px); 
				}
				else
				{
					devPts[i] = (int)(area.top + ((devPts[i] - area.top) * sy) + py); 
				}
			}
			
			// convert new device pts to pg pts
			double[] pgPts = pgPts(annot.getPage(), z, devPts);
			
			// Instant annotations only get their Java points updated; nothing is written to the
			// document for them.
			if (annot instanceof InstantAnnotation)
			{
				annot.setPgPts(pgPts);
			}
			else
			{
				// update annot
				int annotPage = annot.getPage();
				annotLockAnnotsInPageSL(annotPage);
				int aRef = annotFindAnnot(annot.getRefNo());
				if (aRef >= 0)
				{
					annotSetRect(this.procHandle, aRef, pgPts, false);
					
					// read back the stored rect
					annot.setPgPts(annotGetRect(this.procHandle, aRef, false));	
					
					updateAnnotationCommonWithLockState(annot, aRef);
				}
				annotUnlockAnnotsInPageSL();
			}
		}
	}
	
	public void updateAnnotationTransparency(Annotation annot)
	{
		synchronized (annotLock) 
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				annotSetTransparency(this.procHandle, aRef, annot.getAlphaAsDouble());	
				
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}
	
	/**
	 * Set/unset invisible state of the annotation.
	 */
	public void updateAnnotationVisible(Annotation annot, boolean visible)
	{
		synchronized (annotLock)
		{
			int annotPage = annot.getPage();
			
			annotLockAnnotsInPageSL(annotPage);
			int aRef = annotFindAnnot(annot.getRefNo());
			if (aRef >= 0)
			{
				int aFlags = annotGetFlags(this.procHandle, aRef);
				// Bit 0x02 of the annotation flags is set to hide and cleared to show.
				int newAFlags = visible ? BitUtil.unset(aFlags, 0x02) : BitUtil.set(aFlags, 0x02);
				annotSetFlags(this.procHandle, aRef, newAFlags);
				
				annot.setVisible(visible);
				
				// update annotation common data
				updateAnnotationCommonWithLockState(annot, aRef);
			}
			annotUnlockAnnotsInPageSL();
		}
	}

	/**
	 * Update button field's value.
	 */
	public List<Annotation> updateButtonField(ButtonField field, String value)
	{
		LibLog.infoFormUpdateField("ButtonField");
		synchronized (annotLock) 
		{
			// The document is marked changed before writing, so a later save knows the content
			// differs from the file.
			this.corruptedAfterSave = true;
			
			List<Annotation> updatedAnnotations = new ArrayList<Annotation>();
			
			int widgetIndex = field.getIndex();
			field.setValue(value);
			
			// field.getValue() is passed rather than value, so any normalization done by setValue
			// reaches the document.
			fieldSetValue(this.procHandle, widgetIndex, field.getValue());
						
			if (this.isOpened()) 
			{
				int annotsCount = fieldGetNumAnnots(this.procHandle, field.getIndex());
				for (int j = 0; j < annotsCount; j++)
				{
					int pg = fieldGetAnnotPage(this.procHandle, widgetIndex, j);
					int ref = fieldGetAnnotRef(this.procHandle, widgetIndex, j);
					
					// Only widgets already looked up on their page are refreshed; widgets on pages
					// not yet looked up are skipped and not returned.
					ButtonWidgetAnnotation wa = (ButtonWidgetAnnotation)this.annotationService.findFromLookuped(pg, ref);
					if (wa != null)
					{
						// The state is read back per widget after the value is set, because one
						// field value can change several widgets at once.
						int btnAnnotState = fieldBtnGetState(this.procHandle, field.getIndex(), j);
						wa.setState(btnAnnotState);
								
						updatedAnnotations.add(wa);
					}
				}
			}
			LibLog.infoFormUpdateField("ButtonField - done");

			return updatedAnnotations;
		}
	}
	
	/**
	 * Update state of push button widget.
	 */
	public List<Annotation> updateButtonFieldPush(ButtonWidgetAnnotation wa)
	{
		LibLog.infoFormUpdateField("ButtonFieldPush");
		synchronized (annotLock) 
		{
			// Push buttons carry no stored value, so pressing them does not mark the document as
			// changed.
			if (!(wa instanceof PushButtonWidgetAnnotation))
			{
				this.corruptedAfterSave = true;
			}
			
			List<Annotation> updatedAnnotations = new ArrayList<Annotation>();

			FormField field = wa.getField();
			int widgetIndex = field.getIndex();
			int annotRef = wa.getRefNo();
			int aRef = fieldFindAnnot(this.procHandle, widgetIndex, annotRef);

			// radio button toggle disable feature 
			boolean originAnnotSelectedState = 0 < fieldBtnGetState(this.procHandle, widgetIndex, aRef) ? true : false;			
			boolean fieldOriginAnnotTmp = false;
			if (field instanceof RadioField && originAnnotSelectedState)
			{
				fieldOriginAnnotTmp = true;				
			}
			// When radio toggling is disabled, clicking an already selected radio button does
			// nothing and returns an empty list.
			if (false == LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE && fieldOriginAnnotTmp)
			{
				LibLog.infoFormUpdateField("ButtonFieldPush - done");
				return updatedAnnotations;
			}

			// radio field potentially causes state change of non-target widgets
			if (fieldOriginAnnotTmp)
			{
				// Deselecting a radio clears the whole field value instead of one widget, since
				// that may change the other widgets of the field.
				field.setValue("");				
				updateFieldValue(field);
				
			}
			// otherwise toggle the widget state
			else
			{
				// Any state above zero counts as selected; the widget is toggled to the opposite
				// of what was read.
				int state = originAnnotSelectedState ? 0 : 1;
				fieldBtnSetState(this.procHandle, widgetIndex, aRef, state);
				
				// The field value is read back from the document, since the widget state change
				// decides it.
				field.setValue(fieldGetValue(this.procHandle, widgetIndex));
				
			}
			
			if (this.isOpened()) 
			{
				int annotsCount = fieldGetNumAnnots(this.procHandle, field.getIndex());
				for (int j = 0; j < annotsCount; j++)
				{
					int pg = fieldGetAnnotPage(this.procHandle, widgetIndex, j);
					int ref = fieldGetAnnotRef(this.procHandle, widgetIndex, j);
					
					ButtonWidgetAnnotation widget = (ButtonWidgetAnnotation)this.annotationService.findFromLookuped(pg, ref);
					if (widget != null)
					{
						int btnAnnotState = fieldBtnGetState(this.procHandle, field.getIndex(), j);
						widget.setState(btnAnnotState);
						
						updatedAnnotations.add(widget);
					}
				}
			}
			LibLog.infoFormUpdateField("ButtonFieldPush - done");

			return updatedAnnotations;
		}
	}
	
	/**
	 * Update state of button widget.
	 */
	public List<Annotation> updateButtonFieldState(ButtonWidgetAnnotation wa, boolean pressed)
	{
		LibLog.infoFormUpdateField("ButtonFieldState");
		synchronized (annotLock) 
		{
			List<Annotation> updatedAnnotations = new ArrayList<Annotation>();
			
			FormField field = wa.getField();
			int widgetIndex = field.getIndex();
			int annotRef = wa.getRefNo();
			int aRef= fieldFindAnnot(this.procHandle, widgetIndex, annotRef);

			boolean originAnnotSelectedState = (0 < fieldBtnGetState(this.procHandle, widgetIndex, aRef)) ? true : false;
			// Nothing is done, and an empty list returned, when the widget already has the
			// requested state.
			if (pressed != originAnnotSelectedState)
			{
				// radio button toggle disable feature
				boolean fieldOriginSelected = false;
				if (field instanceof RadioField && originAnnotSelectedState)
				{
					fieldOriginSelected = true;				
				}
				if (false == LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE && fieldOriginSelected)
				{
					LibLog.infoFormUpdateField("ButtonFieldState - done");
					return updatedAnnotations;
				}
				
				if (!(wa instanceof PushButtonWidgetAnnotation))
				{
					this.corruptedAfterSave = true;
				}
				
				int state = pressed ? 1 : 0;
				// radio field potentially causes state change of non-target widgets
				if (fieldOriginSelected)
				{
					field.setValue("");
					updateFieldValue(field);
				}
				// otherwise set the widget state
				else
				{
					fieldBtnSetState(this.procHandle, widgetIndex, aRef, state);
					
					field.setValue(fieldGetValue(this.procHandle, widgetIndex));
				}
				
				if (this.isOpened()) 
				{
					int annotsCount = fieldGetNumAnnots(this.procHandle, field.getIndex());
					for (int j = 0; j < annotsCount; j++)
					{
						int pg = fieldGetAnnotPage(this.procHandle, widgetIndex, j);
						int ref = fieldGetAnnotRef(this.procHandle, widgetIndex, j);
						
						ButtonWidgetAnnotation widget = (ButtonWidgetAnnotation)this.annotationService.findFromLookuped(pg, ref);
						if (widget != null)
						{
							int btnAnnotState = fieldBtnGetState(this.procHandle, field.getIndex(), j);
							widget.setState(btnAnnotState);
							
							updatedAnnotations.add(widget);
						}
					}
				}
				LibLog.infoFormUpdateField("ButtonFieldState - done");
			}
			return updatedAnnotations;
		}
	}
	
	/**
	 * Update value of combo/listbox.
	 */
	public List<Annotation> updateChoiceField(final ChoiceField field, final int index, final String value)
	{
		return this.choiceFieldOptionWork(field, new Runnable()
		{
			@Override
			public void run() 
			{
				field.setValue(value);
				field.setCurIndex(index);
				
				fieldSetValue(procHandle, field.getIndex(), field.getValue());
				fieldChSetCurSel(procHandle, field.getIndex(), index);
			}
		});
	}
	
	/**
	 * Update value of combo/listbox.
	 */
	public List<Annotation> updateChoiceField(final ChoiceField field, final String value)
	{
		synchronized (annotLock) 
		{
			// find index of option by value
			int index = -1;
			
			// The first option whose value equals value wins; with a null or unmatched value the
			// index stays -1 and is passed on as is.
			for (int i = 0; i < field.getOptions().size(); i++)
			{
				FormFieldOption option = (FormFieldOption) field.getOptions().get(i);
				if (value != null && value.equals(option.getValue()))
				{
					index = i;
					break;
				}
			}
			
			// annotLock is reentrant for this thread, so the nested update may lock it again.
			return this.updateChoiceField(field, index, value);
		}
	}

	/**
	 * Show/hide the widget annotations of field.
	 */
	public List<Annotation> updateFieldFlagHidden(FormField field, boolean visible, boolean minimalRedrawRequired)
	{ 
		synchronized (annotLock) 
		{ 
			this.corruptedAfterSave = true;
			
			int fIdx = field.getIndex();
			List<Annotation> updatedAnnot = new ArrayList<Annotation>();
			int annotCnt = fieldGetNumAnnots(this.procHandle, fIdx);
			Annotation a = null;
			for (int j = 0; j < annotCnt; j++)
			{
				int pg = fieldGetAnnotPage(this.procHandle, fIdx, j);
				int aRef = fieldGetAnnotRef(this.procHandle, fIdx, j);
				
				a = annotationService.findFromLookuped(pg, aRef);
				// Only widgets whose visibility actually changes are collected; an empty list
				// means no visibility update is made.
				if (a != null && a.isVisible() == visible)
				{
					updatedAnnot.add(a);
				}
			}
			
			if (updatedAnnot.size() > 0)
			{
				annotationService.updateAnnotationVisible(updatedAnnot, visible ? false : true, minimalRedrawRequired);
			}
						
			return updatedAnnot;
		}
	}
	
	/**
	 * Set/unset password flag of field.
	 */
	public List<Annotation> updateFieldFlagPassword(TextField field, boolean flagOn)
	{
		LibLog.infoFormUpdateField("FieldFlagPassword");
		synchronized (annotLock) 
		{
			// A null return means the flag was already in the requested state and nothing changed,
			// unlike an empty list.
			if (field.isPassword() == flagOn)
			{
				LibLog.infoFormUpdateField("FieldFlagPassword - done");
				return null;
			}
			
			this.corruptedAfterSave = true;
			
			int fFlags = field.getFlag();
			// Bit 0x2000 of the field flags carries the password state.
			int newFFlags = flagOn ? BitUtil.set(fFlags, 0x2000) :  BitUtil.unset(fFlags, 0x2000);
			int fIdx = field.getIndex();
			
			fieldSetFlags(this.procHandle, fIdx, newFFlags);
			
			// Flags are read back after writing, so the Java field mirrors what the document
			// stored.
			int changedFFlags = fieldGetFlags(this.procHandle, fIdx);
			field.setFlag(changedFFlags);
			field.setPassword(BitUtil.isSetted(field.getFlag(), 0x2000));
			
			List<Annotation> result = new ArrayList<Annotation>();
						
			if (this.isOpened()) 
			{
				int annotsCount = fieldGetNumAnnots(this.procHandle, fIdx);
				for (int j = 0; j < annotsCount; j++)
				{
					int pg = fieldGetAnnotPage(this.procHandle, fIdx, j);
					// Under the older handling, pages not yet looked up are looked up here so
					// their widgets can be returned.
					if (!LibConfiguration.FIELDWORK_NEW_HANDLE && 
							!this.annotationService.isAnnotationsLookupProcessed(pg))
					{
						this.annotationService.lookupAnnotations(pg);
					}
					
					Annotation a = this.annotationService.findFromLookuped(fieldGetAnnotPage(this.procHandle, fIdx, j),
							fieldGetAnnotRef(this.procHandle, fIdx, j));
					
					if (a != null) 
					{
						result.add(a);
					}
				} 
			}
			LibLog.infoFormUpdateField("FieldFlagPassword - done");
			
			// return all affected annotations
			return result;
		}
	}
	
	/**
	 * Set/unset read only flag of field.
	 */
	public List<Annotation> updateFieldFlagReadOnly(FormField field, boolean flagOn)
	{
		LibLog.infoFormUpdateField("FieldFlagRequiredReadOnly");
		synchronized (annotLock) 
		{			
			if (field.isReadOnly() == flagOn)
			{
				LibLog.infoFormUpdateField("FieldFlagReadOnly - done");
				return null;
			}

			this.corruptedAfterSave = true;
			
			int fFlags = field.getFlag();
			// Bit 1 of the field flags carries the read-only state.
			int newFFlags = flagOn ? BitUtil.set(fFlags, 1) :  BitUtil.unset(fFlags, 1);
			int fIdx = field.getIndex();
			
			fieldSetFlags(this.procHandle, fIdx, newFFlags);
			
			int changedFFlags = fieldGetFlags(this.procHandle, fIdx);
			field.setFlag(changedFFlags);
			field.setReadOnly(BitUtil.isSetted(field.getFlag(), 1));
			
			List<Annotation> result = new ArrayList<Annotation>();
		
			if (this.isOpened()) 
			{
				int annotsCount = fieldGetNumAnnots(this.procHandle, fIdx);
				for (int j = 0; j < annotsCount; j++)
				{
					int pg = fieldGetAnnotPage(this.procHandle, fIdx, j);
					if (!LibConfiguration.FIELDWORK_NEW_HANDLE && 
							!this.annotationService.isAnnotationsLookupProcessed(pg))
					{
						this.annotationService.lookupAnnotations(pg);
					}
					
					int ref = fieldGetAnnotRef(this.procHandle,fIdx, j);
					Annotation a = this.annotationService.findFromLookuped(pg, ref);
					
					if (a != null) 
					{
						// no highlighting on read-only field 
						if (LibConfiguration.DONT_HIGHLIGHT_READ_ONLY_FIELD && a instanceof FormFieldWidget)
						{
							((FormFieldWidget)a).setHighlightEnable(!flagOn);
						}						

						result.add(a);
					}
				} 
			}
			LibLog.infoFormUpdateField("FieldFlagReadOnly - done");
			
			// return all affected annotations
			return result;
		}
	}
	
}
