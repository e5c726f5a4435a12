/*
 * Mutable holder for start-up settings: an Android Context, the display width and height, and a
 * set of file and directory path strings. Each setter stores its argument as given, with no
 * validation and no derived values. Each getter simply returns the stored field, so every value
 * must be set before anything reads it.
 */
package udk.android.reader.pdf;

import android.content.Context;

public class InitializeEnvironment {
  /**
   * Stays null until setContext is called.
   */
  private Context context;
  private String  programRoot;
  /**
   * Width and height default to 0 until set, and nothing here checks their sign or keeps them
   * consistent with each other.
   */
  private int displayWidth;
  private int displayHeight;
  /**
   * Each path is an independent string. Setting programRoot does not fill in the others, which
   * stay null until they are set one by one.
   */
  private String cfgFilePath;
  private String metaDirPath;
  private String mediaTempDirPath;
  private String tempDirPath;
  private String versionDirPath;
  private String fontsDirPath;
  private String resourceDirPath;
  
  public String getCfgFilePath() {
    return cfgFilePath;
  }

  public Context getContext() {
    return context;
  }

  public int getDisplayHeight() {
    return displayHeight;
  }

  public int getDisplayWidth() {
    return displayWidth;
  }
  
  public String getFontsDirPath() {
    return fontsDirPath;
  }

  public String getMediaTempDirPath() {
    return mediaTempDirPath;
  }

  public String getMetaDirPath() {
    return metaDirPath;
  }

  public String getProgramRoot() {
    return programRoot;
  }

  public String getResourceDirPath() {
    return resourceDirPath;
  }
  
  public String getTempDirPath() {
    return tempDirPath;
  }

  public String getVersionDirPath() {
    return versionDirPath;
  }

  public void setCfgFilePath(String cfgFilePath) {
    this.cfgFilePath = cfgFilePath;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setDisplayHeight(int displayHeight) {
    this.displayHeight = displayHeight;
  }

  public void setDisplayWidth(int displayWidth) {
    this.displayWidth = displayWidth;
  }
  
  public void setFontsDirPath(String fontsDirPath) {
    this.fontsDirPath = fontsDirPath;
  }
  
  public void setMediaTempDirPath(String mediaTempDirPath) {
    this.mediaTempDirPath = mediaTempDirPath;
  }

  public void setMetaDirPath(String metaDirPath) {
    this.metaDirPath = metaDirPath;
  }

  public void setProgramRoot(String programRoot) {
    this.programRoot = programRoot;
  }
  
  public void setResourceDirPath(String resourceDirPath) {
    this.resourceDirPath = resourceDirPath;
  }

  public void setTempDirPath(String tempDirPath) {
    this.tempDirPath = tempDirPath;
  }

  public void setVersionDirPath(String versionDirPath) {
    this.versionDirPath = versionDirPath;
  }
}
