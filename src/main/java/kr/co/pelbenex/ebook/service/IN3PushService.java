package kr.co.pelbenex.ebook.service;

import android.content.Context;

import java.io.InputStream;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.service.book.IN3BookCategoryService;
import kr.co.pelbenex.ebook.xpphandler.PushXPPHandler;

import org.json.JSONObject;

/**
 * 푸시서비스 관련 처리를 담당하는 서비스클래스
 */
public class IN3PushService extends IN3ServiceCache {
    protected Context ctx;
    protected BFAHttpConnection http;
    protected IN3BookCategoryService categoryService;

    /**
     * 생성자
     * @param context 현재 액티비티
     */
    public IN3PushService(Context context) {
        this(context, false);
    }

    /**
     * 생성자
     * @param context 현재 액티비티
     * @param in3Cache 캐싱 여부
     */
    public IN3PushService(Context context, boolean in3Cache) {
        super(in3Cache);
        // ctx is still null here, so this connection gets a null context; it is replaced two lines
        // down once ctx is set.
        http = new BFAHttpConnection(ctx);
        ctx = context;
        // Only this connection, made with the real context, is kept.
        http = new BFAHttpConnection(ctx);
    }

    /**
     * addPushKey 후 응답 받은 xml을 객체화하여 반환
     * @param url 통신 url
     * @param libId 도서관아이디
     * @param userId 회원아이디
     * @param deviceId 경우에 따라 다름
     * @param pushKey 푸시 기기아이디
     * @return 응답 객체
     * @throws Exception HTTP 통신 또는 응답 처리 과정에서 예외 발생시
     */
    public IN3 addPushKeyForIn3(String url, String libId,
                               String userId, String deviceId, String pushKey) throws Exception {
        // The stream is handed straight to the XML handler; no cache lookup is made for this
        // request.
        InputStream is = addPushKey(url, libId, userId, deviceId, pushKey);
        PushXPPHandler xppHandler = new PushXPPHandler(is);
        return xppHandler.getIN3();
    }

    /**
     * Push 디바이스 등록 요청을 JSON으로 전송한다.
     * @param url 서버측 api 서비스 주소
     * @param libId 도서관아이디
     * @param userId 도서관 회원의 id
     * @param deviceId 해당 단말기의 고유 id
     * @param pushKey 푸시 메시지를 받기위한 푸시 멤버쉽 key
     * @return inputStream 서비스의 건별 처리 결과 확인
     * @throws Exception HTTP 통신 과정에서 예외 발생시
     */
    private InputStream addPushKey(String url, String libId,
                                  String userId, String deviceId, String pushKey) throws Exception {
        JSONObject jsonObj = new JSONObject();
        // These key names form the JSON body the server reads, and osGb always holds "android".
        jsonObj.put("institutionID", libId);
        jsonObj.put("memID", userId);
        jsonObj.put("hdKey", deviceId);
        jsonObj.put("pushKey", pushKey);
        jsonObj.put("osGb", "android");

        return http.getHttpPostStream(url, jsonObj.toString());
    }
}
