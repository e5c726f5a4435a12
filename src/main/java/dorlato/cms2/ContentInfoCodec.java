/*
 * Converts between a CMS ContentInfo and its content-type OID plus the encoding of its content,
 * for the message classes to use in both directions. The [0] EXPLICIT wrapper around the content
 * is written and read by hand together with its DER length. The outer sequence and the OID go
 * through the AsnSequence codec. Both methods are static and keep no state.
 */
package dorlato.cms2;

import dorlato.asn1.cms.AsnNamedValue;
import dorlato.asn1.AnyType;

abstract public class ContentInfoCodec {

	/**
	 * Create ContentInfo for ASN.1 encoding
	 * ContentInfo ::= SEQUENCE {
	 *	contentType ContentType, // ContentType ::= OBJECT IDENTIFIER
	 *	content [0] EXPLICIT ANY DEFINED BY contentType
	 * }
	 * 
	 * ex> byte[] bytesOfEncodedSignedData = new byte[...];
	 *     byte[] bytesOfContentInfo = encodeContentInfo("1.2.840.113549.1.7.2", bytesOfEncodedSignedData);
	 *     
	 * @param contentType Content-Type OID
	 * @param content	Encoded Content Bytes
	 * @return ContentInfo-Bytes
	 **/
	static public byte[] encodeContentInfo(String contentType, byte[] content) {
		dorlato.asn1.cms.AsnSequence ci = null;
		dorlato.asn1.AnyType cc = null;
		
		ci = new dorlato.asn1.cms.AsnSequence("contentInfo");
		ci.setContentType(new AsnNamedValue("contentType", contentType));
		
		int len = content.length;
		byte[] con = null;
		// The wrapper is tag 0xa0 followed by a DER length. Below 128 that length is one byte;
		// otherwise 0x81 to 0x84 is followed by one to four big-endian length bytes. For 300 bytes
		// the header is a0 82 01 2c and the buffer is 304 bytes.
		if (len<128) {
			con = new byte[len+2];
			
			con[0] = (byte) 0xa0;
			con[1] = (byte) len;
		} else if (len<256) {
			con = new byte[len+3];
				
			con[0] = (byte) 0xa0;
			con[1] = (byte) 0x81;
			con[2] = (byte) len;
		} else if (len<65536) {
			con = new byte[len+4];
		
			con[0] = (byte) 0xa0;
			con[1] = (byte) 0x82;
			con[2] = (byte) (len>>>8);
			con[3] = (byte) len;
		} else if (len<16777216) {
			con = new byte[len+5];
		
			con[0] = (byte) 0xa0;
			con[1] = (byte) 0x83;
			con[2] = (byte) (len>>>16);
			con[3] = (byte) (len>>>8);
			con[4] = (byte) len;
		} else {
			con = new byte[len+6];
		
			con[0] = (byte) 0xa0;
			con[1] = (byte) 0x84;
			con[2] = (byte) (len>>>24);
			con[3] = (byte) (len>>>16);
			con[4] = (byte) (len>>>8);
			con[5] = (byte) len;
		}
		
		// copy bytes
		System.arraycopy(content, 0, con, con.length-len, len);
		
		cc = new AnyType("content");
		cc.setValue((Object) con);
		
		ci.setContent(cc);
		
		return ci.encode();
	}
	
	/**
	 * Decode ContentInfo from ASN.1 encoding.
	 * ContentInfo ::= SEQUENCE {
	 *	contentType ContentType, // ContentType ::= OBJECT IDENTIFIER
	 *	content [0] EXPLICIT ANY DEFINED BY contentType
	 * }
	 * @param contentInfo ContentInfo-Bytes
	 * @return Decoded Content-Info: First element is Content-Type(OID), and Second element is Content-Bytes
	 **/		
	static public Object[] decodeContentInfo(byte[] contentInfo) {
		String contentType = null;
		byte[] content = null;
		
		dorlato.asn1.cms.AsnSequence ci = new dorlato.asn1.cms.AsnSequence("contentInfo");
		
		ci.decode(contentInfo);
		
		AsnNamedValue an = ci.getContentType();
		contentType = (String)an.getValue();
			
		AnyType atn = ci.getContent();
		byte[] contentObj = (byte[])atn.getValue();
		
		// skip the [0] tag and read the DER length that follows it
		int offset = 1;
		// Length bytes below 128 fall through to the default case and are used as they are. Values
		// 129 to 132 announce one to four following length bytes, and larger values throw.
		int len = contentObj[offset++]&0x00ff;
		
		switch (len) {
		case 129:
			len = ((contentObj[offset++]&0x00ff));
		break;
		case 130:
			len = ((contentObj[offset++]&0x00ff) << 8)
					| ((contentObj[offset++]&0x00ff));
		break;
		case 131:
			len = ((contentObj[offset++]&0x00ff) << 16)
					| ((contentObj[offset++]&0x00ff) << 8)
					| ((contentObj[offset++]&0x00ff));
		break;
		case 132:
			len = ((contentObj[offset++]&0x00ff) << 24)
					| ((contentObj[offset++]&0x00ff) << 16)
					| ((contentObj[offset++]&0x00ff) << 8)
					| ((contentObj[offset++]&0x00ff));
		break;
		default:
			if (len>132) {
				throw new UnsupportedOperationException("length too big");
			}
		break;
		}
		content = new byte[len];
		
		// The content is taken as the last len bytes of the wrapper, not from offset, so the
		// header bytes read above only supply the length. For a0 81 c8 followed by 200 bytes, len
		// is 200 and those 200 bytes are copied.
		System.arraycopy(contentObj, contentObj.length-len, content, 0, len);
		
		return new Object[] {contentType, content};
	}
}
