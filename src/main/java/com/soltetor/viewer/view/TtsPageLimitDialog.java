/*
 * A dialog that asks for a text-to-speech page limit. It shows the current and total page counts
 * and pre-fills the field with the existing limit. OK parses the field and hands the number to the
 * listener; either button then closes the dialog.
 */
package com.soltetor.viewer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.viewer.R;

public class TtsPageLimitDialog extends Dialog {
	private final static String TAG = TtsPageLimitDialog.class.getSimpleName();

	private Context ctx;
	private OnTtsPageLimitSetListener listener;

	private TextView tvPageStatus;
	private EditText etPageLimit;

	private int currPage, totalPage;
	private int pageLimit;
	
	public interface OnTtsPageLimitSetListener {
		public void onTtsPageLimitSet(int limit);
	}

	public TtsPageLimitDialog(Context ctx, OnTtsPageLimitSetListener listener, int currPage, int totalPage, int pageLimit) {
		super(ctx);
		this.ctx = ctx;
		this.listener = listener;
		this.currPage = currPage;
		this.totalPage = totalPage;
		this.pageLimit = pageLimit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_tts_page_limit);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		etPageLimit = (EditText) findViewById(R.id.et_page_limit);
		// A limit of zero or less pre-fills the total instead. For example, a limit of 0 with 250
		// pages shows "250".
		etPageLimit.setText("" + (pageLimit > 0 ? pageLimit : totalPage));

		tvPageStatus = (TextView) findViewById(R.id.tv_tts_page_limit_status);
		// currPage and totalPage are passed as format arguments to the string resource.
		tvPageStatus.setText(this.ctx.getResources().getString(R.string.tts_page_limit_status, currPage, totalPage));

		findViewById(R.id.tv_cancel).setOnClickListener(confirmHandler);
		findViewById(R.id.tv_ok).setOnClickListener(confirmHandler);
	}

	private View.OnClickListener confirmHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Without a listener, OK behaves like Cancel and only dismisses.
			if (v.getId() == R.id.tv_ok) {
				if (listener != null) {
					// An empty field or a number past int's range leaves the limit as it was; the
					// value is not checked against totalPage.
					try {
						listener.onTtsPageLimitSet(Integer.parseInt(etPageLimit.getText().toString()));
					} catch (NumberFormatException e) {
					}
				}
			}

			// The dialog closes on both buttons, even when the entered text fails to parse.
			dismiss();
		}
	};
	
}
