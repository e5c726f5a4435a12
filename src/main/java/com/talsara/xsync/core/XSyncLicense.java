package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XMLUtil;
import com.talsara.xsync.XSyncException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

/**
 * XSync 콘텐츠의 라이선스 정보를 관리한다.
 * 
 */
public class XSyncLicense {
	// 메모리 구조: size(4byte) + license(variable size)
	public static final int licenseSectionSize = 4;
	
	private String license = null; 					// 복호화 된 라이선스 XML
	private int licenseSize = 0; 					// XML 라이선스의 크기
	private byte[] cek = null; 						// 패키지에서 사용하고 있는 CEK
	private LicenseInfo licenseInfo = null;
	private byte[] rawEncLicense = null; 			// 인코딩 된 라이선스 정보의 바이트 배열
	private boolean licenseChecked = false;
	
	public XSyncLicense()
	{
		
	}
	
	public XSyncLicense(InputStream is,String deviceKey) throws XSyncException
	{
		this.parseLicense(is, deviceKey,0);
	}
	
	public XSyncLicense(InputStream is,String deviceKey,int CipherRunningMode) throws XSyncException
	{
		this.parseLicense(is, deviceKey,CipherRunningMode);
	}
	
	/**
	 * Reads only the first 4 bytes as a little-endian size and stores it in licenseSize, which
	 * later sizes rawEncLicense. The array must hold at least 4 bytes.
	 */
	public int parseLicenseSign(byte[] licSectionByteArray)
	{
		// 1. LICENSE SIZE 에 관한 정보 분석,  size(4byte) 길이 + (Meta + LICENSE SIZE) 
		ByteBuffer licSectionBuffer = ByteBuffer.wrap(licSectionByteArray);
		byte[] licSectionSizeBuf = new byte[4];
		licSectionBuffer.get(licSectionSizeBuf, 0, 4);
		licenseSize = (int)Util.byteToLittleEndian(licSectionSizeBuf);
		return licenseSize;
	}
	
	public boolean retriveLicenseFromEncodedData(byte[] licenseByte,String deviceKey) throws UnsupportedEncodingException, XSyncException
	{
		return this.retriveLicenseFromEncodedData(licenseByte, deviceKey,1); //default value DECRYPT
	}
	

	/**
	 * parseLicenseSign must run first, because licenseSize decides how many bytes are copied.
	 * licenseByte must be at least that long.
	 */
	public boolean retriveLicenseFromEncodedData(byte[] licenseByte,String deviceKey,int CipherRunningMode) throws UnsupportedEncodingException, XSyncException
	{
		SimpleLogger log = SimpleLogger.getInstance();
		// The copy is taken before decryption because the cipher works in place on licenseByte, so
		// only this copy keeps the encoded form.
		rawEncLicense = new byte[licenseSize];
		for (int i=0; i<rawEncLicense.length; i++)
		{
			rawEncLicense[i]=licenseByte[i]; 
		}		
		
		// 2. LICENSE 정보 추출 
		// - 2.1 LICENSE 정보 암호화 해제
		KeyGenerator keyGenerator = new KeyGenerator();
		byte[] licenseKey = keyGenerator.generateKey(deviceKey.getBytes());
		XSyncCipher.cipher(new XSyncCipherState(licenseKey).getState(), licenseByte.length, 0, licenseByte,CipherRunningMode);
		
		// - 2.2 라이선스 XML 정보 morph
		this.license = new String(licenseByte, "euc-kr");
		// trim drops leading and trailing chars up to U+0020, including NUL padding left after
		// decryption.
		this.license = new String(license.getBytes()).trim();
		// Quotes the unquoted TYPE attribute so the XML parser accepts the document.
		this.license = license.replaceAll("TYPE=NORMAL", "TYPE=\"NORMAL\"");
		// The declaration is added after trimming so it stays the very first text. Its encoding
		// matches the euc-kr bytes passed to the parser below.
		this.license = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n"+this.license;
		
		Document doc = XMLUtil.generateLicenseDoc(license.getBytes("euc-kr"));
		
		// - 2.3 암호화 된 CEK 추출
		String strCek = XMLUtil.getElementValue(doc.getDocumentElement(), "PACKKEY");
		// A missing or blank PACKKEY fails the whole parse before any permission is built.
		if(null == strCek || strCek.trim().length() == 0)
			throw new XSyncException(0x8004C601L, "not exists cek in license.");
		cek = Util.parseHexaString(strCek);
		log.debug(this, "cek extract done.");
		
		// LicenseInfo 생성자 내부에서 Permission 정보 생성
		licenseInfo = new LicenseInfo(doc);
		log.info(this, "***** XSYNC LICENSE PARSING DONE *****");
		// Set only after the CEK and LicenseInfo are both built.
		this.licenseChecked = true;
		return this.licenseChecked;
	}
	
