/*
 * Shows the current book's bookmarks, read from the database and sorted by page. In normal mode,
 * tapping a row reports its 0-based page to the listener and pops the back stack. In edit mode,
 * rows are checked and the delete button removes them from the database. After a delete the
 * listener is notified and the list is reloaded. The listener and image controller are handed over
 * only by newInstance. When this fragment is destroyed, it schedules the main viewer fragment's
 * toolbar to hide.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.setting.SettingFragment;
import com.garvirio.crema.lunar.ui.viewer.cpub.adapter.BookmarkListAdapter;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.bdb.cpub.controller.BDBImageController;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CremaCPUBBookmarkFragment extends CremaFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * onBookmarkSelect receives a 0-based page index. onChangedBookmark fires after deletions so
     * the viewer can refresh its bookmark state.
     */
    public interface BookmarkEventListener {
        public void onBookmarkSelect(int pageIndex);

        public void onChangedBookmark();
    }

    private BookInfo mBookInfo;
    private BookmarkEventListener mListener;
    private BookmarkListAdapter mAdapter;
    private ArrayList<BookAnnotation> mBookAnnotations;

    private ListView mListView;
    private TextView mTextView_nobookmark;
    private View mEditPanel;
    private Button mEditButton;
    private boolean isEditMode;

    private BDBImageController mController;
    /**
     * Orders bookmarks by ascending page index. For lhs on page 2 and rhs on page 5, it returns
     * -1, so the page 2 entry comes first; equal pages compare as 0.
     */
    private Comparator<BookAnnotation> mBookmarkComparator = new Comparator<BookAnnotation>() {

        @Override
        public int compare(BookAnnotation lhs, BookAnnotation rhs) {
            return CremaCPUBMainFragment.getPageIndex(rhs) > CremaCPUBMainFragment.getPageIndex(lhs) ? -1 : CremaCPUBMainFragment.getPageIndex(rhs) == CremaCPUBMainFragment
                    .getPageIndex(lhs) ? 0 : 1;
        }
    };

    /**
     * The book goes into the arguments bundle through serialization, while the listener and
     * controller are plain fields.
     */
    public static CremaCPUBBookmarkFragment newInstance(BookmarkEventListener listener, BookInfo bookInfo, BDBImageController controller) {
        CremaCPUBBookmarkFragment fragment = new CremaCPUBBookmarkFragment();
        Bundle args = new Bundle();
        args.putSerializable("bookInfo", bookInfo);
        fragment.setArguments(args);
        fragment.mListener = listener;
        fragment.mController = controller;
        return fragment;
    }

    /**
     * The book comes through the arguments; the listener and controller are set only by
     * newInstance, so a fragment recreated by the system does not have them.
     */
    public CremaCPUBBookmarkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments set by newInstance; without them this call fails.
        mBookInfo = (BookInfo) getArguments().getSerializable("bookInfo");

        View rootView = inflater.inflate(R.layout.cpub_bookmark_fragment, null);

        rootView.findViewById(R.id.button_close).setOnClickListener(this);

        mEditButton = (Button) rootView.findViewById(R.id.button_edit);
        mEditButton.setOnClickListener(this);

        mEditPanel = rootView.findViewById(R.id.layout_edit_panel);
        rootView.findViewById(R.id.button_select_all).setOnClickListener(this);
        rootView.findViewById(R.id.button_delete).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.text_title)).setText(mBookInfo.title);

        mListView = (ListView) rootView.findViewById(R.id.list);
        mTextView_nobookmark = (TextView) rootView.findViewById(R.id.no_list);

        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here because reloadBookAnnotations needs the activity and the list
        // view created in onCreateView.
        reloadBookAnnotations();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.button_close) {
            // Closing goes through the activity's back handling, the same path as the hardware
            // back key.
            getActivity().onBackPressed();
        } else if (id == R.id.button_edit) {
            if (mAdapter.isEditMode()) {
                setNormalMode();
            } else {
                setEditMode();
            }
        } else if (id == R.id.button_select_all) {
            mAdapter.setCheckAll();
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.button_delete) {
            boolean[] items = mAdapter.getCheckItems();
            boolean isOneMoreSelected = false;
            // Nothing happens unless at least one row is checked.
            for (int i = items.length - 1; i >= 0; i--) {
                if (items[i]) {
                    isOneMoreSelected = true;
                    break;
                }
            }
            if (isOneMoreSelected) {
                // Only a select-all deletion asks for confirmation first; a partial selection is
                // deleted at once.
                if (mAdapter.isCheckAll()) {
                    CremaAlertBuilder alert = new CremaAlertBuilder(getActivity());
                    alert.setTitle(getText(R.string.alert)).setMessage(getText(R.string.cpub_popup_delete_all_bookmark)).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getText(R.string.cpub_popup_delete_all_bookmark_all_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteProgress(v);
                        }
                    }).show();
                } else {
                    deleteProgress(v);
                }
            }
        }
    }

    /**
     * Disables the button while deleting. Each checked position i removes mBookAnnotations.get(i),
     * by its book and annotation ids. This relies on the list having been sorted and handed to the
     * adapter in the same order. The listener is notified before the reload, and the reload resets
     * the check array. An empty result returns the screen to normal mode; otherwise it stays in
     * edit mode.
     */
    private void deleteProgress(View v) {
        v.setEnabled(false);

        boolean[] items = mAdapter.getCheckItems();
        for (int i = items.length - 1; i >= 0; i--) {
            if (items[i]) {
                BookAnnotation bookAnnotation = mBookAnnotations.get(i);
                getDBHelper().deleteBookAnnotation(bookAnnotation.ebookId, bookAnnotation.annotationId);
            }
        }

        if (mListener != null) {
            mListener.onChangedBookmark();
        }
        reloadBookAnnotations();
        if (mAdapter.getCheckItems().length == 0) {
            setNormalMode();
        } else {
            setEditMode();
        }
        v.setEnabled(true);
    }

    private void setEditMode() {
        mEditButton.setText(getText(R.string.complete));
        mEditPanel.setVisibility(View.VISIBLE);

        mAdapter.setEditMode(true);
        mAdapter.notifyDataSetChanged();
    }

    private void setNormalMode() {
        mEditButton.setText(getText(R.string.edit));
        mEditPanel.setVisibility(View.GONE);

        mAdapter.setEditMode(false);
        mAdapter.notifyDataSetChanged();
    }

    void reloadBookAnnotations() {
        if (mBookAnnotations != null) {
            mBookAnnotations.clear();
        }

        // The query filters by the book's ebook and store ids and by the old-bookmark setting. The
        // result is then sorted by page with the comparator above.
        mBookAnnotations = getDBHelper().selectBookAnnotationList(mBookInfo.ebookId, mBookInfo.storeId, "1", false, SettingFragment.isOldBookmark(getActivity()));
        Collections.sort(mBookAnnotations, mBookmarkComparator);

        // The adapter is created once and later only given new data, so the list keeps the same
        // adapter.
        if (mAdapter == null) {
            mAdapter = new BookmarkListAdapter(getActivity(), mController, mBookAnnotations);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(mBookAnnotations);
        }

        // Reapplies this fragment's own edit-mode field to the adapter.
        mAdapter.setEditMode(isEditMode);
        mAdapter.notifyDataSetChanged();

        // The check array's length equals the item count, so zero bookmarks shows the empty
        // message instead of the list.
        if (mAdapter.getCheckItems().length == 0) {
            mListView.setVisibility(View.GONE);
            mTextView_nobookmark.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mTextView_nobookmark.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mAdapter.isEditMode()) {
            selectAndFinish(position);
        } else {
            // toggle the item's check state
            mAdapter.toggleCheckItem(view, position);
        }
    }


    /**
     * The listener receives the 0-based page index. The back stack is popped even when no listener
     * is set.
     */
    private void selectAndFinish(int position) {
        if (mListener != null) {
            BookAnnotation annotation = mAdapter.getItem(position);
            int pageIndex = CremaCPUBMainFragment.getPageIndex(annotation);

            if (mListener != null) {
                mListener.onBookmarkSelect(pageIndex);
            }
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        // Finds the main viewer fragment by its tag and hides its toolbar 2000 ms later, posting
        // on the toolbar view. The null checks cover a missing fragment or toolbar.
        final CremaCPUBMainFragment fragment = (CremaCPUBMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CremaCPUBMainFragment");
        if (fragment != null && fragment.mToolbarView != null) {
            fragment.mToolbarView.postDelayed(new Runnable() {
                public void run() {
                    fragment.mToolbarView.setVisibility(View.GONE);
                }
            }, 2000);
        }

        super.onDestroy();
    }
}
