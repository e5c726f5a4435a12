package kr.co.pelbenex.ebook.service.popup;

import kr.co.pelbenex.ebook.Book;

/**
 * Popup constants that extend the names defined in Book.
 */
public class Popup extends Book{

    /**
     * Tag for popup.
     * Book클래스의 확장.
     */
    public static class Tag {
    }
    /**
     * Value for popup.
     * Book클래스의 확장.
     */
    public static class Value {
        /**
         * Parameter name for popup information in the CMS response.
         */
        public static final String VALUE_NAME_POPUP_INFO = "odp.popup.info";
    }
    /**
     * Item for popup.
     * Book클래스의 확장.
     */
    public static class Item {
        /**
         * Element names inside a popup item.
         */
        public static final String MODE = "mode";
        public static final String POP_MESSAGE = "pop_message";
        public static final String LINK_URL = "link_url";
        
    }
}
