/*
 * Feeds a list view with a document's attached files, both document-level ones and those carried
 * by annotations, reading the list from the file attachment service on every count and item
 * lookup. Each row is a vertical layout of two text views, found again by fixed ids, that show the
 * file name and an HTML line with size, modification date and, for annotation files, the page.
 * Tapping a row opens a popup menu whose preview, save and delete entries depend on the file's
 * kind, and a successful delete invalidates the adapter so the list is rebuilt.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.fileattachment.AnnotationAttachedFile;
import udk.android.reader.pdf.fileattachment.AttachedFile;
import udk.android.reader.pdf.fileattachment.DocumentAttachedFile;
import udk.android.reader.pdf.fileattachment.FileAttachmentService;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.IOUtil;
import udk.android.util.PlainProcessCallback;
import udk.android.util.ProcessCallback;
import udk.android.util.ThreadUtil;
import udk.android.util.vo.menu.MenuCommand;
import udk.android.widget.WidgetFactory;

public class AttachedFileListAdapter extends BaseAdapter {

	FileAttachmentService fileAttachmentService;
	public AttachedFileListAdapter(PDF pdf) {
		this.fileAttachmentService = pdf.getFileAttachmentService();
	}

	@Override
	public int getCount() {
		// The count is re-read from the service every time, so it follows additions and deletions.
		return fileAttachmentService.getAttachedFileListIncludeAnnots().size();
	}

	@Override
	public AttachedFile getItem(int position) {
		return fileAttachmentService.getAttachedFileListIncludeAnnots().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they do not stay with a file across deletions.
		return position;
	}

	/**
	 * The static block runs between these initializers, so idCounter goes 0, 1, then 2: the first
	 * row view gets id 1 and the second gets id 2.
	 */
	private static int idCounter = 0;
	static {
		idCounter++;
	}
	private static final int firstViewId = idCounter;
	private static final int secondViewId = ++idCounter;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Five density-independent pixels of padding on each side, converted to pixels.
		final int padding = (int) LibConfiguration.dip2pixel(5);

		final Context context = parent.getContext();
		final AttachedFile item = getItem(position);

		View result;

		// A recycled row already holds both text views, so only their text and the click listener
		// are replaced below.
		if (convertView != null) {
			result = convertView;
		} else {

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding, padding, padding);

			TextView firstView = new TextView(context);
			firstView.setId(firstViewId);
			firstView.setTextSize(LibConfiguration.SIZE_TEXT_NORMAL);
			LinearLayout.LayoutParams firstViewLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			firstViewLayoutParams.weight = 0;
			layout.addView(firstView, firstViewLayoutParams);

			TextView secondView = new TextView(context);
			secondView.setId(secondViewId);
			secondView.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
			LinearLayout.LayoutParams secondViewLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			secondViewLayoutParams.weight = 0;
			layout.addView(secondView, secondViewLayoutParams);

			result = layout;
		}

		// At most one of these is non-null; an item of neither kind gets its text but a menu with
		// no entries.
		final DocumentAttachedFile documentFile =
				item instanceof DocumentAttachedFile ? (DocumentAttachedFile) item : null;
		final AnnotationAttachedFile annotationFile =
				item instanceof AnnotationAttachedFile ? (AnnotationAttachedFile) item : null;

		// 1번째 줄은 파일명
		final TextView firstView = (TextView) result.findViewById(firstViewId);
		firstView.setText(item.getFileName());

		// 2번째 줄은 크기와 디아ㅣㄹ 타입에 따라서 추가 정보
		StringBuilder secondBuilder = new StringBuilder();
		// The line reads size, two spaces, then the date; an annotation file gets its page number
		// prepended in bold italic, rendered through Html.fromHtml.
		secondBuilder.append(IOUtil.getFormatedSize(item.getSize()));
		secondBuilder.append("  ");
		secondBuilder.append(item.getModDate());

		if (annotationFile != null) {
			secondBuilder.insert(0, "<b><i>" + annotationFile.getFromAnnotation().getPage() + "page</b></i> - ");
		}

		TextView secondView = (TextView) result.findViewById(secondViewId);
		String html = secondBuilder.toString();
		secondView.setText(Html.fromHtml(html));

		// 클릭 시 선택 팝업
		result.setOnClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				List<MenuCommand> menuCommandList = new ArrayList<MenuCommand>();

				// 일단 보여주기
				if (fileAttachmentService.isPreviewable() && (documentFile != null || annotationFile != null)) {
					menuCommandList.add(new MenuCommand(Message.PREVIEW, new Runnable() {
						public final void run() {

							// The preview copy goes into the media temp directory under the bare
							// file name, since getName drops any directory part of the stored
							// name.
							final File tempFile = new File(LibConfiguration.getMediaTempDir(context)
									+ File.separator + new File(item.getFileName()).getName());

							// The export runs in the background behind a progress dialog, and the
							// second runnable opens the exported copy with the item's MIME type.
							ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, Message.PROCESSING
									, new Runnable() {
								public final void run() {

									if (documentFile != null) {
										fileAttachmentService.exportAttachedFileData(
												documentFile, tempFile.getAbsolutePath());
									} else if (annotationFile != null) {
										Annotation annotation = annotationFile.getFromAnnotation();
										// Annotation files are exported through the annotation's
										// action rather than from document data.
										fileAttachmentService.exportAttachedFile(
												annotation.getAction(null), tempFile.getAbsolutePath());
									}

								}
							}, new Runnable() {
								public final void run() {

									fileAttachmentService.preview(tempFile.getAbsolutePath()
											, item.getMimeType());

								}
							});
						}
					}));
				}

				// 내보내기
				if (documentFile != null || annotationFile != null) {
					menuCommandList.add(new MenuCommand(Message.SAVE_AS, new Runnable() {
						public final void run() {

							if (documentFile != null) {
								// Both callbacks are empty, so the list is not refreshed after
								// saving.
								fileAttachmentService.uiExportAttachedFile(context, documentFile
										, new ProcessCallback() {
									public final void onSuccess(Object result) {
										// nothing
									}
									public final void onFailure(Object failure) {
										// nothing
									}
								});
							} else if (annotationFile != null) {

								Annotation annotation = annotationFile.getFromAnnotation();
								fileAttachmentService.uiExportAttachedFile(context, annotation.getAction(null));

							}

						}
					}));
				}

				// 삭제
				if (documentFile != null) {
					// Only document-level files can be deleted; on success the adapter is
					// invalidated so its rows are rebuilt from the service.
					menuCommandList.add(new MenuCommand(Message.DELETE, new Runnable() {
						public final void run() {

							fileAttachmentService.uiDeleteAttachedFile(context, documentFile, new PlainProcessCallback() {
								public final void onSuccess() {
									AttachedFileListAdapter.this.notifyDataSetInvalidated();
								}
								public final void onFailure(Throwable throwable) {
									// nothing
								}
							});

						}
					}));
				}

				if (AssignChecker.isAssigned(menuCommandList)) {
					// The popup is anchored to the row's name view and shown, together with a
					// warning toast, only when the menu list passes AssignChecker.
					WidgetFactory.uiPopupMenu(firstView, menuCommandList);
					Toast.makeText(context, Message.OPEN_THE_ATTACHED_FILE_ONLY_IF_YOU_ARE_SURE_IT_IS_SAFE
							, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return result;

	}

}
