/*
 * Holds text-to-speech options in memory and persists them to a private SharedPreferences file
 * named after the app package. Callers load values with readSetting, change them through the
 * setters, and write them back with saveSetting; the setters alone never touch storage.
 * getTotalText builds a display label from the chosen voice ids and the speed. The language flag
 * and the listening page are kept in memory only and are never saved.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavolio.ebook.fourth.R;

public class TTS_SETTING
{
	private static final String PREF_KEY_SPEAKER = "tts_speaker";
	private static final String PREF_KEY_SPEAKER_KOR = "tts_speaker_kor";
	private static final String PREF_KEY_SPEAKER_EN = "tts_speaker_en";
	private static final String PREF_KEY_SPEED = "tts_speed";
	private static final String PREF_KEY_PTICH = "tts_pitch";
	private static final String PREF_KEY_BRACKET = "KEY_TTS_BRACKET";
	private static final String PREF_KEY_CHINESE_CHARACTER_EXCLUDE = "KEY_CHINESE_CHARACTER_EXCLUDE";
	private static final String PREF_KEY_AUTO_CHANGE = "KEY_TTS_AUTO_CHANGE";
	boolean isBracket;
	boolean isAutoChange;
	boolean isEnglish;
	boolean isChineseCharacterExclude;
	/**
	 * getTotalText recognises only these four ids, the first two for the Korean slot and the last
	 * two for the English slot; any other id leaves that part of the label empty.
	 */
	static final int VOICE_MINJUNE = 18;
	static final int VOICE_YUJIN = 10;
	static final int VOICE_JULIE = 103;
	static final int VOICE_JAMES = 104;
	/**
	 * These field defaults hold only until readSetting runs, which falls back to different values
	 * (10, 103, 1.0, 1.0) for keys never saved.
	 */
	int speakerTypeKor = VOICE_MINJUNE;
	int speakerTypeEn = VOICE_JAMES;
	float Speed = 2.4f;
	float pitch = 1.2f;
	/**
	 * Stays -1 until a caller sets it; neither saveSetting nor readSetting handles it.
	 */
	int SpeakerListeningPage = -1;
	
	private Context context;
	/**
	 * Created once and reused; each saveSetting writes all seven keys through it and then commits.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	
	public TTS_SETTING(Context pContext)
	{
		context = pContext;
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * Chooses the English slot when isEnglish is set, else the Korean one; isAutoChange plays no
	 * part here.
	 */
	public int getSpeakerType(){ return isEnglish ? speakerTypeEn : speakerTypeKor; }
	public int getSpeakerTypeKor(){ return speakerTypeKor; }
	public void setSpeakerTypeKor(int SpeakerType){ this.speakerTypeKor = SpeakerType; }
	public int getSpeakerTypeEn(){ return speakerTypeEn; }
	public void setSpeakerTypeEn(int SpeakerType){ this.speakerTypeEn = SpeakerType; }
	
	public float getSpeed(){ return Speed; }
	public void setSpeed(float speed){ this.Speed = speed; }
	public float getPitch(){ return pitch; }
	public void setPitch(float pitch){ this.pitch = pitch; }

	public boolean isBracket() {
		return isBracket;
	}

	public boolean isChineseCharacterExclude() {
		return isChineseCharacterExclude;
	}

	public void setChineseCharacterExclude(boolean chineseCharacterExclude)
	{
		isChineseCharacterExclude = chineseCharacterExclude;
	}

	public void setBracket(boolean bracket) {
		isBracket = bracket;
	}

	public boolean isAutoChange() {
		return isAutoChange;
	}

	public void setAutoChange(boolean autoChange) {
		isAutoChange = autoChange;
	}

	public boolean isEnglish() {
		return isEnglish;
	}

	public void setEnglish(boolean english) {
		isEnglish = english;
	}
	
	public int getSpeakerListeningPage() {
		return SpeakerListeningPage;
	}
	
	public void setSpeakerListeningPage(int speakerListeningPage) {
		this.SpeakerListeningPage = speakerListeningPage;
	}
	
	/**
	 * Auto-change shows both voices. For example, Korean 10 and English 103 at Speed 1.0 give the
	 * YUJIN string, a space, the Julie string, then " 1.0x".
	 */
	public String getTotalText(Context mContext)
	{
		String text = "";
		if(isAutoChange)
		{
			switch (speakerTypeKor)
			{
			case VOICE_YUJIN:
				text = mContext.getString(R.string.tts_Speaker_YUJIN);
				break;
			case VOICE_MINJUNE:
				text = mContext.getString(R.string.tts_Speaker_MINJUN);
				break;
			}
			// Appends with a leading space, so if the Korean id matched no case the label starts
			// with that space.
			switch (speakerTypeEn)
			{
			case VOICE_JULIE:
				text += " " + mContext.getString(R.string.tts_Speaker_Julie);
				break;
			case VOICE_JAMES:
				text += " " + mContext.getString(R.string.tts_Speaker_James);
				break;
			}
		}
		else if (isEnglish)
		{
			switch (speakerTypeEn)
			{
			case VOICE_JULIE:
				 text = mContext.getString(R.string.tts_Speaker_Julie);
				break;
			case VOICE_JAMES:
				 text = mContext.getString(R.string.tts_Speaker_James);
				break;
			}
		}
		else
		{
			switch (speakerTypeKor)
			{
			case VOICE_YUJIN:
				text = mContext.getString(R.string.tts_Speaker_YUJIN);
				break;
			case VOICE_MINJUNE:
				text = mContext.getString(R.string.tts_Speaker_MINJUN);
				break;
			}
		}
		// %.1f rounds to one decimal using the default locale, so Speed 2.4f gives "2.4" followed
		// by the literal "x". With unrecognised ids the result is just " 2.4x".
		return String.format("%s %.1f",text, Speed) + "x";
	}
	
	public void saveSetting(){
		editor.putBoolean(PREF_KEY_BRACKET,isBracket);
		editor.putBoolean(PREF_KEY_AUTO_CHANGE,isAutoChange);
		editor.putInt(PREF_KEY_SPEAKER_KOR,speakerTypeKor);
		editor.putInt(PREF_KEY_SPEAKER_EN,speakerTypeEn);
		editor.putFloat(PREF_KEY_SPEED,Speed);
		editor.putFloat(PREF_KEY_PTICH,pitch);
		editor.putBoolean(PREF_KEY_CHINESE_CHARACTER_EXCLUDE,isChineseCharacterExclude);

		// commit writes synchronously before returning, so the values are stored once this method
		// ends.
		editor.commit();
		
	}
	/**
	 * isEnglish comes from the argument, not from storage; every other saved field is reloaded,
	 * which discards setter changes made since the last saveSetting.
	 */
	public void readSetting(boolean isEnglish){
		this.isEnglish = isEnglish;
		isBracket = preferences.getBoolean(PREF_KEY_BRACKET, false);
		isAutoChange = preferences.getBoolean(PREF_KEY_AUTO_CHANGE, false);
		speakerTypeKor = preferences.getInt(PREF_KEY_SPEAKER_KOR,VOICE_YUJIN);
		speakerTypeEn = preferences.getInt(PREF_KEY_SPEAKER_EN,VOICE_JULIE);
		Speed = preferences.getFloat(PREF_KEY_SPEED,1.0f);
		pitch = preferences.getFloat(PREF_KEY_PTICH,1.0f);
		isChineseCharacterExclude = preferences.getBoolean(PREF_KEY_CHINESE_CHARACTER_EXCLUDE,false);

	}
	
}
