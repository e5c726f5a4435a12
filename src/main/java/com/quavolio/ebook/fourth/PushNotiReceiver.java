/*
 * Handles a push-message broadcast by first reporting the message as read and then opening the URL
 * stored under key "l" in its JSON payload as a browsable view intent. The read report is issued
 * before the payload is parsed, so it is sent even when the link cannot be opened. Any exception,
 * such as malformed JSON, a missing key or no activity able to handle the URL, is caught and
 * logged.
 */
package com.quavolio.ebook.fourth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNotiReceiver extends BroadcastReceiver implements IPMSConsts {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PushMsg msg = new PushMsg(intent.getExtras());

            JSONArray list = new JSONArray();
            list.put(PMSUtil.getReadParam(msg.msgId));
            new ReadMsg(context).request(list, null);

            JSONObject data = new JSONObject(msg.data);
            // getString throws if "l" is absent, which ends up in the catch below.
            String url = data.getString("l");

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            // Needed because a receiver's context is not an activity, so the started activity must
            // get its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            Log.e("yes24", e.toString());
        }
    }
}
