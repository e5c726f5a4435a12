package com.lanbevia.runaengine.epub;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanbevia.runaengine.epubviewer.BDBApubItem;
import com.lanbevia.runaengine.epubviewer.IBDBaPubListener;

import java.io.File;

/**
 * Plays the audio files of an audio book one after another with a MediaPlayer and reports
 * readiness, progress (once a second), pauses, the end and errors to the IBDBaPubListener.
 * currentItem keeps the playlist index and the position to resume from.
 */
public class BDBAPubController {
	final String TAG = "BDBAPubController";
	final boolean debug = false;

	BDBApub playlist = null;
	IBDBaPubListener mIBDBaPubListener = null;
	MediaPlayer player = null;
	final BDBApubItem currentItem = new BDBApubItem();
	/**
	 * Main-looper handler, so the progress reports run on the UI thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable progressTask = new PlaybackProgressTask(this);
	boolean isPlaying = false;
	boolean autoPlay = true;
	private String basePath = "";

	public void Init(BDBApub playlist, String basePath, IBDBaPubListener listener) {
		this.playlist = playlist;
		this.basePath = basePath;
		this.mIBDBaPubListener = listener;
	}

	/** Sets where playback resumes: playlist index and position as the saved text of a number. */
	public void initPosAndINdex(int index, String position) {
		// A negative index is clamped to the first item.
		currentItem.setIndex(index < 0 ? 0 : index);
		int state = 0;
		try {
			// A null or non-numeric position resumes from 0.
			state = Integer.parseInt(position);
		} catch (Exception e) {
			state = 0;
		}
		currentItem.setiCurrnetState(state);
	}

	public BDBApubItem getmCurrentApubItem() {
		return currentItem;
	}

	public boolean isApubPlaying() {
		return isPlaying;
	}

	void setPlaying(boolean playing) {
		isPlaying = playing;
		if (!playing) {
			// Any pending progress report is cancelled, so none arrives after playback stops.
			handler.removeCallbacks(progressTask);
		}
	}

	/**
	 * Opens playlist item index; mode 0 only prepares it, any other mode starts it when ready.
	 * An index outside the playlist reports error -2.
	 */
	public void setApub(int index, int mode) {
		BDBApubItem item = playlist != null ? playlist.GetItem(index) : null;
		if (item == null) {
			if (mIBDBaPubListener != null) {
				mIBDBaPubListener.OnErrorCode(-2);
			}
			return;
		}
		// A saved position only applies to its own item; opening a different item starts at 0.
		if (index != currentItem.getIndex()) {
			currentItem.setiCurrnetState(0);
		}
		currentItem.setIndex(index);
		currentItem.setStrFile(item.getStrFile());
		currentItem.setStrPath(basePath + File.separator + item.getStrFile());
		autoPlay = mode != 0;
		// The old player is released before a new one is made, so at most one player is held.
		CloseAPub(false);
		try {
			player = new MediaPlayer();
			player.setOnPreparedListener(new PreparedListener(this));
			player.setOnCompletionListener(new CompletionListener(this));
			player.setOnErrorListener(new PlaybackErrorListener(this));
			player.setDataSource(currentItem.getStrPath());
			// isPlaying already follows autoPlay while the item is still preparing.
			setPlaying(autoPlay);
			player.prepareAsync();
		} catch (Exception e) {
			if (debug) {
				Log.i(TAG, "setApub " + e);
			}
			mIBDBaPubListener.OnErrorCode(-1);
			CloseAPub(false);
		}
	}

	/** Resumes the current item, opening it first when no player is open. */
	public void playApub() {
		if (player == null) {
			setApub(currentItem.getIndex(), 1);
			return;
		}
		player.start();
		setPlaying(true);
		// The first progress report comes one second after the start.
		handler.postDelayed(progressTask, 1000);
	}

	public void pauseApub() {
		if (player != null && isPlaying) {
			player.pause();
			// The position is kept in milliseconds so a later resume starts from it.
			currentItem.setiCurrnetState(player.getCurrentPosition());
			setPlaying(false);
			mIBDBaPubListener.onApubPause(currentItem.getIndex());
		}
	}

	/** Seeks the open item to a position in seconds. */
	public void moveApubSeekTo(int seconds) {
		// Stored even when no player is open, so the position is kept for the item.
		currentItem.setiCurrnetState(seconds * 1000);
		if (player != null) {
			player.seekTo(seconds * 1000);
		}
	}

	/** Starts the next item; null when the current one is the last. */
	public BDBApubItem playNextApub() {
		// At the last item nothing changes and null is returned.
		if (playlist == null || currentItem.getIndex() + 1 >= playlist.GetCount()) {
			return null;
		}
		setApub(currentItem.getIndex() + 1, 1);
		return currentItem;
	}

	/** Starts the previous item; null when the current one is the first. */
	public BDBApubItem playPrevApub() {
		if (playlist == null || currentItem.getIndex() - 1 < 0) {
			return null;
		}
		setApub(currentItem.getIndex() - 1, 1);
		return currentItem;
	}

	/** Stops playback and rewinds the current item. */
	public void stopApub() {
		CloseAPub(false);
		currentItem.setiCurrnetState(0);
		if (mIBDBaPubListener != null) {
			mIBDBaPubListener.onApubStop();
		}
	}

	/** Stops playback keeping the position, for leaving the book. */
	public void endApub() {
		if (player != null) {
			currentItem.setiCurrnetState(player.getCurrentPosition());
		}
		CloseAPub(false);
	}

	/** Releases the player; with notify the listener is told playback stopped. */
	public void CloseAPub(boolean notify) {
		setPlaying(false);
		if (player != null) {
			try {
				// Release errors are ignored; the reference is dropped either way.
				player.release();
			} catch (Exception e) {
			}
			player = null;
		}
		if (notify && mIBDBaPubListener != null) {
			mIBDBaPubListener.onApubStop();
		}
	}
}
