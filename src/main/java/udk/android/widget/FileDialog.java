/*
 * Browses the file system in an AlertDialog, with a path editor above a list of the current
 * directory's entries. navigateTo moves currentDir and selectedFile, rebuilds fileList through
 * reloadEntries and writes the selected path into the editor. The list adapter reads fileList
 * directly, so every rebuild has to be followed by notifyDataSetChanged. Tapping a directory
 * descends into it and tapping a file selects it. getPath returns whatever text the editor holds
 * when a button listener runs.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import udk.android.util.AssignChecker;
import udk.android.util.FileUtil;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

public class FileDialog extends AlertDialog {

	private EditText pathEditor;
	/**
	 * Entries shown by the list, in display order. reloadEntries replaces the whole list rather
	 * than editing it in place.
	 */
	private List<File> fileList;

	private String[] extensions;
	private boolean showFiles;
	private boolean hideHidden;

	private File rootDir; // 최초 지정된 디렉토리, 이보다 상위 디렉토리는 이동하지 않는다.
	private File currentDir; // 현재 접근 디렉토리. 변경될 수 있다.
	private File selectedFile; // 사용자가 directory를 선택하던, file을 선택하던, 이 속성에 담는다. 실제로 선택된 file은 이 속성이 가리킨다.

	public FileDialog(Context context, File currentDir, File rootDir, String[] extensions, boolean isChooseFile, boolean enableInput, boolean hideHidden) {
		super(context);

		this.pathEditor = new EditText(context);
		this.pathEditor.setSingleLine(true);
		this.pathEditor.setEnabled(enableInput);
		this.pathEditor.setFocusable(enableInput);

		if (enableInput) {
			this.pathEditor.setInputType(InputType.TYPE_CLASS_TEXT);
			this.pathEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);

			final Context context0 = context;
			final FileDialog dialog = this;
			// Consumes the done action and hides the keyboard. The event is null when the action
			// comes from the soft keyboard; for a hardware Enter, only the key-up hides it.
			this.pathEditor.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView view, int action, KeyEvent event) {
					if ((event == null) || (event.getAction() == KeyEvent.ACTION_UP))
						((InputMethodManager) context0.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog.pathEditor.getWindowToken(), 0);

					return true;
				}
			});
		}

		// This first listing runs while showFiles, hideHidden, extensions and rootDir still hold
		// their defaults; show() calls reloadEntries again once they are assigned.
		this.navigateTo(currentDir, null);

		this.showFiles = isChooseFile;
		this.hideHidden = hideHidden;
		this.extensions = extensions;
		this.rootDir = rootDir;
	}

	/**
	 * Builds fileList in three groups: the parent entry if allowed, then sorted subdirectories,
	 * then sorted matching files.
	 */
	private void reloadEntries() {
		List<File> children = new ArrayList<File>();
		File parentFile = this.currentDir.getParentFile();

		final FileDialog dialog = this;
		File[] folderList = this.currentDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				// A name starting with a dot is dropped only when hideHidden is set.
				return (file.isDirectory() && ((!dialog.hideHidden) || (!file.getName().startsWith(".")))) ? true : false;
			}
		});
		File[] fileList = null;
		// Plain files are listed only when showFiles is true, so with isChooseFile false the list
		// holds directories alone.
		if (this.showFiles)
			fileList = this.currentDir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					// When extensions are set, a file passes only if its extension is among them;
					// directories are excluded here because the first listing already took them.
					return (((AssignChecker.isAssigned(dialog.extensions)) ? AssignChecker.inSilently(FileUtil.getExtension(file.getName()), dialog.extensions, false) : true) && (!file.isDirectory()) && ((!dialog.hideHidden) || (!file.getName().startsWith(".")))) ? true : false;
				}
			});

		// No parent row at the file system root, where getParentFile is null, or at rootDir, so
		// the user cannot climb above it. File.equals compares paths as written, not canonical
		// paths.
		if ((parentFile != null) && (!this.currentDir.equals(this.rootDir)))
			children.add(parentFile);

		List<File> subChildren = new ArrayList<File>();
		// listFiles can return null for a directory it cannot read, and this check sits before the
		// copy to catch that.
		if (AssignChecker.isAssigned(folderList)) {
			subChildren.clear();
			for (File item : folderList)
				subChildren.add(item);
			// File's path ordering puts directories first by name, then files. On Unix the order
			// is case-sensitive, so 'B' sorts before 'a'.
			Collections.sort(subChildren);
			children.addAll(subChildren);
		}

		if (AssignChecker.isAssigned(fileList)) {
			subChildren.clear();
			for (File file : fileList)
				subChildren.add(file);
			Collections.sort(subChildren);
			children.addAll(subChildren);
		}

		this.fileList = children;
	}

	/**
	 * Moves to a directory or selects a file, then shows the selection in the editor. If anything
	 * throws, the previous currentDir and selectedFile are put back before the editor is updated.
	 */
	private void navigateTo(File file, BaseAdapter adapter) {
		File backupCurrentFile;
		File backupSelectedFile;

		// 현재 위치를 백업한다.
		backupCurrentFile = this.currentDir;
		backupSelectedFile = this.selectedFile;

		try {
			// 넘어온 파일이 디렉토리면 현재 디렉토리 및 선택된 파일에 할당한다.
			if (file.isDirectory()) {
				this.currentDir = file;
				this.selectedFile = this.currentDir;

				// 엔트리를 새로 읽어들인다.
				this.reloadEntries();

				// adapter is null when called from the constructor, before show() has built the
				// list.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			// 넘어온 파일이 디렉토리가 아니면 파일로 간주한다. (현재 디렉토리는 파일의 부모 디렉토리, 선택된 파일은 넘어온 파일이다.)
			else {
				// Choosing a file leaves the listing unchanged; only currentDir and selectedFile
				// move.
				this.currentDir = file.getParentFile();
				this.selectedFile = file;
			}
		}
		catch (Exception e) {
			// 예외시 디렉토리 이동 백업 내용을 복원한다.
			this.currentDir = backupCurrentFile;
			this.selectedFile = backupSelectedFile;
			LogUtil.e(e);
		}

		// 위치 편집기를 갱신한다. 디렉토리인 경우 끝에 슬래쉬를 첨부한다.
		this.pathEditor.setText(((this.selectedFile.isDirectory()) && (!this.selectedFile.getAbsolutePath().endsWith(File.separator))) ? this.selectedFile.getAbsolutePath() + File.separator : this.selectedFile.getAbsolutePath());
		// Puts the cursor at the end so the user can keep typing after the directory part.
		this.pathEditor.setSelection(this.pathEditor.getText().toString().length());
	}

	/**
	 * This can differ from selectedFile when enableInput lets the user type.
	 */
	public String getPath() {
		return this.pathEditor.getText().toString();
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		// BUTTON2 is the platform's older constant for the negative slot; BUTTON1 and BUTTON3
		// below map to the positive and neutral slots.
		this.setButton(DialogInterface.BUTTON2, text, listener);
	}

	public void setNeutralButton(CharSequence text, OnClickListener listener) {
		this.setButton(DialogInterface.BUTTON3, text, listener);
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		this.setButton(DialogInterface.BUTTON1, text, listener);
	}

	@Override
	public void show() {
		// The view tree is built on the first call only: the dialog keeps the view it was created
		// with, so a later call refreshes that list.
		this.reloadEntries();
		// Once built, the editor sits inside baseLayout, whose child 1 is the list view added
		// right after it.
		if (this.pathEditor.getParent() != null) {
			((BaseAdapter) ((ListView) ((ViewGroup) this.pathEditor.getParent()).getChildAt(1)).getAdapter()).notifyDataSetChanged();
			super.show();
			return;
		}

		Context context = this.getContext();

		final FileDialog dialog = this;
		LinearLayout baseLayout = new LinearLayout(context);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setPadding(0, (int) LayoutUtil.convertDpToPixel(context, 15), 0, 0);
		LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The editor and list get weight 0 and the filler weight 1, so spare height goes below the
		// list instead of stretching it.
		baseParams.weight = 0;
		baseLayout.addView(this.pathEditor, baseParams);

		ListView listView = new ListView(context);
		baseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		baseParams.weight = 0;
		baseLayout.addView(listView, baseParams);

		View filler = new View(context);
		baseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		baseParams.weight = 1;
		baseLayout.addView(filler, baseParams);

		if (SystemUtil.needWhiteBackgroundForTheme(context))
			baseLayout.setBackgroundColor(Color.WHITE);

		this.setView(baseLayout);

		listView.setAdapter(new BaseAdapter() {
			private File getFile(int position) {
				// Reads the dialog's field on each call, so a list swapped in by reloadEntries
				// shows after notifyDataSetChanged.
				return dialog.fileList.get(position);
			}

			public int getCount() {
				return dialog.fileList.size();
			}

			public Object getItem(int position) {
				return this.getFile(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// 컨텍스트를 획득한다.
				Context context = parent.getContext();

				// 뷰를 구성한다.
				if (view == null) {
					LinearLayout baseLayout = new LinearLayout(context);
					baseLayout.setGravity(Gravity.CENTER_VERTICAL);
					int minPadding = SystemUtil.dipToPixel(context, 10);
					baseLayout.setPadding(minPadding, minPadding, minPadding, minPadding);
					baseLayout.setOrientation(LinearLayout.VERTICAL);

					TextView childView = new TextView(context);
					// The label gets id 6784 so findViewById can find it again in a recycled row.
					childView.setId(6784);
					childView.setGravity(Gravity.CENTER_VERTICAL);
					baseLayout.addView(childView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					view = baseLayout;
				}

				// 각 객체를 획득한다.
				LinearLayout layoutView = (LinearLayout) view;
				TextView nameView = (TextView) layoutView.findViewById(6784);

				File itemFile = this.getFile(position);
				String itemName = itemFile.getName();

				// 첫 항목이 부모 디렉토리면 ".." 라벨로 보여준다.
				if ((position == 0) && (itemFile.equals(dialog.currentDir.getParentFile())))
					itemName = "..";

				// 대괄호를 붙여 폴더를 구분한다.
				nameView.setText(itemFile.isDirectory() ? ("[ " + itemName + " ]") : itemName);

				return view;
			}
		});

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> view, View item, int position, long id) {
				// The tapped File goes straight to navigateTo. A directory reloads the list
				// through this adapter; a file only updates the editor.
				dialog.navigateTo((File) view.getItemAtPosition(position), (BaseAdapter) view.getAdapter());
			}
		});

		// On releases after Gingerbread, the keyboard is hidden shortly after the dialog opens
		// when the editor is enabled.
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) && (this.pathEditor.isEnabled())) {
			baseLayout.postDelayed(new Runnable() {
				public void run() {
					SystemUtil.hideSoftInput(dialog.pathEditor, null);
				}
			}, 10);
		}

		super.show();
	}

}
