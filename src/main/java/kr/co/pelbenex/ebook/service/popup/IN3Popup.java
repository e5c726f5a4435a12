/*
 * Popup result type that adds nothing to IN3Book beyond its own serialVersionUID.
 */
package kr.co.pelbenex.ebook.service.popup;

import kr.co.pelbenex.ebook.service.book.IN3Book;

public class IN3Popup extends IN3Book{
    private static final long serialVersionUID = 5486591360414638295L;
}
