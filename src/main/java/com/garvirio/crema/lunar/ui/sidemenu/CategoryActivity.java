/*
 * Shows the category screen by inflating the shared category layout and placing a CategoryFragment
 * into its container, so the fragment supplies all the visible content.
 */
package com.garvirio.crema.lunar.ui.sidemenu;

import android.os.Bundle;
import android.view.View;

import com.garvirio.crema.lunar.ui.fragment.CategoryFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.fourth.R;

public class CategoryActivity extends CremaActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);

		CategoryFragment cf = new CategoryFragment();
		// A new fragment instance is built on each onCreate call.
		replaceFragment(R.id.category_fragment_container, cf);

	}

	@Override
	public void onClick(View v) {
	}
}
