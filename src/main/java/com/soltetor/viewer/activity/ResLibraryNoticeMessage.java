/*
 * Holds the notice_message HTML that the login screen shows in its WebView.
 */
package com.soltetor.viewer.activity;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ResLibraryNoticeMessage extends CremaJsonObject {

        public String notice_message;
}
