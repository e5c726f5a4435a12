/*
 * Mutable record for one media clip placed by spine and index, with playback flags and times.
 * Index and all times start at -1, and Spine starts at 0.
 */
package com.lanbevia.runaengine.epub;

public class BDBePubMultimediaItem
{
	public int Index = -1;
	public String Path;
	public String Filename;
	public String Type;
	public String Position;
	public boolean IsPlayNowView = false;
	public boolean IsPlay = false;
	public boolean IsPlaybackLoop = false;
	
	public double DurationTime = -1.0D;
	public double CurrentTime = -1.0D;
	public double LoopStartTime = -1.0D;
	public double LoopEndTime = -1.0D;
	public int Spine;
}
