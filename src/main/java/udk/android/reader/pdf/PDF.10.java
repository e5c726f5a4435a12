package udk.android.reader.pdf;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.action.ActionService;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.TextEditableWidgetAnnotation;
import udk.android.reader.pdf.fileattachment.DocumentAttachedFile;
import udk.android.reader.pdf.form.AcroForm;
import udk.android.reader.pdf.form.CheckField;
import udk.android.reader.pdf.form.ComboField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.pdf.form.ListField;
import udk.android.reader.pdf.form.PenField;
import udk.android.reader.pdf.form.PushButtonField;
import udk.android.reader.pdf.form.RadioField;
import udk.android.reader.pdf.form.SignField;
import udk.android.reader.pdf.form.TextField;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.reader.view.pdf.ReplaceContentData;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;

@KeepName
public class PDF {

	private int procHandle = 0;
	private ProhibitedPages prohibitedPages;
	private Object annotLock;
	private boolean corruptedAfterSave;
	private FormService formService;
	private ActionService actionService;
	private String filePath;
	private List<ReplaceContentData> actionContentReplaceList;
	private PackagedPDFDocumentListener pkgListener;

	public void disposeActionContentReplaceList(){
		if(this.actionContentReplaceList!=null && this.actionContentReplaceList.size()>0){
			Bitmap currentBitmap;
			for (ReplaceContentData data:this.actionContentReplaceList) {
				currentBitmap = data.getPosterNormalBitmap();
				if(currentBitmap!=null && !currentBitmap.isRecycled()){
					currentBitmap.recycle();
					data.setPosterNormal(null);
				}

				currentBitmap = data.getPosterCompleteBitmap();
				if (currentBitmap!=null && !currentBitmap.isRecycled()){
					currentBitmap.recycle();
					data.setPosterComplete(null);
				}
			}
		}
	}
	public boolean encryptByDeviceKeys(String userPassword, String ownerPassword,
									   String author, String title, String subject, String keywords,
									   String creator) {
		return encryptByDeviceKeys(procHandle, userPassword, ownerPassword, author, title,
				subject, keywords,
				creator);
	}
	public boolean encryptByPassword(String userPassword, String ownerPassword, String author,
									 String title, boolean canPrint, boolean canModify, boolean canCopy,
									 boolean canAnnotate) {
		return encryptByPassword(procHandle, userPassword, ownerPassword, author, title,
				canPrint, canModify, canCopy, canAnnotate);
	}
	public boolean encryptByPasswordEx(String userPassword, String ownerPassword, String author,
									   String title, String subject, boolean canPrint, boolean canModify,
									   boolean canCopy, boolean canAnnotate) {
		return encryptByPasswordEx(procHandle, userPassword, ownerPassword, author, title,
				subject, canPrint, canModify, canCopy,
				canAnnotate);
	}
	public boolean exportAttachedFileData(DocumentAttachedFile file, String exportPath) {
		return attachmentExport(procHandle, file.getName(), file.getFileName(), file.getFileName(),
				exportPath) != 0;
	}
	/**
	 * 페이지 단위로 어노테이션을 FDF 형식으로 내보낸다.
	 */
	public boolean exportPageAnnotationsToFDF(int[] pageIndexes, String destFile) {
		synchronized (this.annotLock) {
			if (AssignChecker.isEmpty(pageIndexes)) {
				return false;
			}

			List<Integer> pageNos = new ArrayList<Integer>();
			List<Integer> refNos = new ArrayList<Integer>();
			int annotsCount;

			for (int i = 0; i < pageIndexes.length; i++) {
				int pageIndex = pageIndexes[i];

				// Each requested page contributes an index run 0..count-1 to refNos, so every
				// annotation on the page is exported; the lock must stay held until the unlock
				// below.
				annotsCount = annotLockAnnotsInPageSL(pageIndex);
				if (annotsCount > 0) {
					for (int j = 0; j < annotsCount; j++) {
						refNos.add(j);
					}
				}
				// pageNos is a flat list of (page index, annotation count) pairs; pages {2,5} with
				// 3 and 0 annotations give [2,3,5,0] and refNos [0,1,2].
				pageNos.add(pageIndex);
				pageNos.add(annotsCount);

				// Every page lock is released before the next page is locked, so at most one page
				// is locked at a time.
				annotUnlockAnnotsInPageSL();
			}

			int[] refNoArr = new int[refNos.size()];
			for (int i = 0; i < refNoArr.length; i++) {
				refNoArr[i] = refNos.get(i);
			}

			int[] pageNoArr = new int[pageNos.size()];
			for (int i = 0; i < pageNoArr.length; i++) {
				pageNoArr[i] = pageNos.get(i);
			}

			// Only the file name of the source document, not its full path, is passed along with
			// the export.
			return fdfExportAnnotations(this.procHandle, pageNoArr, refNoArr, new File(this.filePath)
					.getName(),
					destFile);
		}
	}
	/**
	 * 어노테이션 목록을 FDF 형식으로 내보낸다.
	 */
	public boolean exportToFDF(List<Annotation> annotations, String destFile) {
		synchronized (this.annotLock) {
			if (AssignChecker.isEmpty(annotations)) {
				return false;
			}

			// Groups stable reference numbers by page, because the native export expects the
			// indexes of one page to be consecutive.
			SparseArray<List<Integer>> annotRefNos = new SparseArray<List<Integer>>();
			List<Integer> refNosOfAnnot;
			for (Annotation annot : annotations) {
				refNosOfAnnot = annotRefNos.get(annot.getPage());
				if (refNosOfAnnot == null) {
					refNosOfAnnot = new ArrayList<Integer>();
					annotRefNos.put(annot.getPage(), refNosOfAnnot);
				}
				refNosOfAnnot.add(annot.getRefNo());
			}

			// 페이지별 어노테이션 참조 번호를 페이지 내 인덱스로 변환한다.
			int[] pageNoArr = new int[annotRefNos.size() * 2];
			int pageNo;
			List<Integer> fdfRefNos = new ArrayList<Integer>();
			// SparseArray keys iterate in ascending order, so pages are emitted sorted by page
			// number whatever the order of the input list.
			for (int i = 0; i < annotRefNos.size(); i++) {
				pageNo = annotRefNos.keyAt(i);
				refNosOfAnnot = annotRefNos.get(pageNo);

				annotLockAnnotsInPageSL(pageNo);
				for (Integer refNo : refNosOfAnnot) {
					// annotFindAnnot resolves a reference number only against the page locked just
					// above, so the lookup must stay between lock and unlock.
					fdfRefNos.add(annotFindAnnot(refNo));
				}
				annotUnlockAnnotsInPageSL();

				pageNoArr[i * 2] = pageNo;
				// The count is the number of requested annotations, not the page total; a
				// reference number that is not found still adds whatever annotFindAnnot returns.
				pageNoArr[i * 2 + 1] = refNosOfAnnot.size();
			}

			int[] fdfRefNoArr = new int[fdfRefNos.size()];
			for (int i = 0; i < fdfRefNoArr.length; i++) {
				fdfRefNoArr[i] = fdfRefNos.get(i);
			}

			return fdfExportAnnotations(this.procHandle, pageNoArr, fdfRefNoArr, new File(this.filePath)
					.getName(), destFile);
		}
	}
	/**
	 * 문서의 폼 필드 및 어노테이션을 FDF 형식으로 내보낸다.
	 */
	public boolean exportToFDF(boolean annotation, boolean form, String destFile) {
		return fdfExport(this.procHandle, annotation, form, new File(this.filePath).getName(),
				destFile);
	}
	/**
	 * 페이지에서 검색어를 찾았는지 여부만 리턴한다.
	 */
	public boolean fastFindTextInPage(int pageNo, String text, boolean matchCase, boolean wholeWord,
									  int options) {
		return fastFindTextInPage(this.procHandle, pageNo, text, matchCase, wholeWord, options);
	}

