package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * <pre>
 * Cipher Input Stream.
 * </pre>
 */
public class XSyncCipherInputStream extends InputStream {
		
	/**
	 * <pre>
	 * encrypt block size.
	 * </pre>
	 */
	private final int CIPHER_BLOCK_SIZE = 512;
	
	private byte [] data = new byte[CIPHER_BLOCK_SIZE];
	
	private int cipherRunningMode = XSyncCipher.RUNNING_NATIVE;
	
	private BufferedInputStream bis = null;
	
	private int readNum = 0;
	
	/**
	 * <pre>
	 * XSYNC CIPHER State DATA.
	 * </pre>
	 */
	private XSyncCipherState rc4sd = null;
	
	private int cipherSkipBlock = 0;
	
	private int cipherStartPosition = 0;
	
	private long totalCipherSize = 0;
	
	private int cipherSize = 64;
	
	private long pos = 0;
	
	private int dataIdx = 0;
	
	/**
	 * <pre>
	 * </pre>
	 * @param cipherRunningMode
	 * @param is
	 * @param cek
	 * @param cipherMode
	 * @param fileSize
	 * @throws XSyncException
	 */
	public XSyncCipherInputStream(int cipherRunningMode, InputStream is, byte[] cek, byte cipherMode, long fileSize) throws XSyncException{
		this.cipherRunningMode = cipherRunningMode;
		this.bis = new BufferedInputStream(is);
		this.rc4sd = new XSyncCipherState(cek);
		this.cipherSkipBlock = 0;
		this.cipherStartPosition = 0;
		this.totalCipherSize = fileSize;
		this.cipherRunningMode = cipherRunningMode;
		setCipherMode(cipherMode);
	}
	
	/**
	 * <pre>
	 * </pre>
	 * @param cipherFile
	 * @param cek
	 * @throws XSyncException
	 * @throws FileNotFoundException
	 */
	public XSyncCipherInputStream(File cipherFile, byte[] cek) throws XSyncException, FileNotFoundException {
		this.bis = new BufferedInputStream(new FileInputStream(cipherFile));
		this.rc4sd = new XSyncCipherState(cek);
		this.cipherSkipBlock = 0;
		this.cipherStartPosition = 0;
		this.totalCipherSize = cipherFile.length();
		
		setCipherMode((byte) 1);
	}
	
