/*
 * Mutable state for one audio playlist item: its position in the playlist, file and path, playback
 * position and total length.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBApubItem
{
  /**
   * Position passed to seekTo when the clip is prepared, and reset to 0 when the playlist ends.
   */
  private int currentState = 0;
  private String file = "";
  /**
   * Playlist position, compared against the playlist count to detect the last item.
   */
  private int index = 0;
  private String path = "";
  /**
   * Clip length, filled from MediaPlayer.getDuration once the clip is prepared.
   */
  private int total = 0;
  
  public int getIndex()
  {
    return this.index;
  }
  
  public String getStrFile()
  {
    return this.file;
  }
  
  public String getStrPath()
  {
    return this.path;
  }
  
  public int get_iTotal()
  {
    return this.total;
  }
  
  public int getiCurrnetState()
  {
    return this.currentState;
  }
  
  public void setIndex(int index)
  {
    this.index = index;
  }
  
  public void setStrFile(String file)
  {
    this.file = file;
  }
  
  public void setStrPath(String path)
  {
    this.path = path;
  }
  
  public void set_iTotal(int total)
  {
    this.total = total;
  }
  
  public void setiCurrnetState(int currentState)
  {
    this.currentState = currentState;
  }
}