	public int fieldFindByRefNo(int refNo) {
		return fieldFindByRefNo(this.procHandle, refNo);
	}
	/**
	 * "B"형 불린값
	 */
	public boolean fieldGetBooleanValue(int index, String prop, boolean defValue) {
		return fieldGetBooleanValue(this.procHandle, index, prop, defValue);
	}
	/**
	 * "N"형 네임값
	 */
	public String fieldGetNameValue(int index, String prop) {
		return fieldGetNameValue(this.procHandle, index, prop);
	}
	public int fieldGetNumFields() {
		return fieldGetNumFields(this.procHandle);
	}
	/**
	 * "R"형 부동소수값
	 */
	public double fieldGetRealValue(int index, String prop) {
		return fieldGetRealValue(this.procHandle, index, prop);
	}
	/**
	 * "S"형 문자열값
	 */
	public String fieldGetStringValue(int index, String prop) {
		return fieldGetStringValue(this.procHandle, index, prop);
	}
	public String fieldGetTitle(int index) {
		return fieldGetTitle(this.procHandle, index);
	}
	public boolean fieldSetBooleanValue(int index, String prop, boolean value) {
		synchronized (this.annotLock) {
			// The flag is set before the native call, so even a failed write marks the document as
			// changed since the last save.
			this.corruptedAfterSave = true;
			return fieldSetBooleanValue(this.procHandle, index, prop, value) > 0;
		}
	}
	public boolean fieldSetStringValue(int index, String prop, String value) {
		synchronized (this.annotLock) {
			this.corruptedAfterSave = true;
			return fieldSetStringValue(this.procHandle, index, prop, value) > 0;
		}
	}

