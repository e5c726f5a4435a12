/*
 * Builds the side menu's bookshelf navigation: a fixed row of default shelves, a Category button,
 * and a drag-sortable list of user-made shelves (type "4") that can be created, renamed, deleted
 * and reordered. onResume inflates the default-shelf rows once, and refresh() then reloads book
 * counts and rebuilds the user-shelf adapter from the database. Every button shares onClick, which
 * tells targets apart by view id and by an integer tag: 1000 and up for default shelves, 2000 for
 * Category, and the list position for user shelves. When CremaBookListManager holds books to move,
 * tapping a shelf reassigns those books instead of opening the shelf. The Edit button's visible
 * label doubles as the edit/normal mode flag, which refresh(), getView and genCustomBookshelf all
 * read.
 */
package com.garvirio.crema.lunar.ui.sidemenu;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.ui.dslv.DragSortListView;
import com.garvirio.crema.lunar.ui.fragment.CategoryFragment;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class SideMenuFragment extends CremaFragment implements View.OnClickListener {

	View rootView;
	/**
	 * Set after the first onResume so that the default-shelf rows are inflated and added only
	 * once; later resumes only call refresh().
	 */
	boolean isInit = false;
	
	/**
	 * Tag on the Category button; onClick checks for it before the default-shelf range, which ends
	 * just below this value.
	 */
	static final int CATEGORY_TAG = 2000;
	/**
	 * Base tag for default-shelf rows: row i gets DEFAULT_TAG + i, so tag 1002 maps back to index
	 * 2 of the type<'4' query.
	 */
	static final int DEFAULT_TAG = 1000;
	DragSortListView _listView = null;
	

    /**
     * Preference file name shared by every JHPreferenceManager call here, which store the last
     * opened shelf id.
     */
    static final String KEY_PREFERENCE = "pref";

	Button _buttonEdit = null;
	EditText _editGenName = null;
	View _layoutGen = null;
	Button _buttonGen = null;
	Button _buttonAdd = null;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        rootView = inflater.inflate(R.layout.side_menu, container, false);

        getArguments();
        
        // Fixes the menu panel at 300 dp, converted to pixels for the current display density.
        int width = (int) DPIUtil.getInstance().dp2px(300);
        rootView.findViewById(R.id.layout_menu).getLayoutParams().width = width;

        _listView = (DragSortListView)rootView.findViewById(R.id.list_bookshelf);
        // A drag in the list calls onDrop, which reorders _bookshelfs and persists the new
        // sequence values.
        _listView.setDropListener(onDrop);
        
        View view = rootView.findViewById(R.id.button_cateogry);
        Button selectBtn = (Button) view.findViewById(R.id.button_bookshelf);
        selectBtn.setTag(CATEGORY_TAG);
        selectBtn.setOnClickListener(this);
                
        _buttonAdd = (Button) rootView.findViewById(R.id.button_add);
        _buttonAdd.setOnClickListener(this);
        _buttonEdit = (Button) rootView.findViewById(R.id.button_edit);
        _buttonEdit.setOnClickListener(this);
        
        _layoutGen = rootView.findViewById(R.id.layout_gen_bookshelf);
        _buttonGen = (Button) rootView.findViewById(R.id.button_gen);
        _buttonGen.setOnClickListener(this);
        _editGenName = (EditText) _layoutGen.findViewById(R.id.edit_bookshelf_name);
        _editGenName.addTextChangedListener(_textWatcher);

        // Orders user shelves by their numeric sequence string, ascending. If parsing lhs fails,
        // both values stay 0 and the pair compares equal. If only rhs fails, rhs counts as 0, so
        // "3" vs "x" returns 1.
        this.mBookShelfComparator = new Comparator<BookShelf>() {
            @Override
            public int compare(BookShelf lhs, BookShelf rhs) {
                int shelfNum1 = 0;
                int shelfNum2 = 0;
                try {
                    shelfNum1 = Integer.parseInt(lhs.sequence);
                    shelfNum2 = Integer.parseInt(rhs.sequence);
                }catch (NumberFormatException ne) {}

                if (shelfNum1 == shelfNum2)
                    return 0;
                else if(shelfNum1 > shelfNum2)
                    return 1;
                else {
                    return -1;
                }
            }
        };

		return rootView;
	}

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
	public void onResume() {
		super.onResume();

        // The query result is read again in refresh() and onClick, so the row order here must
        // match it for tag-to-index lookups to hold.
        if (!isInit) {
            // init
            ArrayList<BookShelf> shelfs = getDBHelper().selectBookShelfList("type<'4'");
            LayoutInflater inflate = getActivity().getLayoutInflater();
            LinearLayout linearLayout = (LinearLayout)getView().findViewById(R.id.layout_default_bookshelf);

            for (int i=0; i<shelfs.size(); i++) {
                View customView = inflate.inflate(R.layout.side_menu_cell, null);
                BookShelf custom = shelfs.get(i);

                TextView nameText = (TextView) customView.findViewById(R.id.text_name);
                nameText.setText(custom.name);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                customView.setLayoutParams(params);

                // The row and its button get the same tag, so refresh() can find the row with
                // findViewWithTag and onClick can map the button back to shelfs.get(tag - 1000).
                customView.setTag(i+1000);

                Button button = (Button) customView.findViewById(R.id.button_bookshelf);
                button.setTag(i+1000);
                button.setOnClickListener(this);

                linearLayout.addView(customView);

            }

            isInit = true;

        }

        // Runs on every resume, so counts shown in the menu reflect moves or deletions made
        // elsewhere.
        refresh();

	}


    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.button_bookshelf:
            {
                // A non-empty move list puts the menu in move mode: a shelf tap then reassigns
                // those books rather than opening the shelf.
                ArrayList<BookInfo> bookList = CremaBookListManager.getInstance().getMoveBookList();
                int tag = (Integer) v.getTag();

                if (bookList == null || bookList.size() == 0) {
                    if (tag == CATEGORY_TAG) {
                        // Tablets show the category screen as a popup fragment in this activity;
                        // phones start a separate CategoryActivity.
                        if (Utils.isTablet(getActivity())) {

                            CategoryFragment fragment = new CategoryFragment();
                            showCategoryPopUp();
                            replaceFragment(R.id.popup_fragment_container, fragment);
                        } else {
                            Intent intent = new Intent(getActivity(), CategoryActivity.class);
                            startActivity(intent);
                        }
                    }
                    else if (tag >= DEFAULT_TAG && tag < CATEGORY_TAG) {				// 기본서재
                        // Tags from 1000 up to 1999 are default shelves; subtracting DEFAULT_TAG
                        // gives the index into the same type<'4' query used to build the rows.
                        ArrayList<BookShelf> shelfs = getDBHelper().selectBookShelfList("type<'4'");
                        BookShelf shelf = shelfs.get(tag - DEFAULT_TAG);
                        // Records the chosen shelf so that it is the one opened next time, then
                        // closes the slide-out and passes the tag as a string.
                        JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_last_book_bookshelf","bookshelf");
                        JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("bookshelfId", shelf.bookshelfId);
                        ((SideMenuActivity)getActivity()).getSlideoutHelper().close(R.id.button_bookshelf, Integer.toString(tag));
                    }
                    else {																// 사용자서재
                        // Any other tag is a user shelf, whose tag is its adapter position in the
                        // sorted _bookshelfs list.
                        BookShelf shelf = _bookshelfs.get(tag);
                        JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_last_book_bookshelf","bookshelf");
                        JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("bookshelfId", shelf.bookshelfId);
                            ((SideMenuActivity)getActivity()).getSlideoutHelper().close(R.id.button_bookshelf, Integer.toString(tag));
                    }
                }
                else  {
                    if (tag == CATEGORY_TAG) {
                        // 이동 중에는 분류 버튼을 무시
                    }
                    else if (tag >= DEFAULT_TAG && tag < CATEGORY_TAG) {				// 기본서재
                        ArrayList<BookShelf> shelfs = getDBHelper().selectBookShelfList("type<'4'");
                        BookShelf shelf = null;
                        // Whichever default shelf was tapped, each moved book is assigned to the
                        // first default shelf, shelfs.get(0).
                        for (int i=0; i<bookList.size(); i++) {								// select all
                            BookInfo book = bookList.get(i);
                            shelf = shelfs.get(0);											// 장정파일들은 항상 장서로 돈아가도록 !!
                            book.bookshelfId = shelf.bookshelfId;
                            getDBHelper().updateBookInfo(book);
                        }

                        // Clears the pending move list so that later taps open shelves again; the
                        // saved shelf id is the first default shelf's.
                        CremaBookListManager.getInstance().MoveBooksClean();
                        JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("bookshelfId", shelf.bookshelfId);
                        ((SideMenuActivity)getActivity()).getSlideoutHelper().close(R.id.button_bookshelf, Integer.toString(tag));
                    }
                    else {																// 사용자서재
                        // For a user shelf, the moved books go to exactly the shelf at that list
                        // position.
                        BookShelf shelf = _bookshelfs.get(tag);
                        for (int i=0; i<bookList.size(); i++) {								// select all
                            BookInfo book = bookList.get(i);
                            book.bookshelfId = shelf.bookshelfId;
                            getDBHelper().updateBookInfo(book);
                        }

                        // Same sequence as the default-shelf branch: clear the move list, remember
                        // the target shelf, close the menu.
                        CremaBookListManager.getInstance().MoveBooksClean();
                        JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("bookshelfId", shelf.bookshelfId);
                        ((SideMenuActivity)getActivity()).getSlideoutHelper().close(R.id.button_bookshelf, Integer.toString(tag));
                    }
                }
                break;
            }
            case R.id.button_add:
            {
                // Opens the new-shelf input only when it is hidden; if it is already open, this
                // case just refreshes.
                if (_layoutGen.getVisibility() == View.GONE) {
                    _layoutGen.setVisibility(View.VISIBLE);
                    _editGenName.setText("");

                    showKeyboard(_editGenName);

                    // Switching Edit to "complete" puts the screen in edit mode, so the Edit
                    // button then closes the input, and Add is disabled until then.
                    _buttonEdit.setText(getText(R.string.complete));
                    _buttonAdd.setEnabled(false);

                    _editGenName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            switch (actionId) {
                                case EditorInfo.IME_ACTION_DONE: {
                                    // Pressing Done on the keyboard follows the same path as the
                                    // generate button.
                                    genCustomBookshelf();
                                    return true;
                                }
                            }

                            return false;
                        }
                    });

                    float height;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Starts transparent so it can fade in. Before Honeycomb, view alpha and
                        // animate() are unavailable, so a top padding is used instead.
                        _layoutGen.setAlpha(0);
                    }

                    // Offset of 119 - 71.67 = 47.33 dp, which slides the input panel down by that
                    // amount in pixels.
                    height = DPIUtil.getInstance().dp2px(119 - 71.67f);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        _layoutGen.animate().alpha(1).translationY(height).setDuration(300).setListener(null);
                    }
                    else {
                        _layoutGen.setPadding(0, (int) height, 0, 0);
                    }
                }

                refresh();
                break;
            }
            case R.id.button_delete:
            {
                // The delete button's tag is the user shelf's list position, set in getView.
                final int index = (Integer) v.getTag();
                CremaAlertBuilder alert = new CremaAlertBuilder(getActivity());
                alert.setTitle(getText(R.string.delete_bookshelf)).
                        setMessage(getText(R.string.delete_bookshelf_body)).
                        setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoadingDialog(R.drawable.loading_circle_ani);

                                DBHelper dbHelper = getDBHelper();
                                BookShelf shelf = _bookshelfs.get(index);
                                // Counts the shelf's books first, then fetches exactly that many
                                // in one page, so that every book on the shelf is reassigned.
                                int bookCount = dbHelper.getBookTotalCount("BookInfo", "", shelf.bookshelfId, 0 );
                                ArrayList<BookInfo> selectList = dbHelper.selectBookInfoPage("", "", 0, bookCount, "", shelf.bookshelfId, 0);

                                ArrayList<BookShelf> shelfs = getDBHelper().selectBookShelfList("type<'4'");
                                String newBookshelfID = shelfs.get(0).bookshelfId;

                                // Books from the deleted shelf move to the first default shelf
                                // before the shelf row is deleted.
                                for (int i = 0; i < selectList.size(); i++) {
                                    BookInfo book = selectList.get(i);

                                            book.bookshelfId = shelfs.get(0).bookshelfId;

                                            Log.d("redpig","===== bookshelf name : " + shelfs.get(0).name);
                                            getDBHelper().updateBookInfo(book);
                                }

                                // After removal the remaining shelves are renumbered 0..n-1. For
                                // example, deleting position 1 of three shelves leaves sequences
                                // "0" and "1".
                                _bookshelfs.remove(index);
                                getDBHelper().deleteBookShelf(shelf.bookshelfId);

                                int count = _bookshelfs.size();
                                for (int i = 0; i < count; i++) {
                                    BookShelf book = _bookshelfs.get(i);
                                    book.sequence = "" + i;
                                    getDBHelper().updateBookShelf(book);
                                }

                                // The first default shelf becomes the remembered shelf, since the
                                // deleted shelf's id no longer exists.
                                JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_last_book_bookshelf","bookshelf");
                                JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("bookshelfId", newBookshelfID);
                                dismissLoadingDialog();
                                refresh();
                            }
                        }
                        ).setNegativeButton(getText(R.string.no), null).show();


                break;
            }
            case R.id.button_edit:
            {
                // The button label is the mode state: label "edit" means normal mode, so tapping
                // enters edit mode; any other label leaves it.
                if (_buttonEdit.getText().toString().equals(getText(R.string.edit))) {
                    _buttonEdit.setText(getText(R.string.complete));
                    _buttonAdd.setEnabled(false);
                    refresh();
                }
                else {
                    _buttonEdit.setText(getText(R.string.edit));
                    _buttonAdd.setEnabled(true);

                    // Leaving edit mode also fades out and slides back the new-shelf input, and
                    // hides it once the animation ends.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        _layoutGen.animate().alpha(0).translationY(0).setDuration(300);
                        _layoutGen.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                _layoutGen.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                    }
                    else {
                        _layoutGen.setPadding(0, 0, 0, 0);
                        _layoutGen.setVisibility(View.GONE);
                    }

                    // Closes the keyboard that may have been opened for the new-shelf name.
                    hideKeyboard(_editGenName);

                    refresh();
                }

                break;
            }
            case R.id.button_gen:
            {
                genCustomBookshelf();
                break;
            }
            default:
            {
                // Any other view ends move mode and closes the slide-out with its own id and a
                // String tag; a non-String tag would fail this cast.
                CremaBookListManager.getInstance().MoveBooksClean();
                ((SideMenuActivity)getActivity()).getSlideoutHelper().close(v.getId(), (String)(v.getTag()));
            }

        }

    }

    /**
     * Keeps the generate button's label in step with the name field: empty text shows "cancel",
     * otherwise "generate". genCustomBookshelf reads that label to decide whether to insert.
     */
    TextWatcher _textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (_editGenName.getText().length() == 0) {
                _buttonGen.setText(getText(R.string.cancel));
            }
            else {
                _buttonGen.setText(getText(R.string.generate));
            }
        }
    };

    /**
     * Updates the default rows' book counts and enabled state, then reloads, sorts and rebinds the
     * user shelves. It replaces the adapter rather than notifying it, so position tags always
     * match the fresh list.
     */
    void refresh() {

        ArrayList<BookShelf> shelfs = getDBHelper().selectBookShelfList("type<'4'");
        LinearLayout linearLayout = (LinearLayout)getView().findViewById(R.id.layout_default_bookshelf);

        for (int i=0; i<shelfs.size(); i++) {
            // Rows were tagged 1000 + i in onResume; a missing row, for example if the shelf query
            // now returns more rows, is skipped.
            View customView = linearLayout.findViewWithTag(i+1000);
            if (customView != null) {
                BookShelf shelf = shelfs.get(i);

                int bookCount = 0;
                // This preference picks between counting series and counting individual books.
                if( Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_LIST_TYPE") ) {
                    bookCount = getDBHelper().getSeriesBookTotalCount(shelf.bookshelfId, null);
                } else {
                    bookCount = getDBHelper().getBookTotalCount(shelf.bookshelfId, null);
                }

                ((TextView) customView.findViewById(R.id.text_book_count)).setText(" (" + bookCount + ")");

                // Default shelves can be tapped only in normal mode, when the Edit button reads
                // "edit".
                if (_buttonEdit.getText().toString().equals(getText(R.string.edit))) {
                    ((Button) customView.findViewById(R.id.button_bookshelf)).setEnabled(true);
                }else{
                    ((Button) customView.findViewById(R.id.button_bookshelf)).setEnabled(false);
                }
            }
        }

        // Only type "4" rows are user shelves. The sort by sequence fixes the positions that serve
        // as tags for the list buttons, deletion and renaming.
        _bookshelfs = getDBHelper().selectBookShelfList("type='4'");
        Collections.sort(_bookshelfs, mBookShelfComparator);

        _adapter = new BookShelfAdapter(_bookshelfs);
        _listView.setAdapter(_adapter);

    }

    /**
     * Created in onCreateView, so refresh() must not run before the view exists.
     */
    Comparator<BookShelf> mBookShelfComparator;

    ArrayList<BookShelf> _bookshelfs = new ArrayList<BookShelf>();
    /**
     * Adapter for user shelves. Each row shows either a tappable name and count, or an editable
     * name and a delete button, depending on the current mode.
     */
    class BookShelfAdapter extends ArrayAdapter<BookShelf> {
        public BookShelfAdapter(List<BookShelf> array) {
            super(getActivity(), R.layout.side_menu_cell, R.id.text_name, array);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows get a fixed height of 52.66 dp; reused rows keep the params they already
            // have.
            if (convertView == null) {		// 처음일 경우
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.side_menu_cell, null);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) DPIUtil.getInstance().dp2px(52.66f));
                convertView.setLayoutParams(params);
            }

            if (getDBHelper() != null) {

                final BookShelf shelf = _bookshelfs.get(position);
                Log.d("humung", "shelf - " + shelf.toString());

                // 책장명
                TextView textView = (TextView)convertView.findViewById(R.id.text_name);
                textView.setText(shelf.name);

                // 편집중일 경우
                EditText editText = (EditText)convertView.findViewById(R.id.edit_bookshelf_name);
                editText.setText(shelf.name);
                // Stores the position so the listeners below can find the shelf in _bookshelfs
                // when the row is reused.
                editText.setTag(position);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_DONE: {
                                hideKeyboard((EditText)v);

                                // A rename is saved only if the text changed; the task then writes
                                // every shelf in _bookshelfs, not just this one.
                                BookShelf shelf = _bookshelfs.get((Integer)(v.getTag()));
                                if (!shelf.name.equals(v.getText().toString())) {
                                    shelf.name = v.getText().toString();
                                    BookShelfUpdate task = new BookShelfUpdate();
                                    task.execute();
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus commits a rename just like pressing Done, so a name left
                        // half-edited is still saved.
                        if (!hasFocus) {
                            BookShelf shelf = _bookshelfs.get((Integer)(v.getTag()));
                            if (!shelf.name.equals(((EditText)v).getText().toString())) {
                                shelf.name = ((EditText)v).getText().toString();
                                BookShelfUpdate task = new BookShelfUpdate();
                                task.execute();
                            }
                        }
                    }
                });

                // 책 갯수
                int bookCount = 0;
                if( Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_LIST_TYPE") ) {
                    bookCount = getDBHelper().getSeriesBookTotalCount(shelf.bookshelfId, null);
                } else {
                    bookCount = getDBHelper().getBookTotalCount(shelf.bookshelfId, null);
                }

                // Counts of 999 or more show the fixed label " (000+)" instead of the number.
                if(bookCount >= 999) {
                    ((TextView)(convertView.findViewById(R.id.text_book_count))).setText(" (000+)");
                }else{
                    ((TextView)(convertView.findViewById(R.id.text_book_count))).setText(" ("+bookCount+")");
                }

                // 서재 버튼
                Button button = (Button) convertView.findViewById(R.id.button_bookshelf);
                // Bookshelf and delete buttons carry the position as tag, which onClick uses in
                // _bookshelfs.get(tag). Positions stay below 1000, so they never fall in the
                // default-shelf range.
                button.setTag(position);
                button.setOnClickListener(SideMenuFragment.this);

                // 삭제 버튼

                Button button2 = (Button) convertView.findViewById(R.id.button_delete);
                button2.setTag(position);
                button2.setEnabled(true);
                button2.setOnClickListener(SideMenuFragment.this);

                // Normal mode applies when the Edit label reads "edit" or when the new-shelf input
                // is open. In the latter case, the shelf buttons are hidden so a shelf can't be
                // opened while a name is typed.
                if (_buttonEdit.getText().toString().equals(getText(R.string.edit)) || _layoutGen.getVisibility() == View.VISIBLE) {
                    // 일반 모드 : 서재 버튼 보임, 편집 레이아웃 안보임
                    convertView.findViewById(R.id.button_bookshelf).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.layout_normalmode).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.layout_editmode).setVisibility(View.GONE);

                    if (_layoutGen.getVisibility() == View.VISIBLE) {
                        convertView.findViewById(R.id.button_bookshelf).setVisibility(View.GONE);
                    }
                }
                else {
                    // Edit mode swaps to the rename field and delete button.
                    convertView.findViewById(R.id.button_bookshelf).setVisibility(View.GONE);
                    convertView.findViewById(R.id.layout_normalmode).setVisibility(View.GONE);
                    convertView.findViewById(R.id.layout_editmode).setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

    }

    BookShelfAdapter _adapter = null;

    /**
     * Inserts a new user shelf only when the generate button reads "generate", meaning the name is
     * not empty. It then returns the screen to normal mode and reloads the list.
     */
    public void genCustomBookshelf() {
        String text = _editGenName.getText().toString();

        if (_buttonGen.getText().equals(getText(R.string.generate))) {
            BookShelf bookShelf = new BookShelf();
            bookShelf.name = text;
            bookShelf.type = "4";
            // A random UUID gives the shelf its id. Its sequence equals the current count, so with
            // three shelves (0–2) it gets "3" and sorts last.
            bookShelf.bookshelfId = UUID.randomUUID().toString();
            bookShelf.sequence = "" + _bookshelfs.size();
            getDBHelper().insertBookShelf(bookShelf);
        }

        _buttonEdit.setText(getText(R.string.edit));
        _buttonAdd.setEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _layoutGen.animate().alpha(0).translationY(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    _layoutGen.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        else {
            _layoutGen.setPadding(0, 0, 0, 0);
            _layoutGen.setVisibility(View.GONE);
        }

        hideKeyboard(_editGenName);
        // Hidden right away as well as at the end of the fade, so refresh() below sees the input
        // as GONE and builds rows in the right mode.
        _layoutGen.setVisibility(View.GONE);

        refresh();
    }

    /**
     * Writes every shelf in _bookshelfs back to the database on a background thread; it reads the
     * live list, so it saves its state at run time.
     */
    public class BookShelfUpdate extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            for (BookShelf book : _bookshelfs) {
                getDBHelper().updateBookShelf(book);
            }
            return null;
        }
    }

    /**
     * Moves the dragged shelf from one position to another and renumbers all sequences to match.
     * For example, with shelves A, B, C, drop(0, 2) gives B, C, A with sequences 0, 1, 2.
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    BookShelf bookshelf = _adapter.getItem(from);
                    _bookshelfs.remove(from);
                    _bookshelfs.add(to, bookshelf);

                    int count = _bookshelfs.size();
                    for (int i=0; i<count; i++) {
                        BookShelf book = _bookshelfs.get(i);
                        book.sequence = ""+i;
                    }
                    // Notifies the same adapter instead of rebuilding it, then saves the new order
                    // in the background.
                    _adapter.notifyDataSetChanged();
                    BookShelfUpdate task = new BookShelfUpdate();
                    task.execute();
                }
            };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change closes the hosting activity with no exit animation instead of
        // relaying out the menu.
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int topOffset() {
        // Returns the content view's y position in the window, which is the space taken above it,
        // such as the status bar.
        int[] windowLoc = new int[2];
        View root = getActivity().findViewById(android.R.id.content);
        root.getLocationInWindow(windowLoc);
        return windowLoc[1];
    }

    public void showCategoryPopUp() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popupview = inflater.inflate(R.layout.pad_category_popup, null);
        FrameLayout.LayoutParams params=null;
        // The popup is 400 by 640 dp. The x and y math divides ints before assigning them to
        // floats, so odd leftover pixels round down.
        int popupWidth = (int)DPIUtil.getInstance().dp2px(400f);
        int popupHeight = (int)DPIUtil.getInstance().dp2px(640f);
        float x, y;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        // Centers the popup. For example, a 1200 px screen and an 800 px popup give x = 200.
        x = (screenWidth - popupWidth) / 2;
        y = (screenHeight - popupHeight) / 2;
        // On screens shorter than the popup, it is pinned to the top and its height is cut to the
        // screen height.
        if (screenHeight < popupHeight) {
            y = 0;
            popupHeight = screenHeight;
        }

        params = new FrameLayout.LayoutParams(popupWidth, popupHeight);
        params.leftMargin = (int)x;
        params.topMargin = (int)y;

        popupview.setLayoutParams(params);
        // Starts 100 px lower, scaled to 1.2 and fully transparent, then settles into place over
        // 200 ms with deceleration.
        popupview.setTranslationY(100);
        popupview.setScaleX(1.2f);
        popupview.setScaleY(1.2f);
        popupview.setAlpha(0);
        popupview.animate().
                translationY(0).
                alpha(1).
                scaleX(1).
                scaleY(1).
                setInterpolator(AnimationUtils.loadInterpolator(getActivity(),android.R.anim.decelerate_interpolator)).
                setDuration(200);

        showPopup(popupview, false);
    }
}
