/*
 * Builds the audio control panel for multimedia in an EPUB page and forwards user actions to the
 * BDBePubView found in the host activity. onCreateView registers a receiver for phone-state and
 * noisy-audio broadcasts, inflates the close button and adds the player controls to the activity's
 * fl_audio_player container. setPalyState stores the current multimedia item and refreshes the
 * play button, seek bar and time labels on the UI thread. The play, skip, seek and repeat controls
 * all act on that stored item, so setPalyState has to run before they are used. onDestroyView
 * unregisters the receiver, stops all media and empties the container.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.StateImageView;
import com.quavolio.ebook.fourth.R;

import java.util.concurrent.TimeUnit;

public class CremaEPUBMultimediaFragment extends CremaFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Taken from the activity layout; click and seek handlers skip their engine calls when it is
	 * null.
	 */
	private BDBePubView mEpubView;
	/**
	 * The most recent item passed to setPalyState; null until then.
	 */
	private BDBePubMultimediaItem currentMulimedia;

	/**
	 * Container owned by the activity; the player controls are added to it here and removed in
	 * onDestroyView.
	 */
	private FrameLayout flAudioPlayer;

	private Button btnClose;
	private SeekBar sbAudioTime;
	private TextView tvAudioTotalTime, tvAudioCurrentTime;
	private StateImageView ivAudioRepeat;
	private ImageView ivAudioPlay, ivAudioPre, ivAudioNext;

	/**
	 * Loop bounds in seconds, set by repeat states 1 and 2; -1 means not yet set.
	 */
	private double startPosition, endPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// Registered here and unregistered in onDestroyView.
		getActivity().registerReceiver(AudioBR, iFilter);

		mEpubView = ((BDBePubView) getActivity().findViewById(R.id.epubview));

		View view = inflater.inflate(R.layout.fragment_crema_pdfedu, container, false);
		btnClose = (Button) view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		flAudioPlayer = (FrameLayout) getActivity().findViewById(R.id.fl_audio_player);
		// With a non-null root this attaches the player views to flAudioPlayer and returns
		// flAudioPlayer, so the lookups below search the whole container.
		View audioPlayView = inflater.inflate(R.layout.popupwindow_pdf_audio_play, flAudioPlayer);

		sbAudioTime = (SeekBar) audioPlayView.findViewById(R.id.sb_audio_time);
		sbAudioTime.setOnSeekBarChangeListener(this);
		tvAudioCurrentTime = (TextView) audioPlayView.findViewById(R.id.tv_audio_current_time);
		tvAudioTotalTime = (TextView) audioPlayView.findViewById(R.id.tv_audio_total_time);
		ivAudioRepeat = (StateImageView) audioPlayView.findViewById(R.id.iv_audio_repeat);
		ivAudioRepeat.setImageList(R.array.autio_repeat_image);
		// State 0 is the no-loop state handled in onClick.
		ivAudioRepeat.setState(0);
		ivAudioRepeat.setOnClickListener(this);

		ivAudioPre = (ImageView) audioPlayView.findViewById(R.id.iv_audio_pre);
		ivAudioPre.setOnClickListener(this);
		ivAudioPlay = (ImageView) audioPlayView.findViewById(R.id.iv_audio_play);
		ivAudioPlay.setOnClickListener(this);
		ivAudioNext = (ImageView) audioPlayView.findViewById(R.id.iv_audio_next);
		ivAudioNext.setOnClickListener(this);

		startPosition = -1;
		endPosition = -1;
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Returning false leaves every touch to the view's normal handling.
		getView().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each created view registers and
		// unregisters once.
		getActivity().unregisterReceiver(AudioBR);
		if (mEpubView != null)
		{
			mEpubView.StopAllMultimedia();
		}
		// Removing the controls lets the next onCreateView add a fresh set instead of stacking a
		// second one.
		flAudioPlayer.removeAllViews();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btn_close)
		{
			popBackStack();
		}
		else if (id == R.id.iv_audio_play)
		{
			if (mEpubView != null)
			{
				// Selected mirrors IsPlay from the last setPalyState, so a click while playing
				// pauses and otherwise plays the current item.
				if (ivAudioPlay.isSelected())
				{
					mEpubView.PauseAllMultimedia();
				}
				else
				{
					mEpubView.PlayMultimediaByItem(currentMulimedia);
				}
			}
		}
		else if (id == R.id.iv_audio_pre)
		{
			if (mEpubView != null)
			{
				// Seeks relative to the item's current time, e.g. 12.3 s becomes 7.3 s.
				mEpubView.PlayTimeMultimediaByItem(currentMulimedia, currentMulimedia.CurrentTime - 5.0);
			}
		}
		else if (id == R.id.iv_audio_next)
		{
			if (mEpubView != null)
			{
				mEpubView.PlayTimeMultimediaByItem(currentMulimedia, currentMulimedia.CurrentTime + 5.0);
			}
		}
		else if (id == R.id.iv_audio_repeat)
		{
			// Each tap advances the repeat state: 1 records the loop start, 2 records the end and
			// starts looping, 0 clears the loop and its bar marker.
			ivAudioRepeat.setState(ivAudioRepeat.getState() + 1);
			switch (ivAudioRepeat.getState())
			{
				case 0:
					sbAudioTime.setSecondaryProgress(0);
					if (mEpubView != null)
					{
						mEpubView.setOffPlaybackLoopByItem(currentMulimedia);
					}
					break;
				case 1:
					startPosition = currentMulimedia.CurrentTime;
					break;
				case 2:
					endPosition = currentMulimedia.CurrentTime;
					// Secondary progress is in milliseconds like the main bar, e.g. an end of 42.5
					// s shades up to 42500.
					sbAudioTime.setSecondaryProgress((int) (endPosition * 1000));
					if (mEpubView != null)
					{
						mEpubView.setOnPlaybackLoopByItem(currentMulimedia, startPosition, endPosition);
					}
					break;
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int Progress, boolean fromUser)
	{
		if (seekBar.getId() == R.id.sb_audio_time)
		{
			if (fromUser)
			{
				if (mEpubView != null)
				{
					// Progress is in milliseconds and integer division yields whole seconds, e.g.
					// 42750 seeks to 42.
					mEpubView.PlayTimeMultimediaByItem(currentMulimedia, Progress / 1000);
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		if (seekBar.getId() == R.id.sb_audio_time)
		{
			// The thumb swaps to the large drawable while dragging and back on release.
			seekBar.setThumb(getResources().getDrawable(R.drawable.slider_max));
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if (seekBar.getId() == R.id.sb_audio_time)
		{
			seekBar.setThumb(getResources().getDrawable(R.drawable.slider_min));
		}
	}

	public void setPalyState(final BDBePubMultimediaItem bdBePubMultimediaItem)
	{
		// Posting to the UI thread lets callers on other threads update the views; the item is
		// stored inside the runnable.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				currentMulimedia = bdBePubMultimediaItem;
				if (currentMulimedia.IsPlay)
				{
					ivAudioPlay.setSelected(true);
				}
				else
				{
					ivAudioPlay.setSelected(false);
				}

				// Seconds become milliseconds, e.g. a 3725.4 s duration gives 3725400.
				int totalTime = (int) (bdBePubMultimediaItem.DurationTime * 1000);
				int currentTime = (int) (bdBePubMultimediaItem.CurrentTime * 1000);

				sbAudioTime.setMax(totalTime);
				// Progress uses whole seconds, e.g. 12.9 s gives 12000, while the label below uses
				// the exact 12900.
				sbAudioTime.setProgress(((int) (bdBePubMultimediaItem.CurrentTime)) * 1000);
				// For example, 3725400 ms shows as 01:02:05; hours wrap at 24.
				tvAudioTotalTime.setText(String.format(
						"%02d:%02d:%02d",
						TimeUnit.MILLISECONDS.toHours(totalTime) % 24,
						TimeUnit.MILLISECONDS.toMinutes(totalTime) % 60,
						TimeUnit.MILLISECONDS.toSeconds(totalTime) % 60
						));
				tvAudioCurrentTime.setText(String.format("%02d:%02d:%02d",
						TimeUnit.MILLISECONDS.toHours(currentTime) % 24,
						TimeUnit.MILLISECONDS.toMinutes(currentTime) % 60,
						TimeUnit.MILLISECONDS.toSeconds(currentTime) % 60
						));
			}
		});
	}

	// Pauses playback on phone state changes or when audio output becomes noisy
	private BroadcastReceiver AudioBR = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			mEpubView.PauseAllMultimedia();
		}
	};
}