	/**
	 * 지정된 페이지를 참조하는 북마크를 찾는다.
	 */
	public int findBookmarkByPage(int pageIndex) {
		return findBookmarkByPage(this.procHandle, pageIndex);
	}
	/**
	 * @return 페이지 상의 문자열 위치를 찾지 못한 경우에는 <code>null</code>
	 */
	public CaretPosition findCaretPos(int pageIndex, float scale, float pageX, float pageY) {
		CaretPosition caretPos = null;
		// A closed document, one about to close, or a prohibited page yields null without reaching
		// the native layer.
		if (isOpened() && !isClosedOrReadyForClose() && (this.prohibitedPages == null || !this.prohibitedPages.isProhibited(pageIndex))) {
			int[] r = new int[2];
			// Page coordinates are truncated to whole units, and the scale is converted by intZoom
			// before the native lookup.
			int ret = findCaretPos(this.procHandle, pageIndex, intZoom(scale), (int) pageX, (int) pageY,
					r);
			// Only a result of 1 counts as a hit; r then holds the two values used to build the
			// caret position.
			if (ret == 1) {
				caretPos = new CaretPosition(r[0], r[1]);
			}
		}
		return caretPos;
	}

	/**
	 * @return 페이지 상의 문자열 위치를 찾지 못한 경우에는 <code>null</code>
	 */
	public CaretPosition findCaretPos(int pageIndex, float scale, PointF pagePoint) {
		return pagePoint == null ? null : findCaretPos(pageIndex, scale, pagePoint.x, pagePoint.y);
	}
	public List<QuadrangleSelection> findTextInPageSL(int pageIndex, String text, boolean matchCase,
													  boolean wholeWord, int options) {
		// Prohibited pages return null rather than an empty list, so callers must check for null.
		return (this.prohibitedPages == null || !this.prohibitedPages.isProhibited(pageIndex)) ? toQuadrangleSelectionsList(
				pageIndex, findTextInPageIntoArray(this.procHandle, pageIndex, text, matchCase, wholeWord, options))
				: null;
	}

	public int findUserAnnotationPage(int sPageIndex) {
		// The space-separated list limits the search to these user annotation subtypes, so links
		// and widgets are skipped.
		return annotFindPageByAnnotType(this.procHandle, sPageIndex,
				"Text FreeText Line Square Circle Polygon Polyline Highlight Underline StrikeOut Stamp Ink");
	}

	/**
	 * Kept by name so it can still be called by that name, for example from native code.
	 */
	@KeepName
	public void firePackagedPDFDocumentBeforeEntryOpen(String entryPath) {
		if (this.pkgListener != null) {
			this.pkgListener.onBeforeEntryOpen(entryPath);
		}
	}

	/**
	 * 모든(all) 상태의 폼 필드를 Flatten한다.
	 */
	public void flattenAllFormField(boolean forceFlattenAll) throws PDFException {
		// Formatted text fields are refreshed first so the flattened appearance shows the
		// formatted value and not the raw one.
		synchronized (this.annotLock) {
			if (this.formService.hasFormFields()) {
				List<FormField> formFields = this.formService.getAcroForm()
						.getList(true);
				if (AssignChecker.isAssigned(formFields)) {
					for (FormField formField : formFields) {
						List<Annotation> fieldAnnots = getFieldAnnotations(formField);
						if (AssignChecker.isAssigned(fieldAnnots)) {
							for (Annotation annot : fieldAnnots) {
								if (annot instanceof TextEditableWidgetAnnotation) {
									TextEditableWidgetAnnotation teFieldAnnot = (TextEditableWidgetAnnotation) annot;
									if (teFieldAnnot.hasContentsFormatter()) {
										// The formatter is only known after the detail lookup, so
										// it is run once per annotation when missing.
										if (!teFieldAnnot.isDetailLookuped()) {
											lookupAnnotationDetail(teFieldAnnot);
										}
										updateFieldFormattedValue(teFieldAnnot);
									}
								}
							}
						}
					}
				}
			}

			// -1 selects every page; the third argument is the inverse of forceFlattenAll, and any
			// result of 0 or less is reported as a failure.
			if (fieldFlattenPage(this.procHandle, -1, !forceFlattenAll, true) <= 0) {
				throw new PDFException("flatten failure");
			}
		}
	}

