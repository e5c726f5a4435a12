/*
 * Registers the device with the server through deviceCert.m and applies what the server returns.
 * request runs on an AsyncTask that waits for a push token and, on newer Android versions, for the
 * phone-state permission, then makes the call. A "000" reply marks the cert complete and goes to
 * requiredResultProc. That method stores ids and flags, syncs the message flags through SetConfig,
 * sends queued read and click reports, starts or stops MQTT, and may start log collection through
 * setCollectLog.
 */
package com.drataro.sdk.api.request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 단말을 인증한다.
 */
public class DeviceCert extends BaseRequest {

	public DeviceCert(Context context) {
		super(context);
	}
	
	/**
	 * Builds the deviceCert.m body from stored identifiers, device info and fixed values; a
	 * JSONException yields null, which request passes to the call unchanged.
	 */
	public JSONObject getParam(){
		JSONObject json = null;

		try{
			json = new JSONObject();
			json.put("appKey", PMSUtil.getApplicationKey(mContext)); // appKey
			json.put("uuid", PMSUtil.getUUID(mContext)); // uuid
			json.put("pushToken", PMSUtil.getGCMToken(mContext)); // pushToken
			json.put("custId", PMSUtil.getCustId(mContext)); // custId
			json.put("appVer", PhoneState.getAppVersion(mContext)); // appVer
			json.put("sdkVer", "3.0.1"); // sdkVer
			json.put("os", "A"); // os
			json.put("osVer", PhoneState.getOsVersion()); // osVer
			json.put("device", PhoneState.getDeviceName()); // device
			json.put("mktVer", "Y"); // mktVer
			json.put("sessCnt", "1"); // sessCnt
		}catch(JSONException e){
			e.printStackTrace();
			json = null;
		}

		return json;
	}
	
