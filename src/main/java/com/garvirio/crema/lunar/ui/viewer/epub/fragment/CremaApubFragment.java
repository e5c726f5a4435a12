/*
 * Runs the audio controls for the activity's BDBePubView, which it finds by id in the activity
 * layout. It inflates its own close-button view and puts the player controls into the activity's
 * fl_audio_player container. Clicks and seek-bar drags are turned into play, pause, previous, next
 * and seek calls on the engine. A receiver registered in onCreateView pauses playback on
 * phone-state and becoming-noisy broadcasts. onDestroyView reverses that setup: it unregisters the
 * receiver, stops the audio and empties the container. The public setPalyState and setPlayIcon
 * methods bring the bar, the time labels and the play icon in line with the engine.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.StateImageView;
import com.quavolio.ebook.fourth.R;

import java.util.concurrent.TimeUnit;

public class CremaApubFragment extends CremaFragment implements OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ImageView ivAudioPre, ivAudioPlay, ivAudioNext;
	private StateImageView ivAudioRepeat;
	private SeekBar sbAudioTime;
	private TextView tvAudioCurrentTime, tvAudioTotalTime;
	private Button btnClose;
	private FrameLayout flAudioPlayer;
	private BDBePubView mEpubView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		IntentFilter inf = new IntentFilter();
		inf.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		inf.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// Registered on the activity, so onDestroyView unregisters it along with the view.
		getActivity().registerReceiver(AudioBR, inf);
		
		// Looked up in the activity's layout rather than this fragment's, so it is null when the
		// activity has none; the click and seek handlers then skip their engine calls.
		mEpubView = (BDBePubView) getActivity().findViewById(R.id.epubview);

		View rootView = inflater.inflate(R.layout.fragment_crema_pdfedu, container, false);
		btnClose = (Button) rootView.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		flAudioPlayer = (FrameLayout) getActivity().findViewById(R.id.fl_audio_player);
		// Inflating with a root attaches the controls to flAudioPlayer and returns that container,
		// so the lookups below search the attached controls.
		View view = inflater.inflate(R.layout.popupwindow_pdf_audio_play, flAudioPlayer);
		sbAudioTime = (SeekBar) view.findViewById(R.id.sb_audio_time);
		sbAudioTime.setOnSeekBarChangeListener(this);
		tvAudioCurrentTime = (TextView) view.findViewById(R.id.tv_audio_current_time);
		tvAudioTotalTime = (TextView) view.findViewById(R.id.tv_audio_total_time);
		// The repeat control starts at the first image of its list (state 0) and is hidden, though
		// it keeps its click listener.
		ivAudioRepeat = (StateImageView) view.findViewById(R.id.iv_audio_repeat);
		ivAudioRepeat.setImageList(R.array.autio_repeat_image);
		ivAudioRepeat.setState(0);
		ivAudioRepeat.setOnClickListener(this);
		ivAudioRepeat.setVisibility(View.INVISIBLE);
		ivAudioPre = (ImageView) view.findViewById(R.id.iv_audio_pre);
		ivAudioPre.setOnClickListener(this);
		ivAudioPlay = (ImageView) view.findViewById(R.id.iv_audio_play);
		ivAudioPlay.setOnClickListener(this);
		ivAudioNext = (ImageView) view.findViewById(R.id.iv_audio_next);
		ivAudioNext.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener returns false, so it consumes no touch and the root view's own touch
		// handling still runs.
		getView().setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	
	@Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the registration in onCreateView. Clearing the shared container afterwards keeps
    // the next onCreateView from stacking a second set of controls in it.
    getActivity().unregisterReceiver(AudioBR);
    if(mEpubView != null) {
    	mEpubView.stopApub();
    }
    flAudioPlayer.removeAllViews();
  }
	
	// Pauses playback on phone state changes or when audio becomes noisy
	private BroadcastReceiver AudioBR = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			mEpubView.pauseApub();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_close:
			popBackStack();
			break;
		case R.id.iv_audio_play:
			if(mEpubView != null) {
				// The selected state of the play icon stands for "playing". setPlayIcon then reads
				// isAPubPlaying again, so the icon follows the engine rather than toggling
				// blindly.
				if(ivAudioPlay.isSelected()) {
					mEpubView.pauseApub();
				} else {
					mEpubView.playApub();
				}
				setPlayIcon();
			}
			break;
		case R.id.iv_audio_pre:
			if(mEpubView != null) {
				mEpubView.playPrevApub();
			}
			break;
		case R.id.iv_audio_next:
			if(mEpubView != null) {
				mEpubView.playNextApub();
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		int id = seekbar.getId();
		switch (id) {
		case R.id.sb_audio_time:
			// setPalyState's own setProgress also fires this callback with fromUser false. Without
			// the guard, every state update would send a seek back to the engine.
			if(fromUser && mEpubView != null) {
				// The bar counts milliseconds (see setPalyState) and the engine seeks in whole seconds;
				// for example, progress 45000 becomes 45.
				mEpubView.moveApubSeekTo(progress / 1000);
			}
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		int id = seekbar.getId();
		switch (id) {
		case R.id.sb_audio_time:
			// The thumb switches to slider_max while it is dragged and back to slider_min on
			// release.
			seekbar.setThumb(getResources().getDrawable(R.drawable.slider_max));
			break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		int id = seekbar.getId();
		switch (id) {
		case R.id.sb_audio_time:
			seekbar.setThumb(getResources().getDrawable(R.drawable.slider_min));
			break;
		}
	}
	
	/**
	 * Copies the engine's playing flag into the icon's selected state, which onClick uses to
	 * choose pause or play. It does nothing when there is no view.
	 */
	public void setPlayIcon() {
		if(mEpubView != null) {
			if(mEpubView.isAPubPlaying()) {
				ivAudioPlay.setSelected(true);
			} else {
				ivAudioPlay.setSelected(false);
      }
  	}
  }
	
	public void setPalyState(int current, int total) {
		// The times come in milliseconds and the bar counts them as they are; onProgressChanged
		// divides by 1000 for the engine's seconds.
		sbAudioTime.setMax(total);
		// The max is set before the progress because SeekBar clamps progress to the current max;
		// the other order could cut a new position down to the old length.
		sbAudioTime.setProgress(current);
		// Hours wrap at 24 and minutes and seconds at 60. For example, 3,725,000 ms gives 1 h, 62
		// % 60 = 2 min and 3725 % 60 = 5 s, shown as "01:02:05".
		tvAudioTotalTime.setText(String.format("%02d:%02d:%02d", 
			TimeUnit.MILLISECONDS.toHours(total) % 24,
			TimeUnit.MILLISECONDS.toMinutes(total) % 60,
			TimeUnit.MILLISECONDS.toSeconds(total) % 60));
		tvAudioCurrentTime.setText(String.format("%02d:%02d:%02d", 
			TimeUnit.MILLISECONDS.toHours(current) % 24,
			TimeUnit.MILLISECONDS.toMinutes(current) % 60,
			TimeUnit.MILLISECONDS.toSeconds(current) % 60));
	}
}
