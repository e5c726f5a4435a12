/*
 * Lets the user browse device storage and choose e-book files to import into the app's book
 * database. onCreateView shows either a two-entry chooser between internal and removable storage
 * (generateSdCardSelect) or one folder's listing (generateFileItem), and a start path passed in
 * the arguments overrides both. Both builders replace _files and attach the one shared _adapter,
 * whose getView draws chooser rows or file rows depending on isSDcardSelect. Row buttons carry
 * their list position as a tag, and onClick uses it to open folders or toggle flags in _isChecked,
 * an array with the same indexes as _files. The add button starts a worker thread running
 * addBookDB, which imports each checked file, posts a toast per file on the UI thread and then
 * resets the selection.
 */
package com.garvirio.crema.lunar.ui.fragment.sdcard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.util.FileUtils;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.lanbevia.common.BDBFileUtil;
import com.quavolio.ebook.fourth.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDCardFragment extends CremaFragment implements View.OnClickListener{


    /**
     * Refilled from getDBHelper().selectUserBook() at the end of each import run.
     */
    private HashMap<String, Boolean> userBooks;
    /**
     * Argument key for a folder to open directly; a non-empty value makes that folder both root
     * and current folder and turns on SearchMode.
     */
    public static final String TAG_STARTPATH = "TAG_STARTPATH";

    ListView _listView = null;
    TextView _textPath = null;
    private StorageUtil mStorageUtil;
    /**
     * True while the list shows the storage chooser instead of a folder; getView and onClick both
     * branch on it.
     */
    private boolean isSDcardSelect = false;
    private String startPath= "";
    /**
     * When true, generateFileItem also lists folders whose names start with '.' and files with
     * unrecognised extensions.
     */
    private boolean SearchMode = false;

    /**
     * Rows currently shown, replaced wholesale by each builder; an index here is the position tag
     * set on a row's buttons.
     */
    List<FileItem> _files = null;
    /**
     * Folder at which the "one level up" entry stops pointing to a parent; generateFileItem
     * compares absolute paths against it.
     */
    File _root = Environment.getExternalStorageDirectory();
    File _current = Environment.getExternalStorageDirectory();
    File _ExtCurrent;
    /**
     * Positions of the internal and removable entries in the chooser list; initSdcrad maps a
     * tapped position back to a storage.
     */
    final int SDCARD0 = 0;
    final int SDCARD1 = 1;

    /**
     * Set by the progress dialog's negative button and read by the import thread before each file.
     */
    private boolean mIsCancel = false;
    /**
     * One flag per entry of _files at the same index; allocated anew whenever a folder listing is
     * built and after each import.
     */
    private boolean[] _isChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.sdcard_fragment, null);

        root.findViewById(R.id.button_close).setOnClickListener(this);
        root.findViewById(R.id.button_add_book).setOnClickListener(this);

        _textPath = (TextView)root.findViewById(R.id.text_path);
        _listView = (ListView)root.findViewById(R.id.list);
        mStorageUtil = new StorageUtil();


        // 외부 SD 카드 경로 가져오는 부분
        isSDcardSelect = mStorageUtil.isRemovebleSDCardMounted(getActivity());

        if( isSDcardSelect ){

            // Anything from the first colon after position 0 is dropped, e.g. "/a/b:c" becomes
            // "/a/b".
            _ExtCurrent = new File(getExtSdCardPath());
            if( _ExtCurrent.toString().indexOf(":") > 0){

                String reStr = _ExtCurrent.toString().substring(0,_ExtCurrent.toString().indexOf(":"));
                _ExtCurrent = new File(reStr);

            }

            if(_ExtCurrent != null){
                // With a card mounted the chooser is shown first; its internal entry uses
                // _current, still the internal storage directory, and _root becomes the card path.
                generateSdCardSelect();
                _root = new File(_ExtCurrent.getAbsolutePath());
            }else{
                isSDcardSelect = false;
                _root = Environment.getExternalStorageDirectory();
                _current = Environment.getExternalStorageDirectory();
                generateFileItem(_current);
            }

        }else
            generateFileItem(_current);

        // Runs after the storage setup above, so a non-empty start path replaces whatever list was
        // built there.
        if( getArguments() != null ){

            startPath = getArguments().getString(TAG_STARTPATH);

            if( !TextUtils.isEmpty(startPath) ){

                _root = new File( startPath );

                _current = _root;

                generateFileItem(_current);

                SearchMode = true;
            }

        }

        return root;
    }


    /**
     * Logs every entry under /mnt/ and /storage/, and for an entry named "extsd" under /mnt/ also
     * logs its contents through ShowFolder.
     */
    private void ShowMnt(){
            File folder = new File("/mnt/");

            if(folder.isDirectory())
            {
                String[] files = folder.list();

                for(String file : files)
                {
                    Log.i("park", "folder = " + file);

                    if( file.equals("extsd") ) ShowFolder("/mnt/" + file + "/" );

                }
            }


            folder = new File("/storage/");

            if(folder.isDirectory())
            {
                String[] files = folder.list();

                for(String file : files)
                {
                    Log.i("park", "folder = " + file);

                }
            }
    }

    /**
     * Logs each entry name of the given folder prefixed with the folder path; a path that is not a
     * directory logs nothing.
     */
    public void ShowFolder(String name)
    {
            File folder = new File(name);

            if(folder.isDirectory())
            {
                String[] files = folder.list();

                for(String file : files)
                {
                    Log.i("park", name + "/" + file);
                }
            }
    }

    /**
     * Callers in this class treat the returned string as the removable card's root path.
     */
    public String getExtSdCardPath() {

        return StorageUtil.getMicroSDCardDirectory(getActivity());

    }

    @Override
    public void onClick(View aView) {
        // One listener serves the close and add buttons and every row button; rows are told apart
        // by their position tag.
        int viewId = aView.getId();

        if( viewId == R.id.button_close ){
                popBackStack();

        } else if( viewId == R.id.button_add_book ){

                // Import starts only when a listing has been built and at least one flag in
                // _isChecked is set; otherwise a toast asks for a selection.
                if( _isChecked != null && isSelectFile() ){
                    ProgressDialog proDialog = new ProgressDialog(getActivity());
                    proDialog.setTitle(getString(R.string.userbook_add_title));
                    proDialog.setMessage(getString(R.string.userbook_add_body));
                    proDialog.setIndeterminate(true);
                    proDialog.setCancelable(true);
                    String cancelDialog = getString(R.string.cancel);
                    // The negative button sets mIsCancel, so addBookDB stops before the next file;
                    // files already imported stay.
                    proDialog.setButton(DialogInterface.BUTTON_NEGATIVE,  cancelDialog, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mIsCancel = true;
                            dialog.dismiss();
                        }
                    });
                    proDialog.show();
                    // Importing runs on a worker thread; addBookDB posts its toasts and list
                    // refresh back through runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                addBookDB();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            proDialog.dismiss();
                        }
                    }).start();
                }else{
                    Toast.makeText(getActivity(), R.string.sdcard_select_no_alert, Toast.LENGTH_SHORT).show();
                }

                // Runs right after the thread starts and clears only the FileItem highlight flags;
                // _isChecked, which addBookDB reads, is left as the user set it.
                for (int i=0; _files != null && i<_files.size(); i++ ) {
                    _files.get(i).setSelected(false);
                }
                _adapter.notifyDataSetChanged();

        } else if( viewId == R.id.button_check || viewId == R.id.button_cell ){
                // The tag is the row position written in getView or getViewSelect.
                FileItem item = _files.get( (Integer)aView.getTag() );
                switch ( item.getType() ) {
                    case FileItem.FILE_TYPE_DIR : // DIR
                    case FileItem.FILE_TYPE_UPDIR :
                    case FileItem.SDCARDSELECT :
                        // For folder-like entries the entry's file becomes the folder to show.
                        _current = item.getFile();
                        // Leaving the chooser: initSdcrad picks internal storage for position 0 or
                        // the card for 1, that root is listed, and chooser mode ends.
                        if(isSDcardSelect){
                            initSdcrad((Integer)aView.getTag());
                            generateFileItem(_current);
                            isSDcardSelect = false;
                        }else{
                            // An SDCARDSELECT entry, the up entry shown at a storage root while a
                            // card is mounted, returns to the chooser instead of listing the
                            // parent.
                            if(item.getType() == FileItem.SDCARDSELECT){
                                    generateSdCardSelect();
                            }else
                                generateFileItem(_current);
                        }
                        break;

                    case FileItem.FILE_TYPE_EPUB : // ePub
                    case FileItem.FILE_TYPE_PDF : // PDF
                    case FileItem.FILE_TYPE_ZIP : // ZIP
                    case FileItem.FILE_TYPE_APUB : // aPub
                        // Book files toggle their own flag, and the same value is stored in
                        // _isChecked at the row's index so the import sees it.
                        item.setSelected(!item.getSelected());

                        if( item.getType() == FileItem.FILE_TYPE_UPDIR ){

                            for( FileItem fItem : _files ) {
                                fItem.setSelected(item.getSelected());
                            }

                            for( int i = 0; i < _files.size(); i++ )
                                _isChecked[i] = _files.get(i).getSelected();
                        }else
                            _isChecked[(Integer)aView.getTag()] = item.getSelected();
                        // Adapter 갱신
                        _adapter.notifyDataSetChanged();
                        break;
                }
        }
    }

    /**
     * Resets _root and _current to the chosen storage; any position other than 0 or 1 leaves them
     * as the caller set them.
     */
    private void initSdcrad(int aViewTagNumber){

        switch( aViewTagNumber ){
            case SDCARD0:
                _root = Environment.getExternalStorageDirectory();
                _current = Environment.getExternalStorageDirectory();
                break;
            case SDCARD1:
                // Reads the card path again from StorageUtil and makes it both the root and the
                // current folder.
                _ExtCurrent = new File(getExtSdCardPath());
                _current = _ExtCurrent;
                _root = new File(_ExtCurrent.getAbsolutePath());
                break;
        }

    }

    /**
     * Takes the first run of digits and multiplies by 1024 once per unit step up to the first unit
     * from KB upward found in the text. Example "3 MB": 3, KB absent, MB present at the second
     * step, so 3 * 1048576 = 3145728. Text with no unit returns the bare number; text with no
     * digits returns 0.
     */
    public static long getFileSize(String sizeText) {
        String[] category = { "B", "KB", "MB", "GB", "TB", "PB" };
        long multiple = 1;
        long returnSize = 0;

        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(sizeText);
        if (m.find()) {
            returnSize = Long.parseLong(m.group());
        }

        for (int index = 1; index < category.length; index++) {
            multiple *= 1024;
            if (sizeText.contains(category[index])) {
                returnSize = returnSize * multiple;
                break;
            }
        }

        return returnSize;

    }

    /**
     * Finds the smallest unit whose next step exceeds the size, then divides with truncation.
     * Example 1536: 1536/1024 is 1, so absBytes grows to 1048576; 1536/1048576 is 0, so pos is 1
     * and 1536/1024 gives "1KB". A size of 500 breaks at once and gives "500B".
     */
    public static String calcFileSize(long fileSize) {
        String[] sizeText= { "B", "KB", "MB", "GB", "TB", "PB" };

        int divider = 1024;
        long absBytes = 1024;
        int pos = 0;
        for (int i = 0; i < sizeText.length; i++) {
            pos = i;

            if (fileSize / absBytes == 0) {
                break;
            }
            absBytes = absBytes * divider;
        }

        long fileSizeValue = fileSize / (absBytes / divider);

        return fileSizeValue+""+sizeText[pos];
    }

    /**
     * Builds the two chooser rows, internal from _current and card from _ExtCurrent, both typed as
     * folders, and sets chooser mode so getView draws them through getViewSelect.
     */
    void generateSdCardSelect(){

        FileItem fPath = new FileItem(_current,  getString(R.string.internal_storage), 0L, null, null, FileItem.FILE_TYPE_DIR);
        FileItem SdPath = new FileItem(_ExtCurrent,  getString(R.string.external_storage_sd), 0L, null, null, FileItem.FILE_TYPE_DIR);

        _files = new ArrayList<FileItem>();

        _textPath.setText(getString(R.string.sdcard_path_label));
        isSDcardSelect = true;
        _files.clear();
        _files.add(fPath);
        _files.add(SdPath);
        _listView.setAdapter(_adapter);

    }

    /**
     * Lists a folder: subfolders first, then supported files, each group sorted by FileItem's
     * ordering, with a navigation entry placed first when one applies. If listFiles returns null,
     * only the path label changes and the previous _files and _isChecked remain.
     */
    void generateFileItem(File root) {

        File[] listFile = root.listFiles();

        _textPath.setText(root.getAbsolutePath());

        List<FileItem> _dirList = new ArrayList<FileItem>();
        List<FileItem> _fileList = new ArrayList<FileItem>();

        if (listFile != null) {
            try {
                for (File file : listFile) {

                    Date lastModDate = new Date(file.lastModified());
                    String fileDate = Const.DATEFORMAT_DATE.format(lastModDate);
                    String fileTime = Const.DATEFORMAT_TIME.format(lastModDate);

                    if (file.isDirectory()) {
                        // Outside SearchMode, folders whose names start with '.' are skipped.
                        if ( SearchMode || file.getName().charAt(0) != '.')
                            _dirList.add(new FileItem(file,file.getName(),0, fileDate, fileTime, FileItem.FILE_TYPE_DIR));
                    } else {
                        String ext;
                        int type = FileItem.FILE_TYPE_NONE;
                        // The comparisons use equals, so only the exact strings returned by
                        // FileUtils.getExtension match; "cpub" gets the ZIP type.
                        ext = FileUtils.getExtension(file);
                        if (ext == null || ext.equals(""))
                            type = FileItem.FILE_TYPE_NONE;
                        else if (ext.equals("epub"))
                            type = FileItem.FILE_TYPE_EPUB;
                        else if (ext.equals("pdf"))
                            type = FileItem.FILE_TYPE_PDF;
                        else if (ext.equals("zip"))
                            type = FileItem.FILE_TYPE_ZIP;
                        else if (ext.equals("cpub"))
                            type = FileItem.FILE_TYPE_ZIP;
                        else if (ext.equals("apub"))
                            type = FileItem.FILE_TYPE_APUB;

                        // Outside SearchMode, files of any other type are left out of the list.
                        if (type != FileItem.FILE_TYPE_NONE) {
                            _fileList.add(new FileItem(file, file.getName(), file.length(), fileDate, fileTime, type));
                        } else if( SearchMode ){

                            type = FileItem.FILE_TYPE_ZIP; // in search mode, unknown files are listed as ZIP files
                            _fileList.add(new FileItem(file, file.getName(), file.length(), fileDate, fileTime, type));

                        }

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            Collections.sort(_dirList);
            Collections.sort(_fileList);
            _dirList.addAll(_fileList);

            Log.i("park" ,root.getAbsolutePath() + " == " + _root.getAbsolutePath());
            // Below _root the first row is an up entry pointing at the parent. At _root an
            // SDCARDSELECT entry leading back to the chooser is added only while a removable card
            // is mounted; otherwise the root has no up entry.
            if(!root.getAbsolutePath().equals(_root.getAbsolutePath())) {
                File TmpItem = root.getParentFile();
                _dirList.add(0, new FileItem(TmpItem,
                        getText(R.string.one_level_up).toString(), 0, "", "", FileItem.FILE_TYPE_UPDIR));
            }else{
                String extRoot = getExtSdCardPath();
                if( extRoot != null ){

                    _ExtCurrent = new File(extRoot);
                    if(_ExtCurrent != null){

                        if(mStorageUtil.isRemovebleSDCardMounted(getActivity())){
                            File TmpItem = root.getParentFile();
                            _dirList.add(0, new FileItem(TmpItem,
                                    getText(R.string.one_level_up).toString(), 0, "", "", FileItem.SDCARDSELECT));
                        }
                    }
                }
            }

            // The flag array is sized to the new list, which clears every selection and keeps the
            // two indexed alike.
            _files = _dirList;
            _isChecked = null;
            _isChecked = new boolean[_files.size()];
            _listView.setAdapter(_adapter);
        }
    }

    /**
     * Rows are read straight from _files by position; getItem and getItemId return fixed values.
     */
    BaseAdapter _adapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return _files == null ? 0 : _files.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if( isSDcardSelect )
                view = getViewSelect(position, convertView, parent);
            else{
                // A recycled row may carry another item type's state, so every visibility and
                // enabled flag is set again below.
                if (convertView == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.sdcard_cell, null);
                } else {
                    view = convertView;
                }

                view.setEnabled(true);

                view.findViewById(R.id.layout_right).setVisibility(View.GONE);
                view.findViewById(R.id.button_check).setVisibility(View.GONE);
                view.findViewById(R.id.text_add_complete).setVisibility(View.GONE);

                view.findViewById(R.id.layout_desc).setVisibility(View.VISIBLE);
                view.findViewById(R.id.button_cell).setVisibility(View.VISIBLE);

                for( int id : ENABLE_IDS ) {
                    view.findViewById(id).setEnabled(true);
                }

                // The position tag lets onClick find the matching FileItem in _files.
                view.findViewById(R.id.button_check).setTag(position);
                view.findViewById(R.id.button_check).setOnClickListener(SDCardFragment.this);
                view.findViewById(R.id.button_cell).setTag(position);
                view.findViewById(R.id.button_cell).setOnClickListener(SDCardFragment.this);
                // FILE_TYPE_IMAGE_RES is indexed by the item's type, so each type value must be a
                // valid index into it.
                FileItem item = _files.get(position);

                // 이미지 표시
                view.findViewById(R.id.view_icon).setBackgroundResource(FileItem.FILE_TYPE_IMAGE_RES[item.getType()]);

                // 텍스트 표시
                ((TextView)view.findViewById(R.id.text_filename)).setText(item.getName());
                ((TextView)view.findViewById(R.id.text_date)).setText(item.getDate());
                ((TextView)view.findViewById(R.id.text_time)).setText(item.getTime());

                view.findViewById(R.id.button_cell).setOnClickListener(SDCardFragment.this);

                // Folders show a folder label and no checkbox; up entries hide the description;
                // book files show their size via calcFileSize and a checkbox, and hide the cell
                // button so taps reach the checkbox.
                switch (item.getType()) {
                    case FileItem.FILE_TYPE_DIR: // DIR
                        view.findViewById(R.id.button_cell).setOnClickListener(SDCardFragment.this);
                        ((TextView) view.findViewById(R.id.text_desc)).setText(getText(R.string.folder));
                        view.findViewById(R.id.button_check).setVisibility(View.GONE);
                        break;
                    case FileItem.FILE_TYPE_UPDIR: // ParentDIR
                    case FileItem.SDCARDSELECT: // ParentDIR
                        view.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.button_check).setVisibility(View.GONE);
                        view.findViewById(R.id.button_check).setSelected(item.getSelected());
                        view.findViewById(R.id.layout_desc).setVisibility(View.GONE);
                        view.findViewById(R.id.button_cell).setOnClickListener(SDCardFragment.this);
                        break;

                    case FileItem.FILE_TYPE_EPUB: // ePub
                    case FileItem.FILE_TYPE_PDF: // PDF
                    case FileItem.FILE_TYPE_ZIP: // ZIP
                    case FileItem.FILE_TYPE_APUB: // aPub
                        view.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.text_desc)).setText(calcFileSize(item.getFileSize()));
                        view.findViewById(R.id.button_cell).setVisibility(View.GONE);

                        // 이미 추가한 책이라면 문구 표시
                        boolean isAddBook = false;
                        if (isAddBook) {
                            for (int id : ENABLE_IDS) {
                                view.findViewById(id).setEnabled(false);
                            }
                            view.findViewById(R.id.text_add_complete).setVisibility(View.VISIBLE);

                        } else {
                            view.setEnabled(!isAddBook);
                            view.findViewById(R.id.button_check).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.button_check).setSelected(item.getSelected());
                        }
                        break;
                }

            }

            return view;

        }

        // Chooser rows show only a name and a tappable cell tagged with its position, which
        // initSdcrad reads as 0 or 1.
        public View getViewSelect(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.sdcard_cell, null);
            } else {
                view = convertView;
            }
            view.setEnabled(true);

            view.findViewById(R.id.layout_right).setVisibility(View.GONE);
            view.findViewById(R.id.button_check).setVisibility(View.GONE);
            view.findViewById(R.id.text_add_complete).setVisibility(View.GONE);

            view.findViewById(R.id.layout_desc).setVisibility(View.GONE);
            view.findViewById(R.id.button_cell).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_cell).setTag(position);

            FileItem item = _files.get(position);

            // 텍스트 표시
            ((TextView)view.findViewById(R.id.text_filename)).setText(item.getName());

            view.findViewById(R.id.button_cell).setOnClickListener(SDCardFragment.this);

            return view;
        }
    };

    /**
     * Clears the highlight flag of every listed item; _isChecked and the list view are not
     * touched.
     */
    private void movePage() {

        // 선택 해제
        for (int i=0; i<_files.size(); i++ ) {
            _files.get(i).setSelected(false);
        }

    }

    /**
     * Runs on the worker thread. The flag array and list are copied into locals first, so the loop
     * works on the pair that existed when the import started even if the fields are replaced
     * meanwhile.
     */
    private void addBookDB() throws FileNotFoundException{

        final boolean[] checked = _isChecked;
        final List<FileItem> files = _files;
        // BookShelf 테이블 얻어오기
        if (checked == null ||checked.length == 0)
            return;
        // Every imported book goes to the first shelf returned for the filter type<'4'.
        BookShelf shelf = getDBHelper().selectBookShelfList("type<'4'").get(0);

        boolean isOutOfDiskSpae = false;

        // For each checked index: stop on cancel or detach, skip with a toast if there is no room
        // for the file's size, otherwise import it and post a toast for the result.
        for (int indexId=0; indexId < checked.length; indexId++) {

            if (!checked[indexId])
                continue;

            FileItem localFile = files.get(indexId);
            FileItem item;
            long size = localFile.getFileSize();

            // On cancel, or once the fragment is detached, the loop stops before the current
            // file. Files added earlier are kept.
            if (getActivity() == null || mIsCancel) {
                item = localFile;
                break;
            }
            // Passing true makes showToastMessage show the out-of-space text whatever the result
            // code.
            if (!Utils.isAvailableDiskSpace(getActivity(), size)) {
                showToastMessage(0, localFile, true);
                continue;
            }

            // Checked again just before the import starts.
            if ( getActivity() == null || mIsCancel ) {

                item = localFile;
                break;

            }

            int result = 0;

            result = addBookpaser(localFile, shelf);

            // On FILE_ERROR, whatever getFileSavePath points to for this file is removed through
            // Utils.DeleteDir.
            if( result == cremaUtils.FILE_ERROR )
                deleteDir(localFile);


            // Toast message
            showToastMessage(result, localFile, isOutOfDiskSpae);
        }


        // Selections are cleared with an array sized to the current _files, and the list refresh
        // is posted to the UI thread.
        _isChecked = null;
        _isChecked = new boolean[_files.size()];
        userBooks = getDBHelper().selectUserBook();

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Message priority: the out-of-space flag first, then ALREADY_ADDED, then FILE_ERROR; any
     * other result code, 0 included, shows the success text.
     */
    private void showToastMessage(int result, FileItem item, boolean isOutOfDiskSpae){

        if (getActivity() != null) {
            final String itemName = "[" + item._name + "] ";
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOutOfDiskSpae) {
                        Toast.makeText(getActivity(), itemName + getActivity().getString(R.string.out_of_disk_space), Toast.LENGTH_LONG).show();
                    } else if (result == cremaUtils.ALREADY_ADDED) {
                        Toast.makeText(getActivity(), itemName + getActivity().getString(R.string.already_added_book), Toast.LENGTH_LONG).show();
                    } else if (result == cremaUtils.FILE_ERROR) {
                        Toast.makeText(getActivity(), itemName + getActivity().getString(R.string.userbook_add_false), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), itemName + getActivity().getString(R.string.userbook_Success_title), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Removes the import output for this item, located by getFileSavePath.
     */
    private void deleteDir(FileItem item) {
        Utils.DeleteDir(getFileSavePath(item));
    }


    /**
     * For EPUB, ZIP and APUB types the path is the book base path with stringToHex of the name
     * without extension appended directly. For other types it is the base path, a slash and the
     * source file's full name, e.g. "a.pdf" gives base + "/a.pdf".
     */
    private String getFileSavePath(FileItem item) {
        File bookFilePath = new File(Const.getBookBasePath());
        final String _sSource = item.getFile().getPath();
        String sFileName = BDBFileUtil.GetFileNameFromPath(_sSource);
        String sName = BDBFileUtil.GetNameByFileName(sFileName);
        String sBaseExtractPath = Const.getBookBasePath();
        String sBase64Name = BDBFileUtil.stringToHex(sName);
        String savePath = sBaseExtractPath + sBase64Name;
        int type = item.getType();
        if (type == FileItem.FILE_TYPE_EPUB || type == FileItem.FILE_TYPE_ZIP || type == FileItem.FILE_TYPE_APUB)
            return savePath;
        File desFile = new File(bookFilePath + "/" + item.getFile().getName());
        savePath = desFile.toString();

        return savePath;
    }

    /**
     * Logs the item, then hands it to cremaUtils.addBookparser with a new empty BookInfo; the
     * returned code drives the toast and cleanup in addBookDB.
     */
    private int addBookpaser(FileItem localFile, BookShelf shelf) {
        Log.i("park", "addBookpaser --" + localFile.toString());
        return cremaUtils.addBookparser( getActivity(), localFile, shelf, new BookInfo() );
    }

    /**
     * True when any flag in _isChecked is set; the caller has already checked that the array is
     * not null.
     */
    private boolean isSelectFile(){
        boolean isSelected = false;
        for(boolean check : _isChecked){
            if( check ){
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Views of a file row that are enabled again on every bind and disabled as a group for books
     * shown as already added.
     */
    static final int[] ENABLE_IDS = new int[] {
            R.id.text_filename, R.id.text_desc,R.id.text_date,
            R.id.text_time, R.id.view_date, R.id.view_time, R.id.view_icon
    };
}
