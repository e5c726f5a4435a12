package kr.co.beltevan.android.lib.media;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 음성 녹음기능을 사용할 수 있는 클래스<br>
 * <br>
 * 반드시 AndroidManifest.xml에 다음과 같이 입력해야 합니다.<br>
 * <uses-permission
 * android:name="android.permission.RECORD_AUDIO"></uses-permission><br>
 */
public class BFARecorder implements MediaRecorder.OnInfoListener {
	private final int maxAmplitude = 32761;
	private MediaRecorder recorder = null;
	private RecordListener listener;
	private Timer timer;
	private long time = 0;
	private int duration;
	private String filePath;
	private boolean isUse = false;

	/**
	 * 생성자<br>
	 */
	public BFARecorder() {
	}

	/**
	 * 음성을 저장할 파일 경로 설정하는 메서드<br>
	 * 
	 * @param path
	 *            파일 경로<br>
	 * @param name
	 *            파일 이름<br>
	 */
	public void setFilePath(String path, String name) {
		// For example, path "/sdcard/rec" with name "a.3gp" or "/a.3gp" both give
		// "/sdcard/rec/a.3gp".
		filePath = path + (!name.startsWith("/") ? "/" + name : name);
	}

	/**
	 * 녹음을 시작하는 메서드<br>
	 * 
	 * @param duration
	 *            최대 녹음 시간(1000 -> 1초)<br>
	 */
	public void start(int duration) {
		this.duration = duration;
		try {
			time = 0;
			File file = new File(filePath);
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				boolean result = parentFile.mkdirs();
				if (!result) {
					throw new IOException("Path to file could not be created.");
				}
			}
			// MediaRecorder requires this order: source, then format, then encoder, then output,
			// then prepare. A call out of order throws IllegalStateException, which the handler
			// below reports through onErrorListener.
			recorder = new MediaRecorder();
			recorder.setOnInfoListener(this);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.setMaxDuration(duration);
			File audiofile = new File(filePath);
			audiofile.createNewFile();
			recorder.prepare();
			recorder.start();
			isUse = true;

			timer = new Timer();
			// Both tasks share one Timer, so a single cancel stops them. Both start after a 1 s
			// delay, and their callbacks run on the timer thread, not the UI thread.
			timer.scheduleAtFixedRate(new FetchTask(), 1000, 1000);
			timer.scheduleAtFixedRate(new AmplitudeTask(), 1000, 300);

		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onErrorListener();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onErrorListener();
			}
		}
	}

	/**
	 * 녹음을 중지하는 메서드<br>
	 */
	public void stop() {
		// Guards against stopping twice, for example after onInfo has already stopped the recorder
		// at max duration.
		if (isUse) {
			timer.cancel();
			recorder.stop();
			recorder.reset();
			recorder.release();
			isUse = false;
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			// The recorder's own limit from setMaxDuration ends recording here without calling
			// onFinishListener.
			stop();
			break;
		}
	}

	/**
	 * 음성녹음 리스너를 설정하는 메서드<br>
	 * 
	 * @param listener
	 *            음성녹음 리스너<br>
	 */
	public void setOnRecordListener(RecordListener listener) {
		this.listener = listener;
	}

	/**
	 * 최대 녹음 볼륨 값을 반환하기 위한 메서드<br>
	 * <br>
	 * 
	 * @return 최대 볼륨 값<br>
	 */
	public int getMaxAmplitude() {
		// This is a fixed constant for scaling, not a value measured from the device.
		return maxAmplitude;
	}

	/**
	 * 음성녹음 리스너 인터페이스
	 */
	public interface RecordListener {
		/**
		 * 녹음 완료시 호출되는 메서드<br>
		 */
		public void onFinishListener();

		/**
		 * 녹음 중 1초마다 호출되는 메서드<br>
		 * 
		 * @param time
		 *            녹음 시간<br>
		 */
		public void onTimerListener(long time);

		/**
		 * 녹음 중 볼륨 측정시 호출되는 메서드<br>
		 * 
		 * @param maxAplitude
		 *            최대 볼륨<br>
		 * @param amplitude
		 *            측정된 볼륨<br>
		 */
		public void onAmplitudeListener(int maxAplitude, int amplitude);

		/**
		 * 녹음 도중 error 발생시 호출되는 메서드<br>
		 */
		public void onErrorListener();
	}

	/**
	 * 볼륨측정 태스크<br>
	 */
	private class AmplitudeTask extends TimerTask {
		@Override
		public void run() {
			if (listener != null) {
				int amplitude = 0;
				try {
					if (recorder != null) {
						// This returns the peak since the previous call. A RuntimeException from a
						// recorder that is not running leaves the reported value at 0.
						amplitude = recorder.getMaxAmplitude();
					}
				} catch (RuntimeException e) {
				}
				listener.onAmplitudeListener(maxAmplitude, amplitude);
			}
		}
	}

	/**
	 * 이벤트 발생 태스크<br>
	 */
	private class FetchTask extends TimerTask {
		@Override
		public void run() {
			// Time grows by 1000 per tick. With duration 5000, ticks report 1000 through 5000, and
			// the sixth tick finishes.
			if (isUse && time >= duration) {
				timer.cancel();
				recorder.release();
				if (listener != null) {
					listener.onFinishListener();
				}
				isUse = false;
			} else {
				time += 1000;
				if (listener != null) {
					listener.onTimerListener(time);
				}
			}
		}
	}
}
