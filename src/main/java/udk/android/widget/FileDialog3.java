/*
 * Shows a modal file picker: a bar of clickable ancestor folders above a three-column grid listing
 * the current folder. navigateTo sets the current folder, the selected file and the full path
 * string, and collects the ancestor folders; loadFiles fills the grid items; getList rebuilds the
 * path bar from those ancestors. show() builds the root layout, path bar, grid and adapter that
 * getList and the file-operation dialogs rely on, so it must run before them. A long press on a
 * folder opens a folder manager menu whose create, rename and delete actions change the disk, then
 * navigate and rebuild the bar.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import udk.android.util.AssignChecker;
import udk.android.util.FileUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

/**
 * Custom Widget that make Dialog for input from User
 */
public class FileDialog3 extends AlertDialog {

  /**
   * Screen density shared by every instance and read by Dimens when that class first initializes;
   * each constructor overwrites it. Dimens is first touched from getList, which runs in show(), so
   * a constructor has already set this value by then.
   */
  private static float density;
  /**
   * Fixed view ids so a recycled grid cell can find its icon and name children with findViewById.
   */
  private static final int id_fileGrid = 6785;
  private static final int id_fileName = 6784;

  /**
   * sizes of each component in pixel
   */
  static final class Dimens {

    /**
     * Each size is dp times density, rounded to the nearest pixel by the +0.5 before truncation;
     * e.g. at density 2.0 itemWidth is (int) 80.5 = 80. The values are computed once at class
     * initialization, so a later density change does not resize them.
     */
    private static int minPadding = (int) (2.5 * density + 0.5);
    public static final int itemWidth = (int) (40 * density + 0.5f);
    public static final int itemHeight = (int) (40 * density + 0.5f);
    public static final int itemMargin = (int) (10 * density + 0.5f);
    public static final int itemTextSize = (int) (15 * density + 0.5f);
    private static int minPathWidth = (int) (60 * density + 0.5f);
    private static int minPathHeight = (int) (60 * density + 0.5f);
    public static final int itemPadding = (int) (2.5 * density + 0.5);

    public static final int gridSpacing = (int) (10 * density + 0.5f);
    public static final int pathTextSize = (int) (5 * density + 0.5f);
    public static final int pathBottomMargin = (int) (15 * density + 0.5f);
    public static final int pathPadding = (int) (2.5 * density + 0.5);
  }

  /**
   * Created in show(); navigateTo notifies it only when it exists, so navigation from the
   * constructor skips the refresh.
   */
  private BaseAdapter adapter;

  //path bar
  private LinearLayout pathBar;
  /**
   * When true, the next entry getList labels shows FileDialogMessage.PREVPATH instead of its
   * folder name; getList clears it after that one use.
   */
  private boolean showPrevPath = false;
  /**
   * Set false by a long press so the click that follows the same press does not navigate; each
   * click handler sets it back to true.
   */
  private boolean clickable = true;

  /**
   * Grid contents built by loadFiles: an optional parent entry first, then sorted folders, then
   * sorted files.
   */
  private List<File> items;
  private File currentDir;
  private File rootDir;

  //path bar 
  private List<File> pathFiles;
  private GridView fileGrid;
  /**
   * Item last long-pressed in the grid or path bar; createFolder, renameFile and deleteFile act on
   * it.
   */
  private File pressedFile;

  /**
   * Folder manager menu, rebuilt by each loadFiles call and shown on a long press of a folder.
   */
  private AlertDialog.Builder contextMenuBuilder = null;
  /**
   * Running sum of label text widths in getList, compared against maxPathWidth to decide when to
   * shorten the bar.
   */
  private int pathWidth;//path width size.
  private int maxPathWidth;

  private String[] extensions;
  private boolean foldersOnly;
  private boolean hideHidden;

  //Complete Address
  private String path;

  /**
   * Negative, so no grid position matches and no cell is highlighted until a file is tapped.
   */
  private int selectedIndex = -111;//선택된 리스트의 index 번호
  private File selectedFile;

