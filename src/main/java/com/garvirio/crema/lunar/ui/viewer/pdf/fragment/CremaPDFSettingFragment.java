/*
 * Settings panel for the PDF viewer: three checkboxes and a screen-brightness seek bar. The
 * double-page and rotation-lock choices are stored in the preference manager, and the cover choice
 * is stored on the selected BookInfo. Each choice is also applied to the PDFView or the activity's
 * orientation. The seek bar writes the system brightness, and a handler reads it back every 500 ms
 * from onCreateView until onDestroyView. On Android M and later, a dialog offers to open the
 * write-settings screen when the app may not change system settings.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import udk.android.reader.view.pdf.PDFView;

public class CremaPDFSettingFragment extends CremaFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	private PDFView pdfView;
	private BookInfo currentBookInfo;

	private Button buttonAccept;
	private CheckBox cbPDFSettingPageHorizontal, cbPDFSettingPageFirst, cbPDFSettingViewRotateLock;
	private SeekBar sbBright;
	private ImageView ivBrightDown, ivBrightUp;
	/**
	 * Bar position taken when a drag starts in automatic brightness mode, used to snap the bar
	 * back.
	 */
	private int startProgress = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentBookInfo = CremaBookManager.getInstance().getSelectedBook();
		// Without a selected book there is nothing to configure, so the fragment pops itself and
		// returns no view.
		if (currentBookInfo == null) {
			popBackStack();
			return null;
		}

		pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);

		View view = inflater.inflate(R.layout.fragment_crema_pdfsetting, container, false);

		buttonAccept = (Button) view.findViewById(R.id.button_accept);
		buttonAccept.setOnClickListener(this);
		cbPDFSettingPageHorizontal = (CheckBox) view.findViewById(R.id.cb_pdf_setting_page_horizontal);
		// Listeners are set before setChecked, so restoring a checked state fires onCheckedChanged
		// and reapplies the setting to the PDFView and the stored values.
		cbPDFSettingPageHorizontal.setOnCheckedChangeListener(this);
		cbPDFSettingPageHorizontal.setChecked(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_PDF_HORIZONTAL_2PAGE", true));
		cbPDFSettingPageFirst = (CheckBox) view.findViewById(R.id.cb_pdf_setting_page_first);
		cbPDFSettingPageFirst.setOnCheckedChangeListener(this);
		// The stored string is the inverse of the checkbox: "false" gives checked, "true"
		// unchecked, and empty or null unchecked.
		cbPDFSettingPageFirst.setChecked(TextUtils.isEmpty(currentBookInfo.keepBookStyle) ? false : !Boolean.parseBoolean(currentBookInfo.keepBookStyle));
		cbPDFSettingViewRotateLock = (CheckBox) view.findViewById(R.id.cb_pdf_setting_viewer_rotate_lock);
		cbPDFSettingViewRotateLock.setOnCheckedChangeListener(this);
		cbPDFSettingViewRotateLock.setChecked(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_PDF_SCREEN_LOCK"));

		ivBrightDown = (ImageView) view.findViewById(R.id.iv_bright_down);
		ivBrightDown.setOnClickListener(this);
		ivBrightUp = (ImageView) view.findViewById(R.id.iv_bright_up);
		ivBrightUp.setOnClickListener(this);
		sbBright = (SeekBar) view.findViewById(R.id.sb_bright);
		sbBright.setOnSeekBarChangeListener(this);
		// Starts the polling; each message schedules the next.
		mHandler.sendEmptyMessageDelayed(0, 500);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(getActivity())) {
				new AlertDialog.Builder(context)
						.setMessage(R.string.setting_dialog_message_brightness_permission)
						.setPositiveButton(R.string.setting_dialog_button_text_move, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// A "package:" URI opens this app's entry in the system
								// write-settings screen.
								intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_accept) {
			popBackStack();
		} else if (id == R.id.iv_bright_down) {
			// Steps of 10. The seek bar clamps out-of-range values, so 5 minus 10 gives 0. The
			// change reaches onProgressChanged and is written as brightness.
			sbBright.setProgress(sbBright.getProgress()-10);
		} else if (id == R.id.iv_bright_up) {
			sbBright.setProgress(sbBright.getProgress()+10);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.cb_pdf_setting_page_horizontal) {
			Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_PDF_HORIZONTAL_2PAGE", isChecked);

			// Double-page viewing is applied at once only in landscape; in portrait only the
			// preference changes.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				pdfView.setDoublePageViewing(isChecked);
			}
		} else if (id == R.id.cb_pdf_setting_page_first) {
			// The cover flag and keepBookStyle are both the inverse of the box, so checked gives
			// no cover and "false".
			pdfView.setDoublePageCoverExists(!isChecked);
			currentBookInfo.keepBookStyle = Boolean.toString(isChecked ? false : true);
		} else if (id == R.id.cb_pdf_setting_viewer_rotate_lock) {
			Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_PDF_SCREEN_LOCK", isChecked);
			// Locks to the orientation in use now; unchecking returns it to unspecified. Other
			// orientation values leave the request unchanged.
			if (isChecked) {
				switch (getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				}
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// In automatic mode any change is undone by restoring startProgress. Otherwise the
		// progress becomes SCREEN_BRIGHTNESS, including changes made by the poll. Failures such as
		// a missing setting or denied write permission are only logged.
		if (seekBar.getId() == R.id.sb_bright) {
			try {
				int brightMode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
				if(brightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
					seekBar.setProgress(startProgress);
				}else{
					Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
				}
			} catch (Exception e) {
				Log.e("yes24", e.toString());
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		try {
			// Tells the user that brightness is automatic and records where the drag began.
			int brightMode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			if(brightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
				startProgress = seekBar.getProgress();
				Toast.makeText(getActivity(), R.string.msg_brightness_auto_mode, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("yes24", e.toString());
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onDestroyView() {
		// Removing the pending message ends the self-rescheduling poll, which would otherwise keep
		// touching the destroyed views.
		mHandler.removeMessages(0);
		super.onDestroyView();
	}

	// Polls the system brightness every 500 ms and mirrors it on the seek bar
	android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					int bright = android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
					sbBright.setProgress(bright);
				} catch (Exception e) {}
				// Re-armed even when reading fails, so polling stops only through removeMessages.
				mHandler.sendEmptyMessageDelayed(0, 500);
				break;
			}
		}
	};
}
