package com.lanbevia.runaengine.epubviewer;

/**
 * Callbacks for the audio playback of multimedia content, reported by spine and media index.
 */
public interface IBDBaPubListener {

	/**
	 * 멀티미디어 준비 상태일 때 
	 * @param spineIndex
	 * @param medIndex
	 * @param max
	 */
	void onApubReady(int spineIndex, int medIndex, int max);

	/**
	 * 멀티미디어 진행중일 때 
	 * @param spineIndex
	 * @param medIndex
	 * @param curIndex
	 */
	void onApubPlaying(int spineIndex, int medIndex, int curIndex);

	/**
	 * 멀티미디어 전체 중지 
	 */
	void onApubStop();
	
	/**
	 * 미디어 일시 정지 
	 * @param spineNo
	 */
	void onApubPause(int spineNo);
	
	/**
	 * 마지막까지 모두 진행함
	 */
	void onApubFinalFinish();
	
	
	
	
	/**
	 * Occurred when error was occurred on audio service
	 * @param errorCode	error value
	 */
	void OnErrorCode(int errorCode);

}
