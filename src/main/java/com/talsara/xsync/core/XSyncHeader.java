/*
 * Parses a header made of a 32-byte signature block followed by an encrypted metadata block, and
 * keeps the parsed fields for package and subclass use. parseHeader reads the signature and passes
 * it to parseHeaderSign, which checks the prefix and version and returns the metadata length. It
 * then reads that many bytes and hands them to retrieveMetaFromEncodedData, which decrypts them
 * with a key derived from the device key and extracts the skip id, skip offset, domain name and
 * raw META section from the XML. Fields are set only as far as parsing gets, so on an unrecognised
 * prefix or version they keep their defaults and headerSize stays 0.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.w3c.dom.Document;

public class XSyncHeader {

	public static final String XSYNC_PREFIX = "XsYnCdRm";
	public static final String META_PREFIX_TAG = "<MADRMCONTENT>";
	public static final String CURRENT_VERSION = "02.00.01.00";
	/**
	 * The signature block layout is an 8-byte prefix, an 11-byte version, 9 bytes whose first byte
	 * is the cipher mode, and a 4-byte metadata length: 8 + 11 + 9 + 4 = 32.
	 */
	public static final int hdrSignSize = 32;

	private final static int prefixSectionSize = 8;
	private final static int versionSectionSize = 20;
	private final static int metaSectionSize = 4;

	protected static final byte CIHPER_RC4_64 = 0;
	protected static final byte CIHPER_RC4_512 = 1;

	private String prefix = null;
	private String version = null;
	private String meta = null;
	private String skipId = null;
	private String domainName = null;
	private int skipOffset = 0;
	private int headerSize = 0;

	private boolean xsyncFile = false;
	private boolean supportedVersion = false;
	
	private byte cipherMode = 0;
	
	/**
	 * Becomes true only after the metadata has been decrypted and its prefix tag matched.
	 */
	private boolean headerChecked = false;

	public XSyncHeader() {
	}

	public XSyncHeader(InputStream is, String deviceKey) throws XSyncException {
		parseHeader(is, deviceKey, 0);
	}

	public XSyncHeader(InputStream is, String deviceKey, int cipherRunningMode)
			throws XSyncException {
		parseHeader(is, deviceKey, cipherRunningMode);
	}
	
	boolean isHeaderChecked(){
		return headerChecked;
	}

	/**
	 * 
	 * <pre>
	 * com.talsara.xsync
	 *   |_ Method Name : retrieveMetaFromEncodedData
	 *
	 * Parameters : metaDataByte encoded Metadata stream
	 * 
	 * Returns : TRUE once the metadata is parsed; throws when the deviceKey is invalid
	 * 
	 * 데이터 복호화를 위한 Metadata 데이터를 파싱한다.
	 * </pre>
	 * 
	 * @param metaDataByte
	 * @return
	 * @throws XSyncException
	 * @throws UnsupportedEncodingException
	 */
	public boolean retrieveMetaFromEncodedData(byte[] metaDataByte, String deviceKey)
			throws XSyncException, UnsupportedEncodingException {
		// This overload uses cipher running mode 1, whereas the two-argument constructor passes 0
		// through parseHeader.
		return retrieveMetaFromEncodedData(metaDataByte, deviceKey, 1);
	}

	public boolean retrieveMetaFromEncodedData(byte[] metaDataByte,
			String deviceKey, int cipherRunningMode) throws XSyncException,
			UnsupportedEncodingException {
		SimpleLogger log = SimpleLogger.getInstance();
		KeyGenerator keyGenerator = new KeyGenerator();
		// The key is built from the device key's bytes in the platform default charset. The cipher
		// call below works on metaDataByte itself, which is afterwards read as text, so the
		// caller's array is overwritten.
		byte[] licenseKey = keyGenerator.generateKey(deviceKey.getBytes());

		// Decrypt Plain Metadata
		XSyncCipher.cipher((new XSyncCipherState(licenseKey)).getState(),
				metaDataByte.length, 0, metaDataByte,
				cipherRunningMode);

		// Check MetaData Prefix
		String metaData = new String(new String(metaDataByte, "euc-kr").getBytes()).trim();
		// META_PREFIX_TAG is 14 characters long. A wrong device key yields other bytes here, and
		// the mismatch is reported as an invalid key.
		String metaPrefix = metaData.substring(0, 14);

		log.debug(this, "META DATA PREFIX:: [" + metaPrefix + "]");

		if (!META_PREFIX_TAG.equals(metaPrefix)) {
			throw new XSyncException(2147796737L, "invalid device key!");
		}

		// Get XML Document Object
		metaData = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n" + metaData;

		// Adding 7, the length of "</META>", makes meta run from the first opening tag through the
		// last closing tag. If either tag is missing or the two are out of order, meta keeps its
		// previous value.
		int metaBeginIdx = metaData.indexOf("<META>");
		int metaEndIdx = metaData.lastIndexOf("</META>");

		if (metaBeginIdx != -1 && metaEndIdx != -1) {
			if (metaBeginIdx < metaEndIdx) {
				meta = metaData.substring(metaBeginIdx, metaEndIdx + 7);
			}
		}

		Document doc = XMLUtil.generateMetaDataDoc(metaData.getBytes("euc-kr"));

		// Get MetaData Value
		skipId = XMLUtil.getElementValue(doc.getDocumentElement(), "SKIPID");
		String strSkipOffset = XMLUtil.getElementValue(
				doc.getDocumentElement(), "SKIPOFFSET");
		domainName = XMLUtil.getChildElementValue(doc.getDocumentElement(),
				"DOMAINNAME");

		// A missing SKIPOFFSET leaves skipOffset unchanged, and a non-numeric value is wrapped in
		// XSyncException.
		if (strSkipOffset != null) {
			try {
				skipOffset = Integer.parseInt(strSkipOffset);
			} catch (Exception e) {
				throw new XSyncException(
						2147500037L,
						"invalid skip offset.", e);
			}
		}

		log.info(this, "SKIP ID :: [" + skipId + "]");
		log.info(this, "SKIP OFFSET :: [" + skipOffset + "]");

		headerChecked = true;
		return headerChecked;
	}

	/**
	 * <pre>
	 * com.talsara.xsync
	 *   |_ Method Name : parseHeaderSign
	 * 파일의 메타데이터의 크기를 파싱한다..
	 *  - 버전이 지원가능 한 버전인지 검사한다.
	 *  - 실제 값은 제외하고 Meta Data Header 32byte 값만 인자로 받아야 한다
	 * </pre>
	 * 
	 * @param hdrSignByteArray
	 *            byte[] : Meta Data Header 32byte
	 * @return int : Meta Data의 실제 크기 ( 파일 상에서 count byte 크기 4 제외)
	 * @throws XSyncException
	 */
	public int parseHeaderSign(byte[] hdrSignByteArray) throws XSyncException {
		int metaLen = -1;
		SimpleLogger log = SimpleLogger.getInstance();

		if (hdrSignByteArray.length > hdrSignSize || hdrSignByteArray.length <= 0) {
			throw new XSyncException(2147942487L,
					"Invalid hdrSize( " + hdrSignByteArray.length + " )");
		}		

		// The buffer reads run sequentially from position 0, so the four get calls must stay in
		// layout order.
		ByteBuffer hdrSignBuf = ByteBuffer.wrap(hdrSignByteArray);
		
		byte[] prefixBuf = new byte[prefixSectionSize];
		byte[] versionBuf = new byte[11];
		byte[] cipherBuf = new byte[9];
		byte[] metaLenBuf = new byte[metaSectionSize];

		hdrSignBuf.get(prefixBuf, 0, prefixSectionSize);
		hdrSignBuf.get(versionBuf, 0, 11);
		hdrSignBuf.get(cipherBuf, 0, 9);
		hdrSignBuf.get(metaLenBuf, 0, metaSectionSize);

		prefix = new String(prefixBuf);
		version = new String(versionBuf).trim();

		log.info(this, "FILE PREFIX :: [" + prefix + "]");
		log.info(this, "VERSION :: [" + version + "]");

		if (XSYNC_PREFIX.equals(prefix)) {
			xsyncFile = true;

			if (CURRENT_VERSION.compareTo(version) >= 0) {
				supportedVersion = true;
				cipherMode = cipherBuf[0];
				log.info(this, "CIPHER MODE :: [" + (cipherMode & 0xFF) + "]");

				if (xsyncFile && supportedVersion) {
					// The length comes from the last 4 bytes of the block and is narrowed to int.
					metaLen = (int)Util.byteToLittleEndian(metaLenBuf);
				} else {
					log.info(this, "XSYNC FILE [" + xsyncFile + "]");
					log.info(this, "SUPPORTRF XSYNC FILE [" + supportedVersion + "]");
					metaLen = -1;
				}

				// For example, a metadata length of 200 gives a headerSize of 200 + 32 = 232.
				headerSize = metaLen + hdrSignSize;
			}
		}

		// A return of -1 means the prefix did not match or the version is unsupported, and the
		// other fields stay unset.
		return metaLen;
	}
	
	/**
	 * <pre>
	 * com.talsara.xsync
	 *   |_ Method Name : parseHeader
	 *
	 * XSync File의 Header 정보를 파싱한다.
	 *  - 버전이 지원가능 한 버전인지 검사한다.
	 * </pre>
	 * 
	 * @param is
	 *            InputStream
	 * @return int : Meta Data의 실제 크기 ( 파일 상에서 count byte 크기 4 제외)
	 * @throws XSyncException
	 */
	public int parseHeader(InputStream is, String deviceKey,
			int cipherRunningMode) throws XSyncException {
		SimpleLogger log = SimpleLogger.getInstance();

		byte[] hdrSignBuf = new byte[hdrSignSize];
		try {
			// The stream is consumed in order, signature first and metadata second, so it must be
			// positioned at the start of the header.
			is.read(hdrSignBuf);
			int metaSize = parseHeaderSign(hdrSignBuf);

			// Metadata is read and decrypted only for a positive length. For -1 or 0, the method
			// returns without setting headerChecked.
			if (metaSize > 0) {
				byte[] metaDataByte = new byte[metaSize];
				is.read(metaDataByte);

				retrieveMetaFromEncodedData(metaDataByte, deviceKey,
						cipherRunningMode);
			}

			log.info(this, "***** XSYNC HEADER PARSING DONE *****");

			return metaSize;
		} catch (IOException e) {
			throw new XSyncException(2147500037L,
					"header data read error.", e);
		} catch (XSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new XSyncException(2147500037L,
					"header parsing error.", e);
		}
	}

	protected String getPrefix() {
		return prefix;
	}

	protected String getVersion() {
		return version;
	}

	protected String getMeta() {
		return meta;
	}

	protected String getSkipId() {
		return skipId;
	}

	protected int getSkipOffset() {
		return skipOffset;
	}

	public int getHeaderSize() {
		return headerSize;
	}

	protected boolean isXsyncFile() {
		return xsyncFile;
	}

	protected boolean isSupportedVersion() {
		return supportedVersion;
	}

	protected byte getCipherMode() {
		return cipherMode;
	}

	protected String getDomainName() {
		return domainName;
	}

}