	/**
	 * <pre>
	 * fill the buffer and decrypt it.
	 * </pre>
	 * 
	 * @throws XSyncException
	 */
	private void makeBuffer() throws XSyncException {
		try {
			this.readNum = this.bis.read(this.data);
			int n;
			while (this.readNum > 0 && this.readNum < this.data.length
					&& (n = this.bis.read(this.data, this.readNum, this.data.length - this.readNum)) != -1) {
				this.readNum += n;
			}
			if (this.cipherSkipBlock-- <= 0) {
				XSyncCipher.cipher(this.rc4sd.getState(), cipherSize, this.cipherStartPosition, this.data, this.cipherRunningMode);
				this.rc4sd.reset();
			}
		} catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "xsync content decryption error.", e);
		}
	}
	
	/**
	 * <pre>
	 * read one decrypted byte.
	 * </pre>
	 *
	 * @return data
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException {
		// if first
		if (dataIdx == 0) {
			try {
				makeBuffer();
			} catch (XSyncException e) {
				throw new IOException(e.getMessage());
			}
		}
		
		int i = -1;
		if( this.readNum != -1 ){
			if (dataIdx == (readNum - 1)) {
				dataIdx = 0;
				this.pos++;
				i = this.data[readNum - 1] & 0xff;
			} else {
				this.pos++;
				i = this.data[dataIdx++] & 0xff;
			}
		}
		return i;
	}

	/**
	 * <pre>
	 * skip by reading up to the block boundary, skipping whole blocks
	 * and reading the rest.
	 * </pre>
	 */
	@Override
	public long skip(long n) throws IOException {
		long realSkipSize = (n > totalCipherSize - pos) ? totalCipherSize - pos : n;
		
		// if n is 0 return 0.
		if(realSkipSize == 0){
			return 0;
		}
		
		// calc before decrypt read size.
		int beforeReadSize = (int)pos % 512;
		if (beforeReadSize != 0) {
			beforeReadSize = 512 - beforeReadSize;
		}
		beforeReadSize = beforeReadSize > realSkipSize ? (int) realSkipSize : beforeReadSize;
		beforeReadSize = beforeReadSize <= n ? beforeReadSize : (int)n;
		// calc after decrypt read sie.
		long skipBlock = (realSkipSize - beforeReadSize) / 512;
		int afterReadByte = (int) (realSkipSize - beforeReadSize - (512 * skipBlock));

		this.read(new byte[beforeReadSize], 0, beforeReadSize);

		skipInputStream(bis, (512 * skipBlock));
		this.pos += (512 * skipBlock);
		this.cipherSkipBlock -= skipBlock;

		this.read(new byte[afterReadByte], 0, afterReadByte);

		return realSkipSize;
	}
	
	/**
	 * <pre>
	 * read(Byte[], off, len)
	 * </pre>
	 *
	 * @param b
	 * @param off
	 * @param len
	 * @return
	 * @throws IOException
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		}
		if (off < 0 || len < 0 || len > b.length - off){
			throw new IndexOutOfBoundsException();
		}
		if(len == 0){
			return 0;
		}
		
		int limitLength = len;
		if (limitLength > totalCipherSize - pos) {
			limitLength = (int) (totalCipherSize - pos);
		}
		
		int returnVal = limitLength;
		if(limitLength == 0){
			return -1;
		}
		
		int onetimeReadLength = 0;
		while (limitLength != 0) {
			if (dataIdx == 0) {
				try {
					makeBuffer();
				} catch (XSyncException e) {
					throw new IOException(e.getMessage());
				}
			}
			
			if( this.readNum == -1 ){
				return -1;
			}
			
			if (dataIdx == (readNum - 1)) {
				dataIdx = 0;
				this.pos++;
				limitLength--;
				b[off++] = this.data[readNum - 1];
			} else {
				if (readNum - dataIdx < limitLength) {
					onetimeReadLength = readNum - dataIdx;
				} else {
					onetimeReadLength = limitLength;
				}
				System.arraycopy(this.data, dataIdx, b, off, onetimeReadLength);
				this.pos += onetimeReadLength;
				off += onetimeReadLength;
				limitLength -= onetimeReadLength;
				dataIdx += onetimeReadLength;
				dataIdx = (dataIdx == readNum) ? 0 : dataIdx;
			}
		}

		return returnVal;
	}
	
	/**
	 * <pre>
	 * return available data.
	 * </pre>
	 * 
	 * @throws IOException
	 */
	public int available() throws IOException {
		return this.bis.available();
	}
	
	/**
	 * <pre>
	 * </pre>
	 *
	 * @param is
	 * @param skip
	 * @return
	 * @throws IOException
	 */
	private long skipInputStream(InputStream is, long skip) throws IOException {
		long remainSkip = skip;
		long skipByte = 0;
		
		while (remainSkip != 0) {
			skipByte = is.skip(remainSkip);
			if (skipByte == 0) {
				break;
			}
			remainSkip -= skipByte;
		}
		return skip - remainSkip;
	}
	
	/**
	 * <pre>
	 * set XSYNC Cipher mode.
	 * if cipher mode is 0
	 * then cipher size is 64 byte.
	 * if cipher mode is 1
	 * then cipher size is 512 byte.
	 * </pre>
	 * 
	 * @param cipherMode : Length of encrypt.
	 * @throws XSyncException 
	 */
	protected void setCipherMode(byte cipherMode) throws XSyncException{
		if (cipherMode == 0) {
			this.cipherSize = 64;
		}else if(cipherMode == 1){
			this.cipherSize = 512;
		}else{
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "invalid cipher mode");
		}
	}
	
	/**
	 * <pre>
	 * close the buffered stream.
	 * a failure to close is only logged.
	 * </pre>
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (this.bis != null) {
			try {
				this.bis.close();
			} catch (IOException e) {
				SimpleLogger log = SimpleLogger.getInstance();
				log.error(this, "cannot close inputstream. " + e.getMessage());
			}
		}
	}
}
