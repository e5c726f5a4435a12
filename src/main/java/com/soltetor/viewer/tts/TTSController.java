/*
 * Plays text aloud by having the CVoiceText engine render it into a PCM file and then playing that
 * file through an AudioTrack. speak() queues playText() on a single-thread executor, which loads
 * the engine on first use, renders the text, then polls the shared state field every 100 ms so
 * pause(), resume() and stop() from other threads take effect. stop() queues the engine unload on
 * the same executor, so it runs after the current playText() returns, and the next speak() loads
 * the engine again. Results are posted to TTSListener.onSpeakDone through a Handler created with
 * the controller, so the constructing thread needs a Looper.
 */
package com.soltetor.viewer.tts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.soltetor.viewer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.evvitia.voicetext.CVoiceText;

/**
 * 
 * TTS 를 제어하기 위한 컨트롤러
 *
 */
public class TTSController {
	
	public interface TTSListener {
		public void onSpeakDone(boolean result);
	}
	
	public static final int STATE_PLAYING = 0x01;
	public static final int STATE_PAUSED = 0x02;	
	public static final int STATE_STOPPED = 0x03;
	
	public static final String PREF_TTS_SPEAKER_KOR = "yes24_tts_speaker_kor";
	public static final String PREF_TTS_SPEAKER_ENG = "yes24_tts_speaker_eng";
	public static final String PREF_TTS_SPEED = "yes24_tts_speed";
	public static final String PREF_TTS_PITCH = "yes24_tts_pitch";
	
	private static final String TAG = TTSController.class.getSimpleName();
	
	private Context ctx;	
	private TTSListener listener;	
		
	/**
	 * Engine instance; null means not loaded, and playText() calls load() whenever it finds it
	 * null.
	 */
	private CVoiceText vt;
	private AudioTrack track;
	/**
	 * Kept so that resume() in the stopped state can pass the same text back to speak().
	 */
	private String currText;
	
	/**
	 * Written by callers' threads and read by the playback loop, which acts on a change at its
	 * next 100 ms poll.
	 */
	private int state;
	
	private int speakerId;
	private int speed;
	private int pitch;
	
	private boolean isEnglish;
	
	private Handler handler = new Handler();
	
	/**
	 * Set by loadOptions() and cleared by load(), so it reports preference changes not yet applied
	 * to a loaded engine.
	 */
	private boolean isOptionChanged = false;
	
	private String speakerNameA;
	private String speakerNameB;
	private String speakerNameC;
	private String speakerNameD;
	
	private ExecutorService executor;
	