	public void request(final APIManager.APICallback apiCallback){
		// The slow waiting runs in doInBackground off the main thread; the reply is relayed
		// through publishProgress so apiCallback runs in onProgressUpdate on the main thread.
		final AsyncTask<String, Object, Boolean> aTask = new AsyncTask<String, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				boolean isSuccess = false;
				
				try{
					
					PMSUtil.getCustId(mContext);
					
					//设备token生成或存在的话,获得token
					boolean isNExistsUUID = PhoneState.createDeviceToken(mContext);
					CLog.i("Device Cert request get UUID : " + (isNExistsUUID ? "Created" : "Exists"));
					
					//push token
					for (int i = 0; i < 15; i++) {
						// An empty token or the placeholder "noToken" means wait 2000 ms and
						// retry, up to 15 tries (about 30 seconds); after the last try the code
						// goes on regardless.
						if(StringUtil.isEmpty(PMSUtil.getGCMToken(mContext))
								|| "noToken".equals(PMSUtil.getGCMToken(mContext))){
							try {
								CLog.i("deviceCert:pushToken is null, sleep(2000)");
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							break;
						}
					}

					//uuid 显示电话号码权限
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
						// Above LOLLIPOP_MR1, READ_PHONE_STATE is awaited the same way, so the two
						// waits together can delay the call by about a minute.
						for (int i = 0; i < 15; i++) {
							try {
								int permissionResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
								if (permissionResult == PackageManager.PERMISSION_GRANTED) {
									break;
								} else {
									CLog.i("deviceCert:UUID is null, sleep(2000)");
									// The permission dialog is asked for only on the first try and
									// only from an Activity context; otherwise the loop just waits
									// out its tries.
									if (i == 0 && mContext instanceof Activity) {
										ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
									}
									Thread.sleep(2000);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
					// Stores "noToken" under registration_id, the same value the polling loop
					// treats as having no token.
					if (StringUtil.isEmpty(PMSUtil.getGCMToken(mContext))) {
						CLog.i("DeviceCert:no push token");
						DataKeyUtil.setDBKey(mContext, "registration_id", "noToken");
					}
					
					CLog.i("DeviceCert:validate ok");
					// Only "000" applies the response, but every code and body is passed on to
					// apiCallback.
					apiManager.call("deviceCert.m", getParam(), new APIManager.APICallback() {
						public void response(String code, JSONObject json) {
							if("000".equals(code)){
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								
								requiredResultProc(json);
							}
							
							Object[] result = new Object[] {code, json};
							publishProgress(result);
						}
					});
					// True means the call was issued without an exception, not that the server
					// accepted it.
					isSuccess = true;
				}catch(Exception e){
					e.printStackTrace();
					isSuccess = false;
				}
				
				return isSuccess;
			}
			
			@Override
			protected void onProgressUpdate(Object... values) {
				if(apiCallback != null){
					apiCallback.response((String) values[0], (JSONObject) values[1]);					
				}
			}
		};
		aTask.execute();
	}
	
	/**
	 * 응답 결과를 저장한다.
	 */
	@SuppressLint("DefaultLocale")
	private boolean requiredResultProc(JSONObject json){
		// getString throws on a missing required key, so the catch returns false and every later
		// step, including report flushing, is skipped.
		boolean isSuccess = false;
		
		try{
			PMSUtil.setAppUserId(mContext, json.getString("appUserId")); // appUserId 저장
			PMSUtil.setEncKey(mContext, json.getString("encKey")); // encKey 저장
			
			// license 체크
			if(json.has("license")){
				PMSUtil.setLicenseFlag(mContext, json.getString("license")); // license 저장
				
	    		if("E".equals(PMSUtil.getLicenseFlag(mContext)) || "P".equals(PMSUtil.getLicenseFlag(mContext))){
	    			// 라이센스가 만료 되거나 일시 정지시 MQTT 중단
	    			mContext.stopService(new Intent(mContext, MQTTService.class));
	    		}
			}
			
			// 앱 동작 여부 체크
			if(json.has("sdkHalt")){
				PMSUtil.setSDKLockFlag(mContext, json.getString("sdkHalt")); // sdkHalt 저장
				
				if("Y".equals(PMSUtil.getSDKLockFlag(mContext))){
	    			mContext.stopService(new Intent(mContext, MQTTService.class));
	    		}
			}
			
			// API/PrivateLog 수집 여부
			DataKeyUtil.setDBKey(mContext, "api_log_flag", json.getString("collectApiLogFlag")); 
			DataKeyUtil.setDBKey(mContext, "private_log_flag", json.getString("collectPrivateLogFlag")); 
			
			// 현재 custId가 있으면 로그인한 custId로 저장
			String custId_current = PMSUtil.getCustId(mContext);
			
			// Saving the current custId as logged in lets a later LoginPms with the same id keep
			// the local message DB.
			if (!StringUtil.isEmpty(custId_current)) {
				DataKeyUtil.setDBKey(mContext, "logined_cust_id", PMSUtil.getCustId(mContext));
			}
			
			// 서버에서 최신값 파싱
			final String mFlag = json.getString("msgFlag");
			final String nFlag = json.getString("notiFlag");
			final String mkFlag = json.getString("mktFlag");
			
			// msg 설정값
			if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "msg_flag"))){
				// Server values fill the local flags only when they are unset, so a flag already
				// stored on the device is kept.
				DataKeyUtil.setDBKey(mContext, "msg_flag", mFlag);
			}
			
			// noti 설정값
			if(StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "noti_flag"))) {
				DataKeyUtil.setDBKey(mContext, "noti_flag", nFlag);
			}

			// mkt 설정값
			if( StringUtil.isEmpty(DataKeyUtil.getDBKey(mContext, "mkt_flag") ) ) {
				DataKeyUtil.setDBKey(mContext, "mkt_flag", mkFlag);
			}
			
			// device cert 할때 메시지, 알림, 마케팅 기기값과 서버의 기기값이 다를경우에  setConfig 호출
			if(!DataKeyUtil.getDBKey(mContext, "msg_flag").equals(mFlag)
					|| !DataKeyUtil.getDBKey(mContext, "noti_flag").equals(nFlag)
					|| !DataKeyUtil.getDBKey(mContext, "mkt_flag").equals(mkFlag)) {
				// Example: stored msg_flag "N" and server msgFlag "Y" means the empty check keeps
				// "N", the comparison differs, and setConfig.m is sent with the server's "Y",
				// whose success reply rewrites all three stored flags.
				new SetConfig(mContext).request(mFlag, nFlag, mkFlag, null);
			}
			
			// 읽음 처리 갯수 체크
			final JSONArray readArray = PMSUtil.arrayFromPrefs(mContext, "read_list");
			
			// 읽음 처리 데이터가 있으면 전송
			if(readArray.length() > 0) {
				// "000" clears read_list. "104" converts each plain string entry in place with
				// PMSUtil.getReadParam and resends the array once, clearing the list only if that
				// retry returns "000". Any other code keeps the queue.
				new ReadMsg(mContext).request(readArray, new APIManager.APICallback() {
					public void response(String code, JSONObject json) {
						
						// 정상 수신 경우
						if ("000".equals(code)) {
							// 성공한 데이터는 Prefs 읽음 처리 데이터에서 삭제
							new Prefs(mContext).putString("read_list", "");
						}
						// 코드 104: 읽음 처리 데이터를 object형으로 변환 후 재요청
						if ("104".equals(code)) {
							for (int i=0; i<readArray.length(); i++) {
								try {
									// 읽음 처리 데이터가 strings형이라면...object형으로 변경
									if (!(readArray.get(i) instanceof JSONObject)) {
										readArray.put(i, PMSUtil.getReadParam(readArray.getString(i)));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							// 변경된 Array로 다시 한번 req
							new ReadMsg(mContext).request(readArray, new APIManager.APICallback() {
								public void response(String code, JSONObject json) {
									// 정상 수신 경우
									if ("000".equals(code)) {
										// 성공한 데이터는 Prefs 읽음 처리 데이터에서 삭제
										new Prefs(mContext).putString("read_list", "");
									}
								}
							});
						}
					}
				});
			} else {
				CLog.i("readArray is null");
			}
			
			// 클릭 처리 갯수 체크
			JSONArray clickArray = PMSUtil.arrayFromPrefs(mContext, "click_list");
			// Same rule without the retry: only "000" clears click_list.
			if(clickArray.length() > 0) {
				new ClickMsg(mContext).request(clickArray, new APIManager.APICallback(){
					@Override
					public void response(String code, JSONObject json) {
						// 정상 수신 경우
						if ("000".equals(code)) {
							// 성공한 데이터는 Prefs 클릭 처리 데이터에서 삭제
							new Prefs(mContext).putString("click_list", "");
						}
					}
				});
			} else {
				CLog.i("clickArray is null");
			}
			
			// Private-channel settings apply only when the MQTT flag is "Y"; privateFlag "Y"
			// stores the protocol and broadcasts MQTT.START, any other value stops MQTTService.
			if("Y".equals(PMSUtil.getMQTTFlag(mContext))){
				String privateFlag = json.getString("privateFlag");
				DataKeyUtil.setDBKey(mContext, "private_flag", privateFlag);
				
				if("Y".equals(privateFlag)){
					String privateProtocol = json.getString("privateProtocol");
					String protocolStr = "";
					
					try {
						URI mUri = new URI(PMSUtil.getMQTTServerUrl(mContext));
						
						// "T" maps to scheme "tcp" and "S" to "ssl"; any other letter leaves an
						// empty string that matches no scheme. Example: "S" with a tcp server URL
						// stops the service before the restart broadcast.
						if(privateProtocol.equals("T")) {
							protocolStr = privateProtocol.toLowerCase() + "cp";
						}else if(privateProtocol.equals("S")) {
							protocolStr = privateProtocol.toLowerCase() + "sl";
						}
						
						if(mUri.getScheme().equals(protocolStr)){
							DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
						}else{
							DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
							mContext.stopService(new Intent(mContext, MQTTService.class));
						}
					}catch(NullPointerException e){
						DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
					}
					
					Intent mqttIntent = new Intent(mContext, RestartReceiver.class);
                    mqttIntent.setAction("MQTT.START");
                    mContext.sendBroadcast(mqttIntent);
				}else{
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}

			// Collection starts unless both flags are exactly "N"; api "N" with private "Y" makes
			// cFlag false, so setCollectLog runs.
			boolean apiLog = "N".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"));
			boolean privateLog = "N".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag"));
			boolean cFlag = apiLog && privateLog;
			
			if(!cFlag){
				setCollectLog();
			}
			
			isSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * API/Private 로그를 수집 여부 서비스 실행 여부
	 */
	private void setCollectLog(){
		// When DateUtil.isDateAfter returns true for the stored "yesterday" and today, oneday_log
		// is reset to "N"; an exception counts as false.
		String beforeDate = DataKeyUtil.getDBKey(mContext, "yesterday");
		String today = DateUtil.getNowDateMo();
		
		boolean isAfterDate = false;
		
		try{
			isAfterDate = DateUtil.isDateAfter(beforeDate, today);
		}catch(Exception e){
			isAfterDate = false;
		}
		
		if(isAfterDate){
			DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
		}
		
		// CollectLog is requested only while oneday_log is not "N"; an empty stored date is first
		// replaced by today and saved.
		if(!"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"))){
			if(beforeDate.equals("")){
				beforeDate = DateUtil.getNowDateMo();
				DataKeyUtil.setDBKey(mContext, "yesterday", beforeDate);
			}
			
			new CollectLog(mContext).request(beforeDate, null);
		}
	}
	
}
