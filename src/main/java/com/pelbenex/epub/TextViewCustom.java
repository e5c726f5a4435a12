package com.pelbenex.epub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text button of the store's book rows (slide_store_books_item_button), inflated from the
 * row's layout.
 */
public class TextViewCustom extends TextView {

	public TextViewCustom(Context context) {
		super(context);
	}

	public TextViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