	/**
	 * 어노테이션 1개를 Flatten한다.
	 */
	public void flattenAnnotation(Annotation annot) throws PDFException {
		synchronized (this.annotLock) {
			// Marked as changed before anything is tried, so a flatten that throws still leaves
			// the flag set.
			this.corruptedAfterSave = true;

			if (annot instanceof TextEditableWidgetAnnotation) {
				TextEditableWidgetAnnotation teFieldAnnot = (TextEditableWidgetAnnotation) annot;
				if (teFieldAnnot.hasContentsFormatter()) {
					if (!teFieldAnnot.isDetailLookuped()) {
						lookupAnnotationDetail(teFieldAnnot);
					}
					updateFieldFormattedValue(teFieldAnnot);
				}
			}

			// The raw index from annotFindAnnot is valid only while this page stays locked, so
			// flattening happens before the unlock.
			annotLockAnnotsInPageSL(annot.getPage());

			int flattenResult = -1;
			int rawRefNo = annotFindAnnot(annot.getRefNo());
			// A negative raw index means the annotation is not on the page; flattenResult stays -1
			// and the exception below is thrown.
			if (rawRefNo >= 0) {
				flattenResult = annotFlatten(this.procHandle, rawRefNo);
			}

			annotUnlockAnnotsInPageSL();

			if (flattenResult <= 0) {
				throw new PDFException("flatten failure");
			}
		}
	}
	/**
	 * 폼(Form) 필드 트리를 생성하여 획득한다.
	 */
	public AcroForm getAcroFormTree() {
		synchronized (this.annotLock) {
			List<FormField> builtFields = new ArrayList<FormField>();
			FormField field;

			// Field indexes run from 0 to fieldsNum-1 and are kept as the identity of each built
			// field.
			int fieldsNum = fieldGetNumFields();
			for (int i = 0; i < fieldsNum; i++) {
				field = null;

				String fType = fieldGetType(this.procHandle, i);
				String fName = fieldGetTitle(this.procHandle, i);
				String fValue = fieldGetValue(this.procHandle, i);
				int fFlags = fieldGetFlags(this.procHandle, i);
				String fDefValue = fieldGetStringValue(i, "DV");

				if (TextField.typeAccept(fType, fFlags)) {
					TextField tmp = new TextField(this, i, fName, fFlags, fValue);
					// Flag bits: 0x1000 multiline, 0x2000 password.
					tmp.setMultiline((fFlags & 0x1000) != 0);
					tmp.setPassword((fFlags & 0x2000) != 0);
					tmp.setMaxLength(fieldTxGetMaxLen(this.procHandle, i));
					// Comb is honoured only when it is not combined with multiline, password, or
					// the 0x100000 bit.
					tmp.setComb(((fFlags & 0x1000000) != 0) && !tmp.isMultiline() && !tmp.isPassword() && ((fFlags & 0x100000) == 0));

					field = tmp;
				}
				else if (CheckField.typeAccept(fType, fFlags)) {
					field = new CheckField(this, i, fName, fFlags, fValue);
				}
				else if (RadioField.typeAccept(fType, fFlags)) {
					field = new RadioField(this, i, fName, fFlags, fValue);
				}
				else if (PushButtonField.typeAccept(fType, fFlags)) {
					field = new PushButtonField(this, i, fName, fFlags, fValue);
				}
				else if (ComboField.typeAccept(fType, fFlags)) {
					field = new ComboField(this, i, fName, fFlags, fValue, getChoiceOptions(i),
							fieldChGetCurSel(this.procHandle, i));
				}
				else if (ListField.typeAccept(fType, fFlags)) {
					field = new ListField(this, i, fName, fFlags, fValue, getChoiceOptions(i),
							fieldChGetCurSel(this.procHandle, i));
				}
				else if (SignField.typeAccept(fType, fFlags)) {
					field = new SignField(this, i, fName, fFlags, fValue);
				}
				else if (PenField.typeAccept(fType, fFlags)) {
					field = new PenField(this, i, fName, fFlags, fValue);
				}

				// Types that no class accepts are dropped from the tree.
				if (field != null) {
					// With no "DV" entry, the current value is used as the default.
					field.setLegacyDefaultValue(fDefValue != null ? fDefValue : fValue);
					// Bit 2 marks a field as required, bit 1 as read-only.
					field.setRequired((fFlags & 2) != 0);
					field.setReadOnly((fFlags & 1) != 0);

					builtFields.add(field);
				}
			}

			AcroForm acroForm = new AcroForm(this);

			if (!AssignChecker.isEmpty(builtFields)) {
				// Sorting is optional; without it the tree is built in native field order, which
				// can change parent order.
				if (LibConfiguration.USE_FORMFILD_LOOKUP_SORT) {
					Collections.sort(builtFields);
				}

				// Shared across all fields so fields with the same partial name attach to one
				// parent node.
				HashMap<String, FormField> cachedPartialNamedField = new HashMap<String, FormField>();

				for (FormField builtField : builtFields) {
					structAcroFormTree(acroForm, cachedPartialNamedField, builtField);
				}
			}

			return acroForm;
		}
	}
	public List<ReplaceContentData> getActionContentReplaceList() {
		return this.actionContentReplaceList;
	}
	/**
	 * 현재 PDF의 Action 서비스를 획득한다.
	 */
	public ActionService getActionService() {
		return this.actionService;
	}
	public String getActivationPrivatePieceInfo() {
		return getActivationPrivatePieceInfo(this.procHandle);
	}

