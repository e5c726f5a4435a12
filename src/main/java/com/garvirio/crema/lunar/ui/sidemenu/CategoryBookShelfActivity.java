/*
 * Shows the books of one category. The category number from the launching Intent is copied into
 * the fragment's arguments with an activity flag of "Y", and the fragment is placed into the same
 * layout the category screen uses.
 */
package com.garvirio.crema.lunar.ui.sidemenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvirio.crema.lunar.ui.fragment.CategoryBookshelfFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.fourth.R;

/**
 * 카테고리 북쉘프화면
 */
public class CategoryBookShelfActivity extends CremaActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);

		Intent i = getIntent();
		// This is null when the Intent carries no categoryNo extra, and it is passed on unchanged.
		String catNo = i.getStringExtra("categoryNo");

		Bundle arg = new Bundle();
		arg.putString("categoryNo", catNo);
		arg.putString("activity", "Y");

		CategoryBookshelfFragment cf = new CategoryBookshelfFragment();
		// The arguments are attached before the fragment is handed to replaceFragment.
		cf.setArguments(arg);
		replaceFragment(R.id.category_fragment_container, cf);

	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * finish() ends this screen and returns to the activity beneath it.
	 */
	public void backToMenu(){
		finish();
	}
	

}
