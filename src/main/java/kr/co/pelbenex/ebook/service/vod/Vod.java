package kr.co.pelbenex.ebook.service.vod;

import kr.co.pelbenex.ebook.Book;

/**
 * VOD constants that extend the names defined in Book.
 */
public class Vod extends Book{

    /**
     * Tag for vod.
     * Book클래스의 확장.
     */
    public static class Tag {
        /**
         * Element name that holds the playback URL in a VOD response.
         */
        public static final String TAG_RESULT_PLAY_URL = "PLAY_URL";
    }
    /**
     * Value for vod.
     * Book클래스의 확장.
     */
    public static class Value {
        /**
         * Parameter names for part entries and their count in the response.
         */
        public static final String VALUE_NAME_MYLIBRARY_PART = "odp.mylibrary.part";
        public static final String VALUE_NAME_MYLIBRARY_PARTCOUNT = "odp.mylibrary.partCount";
    }
    
}
