/*
 * Adapts the DRM client base class for this app. It supplies the device identifier from
 * IDSClientHandler, and it adds static helpers that read a content algorithm from an encryption
 * XML document and build a timestamp with a fixed offset.
 */
package kr.co.pelbenex.ebook.drm;

import dorlato.drm.client.IDSClientApi;
import dorlato.drm.util.TimeUtil;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class IDSClientApiImpl extends IDSClientApi {

	@Override
	protected String _getAndroidDeviceInfo() {
		return IDSClientHandler.getAndroidId();
	}

	/**
	 * entryPath 에 해당하는 암호화 알고리즘 값을 반환한다.
	 * (0: 없음, 1: seed-cbc, 2: aes128-cbc, 4: aes256-cbc)
	 */
	public static int getAlgorithmWithEntryPath(Document encXmlDoc, String entryPath) {
		int ceAlg = 0;
		
		Element rootElm = encXmlDoc.getRootElement();
		List encDataElmList = rootElm.elements("EncryptedData");
		// The first EncryptedData whose CipherReference URI equals entryPath exactly wins; entries
		// missing any needed child or attribute are skipped, and no match leaves 0.
		for (Iterator it = encDataElmList.iterator(); it.hasNext();) {
			Element encDataElm = (Element) it.next();
			Element cipherDataElm = encDataElm.element("CipherData");
			if(cipherDataElm == null) {
				continue;
			}
			Element cipherRefElm = cipherDataElm.element("CipherReference");
			if(cipherRefElm == null) {
				continue;
			}
			String uri = cipherRefElm.attributeValue("URI");
			if(uri == null || !uri.equals(entryPath)) {
				continue;
			}
			Element encMthElm = encDataElm.element("EncryptionMethod");
			if(encMthElm == null) {
				continue;
			}
			String algName = encMthElm.attributeValue("Algorithm");
			if(algName == null) {
				continue;
			}
			// 뒷부분의 알고리즘 이름만 추출한다.
			String algAlias = algName.substring(algName.lastIndexOf("#")+1);
			if( algAlias.equals("seed-cbc") ) {
				ceAlg = 1;
			} else if( algAlias.equals("aes128-cbc") ) {
				ceAlg = 2;
			} else if( algAlias.equals("aes256-cbc") ) {
				ceAlg = 4;
			} else {
				// default value
				ceAlg = 1;
			}
			break;
		}
		
		return ceAlg;
	}

	public static String getTimeStamp_0900() {
		// Keeps the first 19 characters of the library stamp and appends +0900; a stamp shorter
		// than 19 characters makes substring throw.
		StringBuilder sb = new StringBuilder(TimeUtil.getTimeStamp_0900().substring(0, 19));
		sb.append("+0900");
		
		return sb.toString();
	}
	
}
