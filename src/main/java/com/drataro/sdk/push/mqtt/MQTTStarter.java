/*
 * Short-lived activity that passes the start action it was launched with on to MQTTService and
 * then finishes immediately, which lets RestartReceiver start the service on Android O and later.
 */
package com.drataro.sdk.push.mqtt;

import android.app.Activity;
import android.content.Intent;

import com.drataro.sdk.PMS;

public class MQTTStarter extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(MQTTStarter.this, MQTTService.class);
        String action = getIntent().getStringExtra(MQTTService.INTENT_ACTION);
        intent.putExtra(MQTTService.INTENT_ACTION, action);
        try{
            PMS.setServiceStack(intent);
        }catch(Exception e){
        }
        startService(intent);
        finish();
    }

}
