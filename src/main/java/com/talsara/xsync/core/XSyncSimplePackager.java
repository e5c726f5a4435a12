/*
 * Writes a package file in a fixed order: prefix, version string, a flag byte 1 and eight zero
 * bytes, then a size-prefixed header XML ciphered with a key generated from the device key, then
 * the size-prefixed license bytes as given, then the source content ciphered with the CEK. Callers
 * set deviceKey, rawEncLicense and cek through the setters before xsyncPack; a null deviceKey or
 * rawEncLicense throws NullPointerException, which the catch-all wraps as an XSyncException.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FULL ACCESS Mode로만 컨텐츠를 패키징한다.
 *
 */
public class XSyncSimplePackager {
	
	private String xSyncPrefix="XsYnCdRm";
	private String version="02.00.01.00";
	private String meta="";
	private byte[] rawEncLicense = null; 		// 인코딩 된 라이선스 정보의 바이트 배열
	private String deviceKey = null;
	private byte[] cek = null;
	private String domainName = null;
	
	/**
	 * 패키지를 만든다.
	 * @param outputFile 만들어진 패키지를 저장할 파일
	 * @param sourceFile 게시하고자 하는 콘텐츠 입력 스트림
	 * @throws XSyncException
	 */
	public void xsyncPack(File outputFile, InputStream sourceFile) throws XSyncException
	{
		FileOutputStream fos = null;
		BufferedOutputStream os = null;

		try {

			fos = new FileOutputStream(outputFile);
			os = new BufferedOutputStream(fos);
			// Prefix and version are encoded with the platform default charset, while the header
			// below uses euc-kr.
			os.write(xSyncPrefix.getBytes());

			os.write(version.getBytes());
			os.write((byte) 1);
			os.write(new byte[8]);
			// FULL 방식으로 패키징한다.			

			// content header information 구조 생성
			StringBuffer sbHeader = new StringBuffer();
			sbHeader.append("<MADRMCONTENT>" + "\r\n");
			sbHeader.append(meta);
			sbHeader.append("\r\n<CRYPTOINFO>" + "\r\n");
			sbHeader.append("\t<XDRMCONTENTINFO>"+ "\r\n");
			sbHeader.append("\t\t<SKIPID>ID3</SKIPID>"+ "\r\n");
			sbHeader.append("\t\t<SKIPOFFSET>0</SKIPOFFSET>"+ "\r\n");
			sbHeader.append("\t</XDRMCONTENTINFO>"+ "\r\n");
			sbHeader.append("</CRYPTOINFO>"+ "\r\n");
			
			// DOMAINNAME is added only when a domain name was set; meta goes into the header
			// verbatim.
			if(null != domainName)
				sbHeader.append("<DOMAINNAME>" + domainName + "</DOMAINNAME>" + "\r\n");
			
			sbHeader.append("</MADRMCONTENT>");
			
			// The size written later is this euc-kr byte count, not the character count of the
			// string.
			byte[] header = sbHeader.toString().getBytes("euc-kr");
			

			
			KeyGenerator keyGen = new KeyGenerator();
			XSyncCipherState rc4Status =  new  XSyncCipherState(keyGen.generateKey(deviceKey.getBytes()));
			
			// The header is ciphered in place with mode 0, using a key generated from the device
			// key's default-charset bytes.
			XSyncCipher.cipher(rc4Status.getState(), header.length, 0, header,  0);
			
			os.write(Util.longToLittleEndian(header.length,4));
			os.write(header);
			
			// License bytes are written unchanged, as a 4-byte size followed by the bytes, the
			// layout XSyncLicense.parseLicenseSign and readLicenseBytes read back.
			os.write(Util.longToLittleEndian(rawEncLicense.length,4));
			os.write(rawEncLicense);
					
			// content header information 구조 생성 끝 
			
			// 콘텐츠 내용을 생성한다.

			// 암호화 모듈 생성
			XSyncCipherState rc4sd = new XSyncCipherState(this.cek);
			// sourceFile is wrapped but never closed here, so the caller keeps ownership of it.
			BufferedInputStream bis = new BufferedInputStream(sourceFile);
			// Content goes through in chunks of up to 512 bytes; only readNum bytes are ciphered
			// and written, so a short last read adds no padding.
			byte[] buf = new byte[512];
			while(true)
			{
				int readNum = bis.read(buf);
				if(readNum == -1)
					break;
				XSyncCipher.cipher(rc4sd.getState(), readNum, 0, buf,0);					
				// reset() runs after every chunk, so each chunk is ciphered starting from the
				// state reset() restores.
				rc4sd.reset();	
				os.write(buf, 0, readNum);
			}
			
		} catch (IOException e) {
			throw new XSyncException(0x8004C703L, "packaging error :: " + e.getMessage(), e);
		}catch(XSyncException e){
			throw e;
		}catch(Exception e2)
		{
			throw new XSyncException(0x8004C703L, "packaging error :: " + e2.getMessage(), e2);
		}finally {
			// Closing the buffered stream first flushes it into fos; close errors are only
			// printed, so xsyncPack still returns normally if this final close fails.
			close(os);
			close(fos);
		}

	}       
	    
	

	public String getxSyncPrefix() {
		return xSyncPrefix;
	}

	public void setxSyncPrefix(String xSyncPrefix) {
		this.xSyncPrefix = xSyncPrefix;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}
	
	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public byte[] getCek() {
		return cek;
	}

	public void setCek(byte[] cek) {
		this.cek = cek;
	}

	public byte[] getRawEncLicense() {
		return rawEncLicense;
	}


	public void setRawEncLicense(byte[] rawEncLicense) {
		this.rawEncLicense = rawEncLicense;
	}
	
	

	public String getDomainName() {
		return domainName;
	}



	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}



	private void close(OutputStream o)
	{
		if(o != null)
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}


}
