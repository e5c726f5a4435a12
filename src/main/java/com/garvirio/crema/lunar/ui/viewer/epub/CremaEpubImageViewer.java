/*
 * An activity whose creation only runs the base CremaActivity setup and adds no layout of its own.
 */
package com.garvirio.crema.lunar.ui.viewer.epub;

import android.os.Bundle;

import com.garvirio.crema.module.common.CremaActivity;

public class CremaEpubImageViewer extends CremaActivity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}
