package kr.co.pelbenex.ebook.service;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

/**
 * IN3 Custom Service Layer 공통으로 사용하는 부모 클래스
 * IN3 객체를 요청 파라미터로 만든 키로 캐싱한다.
 */
public class IN3ServiceCache {
    /**
     * A static map, so every service instance shares one cache. Keys are new strings, and the map
     * holds them weakly, so an entry can be dropped once nothing else holds its key string,
     * besides values being soft references.
     */
    public static WeakHashMap<String, SoftReference<IN3>> cacheMap = new WeakHashMap<String, SoftReference<IN3>>();

    protected boolean isIN3ObjectCache = false;

    /**
     * 기본 생성자
     */
    public IN3ServiceCache() {
        isIN3ObjectCache = false;
    }

    /**
     * 생성자
     * @param isIN3ObjectCache IN3 객체를 캐싱할지 설정
     */
    public IN3ServiceCache(boolean isIN3ObjectCache) {
        this.isIN3ObjectCache = isIN3ObjectCache;
    }

    /**
     * 객체에 대한 캐시를 처리
     * @param request IN3 객체를 획득하기 위한 파라미터값들
     * @return 해당 객체의 데이터를 url 요청없이 이용 가능여부
     */
    protected boolean isIN3Cached(Object... request) {
        boolean isCached = false;

        if(this.isIN3ObjectCache) {
            // The key is each argument's String.valueOf text followed by ";"; for example ("a", 1,
            // null) gives "a;1;null;". Different argument lists can therefore yield the same key,
            // such as the single string "a;b" and the pair "a","b".
            StringBuffer keyBuffer = new StringBuffer();
            for(Object obj : request) {
                keyBuffer.append(String.valueOf(obj));
                keyBuffer.append(";");
            }
            String key = keyBuffer.toString();

            if(cacheMap.containsKey(key)) {
                // The referent may already be collected, so a key that is still present can still
                // hold no object.
                SoftReference<IN3> softReference = cacheMap.get(key);
                IN3 in = softReference.get();
                if(in != null) {
                    isCached = true;
                }
            }
        }

        return isCached;
    }

    /**
     * 객체에 대한 생성시 url 요청없이 이용 가능하면 캐시데이터를 설정한다.
     * @param request IN3 객체를 획득하기 위한 파라미터값들
     * @return 설정된 IN3 객체
     */
    protected IN3 getIN3Cache(Object... request) {
        IN3 in3 = null;

        if(this.isIN3ObjectCache) {
            StringBuffer keyBuffer = new StringBuffer();
            for(Object obj : request) {
                keyBuffer.append(String.valueOf(obj));
                keyBuffer.append(";");
            }
            String key = keyBuffer.toString();

            if(cacheMap.containsKey(key)) {
                SoftReference<IN3> softReference = cacheMap.get(key);
                // Null when caching is off, the key is absent, or the soft reference was cleared.
                in3 = softReference.get();
            }
        }

        return in3;
    }

    /**
     * url 요청을 통해 얻어진 객체 데이터가 캐시가 가능한 객체류의 클래스면 캐시데이터를 설정한다.
     * @param data REST API 응답 객체
     * @param request 캐시 객체 여부 판단 및 키 생성을 위한 기본 데이터
     * @return 캐시 데이터여부 반환
     */
    protected boolean setIN3Cache(IN3 data, Object... request) {
        boolean isSetted = false;

        if(this.isIN3ObjectCache) {
            StringBuffer keyBuffer = new StringBuffer();
            for(Object obj : request) {
                keyBuffer.append(String.valueOf(obj));
                keyBuffer.append(";");
            }
            String key = keyBuffer.toString();

            // A null result is never stored, so a failed request is not cached.
            if(data != null) {
                cacheMap.put(key, new SoftReference<IN3>(data));
                isSetted = true;
            }
        }


        return isSetted;
    }

    /**
     * 설치된 어플리케이션의 객체 캐시 전부 초기화
     */
    public static void clearCache() {
        cacheMap.clear();
        // Only asks the VM to collect; when or whether it runs is not guaranteed.
        System.gc();
    }
}