	/**
	 * @return 어노테이션을 찾지 못한 경우 <code>null</code>
	 */
	public Annotation getAnnotation(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			Annotation a;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				// The failover count is passed to the lookup as the number of widget retries
				// allowed.
				a = getAnnotationWithLockState(pageIndex, rawRefNo, LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);
			}
			else {
				a = null;
			}

			annotUnlockAnnotsInPageSL();

			return a;
		}
	}

	/**
	 * 어노테이션 액션에 저장된 목적지의 URI(Uniform Resource Identifier)를 획득한다.
	 */
	public String getAnnotationActionDestURI(Annotation annot) {
		synchronized (this.annotLock) {
			String uri;

			annotLockAnnotsInPageSL(annot.getPage());

			int rawRefNo = annotFindAnnot(annot.getRefNo());
			if (rawRefNo >= 0) {
				uri = annotGetActionDestURI(this.procHandle, rawRefNo);
			}
			else {
				uri = null;
			}

			annotUnlockAnnotsInPageSL();

			return uri;
		}
	}

	/**
	 * 어노테이션 액션의 타깃명을 획득한다.
	 */
	public String[] getAnnotationActionTargetNames(Annotation annot) {
		synchronized (this.annotLock) {
			String[] targetNames = null;
			annotLockAnnotsInPageSL(annot.getPage());
			int rawRefNo = annotFindAnnot(annot.getRefNo());
			if (rawRefNo >= 0) {
				targetNames = annotGetTargetNames(this.procHandle, rawRefNo);
			}
			annotUnlockAnnotsInPageSL();
			return targetNames;
		}
	}
	/**
	 * 어노테이션 액션 타깃의 참조 번호를 획득한다.
	 */
	public int[] getAnnotationActionTargetRefNos(Annotation annot) {
		synchronized (this.annotLock) {
			int[] targetRefNos = null;

			annotLockAnnotsInPageSL(annot.getPage());

			int rawRefNo = annotFindAnnot(annot.getRefNo());
			if (rawRefNo >= 0) {
				targetRefNos = annotGetTargetRefNos(this.procHandle, rawRefNo);
			}

			annotUnlockAnnotsInPageSL();

			return targetRefNos;
		}
	}
	public String getAnnotationAuthor(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			String author;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				author = annotGetAuthor(this.procHandle, rawRefNo);
			}
			else {
				author = null;
			}

			annotUnlockAnnotsInPageSL();

			return author;
		}
	}
	public boolean getAnnotationBooleanValue(Annotation annot, String key, boolean defaultValue) {
		synchronized (this.annotLock) {
			annotLockAnnotsInPageSL(annot.getPage());
			// Unlike the other lookups here, this one uses the handle overload of annotFindAnnot.
			int rawRefNo = annotFindAnnot(this.procHandle, annot.getRefNo());
			if (rawRefNo >= 0) {
				defaultValue = annotGetBooleanValue(this.procHandle, rawRefNo, key, defaultValue);
			}
			annotUnlockAnnotsInPageSL();
			// The default is returned unchanged when the annotation is not found.
			return defaultValue;
		}
	}
	public RectF getAnnotationBounds(int pageIndex, String refNoOrNm, float scale) {
		synchronized (this.annotLock) {
			RectF bounds = null;
			double[] rect;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				rect = annotGetRect(this.procHandle, rawRefNo, false);
			}
			else {
				rect = null;
			}

			// The page is unlocked before the selection is built, so only the copied rect array is
			// used after this point.
			annotUnlockAnnotsInPageSL();

			if (rect != null) {
				bounds = new RectangleSelection(this, pageIndex, rect).area(scale);
			}

			return bounds;
		}
	}

	/**
	 * @return 데이터가 존재하지 않는 경우 <code>null</code>
	 */
	public Integer getAnnotationColor(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			Integer color;
			double[] rawColor;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				rawColor = annotGetColor(this.procHandle, rawRefNo);
			}
			else {
				rawColor = null;
			}

			annotUnlockAnnotsInPageSL();

			// The transparency lookup takes the lock again itself, so it runs after the unlock; a
			// negative result means none and becomes fully opaque 255.
			int alpha = getAnnotationTransparency(pageIndex, refNoOrNm);
			if (alpha < 0) {
				alpha = 255;
			}

			if (rawColor != null) {
				// Components are expected in 0..1 and are scaled to 0..255; (1, 0.5, 0) gives red
				// 255, green 127, blue 0.
				color = Color.argb(alpha, (int) (rawColor[0] * 255), (int) (rawColor[1] * 255), (int) (rawColor[2] * 255));
			}
			else {
				color = null;
			}

			return color;
		}
	}

	/**
	 * @return 데이터가 존재하지 않는 경우(NULL 상태) <code>null</code>
	 */
	public String getAnnotationContents(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			String contents;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				contents = annotGetContents(this.procHandle, rawRefNo);
			}
			else {
				contents = null;
			}

			annotUnlockAnnotsInPageSL();

			return contents;
		}
	}
	/**
	 * @return 데이터가 존재하지 않는 경우(NULL 상태) <code>null</code>
	 */
	public Date getAnnotationCreationDate(int pageIndex, String refNoOrNm) {
		synchronized (this.annotLock) {
			String strDate;
			Date date;

			annotLockAnnotsInPageSL(pageIndex);

			int rawRefNo = annotFindAnnotByNm(this.procHandle, refNoOrNm);
			if (rawRefNo >= 0) {
				strDate = annotGetStringValue(this.procHandle, rawRefNo, "CreationDate");
			}
			else {
				strDate = null;
			}

			annotUnlockAnnotsInPageSL();

			// A date that cannot be parsed is logged and returned as null, the same as a missing
			// one.
			if (strDate != null) {
				try {
					date = PDFUtil.toDate(strDate);
				}
				catch (Exception e) {
					LogUtil.e(e);
					date = null;
				}
			}
			else {
				date = null;
			}

			return date;
		}
	}

	/**
	 * 어노테이션 이미지 데이터를 획득한다.
	 * @return <code>true</code>: 정상 출력처리 성공, <code>false: 개체없음 또는 실패</code>
	 */
	public boolean getAnnotationImageData(int pageIndex, int refNo, OutputStream out) throws IOException {
		synchronized (this.annotLock) {
			boolean success = false;

			// The unlock sits in finally because writing to the stream can throw an IOException
			// while the page is locked.
			annotLockAnnotsInPageSL(pageIndex);
			try {
				int rawRefNo = annotFindAnnot(refNo);
				if (rawRefNo >= 0) {
					// 다음 함수 내부에서 출력 스트림을 사용한다.
					success = getAnnotationImageDataWithLockState(rawRefNo, out);
				}
			}
			finally {
				annotUnlockAnnotsInPageSL();
			}

			return success;
		}
	}

	/**
	 * 어노테이션 이미지 데이터를 획득한다.
	 */
	public boolean getAnnotationImageData(Annotation annot, OutputStream out) throws IOException {
		return getAnnotationImageData(annot.getPage(), annot.getRefNo(), out);
	}
}