  /**
   * Make AlertDialog for file select
   * 
   * @access public
   * @param context current context of activity.
   * @param dir default file's address.
   * @param rootDir return root folder in file selector.
   * @param fileExtensions if foldersOnly = false or null. then filtering to presented in fileExtensions and select file extension it's.
   * @param selectFoldersOnly user can select only folder not displayed to file.
   * @param includeFileInFoldersOnly not used.
   * @param hideHidden hide hidden file.
   */
  public FileDialog3(Context context, File dir, File rootDir, String[] fileExtensions, boolean selectFoldersOnly, boolean includeFileInFoldersOnly, boolean hideHidden) {
    super(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    // Runs before the filter fields below are assigned, so this first load sees their default
    // values; show() loads again with the real filters. The context field is already set here
    // because field initializers run right after super() returns.
    this.navigateTo(dir);
    this.foldersOnly = selectFoldersOnly;
    this.hideHidden = hideHidden;
    this.extensions = fileExtensions;
    this.rootDir = rootDir;
    density = context.getResources().getDisplayMetrics().density;
  }

  /**
   * file naviation.
   * @access private
   * @param file current file.
   */
  private void navigateTo(File file) {
    // Saved so that a failure while reading the folder restores the previous state.
    File prevCurrentDir = currentDir;
    File prevSelectedFile = selectedFile;
    try {
      // A directory becomes both current folder and selection and its contents reload; a file
      // becomes the selection with its parent as current folder, and the grid is not reloaded.
      if (file.isDirectory()) {
        currentDir = file;
        selectedFile = file;
        loadFiles();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        currentDir = file.getParentFile();
        selectedFile = file;
      }
    } catch (Exception e) {
      currentDir = prevCurrentDir;
      selectedFile = prevSelectedFile;
      LogUtil.e(e);
    }

    // path separate
    String[] path = file.toString().split(File.separator);
    String url = "";
    pathFiles = new ArrayList<File>();

    //file path generate.
    if (this.selectedFile.isDirectory() && !this.selectedFile.getAbsolutePath().endsWith(File.separator)) {
      this.path = this.selectedFile.getAbsolutePath() + File.separator;
    } else {
      this.path = this.selectedFile.getAbsolutePath();
    }

    // file path setting
    for (int i = 0; i < path.length; i++) {
      url += path[i] + File.separator;

      if (new File(url).isDirectory() == true) {
        pathFiles.add(new File(url)); // path one by one .file information insert array list
      }
    }
  }

  /**
   * file load, filtering, folder first ordering.
   * @access private
   */
  private void loadFiles() {
    List<File> filtered = new ArrayList<File>();
    File parent = currentDir.getParentFile();

    // Folders and files are listed separately so folders come first; a name starting with a dot is
    // dropped only when hideHidden is true.
    File[] folders = currentDir.listFiles(new FileFilter() {

      @Override
      public boolean accept(File file) {
        return file.isDirectory() && ((hideHidden == false) || (!file.getName().startsWith(".")));
      }

    });

    File[] files = null;
    // In folder-only mode files are not listed at all.
    if (false == this.foldersOnly) {
      files = currentDir.listFiles(new FileFilter() {

        @Override
        public boolean accept(File file) {
          // With no extensions assigned every non-directory passes; otherwise the file's extension
          // must be accepted by AssignChecker.inSilently against the list.
          return ((AssignChecker.isAssigned(extensions) == false) || AssignChecker.inSilently(FileUtil.getExtension(file.getName()), extensions, false)) //
              && file.isDirectory() == false //
              && ((hideHidden == false) || (!file.getName().startsWith(".")));
        }

      });
    }

    // parent folder entry, unless already at the root folder
    if ((parent != null) && (!currentDir.equals(rootDir))) {
      // The parent then sits at position 0, which the adapter shows as Back.
      filtered.add(parent);
    }

    //normal mode display
    List<File> addFiles = new ArrayList<File>();
    //add folder
    if (AssignChecker.isAssigned(folders)) {
      // Each group is copied and sorted on its own; an array rejected by AssignChecker.isAssigned
      // adds nothing.
      addFiles.clear();
      for (File file : folders) { // file add list in folder
        addFiles.add(file);
      }

      // Collections.sort uses File's natural ordering, which compares path names
      // lexicographically.
      Collections.sort(addFiles); // ascending
      filtered.addAll(addFiles);
    }

    //add file list
    if (AssignChecker.isAssigned(files)) {
      addFiles.clear();
      for (File file : files) {
        addFiles.add(file);
      }

      Collections.sort(addFiles);
      filtered.addAll(addFiles);
    }

    this.items = filtered;

    // FolderManager context menu init//
    contextMenuBuilder = new AlertDialog.Builder(this.context);
    contextMenuBuilder.setTitle(FileDialogMessage.FOLDER_MANAGER);

    final String[] context = { FileDialogMessage.NEW_FOLDER, FileDialogMessage.RENAME, FileDialogMessage.DELETE };
    contextMenuBuilder.setItems(context, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int item) {
        // Dispatch compares the chosen label with the message strings, so the mapping holds if the
        // item order changes.
        String selectedStr = context[item]; //get selected item name
        if (FileDialogMessage.NEW_FOLDER.equals(selectedStr)) {
          FileDialog3.this.createFolder();
        } else if (FileDialogMessage.RENAME.equals(selectedStr)) {
          FileDialog3.this.renameFile();
        } else if (FileDialogMessage.DELETE.equals(selectedStr)) {
          FileDialog3.this.deleteFile();
        }
      }
    });
  }

  /**
   * createFolder create folder.
   */
  public void createFolder() {
    // The new folder is made inside pressedFile; nothing is created if that name already exists.
    // Afterwards the dialog navigates into pressedFile and rebuilds the path bar.
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    //create updateMessage.
    builder.setMessage(FileDialogMessage.INPUT_NEW_NAME);
    
    final EditText input = new EditText(this.context);
    builder.setView(input);
    builder.setPositiveButton(android.R.string.ok, new OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        // Joins pressedFile and the typed name; e.g. "/sdcard" and "Docs" give "/sdcard/Docs".
        File createFolder = new File(FileDialog3.this.pressedFile + File.separator + input.getText().toString());
        if (!createFolder.exists()) {
          createFolder.mkdir(); //make folder.
          Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
        }
        FileDialog3.this.navigateTo(FileDialog3.this.pressedFile);//move to chanaged folder path.
        FileDialog3.this.getList();
        dialog.dismiss();
      }
    });

    builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    // ll is the root layout built in show().
    ll.postInvalidate();
    builder.show();
  }

  /**
   * delete file
   */
  public void deleteFile() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setMessage(FileDialogMessage.WOULD_YOU_DELETE_THIS).setCancelable(false).setPositiveButton(FileDialogMessage.CONFIRM, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int id) {

        // only an empty folder is deleted
        File[] children = FileDialog3.this.pressedFile.listFiles();
        if (children == null || children.length > 0) {
          Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
          FileDialog3.this.navigateTo(FileDialog3.this.pressedFile);
        } else if (FileDialog3.this.pressedFile.exists()) {
          FileDialog3.this.pressedFile.delete();
          // After deletion the parent becomes current, since pressedFile no longer exists.
          FileDialog3.this.navigateTo(FileDialog3.this.pressedFile.getParentFile());
          Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
        }
        // The path bar is rebuilt whichever branch ran.
        FileDialog3.this.getList();
      }
    }).setNegativeButton(FileDialogMessage.CANCEL, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int id) {
      }
    });

    AlertDialog alert = builder.create();
    ll.postInvalidate();
    alert.show();
  }

  /**
   * path bar file add
   */
  public void getList() {
    LinearLayout.LayoutParams pathTextLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    pathTextLayout.setMargins(0, 0, Dimens.pathPadding, Dimens.pathPadding);
    int index = 0;

    // Width and bar are reset on each rebuild, including the recursive one below.
    pathWidth = 0;
    pathBar.removeAllViewsInLayout(); // clear

    List<File> subFiles = new ArrayList<File>();

    // With no ancestors collected, the bar shows the filesystem root alone.
    if (pathFiles.size() == 0) {
      pathFiles.add(new File(File.separator));
    }

    //path print path = root.
    for (File file : pathFiles) {
      TextView left = new TextView(this.context);
      left.setText(" \u25b6 ");
      left.setTextColor(android.graphics.Color.BLACK);
      left.setGravity(Gravity.CENTER);
      left.setTextSize(Dimens.pathTextSize);

      TextView path = new TextView(this.context);
      // Tag records the entry's position in the bar.
      path.setTag(index++);

      String name = file.getName();
      if (this.showPrevPath) { // to prev path print

        name = FileDialogMessage.PREVPATH;
        this.showPrevPath = false;//default value from show prev path

      } else if (name.equals("")) {
        name = "root"; // root folder has an empty name
      }
      path.setText(name);

      path.setTextColor(android.graphics.Color.BLACK);
      path.setSingleLine(true);
      path.setEllipsize(TextUtils.TruncateAt.END);
      path.setSelected(true);
      path.setPadding(Dimens.pathPadding, 0, Dimens.pathPadding, 0);

      //path bar click event.
      path.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
          // A single-entry bar cannot be navigated; a click that follows a long press only resets
          // clickable.
          if (FileDialog3.this.clickable && FileDialog3.this.pathFiles.size() > 1) {
            FileDialog3.this.navigateTo(file);
            FileDialog3.this.getList();
          }
          FileDialog3.this.clickable = true;
        }
      });

      //path bar long touch action. 
      path.setOnLongClickListener(new View.OnLongClickListener() {

        public boolean onLongClick(View v) {
          FileDialog3.this.clickable = false; //file load click disable!
          FileDialog3.this.pressedFile = file;

          // Only folders open the folder manager; returning false lets the click handler run as
          // well, which clickable = false turns into a no-op.
          if (FileDialog3.this.pressedFile.isDirectory()) {
            AlertDialog dialog = FileDialog3.this.contextMenuBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
          }
          return false;
        }
      });

      //path bar width calculate.
      TextPaint textPaint = path.getPaint();
      Rect bounds = new Rect();
      textPaint.getTextBounds(path.getText().toString(), 0, path.getText().length(), bounds);
      pathWidth += bounds.width();
      subFiles.add(file);

      // path bar too wide: drop the first entry and rebuild with the prev path mark
      if (this.maxPathWidth < this.pathWidth && this.pathFiles.size() > 2) {
        this.showPrevPath = true;
        subFiles.remove(0);
        this.pathFiles = new ArrayList<File>();
        this.pathFiles = subFiles;
        getList();
      } else {
        pathBar.addView(left); // add to path list
        pathBar.addView(path, pathTextLayout);
      }
    }
  }

  /**
   * get full path
   */
  public String getPath() {
    // Set by navigateTo; directories end with a separator.
    return this.path;
  }

  /**
   * rename file
   */
  public void renameFile() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setMessage(FileDialogMessage.INPUT_NEW_NAME);

    final EditText input = new EditText(this.context);
    builder.setView(input);
    builder.setPositiveButton(android.R.string.ok, new OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString();
        if (AssignChecker.isAssigned(value)) {
          if (FileDialog3.this.pressedFile.renameTo(new File(FileDialog3.this.pressedFile.getParent() + "/" + value))) {
            Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_SUCCESS, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(FileDialog3.this.context, FileDialogMessage.PROCESS_FAILURE, Toast.LENGTH_SHORT).show();
          }
          FileDialog3.this.navigateTo(FileDialog3.this.pressedFile.getParentFile());
          dialog.dismiss();
        }
        FileDialog3.this.getList();
      }
    });

    builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    ll.postInvalidate();
    builder.show();
  }

  public void setNegativeButton(CharSequence text, OnClickListener listener) {
    super.setButton(AlertDialog.BUTTON_NEGATIVE, text, listener);
  }

  public void setNeutralButton(CharSequence text, OnClickListener listener) {
    super.setButton(AlertDialog.BUTTON_NEUTRAL, text, listener);
  }

  public void setPositiveButton(CharSequence text, OnClickListener listener) {
    super.setButton(AlertDialog.BUTTON_POSITIVE, text, listener);
  }

  /**
   * @param pixel
   * @access public
   */
  public void setScreenSize(double pixel) {
    // Truncates to whole pixels.
    this.maxPathWidth = (int) pixel;
  }

  public LinearLayout ll = null;
  final Context context = getContext();

  @Override
  public void show() {

    //screen size calculate.
    DisplayMetrics displaymetrics = new DisplayMetrics();
    this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    // Path bar limit is 35% of screen width; e.g. 1080 px wide gives 378 px.
    double dpi = displaymetrics.widthPixels * 0.35;
    setScreenSize(dpi);
    // Reloads now that the constructor has set the filter fields.
    loadFiles();//refresh

    ll = new LinearLayout(this.context);
    ll.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    ll.setLayoutParams(rootLayoutParams);

    // The bar must exist before getList, which clears and fills it.
    pathBar = new LinearLayout(this.context);
    getList();
    pathBar.setOrientation(LinearLayout.HORIZONTAL);
    pathBar.setBackgroundColor(Color.WHITE); // path info bg color

    //path bar add to root layout
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.bottomMargin = Dimens.pathBottomMargin;
    ll.addView(pathBar, params);

    fileGrid = new GridView(this.context);
    fileGrid.setBackgroundColor(android.graphics.Color.WHITE);
    fileGrid.setNumColumns(3);
    fileGrid.setVerticalSpacing(Dimens.gridSpacing);
    fileGrid.setHorizontalSpacing(Dimens.gridSpacing);
    fileGrid.setGravity(Gravity.CENTER);
    // Grid height is fixed at half the screen height; e.g. 1920 px gives 960.
    LinearLayout.LayoutParams fileGridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (displaymetrics.heightPixels * 0.5));
    ll.addView(fileGrid, fileGridParams);

    /* If firmware is dark mode, dialog contents visibility is very bad. so change a background. */
    if (SystemUtil.needWhiteBackgroundForTheme(this.context)) {
      ll.setBackgroundColor(Color.WHITE); 
    }
    
    // Content is set before super.show() so it is in place when the dialog appears.
    this.setView(ll);

    final FileDialog3 self = this;

    // The adapter reads items live, so notifyDataSetChanged after loadFiles is enough to refresh
    // the grid.
    adapter = new BaseAdapter() {

      private File getItemImpl(int position) {
        return FileDialog3.this.items.get(position);
      }

      public int getCount() {
        return FileDialog3.this.items.size();
      }

      public Object getItem(int position) {
        return getItemImpl(position);
      }

      public long getItemId(int position) {
        return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        TextView iconTextView = null;
        TextView fileTextView = null;
        LinearLayout itemLayout = null;

        // A new cell is built once; a recycled cell reuses its children found by the fixed ids.
        if (convertView == null) {
          itemLayout = new LinearLayout(context);
          itemLayout.setGravity(Gravity.CENTER);
          
          int padding = SystemUtil.dipToPixel(context, Dimens.itemPadding);
          itemLayout.setPadding(padding, padding, padding, padding);
          itemLayout.setOrientation(LinearLayout.VERTICAL);
          if (FileDialog3.this.selectedIndex == position) {
            itemLayout.setBackgroundColor(Color.WHITE);
          }

          iconTextView = new TextView(context);
          iconTextView.setId(id_fileGrid);
          iconTextView.setGravity(Gravity.CENTER);
          iconTextView.setBackgroundColor(android.graphics.Color.BLACK);
          iconTextView.setTextColor(android.graphics.Color.WHITE);
          iconTextView.setTextSize(Dimens.itemTextSize);

          LinearLayout.LayoutParams iconTextViewParams = new LinearLayout.LayoutParams(Dimens.itemWidth, Dimens.itemHeight);
          iconTextViewParams.gravity = Gravity.CENTER;
          iconTextViewParams.setMargins(0, Dimens.itemMargin, 0, Dimens.itemMargin);
          itemLayout.addView(iconTextView, iconTextViewParams);

          fileTextView = new TextView(context);
          fileTextView.setId(id_fileName);
          fileTextView.setLines(2);
          fileTextView.setEllipsize(TextUtils.TruncateAt.END);
          fileTextView.setGravity(Gravity.CENTER);

          LinearLayout.LayoutParams fileTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          fileTextViewParams.gravity = Gravity.CENTER;

          itemLayout.addView(fileTextView, fileTextViewParams);
        } else {
          itemLayout = (LinearLayout) convertView;
          iconTextView = (TextView) itemLayout.findViewById(id_fileGrid);
          fileTextView = (TextView) itemLayout.findViewById(id_fileName);
        }

        // Background is chosen on every call so a recycled cell does not keep the highlight of its
        // previous position.
        int selected = FileDialog3.this.selectedIndex;
        if (position == selected) {
          itemLayout.setBackgroundColor(Color.rgb(162, 255, 255));
        } else {
          itemLayout.setBackgroundColor(Color.WHITE);
        }

        //draw icon
        File file = getItemImpl(position);
        String itemName = file.getName();
        Boolean prevDir = false;
        // Only position 0 can be the parent entry, and only when it equals the current folder's
        // parent; it shows as Back with an arrow instead of its name.
        if (position == 0 && file.equals(currentDir.getParentFile())) {
          prevDir = true;
          itemName = "Back";
          iconTextView.setText("\u2190");
        }
        
        // Folders and files differ in colors and icon letter; the Back entry keeps its arrow.
        if (file.isDirectory()) {
          fileTextView.setPadding(0, 0, 0, 0);
          fileTextView.setTextColor(Color.rgb(3, 0, 102));
          iconTextView.setTextColor(Color.WHITE);
          iconTextView.setBackgroundColor(Color.rgb(3, 0, 102));
          if (prevDir == false) {
            iconTextView.setText("D");
          }
        } else {
          fileTextView.setPadding(0, 0, 0, 0);
          fileTextView.setTextColor(android.graphics.Color.BLACK);
          iconTextView.setTextColor(android.graphics.Color.WHITE);
          iconTextView.setBackgroundColor(android.graphics.Color.BLACK);
          iconTextView.setText("F");
        }

        fileTextView.setText(itemName);
        return itemLayout;
      }

    };

    fileGrid.setAdapter(adapter);
    fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (self.clickable) {
          File file = (File) parent.getItemAtPosition(position);
          // Tapping a folder enters it and reloads items; tapping a file only selects it and
          // updates the path, leaving the grid as it is.
          FileDialog3.this.navigateTo(file);

          FileDialog3.this.getList();

          if (file != null) {
            int count = parent.getChildCount();
            // Clears the highlight on visible cells only; cells drawn later rely on the adapter's
            // selectedIndex check.
            for (int i = 0; i < count; i++) {
              parent.getChildAt(i).setBackgroundColor(Color.WHITE);
            }

            //file name focus 
            if (file.isDirectory() != true) {
              view.setBackgroundColor(Color.rgb(162, 255, 255));
              FileDialog3.this.selectedIndex = position; // set current select index
            } else {
              // A folder tap clears the selection with a negative index that matches no cell.
              FileDialog3.this.selectedIndex = -111111;//init
            }
          }
        }
        FileDialog3.this.clickable = true;
      }
    });

    fileGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FileDialog3.this.clickable = false; //file load click disable!
        FileDialog3.this.pressedFile = (File) parent.getItemAtPosition(position);

        if (FileDialog3.this.pressedFile.isDirectory()) {
          AlertDialog dialog = FileDialog3.this.contextMenuBuilder.create();
          dialog.setCanceledOnTouchOutside(true);
          dialog.show();
        }
        // Returning false lets the item click also fire; clickable = false makes that click skip
        // navigation.
        return false;
      }
    });

    super.show();
  }
}
