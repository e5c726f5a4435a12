/*
 * Contract for fetching popup information from a CMS server, either parsed into an IN3Popup or as
 * the raw response stream.
 */
package kr.co.pelbenex.ebook.service.popup;

import java.io.InputStream;

public interface IN3PopupService {

    String POPUP_URL = "/xml_popup.asp";
    
    public abstract IN3Popup getPopupInfoForIN3Book(String cmsURL,  String user_id , String mode ) throws Exception;
    public abstract InputStream getPopupInfoForStream(String cmsURL, String user_id , String mode ) throws Exception;
    
}
