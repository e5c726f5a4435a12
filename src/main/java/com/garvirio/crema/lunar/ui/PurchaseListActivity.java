/*
 * Hosts a PurchaseFragment in fragment_container, passing this activity's intent extras as its
 * arguments and tagging it with its class's simple name.
 */
package com.garvirio.crema.lunar.ui;

import android.os.Bundle;

import com.garvirio.crema.lunar.ui.fragment.PurchaseFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.fourth.R;

public class PurchaseListActivity extends CremaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		/* 프래그먼트 추가*/

		PurchaseFragment fragment = new PurchaseFragment();
		fragment.setArguments(getIntent().getExtras());
		replaceFragment(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
	}
}
