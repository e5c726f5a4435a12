package udk.android.widget.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;
import udk.android.util.Workable;

/**
 * 지정된 URL로부터 실시간 음악 플레이어. 시작위치 지정 및 시작 알림, 종료 알림 기능 .
 * 
 */
public class MediaPlayView extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback {

	/**
	 * Callbacks run from whichever thread raised the event, including timer and worker threads.
	 */
	public static interface Listener {

		public void onActivated(MediaPlayView player);

		public void onDeactivated(MediaPlayView player);

		public void onPlayStateChanged(MediaPlayView player, boolean force);
	}

	SurfaceView screen;

	/** 현재 서피스 준비여부 체크 */
	boolean surfaceReady;

	private List<Listener> listeners;

	/** 미디어 플레이어 */
	private MediaPlayer mediaPlayer;

	/** 현재 준비된 경우 참. */
	private boolean prepared;

	/** 시작위치 */
	private int startPosition;

	/** 반복회수 */
	private int repeatCount;

	/** 마지막 실행된 미디어 파일 */
	private Uri currentMedia;

	/** 볼륨 퍼센트 */
	private int volumePercent;

	/** 실행횟수 */
	private int completionCount;

	/** Set repeat */
	private boolean repeat;

	/** 미디어 플레이어 터치막기 */
	private boolean preventTouch;

	/** 모니터링 스레드 */
	Thread monitorThread;

	/** fade in 효과 사용 여부 */
	private boolean useFadeIn = false;

	/** fade out 효과 사용 여부 */
	private boolean useFadeOut = false;

	/** 현재 fade in 작업 중인 여부 */
	private boolean fadingIn = false;

	/** 현재 fade out 작업 중인 여부 */
	private boolean fadingOut = false;

	/** fade out 시작 검사 타이머 */
	private CountDownTimer fadeOutCheckTimer;

	/** effect fade duration(milliseconds) */
	int fadeDuration = 0;

	/**
	 * fade timer : fade in/out 시 setVolume에 따른 길이 조정을 위한 타이머
	 */
	private Timer fadeTimer = null;

	/** 재생 완료 여부 */
	private boolean playCompletion = false;

	/** 반복 기능 : 반복 기능이 동작할 재생 구간 시작시간 */
	private int sectionRepeatStart = 0;

	/** 반복 기능 : 반복 기능이 동작할 재생 구간 종료시간 */
	private int sectionRepeatEnd = 0;

	/** 구간 반복 기능의 시작 지정 지연 요청 */
	private boolean sectionSeekPending = false;

	public MediaPlayView(Context context) {
		super(context);
		initListeners();
	}

