/*
 * Copies nine string extras of a received push into fields. A null bundle leaves every field null.
 */
package com.drataro.sdk.bean;

import android.os.Bundle;

import com.drataro.sdk.IPMSConsts;

/**
 * A received push, read from the intent extras that GCM or the private (MQTT) server carry. Missing
 * values are null.
 */
public class PushMsg implements IPMSConsts {

    public String msgId     = null;
    public String notiTitle = null;
    public String notiMsg   = null;
    public String notiImg   = null;
    public String msgType   = null;
    public String message   = null;
    public String sound     = null;
    public String notPopup  = null;
    public String data      = null;

    public PushMsg(Bundle extras) {
        if (extras == null) {
            return;
        }
        // Bundle.getString gives null when the key is missing or its value is not a String.
        msgId     = extras.getString(KEY_MSG_ID);
        notiTitle = extras.getString(KEY_NOTI_TITLE);
        notiMsg   = extras.getString(KEY_NOTI_MSG);
        notiImg   = extras.getString(KEY_NOTI_IMG);
        msgType   = extras.getString(KEY_MSG_TYPE);
        message   = extras.getString(KEY_MSG);
        sound     = extras.getString(KEY_SOUND);
        notPopup  = extras.getString(KEY_NOT_POPUP);
        data      = extras.getString(KEY_DATA);
    }

    @Override
    public String toString() {
        // Shows the id, type, title and popup flag only; the message body and data are left out.
        return "PushMsg(msgId=" + msgId + ", type=" + msgType + ", title=" + notiTitle + ", popup=" + notPopup + ")";
    }
}
