/*
 * Shows a grid of thumbnails from the controller's sorted thumbnail list, with the bookmark map
 * handed to each cell through the adapter. Tapping a cell passes its position to the listener and
 * then pops this fragment off the back stack, as does the back button. The controller, bookmark
 * map and listener come only through the three-argument constructor, and the grid is built in
 * onViewCreated after onCreateView has inflated the layout.
 */
package com.quavolio.bdb.cpub.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.garvirio.crema.module.db.object.BookAnnotation;
import com.quavolio.bdb.cpub.controller.BDBImageController;
import com.quavolio.ebook.fourth.R;

import java.util.HashMap;

@SuppressLint("ValidFragment") public class BDBImageBookThumb extends Fragment  implements AdapterView.OnItemClickListener {
	
    /**
     * Receives the zero-based position of the tapped grid cell.
     */
    public interface onPageSelectEventListener {
    	public void onSelect(int index);
    }        
    
	private View view;
	private AbsListView mAdapterView;
	private BookGridAdapter mAdapter;
	private BDBImageController mController = null;
	private onPageSelectEventListener mListener = null;
	private HashMap<String, BookAnnotation> mHashBookmark = null;
    
	public BDBImageBookThumb () {
	}

	/**
	 * These values live only in fields, so an instance made by the empty constructor has a null
	 * controller and closes itself.
	 */
	public BDBImageBookThumb (BDBImageController item, HashMap<String, BookAnnotation> hashBookmark , onPageSelectEventListener callback) {
		mController = item;
		mListener = callback;
		mHashBookmark = hashBookmark;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.imgbookthumb, container, false);
		
		Button btnAdd =  (Button) view.findViewById(R.id.btn_go_back);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});	
		return  view;
	}	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no controller there is no thumbnail list to show, so the fragment leaves instead of
        // building the grid.
        if(mController == null) {
        	getFragmentManager().popBackStack();
        	return;
        }

        // 아답터를 설정한다.
		setBookShelfMode(false);
    }
	
	
	 @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		    // With no listener a tap does nothing and the grid stays on screen.
		    if(mListener != null) {
		    	mListener.onSelect(position);
		    	
		    	getFragmentManager().popBackStack();
		    }
    }

	    

	@SuppressLint("NewApi")
	private void setBookShelfMode(boolean isList) {
			
		// 이전 View 모음을 제거한다.
		if(mAdapterView != null) {
			// Skipped on the first build, when no grid exists yet; on a rebuild the old cells and
			// adapter data are cleared first.
			mAdapterView.setVisibility(View.INVISIBLE);
			mAdapterView.removeAllViewsInLayout();
			mAdapter.clear();
		}

		// 새로운 아답터를 생성한다.
		mAdapterView = (GridView) view.findViewById(R.id.list_book);

		if(mController.getSupportMode() == BDBImageController.SUPPORT_MODE.ZIP) {
			mAdapter = new BookGridAdapter(this.getActivity(), mController.mSortThumbFileList, mController, mHashBookmark);
		} else {
			mAdapter = new BookGridAdapter(this.getActivity(), mController.mSortThumbFileList, mController, mHashBookmark);
		}
		
		// 아답터를 설정한다.
		mAdapterView.setAdapter(mAdapter);
		
	
        // 아이템 클릭이벤트를 바인드합니다.
		mAdapterView.setOnItemClickListener(this);

		// 목록을 다시 표시한다.
		mAdapterView.setVisibility(AbsListView.VISIBLE);
	}

}
