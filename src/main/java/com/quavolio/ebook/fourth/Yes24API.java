/*
 * Wraps the store's web endpoints as URL constants and offers a few blocking helpers that call
 * some of them. Each helper builds a GET URL with query parameters and creates a syncHttpThread.
 * It starts the thread and joins it, so the caller waits until the request ends, then reads the
 * body the thread stored. The boolean helpers report only whether a 200 response came back;
 * GetLatestVersion returns the raw body and GetLasteBookOrderNo parses it as JSON. Exceptions are
 * logged and turned into false or null rather than thrown.
 */
package com.quavolio.ebook.fourth;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.module.db.object.UserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Yes24API {

    private static final String LOGTAG = "yes24api";
    /**
     * Sent as the apppid query parameter by SetMobileNotiKey, ClearMobileNotiKey and
     * SetAppInstallation.
     */
    public static final String PID = "YOUR_APP_PID";

    /**
     * Base for the .svc style endpoints; URL_PREFIX_EBOOK further down is a second, separate base
     * for the /digital endpoints.
     */
    public static final String URL_PREFIX = "https://api.ebookstore.example/MobileAPI3";

    public static final String URL_MEMBER = URL_PREFIX + "/Member.svc";
    public static final String URL_SET_APP_INSTALLATION = URL_MEMBER + "/SetAppInstallation";

    public static final String URL_ORDER = URL_PREFIX + "/Order.svc";
    public static final String URL_EBOOKADMIN = URL_PREFIX + "/eBookAdmin";
    public static final String URL_GET_LAST_EBOOK_ORDER_NO = URL_ORDER + "/GetLasteBookOrderNo";

    public static final String URL_PRODUCT = URL_PREFIX + "/Product.svc";
    public static final String URL_SET_MOBILE_NOTIKEY = URL_PRODUCT + "/SetMobileNotikey";
    public static final String URL_CLEAR_MOBILE_NOTIKEY = URL_PRODUCT + "/ClearMobileNotiKey";
    public static final String URL_APP_VERSION = URL_PREFIX + "/GetAppVersion.aspx";
    public static final String URL_EBOOKAPP = URL_PREFIX + "/EbookApp.svc";
    public static final String URL_GET_EBOOK_BLOG_ART_LIST = URL_EBOOKAPP + "/GetEbookBlogArtList";
    public static final String URL_GET_EBOOK_CATEGORY_LIST = URL_EBOOKAPP + "/GetEbookCategoryList";
    public static final String URL_GET_EBOOK_USER_INFO = URL_EBOOKAPP + "/GetEbookUserInfo";
    public static final String URL_GET_EBOOK_SOLTETOR_GOODS_NO = URL_EBOOKAPP + "/GetEbookSoltetorGoodsNo";

    public static final String URL_EBOOK_APP_POPUP_DATA = URL_EBOOKADMIN + "/eBookAppPopupData.txt";

    public static final String URL_PREFIX_EBOOK = "https://api.ebookstore.example/digital";

    public static final String URL_EBOOK_USER = URL_PREFIX_EBOOK + "/user";
    public static final String URL_EBOOK_USER_VALIDATE = URL_EBOOK_USER + "/validate";
    public static final String URL_EBOOK_USER_LOGIN = URL_EBOOK_USER + "/login";
    /**
     * Each IDENTIFIER_ constant is a plain tag whose value equals its own name, paired with the
     * URL constant just above it.
     */
    public static final String IDENTIFIER_USER_LOGIN = "IDENTIFIER_USER_LOGIN";
    public static final String URL_EBOOK_USER_GETMYORDERLIST = URL_EBOOK_USER + "/GetMyOrderList";
    public static final String IDENTIFIER_USER_GETMYORDERlIST = "IDENTIFIER_USER_GETMYORDERlIST";

    public static final String URL_EBOOK_BOOK_CLUB = URL_PREFIX_EBOOK + "/BookClub";
    public static final String URL_EBOOK_BOOK_CLUB_USER_RECOMMEND = URL_EBOOK_BOOK_CLUB + "/UserReCommend";
    public static final String URL_EBOOK_BOOK_CLUB_BESTSELLERS_DAY = URL_EBOOK_BOOK_CLUB + "/BestSellersDay";
    public static final String URL_EBOOK_BOOK_CLUB_BESTSELLERS_WEEK = URL_EBOOK_BOOK_CLUB + "/BestSellersWeek";
    public static final String URL_EBOOK_BOOK_CLUB_BESTSELLERS_MONTH = URL_EBOOK_BOOK_CLUB + "/BestSellersMonth";

    public static final String URL_EBOOK_COUPON = URL_PREFIX_EBOOK + "/Coupon";
    public static final String URL_EBOOK_COUPON_BOOK_CLUB_COUPON_INSERT = URL_EBOOK_COUPON + "/BookClubCoupInsert";
    public static final String URL_EBOOK_COUPON_DEVICE_BOOK_CLUB_COUPON_INSERT = URL_EBOOK_COUPON + "/DeviceBookClubCoupInsert";
    public static final String URL_EBOOK_COUPON_SS_DEVICE_BOOK_CLUB_COUPON_INSERT = URL_EBOOK_COUPON + "/SsDeviceBookClubCoupInsert";

    public static final String URL_EBOOK_ORDER = URL_PREFIX_EBOOK + "/Order";
    public static final String URL_EBOOK_ORDER_BOOKCLUBUSERINFO = URL_EBOOK_ORDER + "/BookClubUserInfo";


    public static final String URL_EBOOK_USER_GETFILE = URL_EBOOK_USER + "/GetFile";
    public static final String IDENTIFIER_USER_GETFILE = "IDENTIFIER_USER_GETFILE";

    public static final String URL_EBOOK_USER_GETMYQALIST = URL_EBOOK_USER + "/GetMyQaList";
    public static final String IDENTIFIER_USER_GETMYQALIST = "IDENTIFIER_USER_GETMYQALIST";

    public static final String URL_EBOOK_USER_INSERTMYQADETAIL = URL_EBOOK_USER + "/InsertMyQaDetail";
    public static final String IDENTIFIER_USER_INSERTMYQADETAIL = "IDENTIFIER_USER_INSERTMYQADETAIL";

    public static final String URL_EBOOK_USER_UPDATEMYQADETAIL = URL_EBOOK_USER + "/UpdateMyQaDetail";
    public static final String IDENTIFIER_USER_UPDATEMYQADETAIL = "IDENTIFIER_USER_UPDATEMYQADETAIL";

    public static final String URL_EBOOK_USER_UPDATEMYQAVOTE = URL_EBOOK_USER + "/UpdateMyQaVote";
    public static final String IDENTIFIER_USER_UPDATEMYQAVOTE = "IDENTIFIER_USER_UPDATEMYQAVOTE";

    public static final String URL_EBOOK_USER_SETFILEUPLOAD = URL_EBOOK_USER + "/SetFileUpload";
    public static final String IDENTIFIER_USER_SETFILEUPLOAD = "IDENTIFIER_USER_SETFILEUPLOAD";

    public static final String URL_EBOOK_USER_DELETEMYQA = URL_EBOOK_USER + "/DeleteMyQa";
    public static final String IDENTIFIER_USER_DELETEMYQA = "IDENTIFIER_USER_DELETEMYQA";

    public static final String URL_EBOOK_USER_GETMYQADETAIL = URL_EBOOK_USER + "/GetMyQaDetail";
    public static final String IDENTIFIER_USER_GETMYQADETAIL = "IDENTIFIER_USER_GETMYQADETAIL";

    /**
     * @param regID   push message 를 받기 위해 필요한 key
     */
    public static boolean SetMobileNotiKey(Context context, String regID) {
        try {
            // With no signed-in account the member number falls back to "0", so the key is still
            // sent, as memno=0.
            UserInfo pUserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
            String strUserNo = "0";
            if (pUserInfo != null) strUserNo = pUserInfo.userNo;

            // Only the device model is URL-encoded; regID, the OS release and ANDROID_ID go in as
            // they are, so they have to be valid in a query string already. ANDROID_ID is the
            // hdkey, the same value ClearMobileNotiKey sends.
            String url = URL_SET_MOBILE_NOTIKEY + "?memno=" + strUserNo + "&notikey=" + regID + "&oskind=android&osversion=" + Build.VERSION.RELEASE + "&hdkind=" + URLEncoder.encode(Build.MODEL, "utf-8") + "&hdkey=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "&apppid=" + PID;

            Log.i(LOGTAG, "set push key url : " + url);

            // The request runs on its own thread, but join() blocks this caller for the whole
            // request, so calling from the UI thread stalls it until the server answers. The join
            // also makes the result written in run() visible here.
            syncHttpThread clsThread = new syncHttpThread(url);
            clsThread.start();
            clsThread.join();

            String strResult = clsThread.getResult();
            // Any non-null body counts as success, even an empty one; the content itself is never
            // inspected.
            if (strResult != null) {
                return true;
            }
        } catch (Exception e) {
            // Interrupted joins and URL-encoding failures end up here and make the method return
            // false.
            Log.e(LOGTAG, e.toString());
        }
        return false;
    }

    public static boolean ClearMobileNotiKey(Context context) {
        try {

            // The device is identified only by ANDROID_ID plus the app PID, the same hdkey and
            // apppid pair sent when the key was set.
            String url = URL_CLEAR_MOBILE_NOTIKEY + "?hdkey=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "&apppid=" + PID;

            Log.i(LOGTAG, "clear push key url : " + url);

            syncHttpThread clsThread = new syncHttpThread(url);
            clsThread.start();
            clsThread.join();

            String strResult = clsThread.getResult();
            if (strResult != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }
        return false;
    }

    public static boolean SetAppInstallation(String memNo, String appVersion) {
        try {
            // memNo and appVersion are concatenated without encoding.
            String url = URL_SET_APP_INSTALLATION + "?memno=" + memNo + "&apppid=" + PID + "&appver=" + appVersion;

            Log.i(LOGTAG, "set app installation url : " + url);

            syncHttpThread clsThread = new syncHttpThread(url);
            clsThread.start();
            clsThread.join();

            String strResult = clsThread.getResult();
            if (strResult != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }
        return false;
    }

    public static String GetLatestVersion(Context context) {
        String strResult = null;
        try {
            // The package name is the lookup id. The body is returned unchanged, and it is null
            // when the status is not 200 or the request fails.
            String url = URL_APP_VERSION + "?id=" + context.getPackageName();
            Log.i(LOGTAG, "GetLatestVersion url : " + url);

            syncHttpThread clsThread = new syncHttpThread(url);
            clsThread.start();
            clsThread.join();
            strResult = clsThread.getResult();
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }
        return strResult;
    }

    public static String GetLasteBookOrderNo(String memNo) {
        String strOrderDate = null;
        try {
            String url = URL_GET_LAST_EBOOK_ORDER_NO + "?memberNo=" + memNo;
            Log.i(LOGTAG, "GetLasteBookOrderNo url : " + url);

            syncHttpThread clsThread = new syncHttpThread(url);
            clsThread.start();
            clsThread.join();

            String strResult = clsThread.getResult();

            JsonParser clsParser = new JsonParser();
            // The body must be a JSON object with an OrderDate field; the method returns that
            // field's string value.
            JsonObject clsJson = (JsonObject) clsParser.parse(strResult);
            strOrderDate = clsJson.get("OrderDate").getAsString();
        } catch (Exception e) {
            // A null body, JSON that is not an object, or a missing OrderDate field all throw
            // before the assignment, so the method returns null.
            Log.e(LOGTAG, e.toString());
        }
        return strOrderDate;
    }

    /**
     * One-shot worker: construct it with a URL, start it, join it, then call getResult. result
     * stays null unless the server answers 200.
     */
    public static class syncHttpThread extends Thread {
        String url = null;
        /**
         * Written by run() on the worker thread; callers read it only after join(), which
         * guarantees they see the write.
         */
        String result = null;

        public syncHttpThread(String pUrl) {
            this.url = pUrl;
        }

        public String getResult() {
            return this.result;
        }

        @Override
        public void run() {
            try {
                URL clsUrl = new URL(this.url);

                // A plain GET with the connection's default settings; no headers or timeouts are
                // set here.
                HttpURLConnection clsConn = (HttpURLConnection) clsUrl.openConnection();

                if (clsConn != null) {

                    // Any status other than 200 is dropped without a log entry, leaving result
                    // null.
                    if (clsConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder clsHtml = new StringBuilder();

                        // The stream is decoded with the platform's default charset.
                        BufferedReader clsReader = new BufferedReader(new InputStreamReader(clsConn.getInputStream()));

                        for (; ; ) {

                            String line = clsReader.readLine();
                            if (line == null) break;

                            // Lines are joined with nothing between them, so a body of "a\nb"
                            // becomes "ab".
                            clsHtml.append(line);
                        }

                        clsReader.close();

                        this.result = clsHtml.toString();
                    }
                } else {
                    Log.w(LOGTAG, "http url connection is null");
                }
            } catch (Exception e) {
                Log.e(LOGTAG, e.toString());
            }
        }
    }
}