	/**
	 * Stream에서 라이선스 정보를 읽어 유효한 정보인지 파악한다.
	 * 1.size(4byte) 길이 + (Meta + LICENSE SIZE) 
	 * 2. LICENSE 정보 추출 
	 * - 2.1 LICENSE 정보 암호화 해제
	 * - 2.2 라이선스 XML 정보 morph
	 * - 2.3 암호화 된 CEK 추출
	 * - 2.4 POLICY 정보 추출, Permission 정보 생성
	 * @param is 라이선스 정보를 포함하고 있는 Stream
	 * @throws XSyncException 
	 */
	private void parseLicense(InputStream is,String deviceKey,int CipherRunningMode) throws XSyncException
	{
		IOException e;
		byte[] buf4=new byte[4]; //size(4byte) 길이 + (Meta + LICENSE SIZE) 
		try
		{
			is.read(buf4);
			int licenseSize = parseLicenseSign(buf4);	
			// With a size of zero or less nothing more is read, and cek and licenseInfo stay null.
			if(licenseSize>0)
			{
				byte[] licenseByte = readLicenseBytes(is, licenseSize);
				retriveLicenseFromEncodedData(licenseByte, deviceKey,CipherRunningMode);
			}
		}catch(IOException e1)
		{
			e=e1;
			throw new XSyncException(0x80004005L, "license read error.", e);
		}catch(XSyncException e1)
		{
			// Rethrown unchanged so its specific code is not replaced by the generic one below.
			throw e1;
		}catch(Exception e2)
		{
			throw new XSyncException(0x80004005L, "license parsing error.", e2);
		}
	}
	
	/**
	 * Loops because read may return fewer bytes than asked. For example, size 10000 may read 4096,
	 * 4096 and then 1808 bytes. End of stream first gives EOFException, reported as a license read
	 * error.
	 */
	private static byte[] readLicenseBytes(InputStream is, int size) throws IOException
	{
		byte[] chunk = new byte[Math.min(size, 4096)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while(remaining > 0)
		{
			int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
			if(n < 0)
				throw new EOFException("license data is truncated.");
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * 라이선스 블록의 크기를 returns.
	 * 크기 = 크기 필드(4byte) + 라이선스 XML size 
	 */
	public int getLicenseBlockSize()
	{
		// For example, licenseSize 300 gives 304, the length of the whole size-plus-license block.
		return this.licenseSize + this.licenseSectionSize;
	}
	
	byte[] getCek()
	{
		return this.cek;
	}
	
	/**
	 * A date equal to the begin or end date passes. Without SUBSCRIPTION, only a COUNT permission
	 * of -1 passes, and every other case throws.
	 */
	protected void usable(Date date) throws XSyncException
	{
		Permission count = licenseInfo.getPermission("COUNT");
		Permission subscription = licenseInfo.getPermission("SUBSCRIPTION");
		if(null != subscription)
		{
			Date beginDate = subscription.getBeginDate();
			Date endDate = subscription.getEndDate();
			
			if(null != beginDate && beginDate.getTime() > date.getTime())
				throw new XSyncException(0x8004C702L, "license not yet valid. begin date(" + beginDate + ")");
			
			if(null != endDate && endDate.getTime() < date.getTime())
				throw new XSyncException(0x8004C602L, "license expired. end date(" + endDate + ")");
		}
		else
		{
			if(null != count && count.getCount() == -1)
				return;
			
			throw new XSyncException(0x8004C602L, "license expired. not exists subscription permission.");
		}
	}
	
	protected List<Permission> copyPermission()
	{
		return licenseInfo.copyPermission();
	}
	
	byte[] getRawEncLicense()
	{
		return rawEncLicense;
	}
	
}// end of class