	/**
	 * 생성자.
	 */
	public TTSController(Context ctx, TTSListener listener) {
		this.ctx = ctx;
		this.listener = listener;
		
		// Runs while isEnglish is still false, so the Korean speaker key is read here.
		loadOptions();
		
		state = STATE_STOPPED;
		
		speakerNameA = ctx.getString(R.string.tts_speaker_a);
		speakerNameB = ctx.getString(R.string.tts_speaker_b);
		speakerNameC = ctx.getString(R.string.tts_speaker_c);
		speakerNameD = ctx.getString(R.string.tts_speaker_d);
		
		executor = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * 사용자 설정값을 읽어온다.
	 */
	public void loadOptions() {
		// The cast requires ctx to be an Activity; the preferences are that activity's own file.
		SharedPreferences pref = ((Activity) ctx).getPreferences(Context.MODE_PRIVATE);	
		
		if(isEnglish) {
			speakerId = pref.getInt(PREF_TTS_SPEAKER_ENG, 104);
		} else {
			speakerId = pref.getInt(PREF_TTS_SPEAKER_KOR, 18);
		}
		
		speed = pref.getInt(PREF_TTS_SPEED, 100);
		pitch = pref.getInt(PREF_TTS_PITCH, 100);
		
		isOptionChanged = true;
	}
	
	/**
	 * 언어 설정을 한다.
	 */
	public void setLanguage(boolean isEnglish) {
		this.isEnglish = isEnglish;
		SharedPreferences pref = ((Activity) ctx).getPreferences(Context.MODE_PRIVATE);
		
		// 영문 목소리로 변경
		if(this.isEnglish) {
			speakerId = pref.getInt(PREF_TTS_SPEAKER_ENG, 104);
		} else {
			speakerId = pref.getInt(PREF_TTS_SPEAKER_KOR, 18);
			
			// playText() accepts 104 and 103 only in English mode, so a stored Korean choice of
			// either is reset to 18 and saved.
			if(speakerId == 104 || speakerId == 103) {
				speakerId = 18;						
				SharedPreferences.Editor e = pref.edit();
				e.putInt(PREF_TTS_SPEAKER_KOR, speakerId);
				e.commit();				
			}
		}
	}
	
	/**
	 * TTS 설정값이 변경되었는지에 대한 여부
	 */
	public boolean isOptionChanged() {
		return isOptionChanged;
	}
	
	/**
	 * 현재 설정된 음성 이름을 반환한다.
	 */
	public String getSpeakerName() {
		// Id 18 gives speakerNameA, and any unlisted id is logged and shown as speakerNameB.
		switch(speakerId) {
		case 10: return speakerNameB;
		case 18: return speakerNameA;
		case 103: return speakerNameD;
		case 104: return speakerNameC;
		default:
			
			Log.d(TAG, "unkown speaker id: " + speakerId);
			
			return speakerNameB;
		}
	}
	
	/**
	 * 현재 설정된 읽기 속도를 표시하기 위한 문자열을 반환한다.
	 */
	public String getSpeedRate() {
		// Speed is stored as a percentage, so 100 formats as "1.0x" and 150 as "1.5x".
		return String.format("%.1fx", ((float) speed / 100.f));
	}
	
	private boolean load() {
		boolean result = false;
		
		// TTS Engine 초기화
		vt = new CVoiceText(ctx.getApplicationContext(), handler);
		
		String engineDbPath = android.os.Environment.getExternalStorageDirectory() + "/" + ctx.getResources().getString(R.string.tts_db_path) + "/";
				
		try {
			// 라이센스 파일 읽기
			byte [] verfile = new byte[2048];
			InputStream is = ctx.getResources().openRawResource(R.raw.verification);
			// A single read() fills the 2048-byte buffer, and the whole buffer is passed to the
			// engine.
			is.read(verfile);
			
			// LOAD 한다.
			int ret =vt.vtLOADTTS(engineDbPath, speakerId, verfile);
			if(ret != 0) {
				Log.e(TAG, "vtLOADTTS fail. result code: " + ret);
			}
			
			// Cleared even when vtLOADTTS returns non-zero; only an exception leaves it set.
			isOptionChanged = false;
			
			result = (ret == 0);
			
		} catch(Exception ex) {
			Log.e(TAG, "TTS load fail. " + ex);
		}
		
		return result;
	}
	
	/**
	 * 텍스트 읽기 시작.
	 */
	public void speak(final String text) {
		currText = text;
		
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				playText(text);				
			}
		});
	}
		
	private void playText(String text) {
		state = STATE_PLAYING;
		
		if(vt == null) {
			// A failed load reports failure and leaves vt null, so the next speak() tries loading
			// again.
			if(!load()) {
				state = STATE_STOPPED;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						listener.onSpeakDone(false);						
					}
				});
				
				return;				
			}
		}
		
		try {
			// PCM 데이터 파일로 생성을 위해 필요한 파일명
			String engineDbPath = android.os.Environment.getExternalStorageDirectory() + "/" + ctx.getResources().getString(R.string.tts_db_path) + "/yes24lib_tmp.pcm";
	        	    
			// vtTextToFile() -> VTTS 변환 api (int style) 
			// 해당 함수는 텍스트를 PCM으로 만들어 주는 함수이다.
			int result = vt.vtTextToFile(speakerId,0,text,engineDbPath,pitch,speed,-1,-1,-1);							
			
			if(result != 1) {				
				Log.e(TAG, "fail to generate PCM data. result code: " + result);
				
				state = STATE_STOPPED;
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {						
						listener.onSpeakDone(false);
					}
				});
				
			} else {
				File pcmFile = new File(engineDbPath);
				int isize = (int) pcmFile.length();

				if(isize == 0) {
					
					Log.d(TAG, "PCM file size is 0.");
					
					// An empty file counts as success only when the speaker id matches the
					// language (104 or 103 for English, 18 or 10 for Korean); otherwise state
					// becomes paused and failure is reported.
					boolean available = (isEnglish && (speakerId == 104 || speakerId == 103)) ||			 
							(!isEnglish && (speakerId == 18 || speakerId == 10));
					
					if(!available) {
						
						state = STATE_PAUSED;
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {							
								listener.onSpeakDone(false);
							}
						});
						
					} else {
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {							
								listener.onSpeakDone(true);		
							}
						});					
					}
					return;
				}
				
				InputStream is = new FileInputStream(pcmFile);
				byte[] dataByte = new byte[isize];      
				int offset = 0;
				int read = 0;

				// read() may return fewer bytes than asked, so it loops until the array is full or
				// the stream ends.
				while (offset < dataByte.length	&& ((read = is.read(dataByte, offset,dataByte.length - offset)) >= 0)) {
					offset += read;
				}
				is.close();
				
				// Audio Track을 생성하여 PCM 데이터를 딜레이 없이 연속적재생
			
				if(track != null) {
					track.release();
				}
								
				// MODE_STATIC with a buffer of exactly isize bytes, so the whole clip is written
				// once before play(); the format is 16 kHz mono 16-bit.
				track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, isize, AudioTrack.MODE_STATIC);
				track.write(dataByte, 0, isize);
				track.play();
				
				// stop 명령을 내릴때까지 재생
				while(state != STATE_STOPPED && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED && track.getPlaybackHeadPosition()*2 < isize) {
					
					if(state == STATE_PAUSED && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						track.pause();
					}
					
					if(state == STATE_PLAYING && track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
						track.play();
					}
					
					// wait() needs this object's monitor; the timeout sets the 100 ms poll
					// interval.
					synchronized (this) {
						try {
							wait(100);
						} catch (InterruptedException e) {
							Log.d(TAG, "error while waiting. " + e);
						}							
					}						
				}
				
				track.stop();
				track.flush();
				track.release();
				track = null;				

				// Cleared after both a natural end and stop(), so a later resume() has nothing to
				// replay.
				currText = null;
				
				// A stop() request ends silently; only natural completion reports success.
				if(state != STATE_STOPPED)  {
					handler.post(new Runnable() {
						
						@Override
						public void run() {							
							listener.onSpeakDone(true);
						}
					});		
				}
			}					
			
		} catch(Exception ex) {
			Log.e(TAG, "error whlie playing text. " + ex);
			
			if(track != null) {
				track.stop();
				track.flush();
				track.release();
			}
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					listener.onSpeakDone(false);
				}
			});
		}
	}
	
	/**
	 * TTS를 일시정지 한다.
	 */
	public void pause() {
		// Only the flag changes; the playback loop pauses the track on its next poll.
		state = STATE_PAUSED;
	}
	
	/**
	 * TTS를 다시 읽기 시작한다.
	 */
	public void resume() {
		// From paused, the playback loop restarts the track; from stopped, the saved text is
		// spoken again from its start.
		if(state == STATE_PAUSED) {
			state = STATE_PLAYING;
		} else if(state == STATE_STOPPED) {
			if(currText != null) {
				speak(currText);
			}
		}
	}
	
	/**
	 * TTS를 멈춘다.
	 * 
	 * 엔진을 해제하므로 이후 다시 읽기 시작하면 load 과정을 다시 거친다.
	 */
	public void stop() {
		state = STATE_STOPPED;
		
		if(vt != null) {
			
			// Queued behind any running playText(), so the unload waits until playback has left
			// its loop.
			executor.execute(new Runnable() {				
				@Override
				public void run() {
					try {
						// Uses the speakerId current at unload time, which setLanguage() may have
						// changed since load().
						vt.vtUNLOADTTS(speakerId);
						vt = null;
						
					} catch(Exception e) {
						Log.e(TAG, "error while unload VT. " + e);
					}					
				}
			});
		}
	}
	
	public int getState() {
		return state;
	}
}
