/*
 * A dialog for choosing a text-to-speech speaker out of four fixed ids, plus a speed and a pitch.
 * Values are read from and written to the hosting Activity's private preferences. English and
 * non-English use separate speaker keys, while speed and pitch share one key each. Both are held
 * as integer percentages and shown as multipliers. OK saves and notifies the listener. Cancel only
 * dismisses. The context must be an Activity, because both preference methods cast it.
 */
package com.soltetor.viewer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.viewer.R;

public class TtsOptionsDialog extends Dialog {
	private final static String TAG = TtsOptionsDialog.class.getSimpleName();

	/**
	 * Pitch and speed are in hundredths, so 100 shows as "1.0x" and the allowed range runs from
	 * 0.6x to 2.0x.
	 */
	private static final int MIN_PITCH = 60;
	private static final int MAX_PITCH = 200;
	
	private static final int MIN_SPEED = 60;
	private static final int MAX_SPEED = 200;
	
	private Context ctx;

	private TextView tvSpeakerA;
	private TextView tvSpeakerB;
	private TextView tvSpeakerC;
	private TextView tvSpeakerD;
	private ImageView ivSpeakerA;
	private ImageView ivSpeakerB;
	private ImageView ivSpeakerC;
	private ImageView ivSpeakerD;

	private TextView tvSpeedValue;
	private TextView tvPitchValue;
	private ImageView btnSpeedMinus;
	private ImageView btnSpeedPlus;
	private ImageView btnPitchMinus;
	private ImageView btnPitchPlus;
	
	private OnTtsOptionsSetListener listener;

	private boolean isEnglish;

	/**
	 * Rows A to D map to ids 18, 10, 104 and 103. Any other stored id leaves no row checked.
	 */
	private int speakerId;
	private int speed;
	private int pitch;

	public interface OnTtsOptionsSetListener {
		public void onTtsOptionsSet();
	}

	public TtsOptionsDialog(Context context, OnTtsOptionsSetListener listener, boolean isEnglish) {
		super(context);
		this.ctx = context;
		this.listener = listener;
		this.isEnglish = isEnglish;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_tts_options);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		tvSpeakerA = (TextView) findViewById(R.id.tv_speaker_a);
		tvSpeakerA.setOnClickListener(speakerClickHandler);
		tvSpeakerB = (TextView) findViewById(R.id.tv_speaker_b);
		tvSpeakerB.setOnClickListener(speakerClickHandler);
		tvSpeakerC = (TextView) findViewById(R.id.tv_speaker_c);
		tvSpeakerC.setOnClickListener(speakerClickHandler);
		tvSpeakerD = (TextView) findViewById(R.id.tv_speaker_d);
		tvSpeakerD.setOnClickListener(speakerClickHandler);
		ivSpeakerA = (ImageView) findViewById(R.id.iv_speaker_a_check);
		ivSpeakerB = (ImageView) findViewById(R.id.iv_speaker_b_check);
		ivSpeakerC = (ImageView) findViewById(R.id.iv_speaker_c_check);
		ivSpeakerD = (ImageView) findViewById(R.id.iv_speaker_d_check);

		tvSpeedValue = (TextView) findViewById(R.id.tv_speed_value);
		tvPitchValue = (TextView) findViewById(R.id.tv_pitch_value);
		btnSpeedMinus = (ImageView) findViewById(R.id.iv_speed_minus);
		btnSpeedMinus.setOnClickListener(speedClickHandler);
		btnSpeedPlus = (ImageView) findViewById(R.id.iv_speed_plus);
		btnSpeedPlus.setOnClickListener(speedClickHandler);
		btnPitchMinus = (ImageView) findViewById(R.id.iv_pitch_minus);
		btnPitchMinus.setOnClickListener(pitchClickHandler);
		btnPitchPlus = (ImageView) findViewById(R.id.iv_pitch_plus);
		btnPitchPlus.setOnClickListener(pitchClickHandler);
		
		findViewById(R.id.tv_cancel).setOnClickListener(confirmHandler);
		findViewById(R.id.tv_ok).setOnClickListener(confirmHandler);
		