	public MediaPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public MediaPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	/**
	 * 볼륨 퍼센트를 조정하고 로그 스케일로 플레이어 볼륨에 적용한다.
	 * 
	 * @param adjustPercent
	 */
	private void adjustVolume(int adjustPercent) {
		if (isMediaActivated()) {
			this.volumePercent += adjustPercent;
			if (this.volumePercent < 0) {
				this.volumePercent = 0;
			} else if (this.volumePercent > 100) {
				this.volumePercent = 100;
			}
			// Log curve on the remaining headroom: 0% gives 0, 50% gives about 0.15, 90% gives
			// 0.5, and 100% gives log(0) = -infinity, so 1.0, clamped below.
			float volume = 1.0F - (float) Math.log(100 - this.volumePercent) / (float) Math.log(100);
			if (volume < 0) {
				volume = 0;
			} else if (volume > 1) {
				volume = 1;
			}

			this.mediaPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * 볼륨을 초기화한다.
	 * 
	 * @param silent
	 */
	private void resetVolume(boolean silent) {
		if (silent) {
			this.volumePercent = 0;
		} else if (this.useFadeIn && this.fadingIn) {
			return;
		} else {
			this.volumePercent = 100;
		}

		this.fadingIn = this.fadingOut = false;
		adjustVolume(0);
	}

	/**
	 * Returns true when a section-repeat seek is pending or was just requested; the 500 ms margin
	 * keeps small position jitter from triggering repeated seeks.
	 */
	final boolean checkSectionRepeat() {
		boolean result = false;
		if (isMediaActivated()) {
			if (this.sectionSeekPending) {
				result = true;
			} else {
				int currentPosition = getCurrentPosition();
				if (this.sectionRepeatStart > 0 && currentPosition < this.sectionRepeatStart - 500) {
					if (seekTo(this.sectionRepeatStart)) {
						this.sectionSeekPending = true;
					}
					result = true;
				} else if (this.sectionRepeatEnd > 0 && currentPosition > this.sectionRepeatEnd + 500) {
					// Past the end, playback jumps back to the section start, not to the end.
					if (seekTo(this.sectionRepeatStart)) {
						this.sectionSeekPending = true;
					}
					result = true;
				}
			}
		}

		return result;
	}

	private void cancelFadeTimer() {
		if (this.fadeTimer != null) {
			this.fadeTimer.cancel();
			this.fadeTimer.purge();
			this.fadeTimer = null;
		}
	}

	private void cancelFadeOutCheckTimer() {
		if (this.fadeOutCheckTimer != null) {
			this.fadeOutCheckTimer.cancel();
			this.fadeOutCheckTimer = null;
		}
	}

	private void initListeners() {
		this.listeners = new ArrayList<Listener>();
	}

	public void addListener(Listener listener) {
		// Locks on the listener, not on the list the fire methods lock, so adding does not exclude
		// a concurrent fire.
		synchronized (listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void fireActivated() {
		synchronized (this.listeners) {
			for (int i = 0; i < this.listeners.size(); i++) {
				try {
					this.listeners.get(i).onActivated(this);
				} catch (Exception ex) {
					LogUtil.e(ex);
				}
			}
		}
	}

	public void fireDeactivated() {
		synchronized (this.listeners) {
			for (int i = 0; i < this.listeners.size(); i++) {
				try {
					this.listeners.get(i).onDeactivated(this);
				} catch (Exception ex) {
					LogUtil.e(ex);
				}
			}
		}
	}

	public void firePlayStateChanged(boolean force) {
		synchronized (this.listeners) {
			for (int i = 0; i < this.listeners.size(); i++) {
				try {
					this.listeners.get(i).onPlayStateChanged(this, force);
				} catch (Exception ex) {
					LogUtil.e(ex);
				}
			}
		}
	}

	/**
	 * 실행된 미디어 URI 리턴 : 리셋된 이후에는 null 반환
	 * 
	 * @return
	 */
	public Uri getCurrentMedia() {
		return currentMedia;
	}

	/**
	 * 
	 * @return ms
	 */
	public int getCurrentPosition() {
		// Returns 0 before prepare or after release; exceptions from the player are swallowed for
		// the same result.
		int result = 0;

		try {
			if (isMediaActivated() && prepared) {
				result = this.mediaPlayer.getCurrentPosition();
			}
		} catch (Throwable e) {
		}

		return result;
	}

	/**
	 * 현재 재생중인 미디어의 총 재생시간 리턴
	 * 
	 * @return ms
	 */
	public int getDuration() {
		if (isMediaActivated() && prepared) {
			return this.mediaPlayer.getDuration();
		} else {
			return 0;
		}
	}

	/**
	 * 반복 범위 종료 ms 반환
	 * 
	 * @return
	 */
	public int getSectionRepeatEnd() {
		return sectionRepeatEnd;
	}

	/**
	 * 반복 범위 시작 ms 반환
	 * 
	 * @return
	 */
	public int getSectionRepeatStart() {
		return sectionRepeatStart;
	}

	public boolean hasScreen() {
		return this.screen != null;
	}

	/**
	 * 클라이언트에서 View에 할당된 미디어 플레이어를 사용할 수 있는 상태인지 여부 리턴
	 * 
	 * @return
	 */
	public boolean isMediaActivated() {
		return this.mediaPlayer != null;
	}

	/**
	 * 현재 미디어 페이드 아웃 중인지를 반환
	 * 
	 * @return
	 */
	public boolean isMediaInFadeOut() {
		return fadingOut;
	}

	/**
	 * 미디어 플레이어에 페이드 아웃이 적용되어있는지 여부 리턴
	 * 
	 * @return
	 */
	public boolean isMediaUseFadeOut() {
		return useFadeOut;
	}

	/**
	 * 재생이 완료되었는지의 여부
	 * 
	 * @return
	 */
	public boolean isPlayCompletion() {
		return playCompletion;
	}

	/**
	 * 현재 재생중인지 여부 반환
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		return isMediaActivated() && this.mediaPlayer.isPlaying();
	}

	/**
	 * Touch 이벤트를 소비하는지 여부 리턴
	 * 
	 * @return
	 */
	public boolean isPreventTouch() {
		return this.preventTouch;
	}

	/**
	 * 음악 반복 여부 : repeat == true 인 경우엔 언제나 재생 OK
	 * 
	 * @return
	 */
	public boolean isRepeat() {
		return repeat;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		this.completionCount++;
		// repeatCount 0 means endless; otherwise it plays repeatCount times, e.g. 3 plays restarts
		// twice.
		if (this.repeat || this.completionCount < this.repeatCount || this.repeatCount == 0) {
			mediaplayer.start();
		} else if (!checkSectionRepeat()) {
			uiDeactivateMedia(true);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		uiDeactivateMedia(true);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		// A section start takes precedence over startPosition.
		mediaplayer.seekTo(sectionRepeatStart > 0 ? sectionRepeatStart : startPosition);
		mediaplayer.start();

		prepared = true;

		// Fade-in only when starting from the very beginning, so resumed or sectioned playback
		// starts at full volume.
		if (sectionRepeatStart <= 0 && startPosition == 0) {
			startEffectFadeIn(fadeDuration);
		}

		startEffectFadeOutCheck();

		// Only one monitor thread; it clears this field itself when the player goes away.
		if (this.monitorThread == null) {
			this.monitorThread = new MonitorThread(this);
			this.monitorThread.start();
		}

		fireActivated();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (this.sectionSeekPending) {
			// Stores where the seek actually landed, which may differ from the requested start, so
			// later checks compare against it.
			this.sectionRepeatStart = mp.getCurrentPosition();
			this.sectionSeekPending = false;
		}

		// Seeking may leave playback paused, so playback is restarted after every seek.
		resumeMedia();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch 이벤트를 막기 위해, preventTouch가 설정되었으면 무조건 처리하지 않고 소비만 한다.
		if (this.preventTouch) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 현재 재생중인 미디어를 일시정지
	 */
	public void pauseMedia() {
		if (isMediaActivated() && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
			firePlayStateChanged(true);
		}
	}

	public void playMedia(Uri mediaUri, boolean displayScreen) {
		playMedia(mediaUri, displayScreen, 0);
	}

	public void playMedia(Uri mediaUri, boolean displayScreen, int startPosition) {
		playMedia(mediaUri, displayScreen, startPosition, 1);
	}

	/**
	 * Replaces any current media at once, ignoring fade-out, before creating the new player.
	 */
	public void playMedia(final Uri mediaUri, final boolean displayScreen, final int startPosition, final int repeatCount) {
		if (isMediaActivated()) {
			uiDeactivateMedia(true);
		}

		this.mediaPlayer = new MediaPlayer();
		this.currentMedia = mediaUri;
		this.startPosition = startPosition;
		this.repeatCount = repeatCount;
		this.completionCount = 0;
		this.prepared = false;
		this.playCompletion = false;

		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setOnBufferingUpdateListener(this);
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnSeekCompleteListener(this);
		this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		final MediaPlayView view = this;
		final MediaPlayer player = this.mediaPlayer;

		Workable<SurfaceHolder> workable = new Workable<SurfaceHolder>() {
			@Override
			public void work(SurfaceHolder holder) {
				try {
					if (displayScreen) {
						player.setScreenOnWhilePlaying(true);
						player.setDisplay(holder);
					}

					// Preparing runs in the background, so a stream that buffers holds neither the
					// caller's thread nor the SurfaceWaiter; onPrepared starts playback when ready.
					player.setDataSource(getContext(), mediaUri);
					player.prepareAsync();
				} catch (Exception ex) {
					LogUtil.e(ex);
					if (view.mediaPlayer == player) {
						uiDeactivateMedia(true);
					}
				}
			}
		};

		if (displayScreen) {
			synchronized (this) {
				if (this.screen == null) {
					// surfaceview 추가
					this.screen = new SurfaceView(getContext());
					this.screen.setZOrderMediaOverlay(true);
					this.screen.getHolder().addCallback(this);
					this.screen.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					this.addView(this.screen, params);
				}
			}

			// setDisplay needs a created surface, so the data source is set only after
			// surfaceCreated.
			new SurfaceWaiter(this, workable).start();
		} else {
			uiDisposeScreen();
			workable.work(null);
		}
	}

	public void removeListener(Listener listener) {
		synchronized (listener) {
			listeners.remove(listener);
		}
	}

	/**
	 * 일시정지된 경우 음악 다시 시작
	 */
	public void resumeMedia() {
		if (isMediaActivated() && !this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.start();
			firePlayStateChanged(true);
		}
	}

	public void seekBy(int msec) {
		seekTo(this.getCurrentPosition() + msec);
	}

	/**
	 * 입력된 위치(ms)로 미디어 이동
	 * 
	 * @param msec
	 * @return
	 */
	public boolean seekTo(int msec) {
		boolean result = false;

		// Positions beyond the duration are rejected rather than clamped; false tells the caller
		// nothing moved.
		if (isMediaActivated() && msec >= 0 && msec <= this.mediaPlayer.getDuration()) {
			this.mediaPlayer.seekTo(msec);
			result = true;
		}

		return result;
	}

	public void setEffectFadeDuration(int duration) {
		this.fadeDuration = duration;
	}

	/**
	 * 미디어 최초 시작시 fade-in 효과 사용여부 설정<br>
	 * 단, 미디어 플레이어에 최초 미디어가 설정되기 시작하는 시점에서 fade-in 설정된 타임 동안 fade-in
	 * 처리하고싶다면 이 메소드 최초에 설정해야한다.
	 * 
	 * @param useFadeIn
	 */
	public void setEffectUseFadeIn(boolean useFadeIn) {
		this.useFadeIn = useFadeIn;
	}

	/**
	 * 미디어 마지막시 fade-out 효과 사용여부 설정 <br>
	 * 단, 미디어 플레이어에 최초 미디어가 설정되기 시작하는 시점에서 fade-out 설정된 타임 동안 fade-out
	 * 처리하고싶다면 이 메소드 최초에 설정해야한다.
	 * 
	 * @param useFadeOut
	 */
	public void setEffectUseFadeOut(boolean useFadeOut) {
		this.useFadeOut = useFadeOut;
	}

	/**
	 * @param preventTouch the preventTouch to set
	 */
	public void setPreventTouch(boolean preventTouch) {
		this.preventTouch = preventTouch;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
		firePlayStateChanged(false);
	}

	/**
	 * 반복 범위 종료 ms 설정
	 * 
	 * @param end
	 * @param applyNow
	 */
	public void setSectionRepeatEnd(int end, boolean applyNow) {
		if (end > this.sectionRepeatStart) {
			this.sectionRepeatEnd = end;
			if (applyNow) {
				checkSectionRepeat();
			}
			firePlayStateChanged(false);
		}
	}

	/**
	 * 반복 범위 시작 ms 설정
	 * 
	 * @param start
	 * @param applyNow
	 */
	public void setSectionRepeatStart(int start, boolean applyNow) {
		if (start < this.sectionRepeatEnd || this.sectionRepeatEnd <= 0) {
			this.sectionRepeatStart = start;
			if (applyNow) {
				checkSectionRepeat();
			}
			firePlayStateChanged(false);
		}
	}

	/**
	 * 미디어 플레이어 페이드 인 시작
	 * 
	 * @param duration
	 *            (milliseconds)
	 * @return
	 */
	public boolean startEffectFadeIn(int duration) {
		boolean result = false;

		if (this.useFadeIn && duration > 0) {
			LogUtil.d("startEffectFadeIn duration : " + duration);
			if (!fadingIn) {
				cancelFadeTimer();
				resetVolume(true);

				this.fadeTimer = new Timer(true);

				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						if (fadingIn) {
							adjustVolume(1);

							if (volumePercent == 100) {
								fadingIn = false;
								cancelFadeTimer();
							}
						}
					}
				};

				// One percent step per period, e.g. 2000 ms gives 20 ms steps; under 100 ms it
				// uses 1 ms steps, so the fade is longer than asked.
				int period = (duration / 100);
				if (period == 0) {
					period = 1;
				}

				// Set before scheduling so the first tick sees it.
				fadingIn = true;
				this.fadeTimer.schedule(timerTask, period, period);
			}

			result = true;
		}

		return result;
	}

	/**
	 * fade out 효과 시작
	 * 
	 * @param duration
	 *            지속시간(millisecond)
	 * @param deactivateOnComplete
	 *            fade out 완료후 미디어 플레이어 deactivation 처리 여부
	 * @return
	 */
	public boolean startEffectFadeOut(int duration, final boolean deactivateOnComplete) {
		boolean result = false;

		if (this.useFadeOut && duration > 0) {
			LogUtil.d("startEffectFadeOut duration : " + duration);

			if (!fadingOut) {
				cancelFadeTimer();
				cancelFadeOutCheckTimer();
				resetVolume(false);

				this.fadeTimer = new Timer(true);

				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						if (fadingOut) {
							adjustVolume(-1);

							if (volumePercent == 0) {
								if (deactivateOnComplete) {
									// Forced so the deactivation does not start another fade-out.
									uiDeactivateMedia(true);
								}
								fadingOut = false;
							}
						}
					}
				};

				int period = (duration / 100);
				if (period == 0) {
					period = 1;
				}

				fadingOut = true;
				this.fadeTimer.schedule(timerTask, period, period);
			}

			result = true;
		}

		return result;
	}

	/**
	 * 미디어 플레이어 페이드 아웃 검사 타이머 시작 : 미디어 플레이어 prepared 이후 호출하면 된다.
	 * 
	 * @return
	 */
	public boolean startEffectFadeOutCheck() {
		boolean started = false;
		if (this.useFadeOut) {
			// Counts down from the full duration from now, so it ignores startPosition and pauses.
			this.fadeOutCheckTimer = new FadeOutCheckTimer(this, mediaPlayer.getDuration());
			this.fadeOutCheckTimer.start();

			started = true;
		}

		return started;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	/**
	 * unset media player : 안전한 미디어 플레이어 해제 및 fade out 사용중일시 페이드 아웃 처리. 재생이 완료되면 화면이
	 * 자동으로 닫혀야 하는 경우 까지 고려해서 작성된 기능. 효과와 관련된 기능 사용하는 경우엔 서비스계층에서 unsetMedia 기능 사용할 경우
	 * 반드시 이 메소드를 사용해야함.
	 * 
	 * @return
	 */
	public boolean uiDeactivateMedia() {
		return uiDeactivateMedia(false);
	}

	/**
	 * unset media player : 안전한 미디어 플레이어 해제 및 fade out 사용중일시 페이드 아웃 처리. 재생이 완료되면 화면이
	 * 자동으로 닫혀야 하는 경우 까지 고려해서 작성된 기능. 효과와 관련된 기능 사용하는 경우엔 서비스계층에서 unsetMedia 기능 사용할 경우
	 * 반드시 이 메소드를 사용해야함.
	 * 
	 * @param force
	 * @return
	 */
	public boolean uiDeactivateMedia(boolean force) {
		boolean immediately = true;

		LogUtil.d("uiDeactivateMedia");
		this.completionCount = 0;

		if (isMediaActivated()) {
			// fadeout effect가 설정되어있으면 몇초간 볼륨 fade out 해주어야 한다.
			// 그리고 즉시 unset을 하지 않고 무조건 fade out이 완료되었을때 unset거기서 처리한다.
			// 또 재생 완료 되었을때도 안전하게 unset을 하기 위해서다.
			if (force || !startEffectFadeOut(fadeDuration, true)) {
				cancelFadeTimer();
				cancelFadeOutCheckTimer();

				// Within the last second counts as completed.
				if (this.prepared && getCurrentPosition() + 1000 > getDuration()) {
					this.playCompletion = true;
				}
				try {
					if (this.mediaPlayer != null) {
						// stop() is only valid on a prepared player.
						if (this.prepared) {
							this.mediaPlayer.stop();
						}
						this.mediaPlayer.release();
					}
				} catch (Exception ex) {
					LogUtil.e(ex);
				}

				this.mediaPlayer = null;
				this.currentMedia = null;
				this.monitorThread = null;

				// View removal and deactivation callbacks must run on the UI thread; this method
				// may be called from timer threads.
				ThreadUtil.checkAndRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						uiDisposeScreen();
						fireDeactivated();
					}
				});
			} else {
				LogUtil.d("uiDeactivateMedia start fade out");
				immediately = false;
			}
		}

		return immediately;
	}

	/**
	 * remove and dispose screen
	 */
	public void uiDisposeScreen() {
		synchronized (this) {
			if (this.screen != null) {
				this.removeView(this.screen);
				this.screen = null;
			}
		}
	}

	public void uiSetScreenVisibility(boolean show) {
		this.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
