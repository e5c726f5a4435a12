/*
 * Browses folders in an AlertDialog with a row of breadcrumb buttons, a name editor and an entry
 * list, plus a long-press menu to create, rename or delete a folder. navigateTo sets currentDir
 * and selectedFile, refreshes fileList through reloadEntries and rebuilds pathFiles, the directory
 * prefixes of the given path. getList turns pathFiles into buttons and must run after each
 * navigateTo for the row to follow. targetFile is set by a long press on a crumb or row, and the
 * menu actions work on it. clickEnabled keeps the click that ends a long press from also
 * navigating.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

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

public class FileDialog2 extends AlertDialog {

	/**
	 * Root layout created by show(). The folder actions call postInvalidate on it, so show() must
	 * have run first.
	 */
	public LinearLayout ll = null;
	private LinearLayout pathBox;
	private EditText pathEditor;
	private List<File> fileList;
	/**
	 * Directory prefixes of the last navigated path, root first. getList may replace this with a
	 * shortened copy.
	 */
	private List<File> pathFiles;
	/**
	 * Kept as a field so navigateTo can notify the list. It stays null until show() builds it.
	 */
	private BaseAdapter listAdapter;
	/**
	 * Set by getList when crumbs were dropped, so the first button of the rebuilt row is labelled
	 * as the earlier-path marker. Cleared as soon as that button uses it.
	 */
	private boolean showPrevPath = false;
	/**
	 * A long press clears this and the next click handler sets it back to true. The platform still
	 * delivers a click after a long-press handler returns false, and that click is swallowed here.
	 */
	private boolean clickEnabled = true;

	/**
	 * Holds the folder menu shown on a long press. It is rebuilt on every reloadEntries.
	 */
	private AlertDialog.Builder ctxMenuBuilder = null;

	private String[] extensions;
	private boolean showFiles;
	private boolean hideHidden;

	private File rootDir; // 최초 지정된 디렉토리, 이보다 상위 디렉토리는 이동하지 않는다.
	private File currentDir; // 현재 접근 디렉토리. 변경될 수 있다.
	private File selectedFile; // 사용자가 directory를 선택하던, file을 선택하던, 이 속성에 담는다. 실제로 선택된 file은 이 속성이 가리킨다.
	private File targetFile; // 컨텍스트 메뉴 타겟

	/**
	 * Field initializers run after super(context), so getContext already returns the dialog's
	 * context here.
	 */
	final Context context = getContext();

	// Screen Size Variables
	private int maxBreadcrumbWidth;
	/**
	 * maxBreadcrumbWidth is the text-width limit for the crumb row in pixels, set from the screen
	 * in show(). breadcrumbWidth is the running sum while getList lays out buttons.
	 */
	private int breadcrumbWidth;

	/**
	 * Used as a raw pixel value for margins and padding, and converted from dp only in
	 * getSizePxDefaultPadding.
	 */
	public static int SIZE_DIP_PADDING = 5;

	public FileDialog2(Context context, File currentDir, File rootDir, String[] extensions, boolean isChooseFile, boolean enableInput, boolean hideHidden) {
		super(context);

		pathEditor = new EditText(context);
		pathEditor.setSingleLine(true);
		pathEditor.setEnabled(enableInput);
		pathEditor.setFocusable(enableInput);

		if(enableInput) {
			pathEditor.setInputType(InputType.TYPE_CLASS_TEXT);
			pathEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);

			final Context context0 = context;
			final FileDialog2 dialog = this;
			pathEditor.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView view, int action, KeyEvent event) {
					if((event == null) || (event.getAction() == KeyEvent.ACTION_UP)) {
						((InputMethodManager) context0.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog.pathEditor.getWindowToken(), 0);
					}

					return true;
				}
			});
		}

		// Runs while showFiles and the other filter fields hold their defaults, so the editor is
		// hidden here; show() reloads once they are set.
		navigateTo(currentDir);

		this.showFiles = isChooseFile;
		this.hideHidden = hideHidden;
		this.extensions = extensions;
		this.rootDir = rootDir;
	}

	/**
	 * Besides rebuilding fileList like the listing order in FileDialog, this sets the editor's
	 * visibility for the mode and recreates the folder menu.
	 */
	private void reloadEntries() {
		List<File> children = new ArrayList<File>();
		File parentFile = currentDir.getParentFile();

		File[] folderList = currentDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return (file.isDirectory() && ((!hideHidden) || (!file.getName().startsWith(".")))) ? true : false;
			}
		});
		File[] fileList = null;

		if(showFiles) {
			// The name editor is shown only when files can be chosen and is hidden in folder mode.
			pathEditor.setVisibility(View.VISIBLE);
			fileList = currentDir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return (((AssignChecker.isAssigned(extensions)) ? AssignChecker.inSilently(FileUtil.getExtension(file.getName()), extensions, false) : true) && (!file.isDirectory()) && ((!hideHidden) || (!file.getName().startsWith(".")))) ? true : false;
				}
			});
		}
		else
			pathEditor.setVisibility(View.GONE);

		// No parent row at the file system root or at rootDir.
		if ((parentFile != null) && (!this.currentDir.equals(rootDir)))
			children.add(parentFile);

		List<File> subChildren = new ArrayList<File>();
		if (AssignChecker.isAssigned(folderList)) {
			subChildren.clear();
			for (File item : folderList)
				subChildren.add(item);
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

		// 디렉토리 액션을 보기 위해 만든다
		ctxMenuBuilder = new AlertDialog.Builder(context);
		ctxMenuBuilder.setTitle(FileDialogMessage.FOLDER_MANAGER);

		final String[] items = {FileDialogMessage.NEW_FOLDER ,FileDialogMessage.RENAME, FileDialogMessage.DELETE};
		ctxMenuBuilder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String name = items[item];

				// The tapped label is matched against the message strings, so dispatch depends on
				// the text rather than the index.
				if (FileDialogMessage.NEW_FOLDER.equals(name))
					createFolder();
				else if (FileDialogMessage.RENAME.equals(name))
					renameFile();
				else if (FileDialogMessage.DELETE.equals(name))
					deleteFile();
			}
		});
	}

	/**
	 * Like FileDialog.navigateTo, but it also derives pathFiles from the given path and puts only
	 * a file name, or nothing, in the editor.
	 */
	private void navigateTo(File file) {
		File backupCurrentFile;
		File backupSelectedFile;

		// 현재 위치를 백업한다.
		backupCurrentFile = currentDir;
		backupSelectedFile = selectedFile;

		try {
			// 넘어온 파일이 디렉토리면 현재 디렉토리 및 선택된 파일에 할당한다.
			if (file.isDirectory()) {
				currentDir = file;
				selectedFile = currentDir;

				// 엔트리를 새로 읽어들인다.
				this.reloadEntries();

				// listAdapter is null until show() has run.
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}

			// 넘어온 파일이 디렉토리가 아니면 파일로 간주한다. (현재 디렉토리는 파일의 부모 디렉토리, 선택된 파일은 넘어온 파일이다.)
			else {
				currentDir = file.getParentFile();
				selectedFile = file;
			}
		}
		catch (Exception e) {
			// 예외시 디렉토리 이동 백업 내용을 복원한다.
			this.currentDir = backupCurrentFile;
			this.selectedFile = backupSelectedFile;
			LogUtil.e(e);
		}

		// 구분자로 나눠준다
		String []items = file.toString().split(File.separator);
		String currentAbsolutePath = "";

		// 경로 구분자 별로 리스트를 만든다.
		pathFiles = new ArrayList<File>();
		for(int i = 0; i < items.length; i++) {
			currentAbsolutePath += items[i] + File.separator;

			// Each prefix that exists as a directory becomes a crumb and clears the editor. A
			// prefix that is not a directory, such as '/a/b.txt/' for a chosen file, puts the file
			// name in the editor instead. The last prefix decides what the editor finally shows.
			if(new File(currentAbsolutePath).isDirectory()) {
				pathFiles.add(new File(currentAbsolutePath));
				pathEditor.setText("");
			}
			else {
				pathEditor.setText(file.getName());
			}

			pathEditor.setSelection(pathEditor.getText().toString().length());
		}
	}

	// Create Folder
	public void createFolder() {
		// Asks for a name and creates a folder with that name inside targetFile.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(FileDialogMessage.INPUT_NEW_NAME);
		final EditText input = new EditText(context);
		builder.setView(input);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// targetFile is read when OK is tapped, so it is the folder whose long press
				// opened the menu.
				File newFile = new File(targetFile + File.separator + input.getText().toString());

				// 존재 여부에 따라 폴더를 생성한다.
				if(!newFile.exists()){
					newFile.mkdir();
					Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
				}

				// 리로드 및 닫는다.
				navigateTo(targetFile);
				getList();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		// Needs ll, which exists only after show().
		ll.postInvalidate();
		builder.show();
	}

	/**
	 * Takes the rounded shape and switches its paint to an outline in the given ARGB color. A
	 * color of 0 draws a fully transparent outline.
	 */
	public ShapeDrawable createGetDrawableForDefaultBorderedRoundRectangle( Context context, int color ) {
		ShapeDrawable drawable = createGetDrawableForDefaultRoundRectangle( context );
		drawable.getPaint().setStyle( Paint.Style.STROKE );
		drawable.getPaint().setColor( color );
		return drawable;
	}

	/**
	 * All eight radii (x and y for each corner) equal SIZE_DIP_PADDING converted to pixels. The
	 * null inset arguments give a plain rounded rectangle with no inner cut-out.
	 */
	public ShapeDrawable createGetDrawableForDefaultRoundRectangle( Context context ) {
		int paddingPix = getSizePxDefaultPadding( context );
		float[] roundThings =  new float[] { paddingPix, paddingPix, paddingPix, paddingPix, paddingPix, paddingPix, paddingPix, paddingPix };
		RoundRectShape buttonBkg 
			= new RoundRectShape( roundThings, null, null );
		return new ShapeDrawable( buttonBkg );
	}

	// Delete File
	public void deleteFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(FileDialogMessage.WOULD_YOU_DELETE_THIS).setCancelable(false).setPositiveButton(FileDialogMessage.CONFIRM, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 하위 항목이 있는 폴더는 삭제하지 않는다.
				if(targetFile.listFiles().length > 0) {
					Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
					navigateTo(targetFile);
				}
				else {
					if(targetFile.exists()) {
						targetFile.delete();

						Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
						// After deletion the view moves to the parent, because the deleted folder
						// no longer exists.
						navigateTo(targetFile.getParentFile());
					}
				}

				// Rebuilds the crumbs in every branch, including when the target had already
				// vanished.
				getList();
			}
		}).setNegativeButton(FileDialogMessage.CANCEL, new DialogInterface.OnClickListener() {
			// Cancel does nothing extra; the alert closes itself after a button tap.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog deleteDlg = builder.create();
		ll.postInvalidate();
		deleteDlg.show();
	}

	// 경로 버튼 목록을 만든다
	public void getList() {
		// 버튼에 대한 각각의 레이아웃 설정
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins are SIZE_DIP_PADDING raw pixels, not converted from dp.
		btnParams.setMargins( 0, 0, SIZE_DIP_PADDING, SIZE_DIP_PADDING );
		btnParams.weight = 0;  
		// The width sum restarts at zero on every rebuild, including the recursive one.
		breadcrumbWidth = 0;

		// 경로창 리프레시
		pathBox.removeAllViewsInLayout();

		List<File> childList = new ArrayList<File>();
		int index = 0;

		// 경로 리스트의 사이즈가 0일 경우 루트를 넣는다
		if(pathFiles.size() == 0)	pathFiles.add(new File(File.separator));

		// 경로구분자로 만든 리스트를 이용해 버튼을 생성
		final FileDialog2 dialog = this;
		for(final File file : pathFiles) {
			TextView pathBtn = new TextView(context);

			// 버튼이 호출되는 순서는 앞에서(root)부터
			pathBtn.setTag(index++);

			String folderName = file.getName();

			// Only one button gets the PREVPATH label, because the flag is cleared as soon as it
			// is used.
			if (showPrevPath) {
				folderName = FileDialogMessage.PREVPATH;
				showPrevPath = false;
			}
			else if (folderName.equals("")) {
				folderName = "root";
			}

			// 버튼의 텍스트 설정
			pathBtn.setText(folderName);
			pathBtn.setSingleLine(true);
			pathBtn.setEllipsize(TextUtils.TruncateAt.END);
			pathBtn.setSelected(true);
			pathBtn.setPadding(SIZE_DIP_PADDING, 0, SIZE_DIP_PADDING, 0);

			// 클릭시 해당 경로 보여주기
			pathBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pathBtn) {
					if(clickEnabled) {
						// With a single crumb there is nowhere else to go, so its click does
						// nothing.
						if (dialog.pathFiles.size() > 1) {
							navigateTo(file);
							getList();
						}
					}

					clickEnabled = true;
				}
			});

			// 롱 클릭시 옵션창 보여주기
			pathBtn.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					clickEnabled = false;
					// The crumb's File becomes the menu target. Non-directories get no menu, but
					// clickEnabled is still cleared.
					targetFile = file;

					// 디렉토리만 롱클릭 동작 함
					if(targetFile.isDirectory()) {
						AlertDialog ctxMenu = ctxMenuBuilder.create();
						ctxMenu.setCanceledOnTouchOutside(true);
						ctxMenu.show();
					}

					return false;
				}
			});

			pathBtn.setBackgroundDrawable(createGetDrawableForDefaultBorderedRoundRectangle(this.context, 0xff808080));

			TextPaint paint = pathBtn.getPaint();
			Rect bounds = new Rect();
			// Only text width is counted; padding and margins are left out of the sum.
			paint.getTextBounds(pathBtn.getText().toString(), 0, pathBtn.getText().length(), bounds);
			breadcrumbWidth = breadcrumbWidth + bounds.width();

			childList.add(file);

			// Example: with a limit of 378 px and four crumbs whose texts measure 120 px each, the
			// fourth crumb brings the sum to 480. The first crumb is removed from childList,
			// showPrevPath is set, and the row is rebuilt from the remaining three. A list of two
			// crumbs or fewer is never shortened.
			if (maxBreadcrumbWidth < breadcrumbWidth && pathFiles.size() > 2) {
				showPrevPath = true;
				childList.remove(0);
				pathFiles = new ArrayList<File>();
				pathFiles = childList;

				// Recursive function
				this.getList();
			}
			else {
				pathBox.addView(pathBtn, btnParams);
			}
		}
	}

	/**
	 * In file mode this holds a bare name, either from navigateTo or typed by the user, not a full
	 * path.
	 */
	public String getPath() {
		return this.pathEditor.getText().toString();
	}

	public int getSizePxDefaultPadding( Context context ) {
		// Converts SIZE_DIP_PADDING from dp to pixels for the corner radii.
		return (int)LayoutUtil.convertDpToPixel(context, SIZE_DIP_PADDING);
	}

	/**
	 * Asks for a new name for targetFile and renames it within its parent folder.
	 */
	public void renameFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(FileDialogMessage.INPUT_NEW_NAME);
		final EditText input = new EditText(context);
		builder.setView(input);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface show, int i) {
				String fileName = input.getText().toString();

				// 입력된 이름이 있을 때만 변경한다.
				if(AssignChecker.isAssigned(fileName)){
					// The new path keeps targetFile's parent and swaps in the typed name.
					File nameChangeFile = new File(targetFile.getParent() + "/" + fileName);

					// 이름 변경이 원할하게 이루어 졌는지 확인 후 상위 폴더로 넘어간다.
					if(targetFile.renameTo(nameChangeFile))
						Toast.makeText(context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();

					// targetFile still holds the old path, but its parent is the same folder
					// either way, so the view moves there whether or not the rename worked.
					navigateTo(targetFile.getParentFile());

					// This explicit dismiss runs only for an assigned name; getList below runs in
					// both cases.
					show.dismiss();
				}

				// 경로 버튼 갱신
				getList();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface show, int whichButton) {
				show.dismiss();
			}
		});

		ll.postInvalidate();
		builder.show();
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		this.setButton(DialogInterface.BUTTON2, text, listener);
	}

	public void setNeutralButton(CharSequence text, OnClickListener listener) {
		this.setButton(DialogInterface.BUTTON3, text, listener);
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		this.setButton(DialogInterface.BUTTON1, text, listener);
	}

	public void setScreenSize(double pixel) {
		// Truncates to int. show() passes 35% of the screen width, so 1080 px gives 378.
		this.maxBreadcrumbWidth = (int)pixel;
	}

	@Override
	public void show() {
		// Get Screen Size
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The width comes from the default display, not from the dialog window.
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		double maxWidth = width * 0.35;

		// 각 메서드 호출
		this.setScreenSize(maxWidth);
		// Reloads now that showFiles, hideHidden, extensions and rootDir are set, which also sets
		// the editor's visibility for the mode.
		this.reloadEntries();

		// 루트 레이아웃 생성
		ll = new LinearLayout(this.context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(SIZE_DIP_PADDING, SIZE_DIP_PADDING, SIZE_DIP_PADDING, SIZE_DIP_PADDING);

		// 각 버튼을 담을 레이아웃
		pathBox = new LinearLayout(this.context);

		// 폴더 리스트 구은 뒤 생성한 버튼 레이아웃
		this.getList();
		pathBox.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams pathParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pathParams.weight = 0;
		ll.addView(pathBox, pathParams);

		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		editParams.weight = 0;
		ll.addView(pathEditor, editParams);

		// Edittext 아래 바 생성
		TextView underline = new TextView(this.context);
		underline.setBackgroundColor(Color.BLACK);
		// A 1 px black line drawn under the editor.
		underline.setHeight(1);
		editParams.weight = 0;
		LinearLayout.LayoutParams underlineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll.addView(underline, underlineParams);

		ListView listView = new ListView(this.context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0;
		ll.addView(listView, layoutParams);

		View filler = new View(this.context);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The filler takes weight 1 so spare height goes below the list.
		layoutParams.weight = 1;
		ll.addView(filler, layoutParams);

		if(SystemUtil.needWhiteBackgroundForTheme(this.context))
			ll.setBackgroundColor(Color.WHITE);

		this.setView(ll);

		final FileDialog2 dialog = this;
		
		// Reads fileList on every call. It is kept in listAdapter so navigateTo can notify it.
		listAdapter = new BaseAdapter() {
			private File getFile(int position) { return FileDialog2.this.fileList.get(position); }
			public int getCount() { return FileDialog2.this.fileList.size(); }
			public Object getItem(int position) { return this.getFile(position); }
			public long getItemId(int position) { return position; }

			public View getView(int position, View view, ViewGroup parent) {
				// 뷰를 구성한다.
				LinearLayout baseLayout;
				TextView nameView;

				if (view == null) {
					baseLayout = new LinearLayout(context);
					baseLayout.setGravity(Gravity.CENTER_VERTICAL);
					int minPadding = SystemUtil.dipToPixel(context, 10);
					baseLayout.setPadding(minPadding, minPadding, minPadding, minPadding);
					baseLayout.setOrientation(LinearLayout.VERTICAL);

					nameView = new TextView(context);
					nameView.setId(6784);
					nameView.setGravity(Gravity.CENTER_VERTICAL);
					baseLayout.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				else {
					// Recycled rows reuse the label found by id 6784.
					baseLayout = (LinearLayout)view;
					nameView = (TextView)baseLayout.findViewById(6784);
				}

				File itemFile = this.getFile(position);

				String itemName = itemFile.getName();

				// 첫 항목이 부모 디렉토리면 ".." 라벨로 보여준다.
				if ((position == 0) && (itemFile.equals(currentDir.getParentFile())))
					itemName = "..";

				// 박스 그리기
				if (itemFile.isDirectory()) {
					nameView.setPadding(SIZE_DIP_PADDING, 0, SIZE_DIP_PADDING, 0);
					nameView.setBackgroundDrawable(createGetDrawableForDefaultBorderedRoundRectangle(context, 0xffc0c0c0));
				}
				else {
					nameView.setPadding(0, 0, 0, 0);
					nameView.setBackgroundDrawable(createGetDrawableForDefaultBorderedRoundRectangle(context, 0));
				}

				nameView.setText(itemName);

				return baseLayout;
			}
		};

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> view, View item, int position, long id) {
				if (clickEnabled) {
					// '..' moves up and a folder moves in. A file moves currentDir to its parent
					// and shows its name in the editor.
					dialog.navigateTo((File) view.getItemAtPosition(position));
					// 경로 버튼을 다시 만든다.
					getList();
				}

				clickEnabled = true;
			}
		});

		listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick (AdapterView<?> view, View item, int position, long id) {
				clickEnabled = false;
				// Returning false lets the click fire as well; clearing clickEnabled here keeps
				// that click from navigating.
				targetFile = (File) view.getItemAtPosition(position);

				if(targetFile.isDirectory()) {
					AlertDialog ctxMenu = ctxMenuBuilder.create();
					ctxMenu.setCanceledOnTouchOutside(true);
					ctxMenu.show();
				}
				
				return false;
			}
		});

		// On releases after Gingerbread, the keyboard is hidden shortly after opening when the
		// editor is enabled.
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) && (this.pathEditor.isEnabled())) {
			ll.postDelayed(new Runnable() {
				public void run() {
					SystemUtil.hideSoftInput(dialog.pathEditor, null);
				}
			}, 10);
		}

		super.show();
	}

}