		// loadPref runs last because its update methods write into the views found above.
		loadPref();
	}

	private void showAlertDialog(int id){
		ViewerAlertDialog dlg = new ViewerAlertDialog(ctx, id);
		dlg.show();
	}

	private void loadPref() {
		SharedPreferences pref = ((Activity)ctx).getPreferences(Context.MODE_PRIVATE);

		if (isEnglish) {
			// The defaults are 104 (row C) for English and 18 (row A) otherwise.
			speakerId = pref.getInt("yes24_tts_speaker_eng", 104);
		} else {
			speakerId = pref.getInt("yes24_tts_speaker_kor", 18);
		}
		updateSpeaker();

		// Stored values are not clamped here, only on click. A stored 110 shows "1.1x", then steps
		// to 90 or 130, and from 190 a plus step gives 210, which is clamped to 200.
		speed = pref.getInt("yes24_tts_speed", 100);
		updateSpeedRate();

		pitch = pref.getInt("yes24_tts_pitch", 100);
		updatePitch();
	}

	private void updateSpeaker() {
		ivSpeakerA.setSelected(speakerId == 18);
		ivSpeakerB.setSelected(speakerId == 10);
		ivSpeakerC.setSelected(speakerId == 104);
		ivSpeakerD.setSelected(speakerId == 103);
	}

	private void updateSpeedRate() {
		// For example, 120 becomes "1.2x". String.format uses the default locale, so the decimal
		// separator follows it.
		tvSpeedValue.setText(String.format("%.1fx", speed / 100f));
		// The minus or plus button is marked selected only when the value sits exactly on a limit.
		btnSpeedMinus.setSelected(speed == MIN_SPEED);
		btnSpeedPlus.setSelected(speed == MAX_SPEED);
	}

	private void updatePitch() {
		tvPitchValue.setText(String.format("%.1fx", pitch / 100f));
		btnPitchMinus.setSelected(pitch == MIN_PITCH);
		btnPitchPlus.setSelected(pitch == MAX_PITCH);
	}
	
	private void savePref() {
		SharedPreferences pref = ((Activity)ctx).getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		if (isEnglish) {
			editor.putInt("yes24_tts_speaker_eng", speakerId);
		} else {
			editor.putInt("yes24_tts_speaker_kor", speakerId);
		}

		editor.putInt("yes24_tts_speed", speed);
		editor.putInt("yes24_tts_pitch", pitch);
		// commit writes synchronously, so a listener that reads the preferences after this already
		// sees the new values.
		editor.commit();
	}
	
	private View.OnClickListener speakerClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			int viewId = v.getId();
			// A view id that matches no row falls back to speaker 18.
			int id = 18;

			if (viewId == R.id.tv_speaker_a) {
				id = 18;
			} else if (viewId == R.id.tv_speaker_b) {
				id = 10;
			} else if (viewId == R.id.tv_speaker_c) {
				id = 104;
			} else if (viewId == R.id.tv_speaker_d) {
				id = 103;
			}
			
			// In English mode, picking speaker 18 or 10 only shows a warning and is still applied.
			// In the other mode, 104 or 103 is refused and the previous speaker is kept.
			if (isEnglish) {
				if (id == 18 || id == 10) {
					showAlertDialog(R.string.text_viewer_tts_warning_speaker);
				}
			}
			else {
				if (id == 104 || id == 103) {
					showAlertDialog(R.string.text_viewer_tts_unsupport_speaker);
					return;
				}
			}

			speakerId = id;
			updateSpeaker();
		}
	};

	private View.OnClickListener speedClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Each tap moves the value by 20, which is 0.2x. Speed 200 plus one tap gives 220,
			// which is clamped back to 200.
			int val = 20 * (v.getId() == R.id.iv_speed_minus ? - 1 : 1);
			speed += val;
			speed = Math.max(Math.min(MAX_SPEED, speed), MIN_SPEED);
			updateSpeedRate();
		}
	};

	private View.OnClickListener pitchClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			int val = 20 * (v.getId() == R.id.iv_pitch_minus ? - 1 : 1);
			pitch += val;
			pitch = Math.max(Math.min(MAX_PITCH, pitch), MIN_PITCH);
			updatePitch();
		}
	};

	private View.OnClickListener confirmHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Cancel dismisses without saving, and so does a touch outside the dialog, so edits
			// made here are dropped.
			if (v.getId() == R.id.tv_ok) {
				savePref();
				if (listener != null) {
					listener.onTtsOptionsSet();
				}
			}

			dismiss();
		}
	};
	
}
