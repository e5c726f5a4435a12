/*
 * Sends encrypted POST requests to the SDK server through the shared QueueManager and hands the
 * decrypted JSON result, or an error JSON, to an APICallback. call checks the license and lock
 * flags, the network, and device certification. If the device is not certified, it runs DeviceCert
 * first and replays the call when that succeeds. Responses pass through proccessResult, which
 * decrypts them, optionally logs them to PMSDB, enforces a 30-minute session window and
 * re-certifies when it lapses. mLogs, mbApiState and tempParams are set by call and read later by
 * the response handlers.
 */
package com.drataro.sdk.api;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.security.SA2Dec;
import com.drataro.sdk.common.security.SA2Enc;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class APIManager implements IPMSConsts {

	// key used for deviceCert and for the outer envelope of all requests
	private static final String DEFAULT_ENC_KEY = "YOUR_DEFAULT_ENC_KEY";

	private final Context mContext;
	private final Prefs mPrefs;
	private final Logs mLogs;
	private final PMSDB mDB;
	private String authStatus;
	/**
	 * True for every URL except collectLog.m; only when true are the request and result recorded
	 * in mLogs and possibly written to the database.
	 */
	private Boolean mbApiState = false;
	/**
	 * Params of the most recent queued call, reused to replay that call after a session-expiry
	 * re-certification.
	 */
	private JSONObject tempParams;
	private QueueManager mQueueManager;

	public APIManager(Context context) {
		mContext = context;
		mPrefs = new Prefs(mContext);
		mLogs = new Logs();
		mDB = PMSDB.getInstance(mContext);
		mQueueManager = QueueManager.getInstance();
	}

	/**
	 * Any exception thrown before the request is queued is caught below and reported to
	 * apiCallback as {"code","msg"}. APIException keeps its own code, and anything else becomes
	 * 902.
	 */
	public synchronized void call(final String url, final JSONObject params, final APICallback apiCallback) throws Exception {
		CLog.i("API:request=" + url);

		try {
			if("E".equals(PMSUtil.getLicenseFlag(mContext)) || "Y".equals(PMSUtil.getSDKLockFlag(mContext))) {
				throw new APIException("907", "SDK License Expired");
			}

			// With a pending license, only deviceCert.m passes, and only when
			// DateUtil.isDateAfter(stored date, today) holds. A failed date check leaves isAfter
			// false and blocks the call, and a passing call stores today's date.
			if("P".equals(PMSUtil.getLicenseFlag(mContext))) {
				String before = DataKeyUtil.getDBKey(mContext, "license_yesterday");
				String today = DateUtil.getNowDateMo();

				boolean isAfter = false;

				try {
					isAfter = DateUtil.isDateAfter(before, today);
				} catch(Exception e) {}

				if(!url.equals("deviceCert.m") || !isAfter) {
					throw new APIException("906", "SDK License Pending");
				}

				DataKeyUtil.setDBKey(mContext, "license_yesterday", today);
			}

			if(url.equals("collectLog.m")) {
				mbApiState = false;
			} else {
				mbApiState = true;
			}

			if(mbApiState) {
				mLogs.date = DateUtil.getNowDateMo();
				mLogs.time = DateUtil.getNowTime();
				mLogs.logFlag = "A";
				// Drops the last two characters, so "clickMsg.m" is logged as "clickMsg".
				mLogs.api = url.substring(0, url.length()-2);
				mLogs.param = params.toString();
			}

			if(!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)) {
				throw new APIException("902", "network not available");
			}

			if(url == null || "".equals(url)) {
				throw new APIException("904", "url is null");
			}

			final String SERVER_URL= PMSUtil.getServerUrl(mContext);

			CLog.d(" SERVER_URL + url = " + SERVER_URL + url);

			authStatus = PMSUtil.getDeviceCertStatus(mContext);

			CLog.d(" DeviceCert Status -> " + authStatus);

			// deviceCert.m and collectLog.m skip the certification check, so the certification
			// request itself never waits on certification.
			if("devicecert_complete".equals(authStatus) || "deviceCert.m".equals(url)|| "collectLog.m".equals(url)) {
				if(params == null || "".equals(params.toString())) {
					throw new APIException("905", "params are null");
				}

				CLog.d(" params(json) = " + params.toString());

				// The body is encrypted once, before queueing, and getParams sends it as the
				// single form field "d".
				final String encryptedParam = encrypt(url, params.toString());

				CLog.d(" encryptedParam:" + encryptedParam);
				
				tempParams = params;
				StringRequest stringRequest  = new StringRequest  (Request.Method.POST, SERVER_URL+url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String object) {

								proccessResult(url, object, apiCallback);

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError ve) {
								// Volley errors become a plain JSON body with code 902 and go
								// through proccessResult. decrypt returns that text unchanged when
								// SA2Dec throws or returns null.
								try{
									JSONObject errResult = new JSONObject();
									errResult.put("code", "902");
									errResult.put("msg", ve.getMessage());
									proccessResult(url, errResult.toString(), apiCallback);
								}catch(Exception e){
									e.printStackTrace();
								}

							}
						}) {
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								Map<String, String> map = new HashMap<String, String>();
								map.put("d", encryptedParam);
								CLog.d(" params(map):" + map.toString());
								return map;
							}
						};

				// Disabling the cache makes every call reach the server.
				stringRequest.setShouldCache(false);
				stringRequest.setTag("PMS-Base-Msg-api");
				stringRequest.addMarker("PMS-Base-Msg-api");
				mQueueManager.addRequestQueue(stringRequest);

			}else {
				// Certification runs first. On "000" the status becomes complete and call is
				// re-entered, now passing the check above; otherwise the status becomes
				// devicecert_fail and the certification response is forwarded.
				PMSUtil.setDeviceCertStatus(mContext, "devicecert_progress");

				new DeviceCert(mContext).request(new APICallback() {

					@Override
					public void response(String code, JSONObject json) {
						try{
							if("000".equals(code)) {
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								call(url, params, apiCallback);
							} else {
								PMSUtil.setDeviceCertStatus(mContext, "devicecert_fail");
								if(apiCallback != null) {
									apiCallback.response(code, json);
								}
							}
						}catch(Exception e){
							CLog.e(e.getMessage());
						}
					}
				});
			}
		} catch(Exception e) {
			String code = "902";
			String msg = "";
			if(e instanceof APIException) {
				code = ((APIException)e).getCode();
				msg = ((APIException)e).getMsg();
			} else {
				code = "902";
				msg = e.getMessage();
			}
			JSONObject errResult = new JSONObject();
			errResult.put("code", code);
			errResult.put("msg", msg);
			CLog.e(msg);
			if(apiCallback != null) {
				apiCallback.response(code, errResult);
			}

		}
	}

	/**
	 * Returns true only when the decrypted body carries code "000" and the callback has received
	 * it.
	 */
	private boolean proccessResult(final String url, String object, final APICallback apiCallback) {
		boolean isSuccess = false;
		String code = null;
		JSONObject result = null;
		try {
			if(object == null || "".equals(object)) {
				throw new APIException("903", "not response");
			}

			CLog.d(" result:" + object);

			final String decryptedString = decrypt(url, object.toString());

			CLog.d(" result decrypted String:" + decryptedString);

			if(mbApiState) {
				mLogs.result = decryptedString;
			}

			if(mbApiState) {
				if ("Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))) {
					mDB.insertLog(mLogs);
				}
			}

			long nowTime = System.currentTimeMillis();
			// Non-deviceCert responses arriving more than 1,800,000 ms after the previous response
			// count as an expired session (105). For example, with last = 1,000,000 and now =
			// 2,900,000, 2,800,000 < 2,900,000, so the session has expired.
			if(url.indexOf("deviceCert.m")< 0 ) {
				long lastApiTime = Long.parseLong(mPrefs.getString("pref_last_api_time"));
				CLog.i(" diffTime:" + (nowTime - lastApiTime) );
				if(  ( lastApiTime + ( 1800000L ) ) < nowTime ) {
					throw new APIException("105", "expired session");
				}
			}
			// Every response that gets this far refreshes the timestamp, including deviceCert.m
			// and those with a non-"000" code.
			mPrefs.putString("pref_last_api_time", nowTime + "");
			result = new JSONObject(decryptedString);
			code = result.getString("code");
			String msg = result.getString("msg");
			if(!"000".equals(code)) {
				throw new APIException(code, msg);
			}
			CLog.i("API:success");

			if(apiCallback != null) {
				apiCallback.response(code, result);
			}

			isSuccess =  true;

		} catch(Exception e) {
			// Code 105 marks the status as pending, re-certifies, and replays with tempParams on
			// success. Other failures pass code and result, which are null if the failure came
			// before parsing.
			CLog.e(e.getMessage());
			if(e instanceof APIException) {
				if("105".equals(((APIException) e).getCode())) {
					PMSUtil.setDeviceCertStatus(mContext, "devicecert_pending");
					new DeviceCert(mContext).request(new APICallback() {
						@Override
						public void response(String code, JSONObject json) {
							try {
								if("000".equals(code)) {
									PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
									call(url, tempParams, apiCallback);
								} else if(apiCallback != null) {
									apiCallback.response(code, json);
								}
							} catch(Exception e) {
								CLog.e(e.getMessage());
							}
						}
					});
				} else {
					if(apiCallback != null) {
						apiCallback.response(code, result);
					}
				}				
			} else {
				if(apiCallback != null) {
					apiCallback.response(code, result);
				}
			}	
		}
		return isSuccess;
	}

	public interface APICallback {
		public void response(String code, JSONObject json);
	}

	/**
	 * deviceCert.m bodies are encrypted with DEFAULT_ENC_KEY alone. Other bodies become {"id":
	 * appUserId, "data": params encrypted with encKey}, and that wrapper is then encrypted with
	 * DEFAULT_ENC_KEY. Missing values raise 901.
	 */
	private String encrypt(String url, String params) throws Exception  {
		String encryptedString = "";

		if(isDefaultEncKey(url)) {
			encryptedString = SA2Enc.encode(params, DEFAULT_ENC_KEY);
		} else {
			JSONObject encryptedJobj = new JSONObject();

			String appUserId = PMSUtil.getAppUserId(mContext);
			String encKey = PMSUtil.getEncKey(mContext);

			if(StringUtil.isEmptyArr(new String[]{appUserId, encKey})) {
				throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
			}

			encryptedJobj.put("id", appUserId);
			encryptedJobj.put("data", SA2Enc.encode(params, encKey));

			encryptedString = SA2Enc.encode(encryptedJobj.toString(), DEFAULT_ENC_KEY);
		}

		return encryptedString;
	}

	private String decrypt(String url, String object) throws Exception {
		String decString = null;
		try {
			decString = SA2Dec.decrypt(object, getEncKey(url));
			if(decString == null) {
				decString = object;
			}
		} catch(Exception e) {
			decString = object;
		}
		return decString;
	}

	/**
	 * Uses the same URL rule as encrypt to pick the key for decrypt.
	 */
	private String getEncKey(String url) {
		String key = null;
		if(isDefaultEncKey(url)) {
			key = DEFAULT_ENC_KEY;
		} else {
			key = PMSUtil.getEncKey(mContext);
		}
		return key;
	}

	/**
	 * A substring test, so any URL containing "deviceCert.m" uses the default key.
	 */
	private boolean isDefaultEncKey(String url) {
		return (url.indexOf("deviceCert.m") > -1);
	}

	private boolean isHttps(String url) {
		return false;
	}

	private boolean isMultipart(String url) {
		return false;
	}

}
