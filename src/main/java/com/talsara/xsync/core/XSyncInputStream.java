/*
 * Presents the content of a file as a plain InputStream in one of two running modes. In mode 1 it
 * opens the file itself, skips cipherOffset bytes and reads 512-byte blocks into a buffer, running
 * XSyncCipher.cipher on each block once cipherSkipBlock leading blocks have passed. In any other
 * mode, reads, length and close go to XSync20API calls on the context given to the second
 * constructor. pos counts bytes handed out and is checked against totalCipherSize to find the end,
 * and skip keeps the block buffer aligned by reading partial blocks and jumping whole ones.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XSync20API;
import com.talsara.xsync20.android.api.enXdrmEncryptMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XSyncInputStream extends InputStream
{
	/**
	 * Block size for reading and deciphering; skip's arithmetic assumes buffer refills start on
	 * multiples of it.
	 */
	private final int CIPHER_BLOCK_SIZE = 512;
	private int cipherSkipBlock = 0;
	private int cipherStartPosition = 0;

	/**
	 * Byte count from the last buffer fill, or -1 once the file stream is exhausted.
	 */
	private int readNum = 0;
	private byte[] data = new byte[CIPHER_BLOCK_SIZE];
	/**
	 * Next unread index in data; 0 means the next read must refill the buffer first.
	 */
	private int dataIdx = 0;
	
	private FileInputStream fis = null;
	private BufferedInputStream bis = null;
	
	private XSyncCipherState rc4sd = null;
	
	private long pos = 0;
	private long totalCipherSize = 0;
	private int cipherSize = 64;
	
	private int cipherRunningMode = 0;
	
	private long decryptionTime = 0;
	private long readTime = 0;
	private long beginTime = 0;
	private long readBeginTime = 0;
	
	

	public long getDecryptionTime() {
		// decryptionTime spans whole read calls, file reads included, so subtracting readTime
		// leaves the time spent outside raw file reads.
		return decryptionTime - readTime;
	}

	public long getReadTime() {
		return readTime;
	}

	@Override
	protected void finalize() throws Throwable {
		// Only releases a mode-0 context that close has not already nulled, so the context is not
		// closed twice.
		if(cipherRunningMode == 0 && crrContext != null){
			XSync20API.XSYNC_Close(crrContext);
		}
	}

	private XDRM_CTRL_CONTEXT crrContext = null;	

	/**
	 * @param drmFile
	 * @param cek
	 * @param cipherOffset
	 * @param cipherSkipOffset
	 * @param cipherMode
	 * @param cipherRunningMode
	 * @throws XSyncException
	 */
	XSyncInputStream(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode) throws XSyncException{
		init(drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode);
	}
	
	/**
	 * Native Library를 사용하기 위해 context를 인식하는 생성자
	 * @param drmFile
	 * @param cek
	 * @param cipherOffset
	 * @param cipherSkipOffset
	 * @param cipherMode
	 * @param cipherRunningMode
	 * @param ctx 생성된 context를 전달
	 * @throws XSyncException
	 */
	XSyncInputStream(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode, XDRM_CTRL_CONTEXT ctx) throws XSyncException{
		this.crrContext = ctx;
		init(drmFile, cek, cipherOffset, cipherSkipOffset, cipherMode, cipherRunningMode);		
	}
	
	private void init(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode) 
		throws XSyncException
		{		
		this.cipherRunningMode = cipherRunningMode;
		setCipherMode(cipherMode);

		// Splits the skip offset into whole unciphered blocks and a start index inside the first
		// ciphered block, e.g. 1300 gives 2 blocks and position 276.
		cipherSkipBlock = cipherSkipOffset / 512;
		cipherStartPosition = cipherSkipOffset % 512;
		
		// Readable length after the header, e.g. a 10000-byte file with offset 256 gives 9744;
		// reads stop when pos reaches it.
		totalCipherSize = drmFile.length() - cipherOffset;
		
		if( 1 == cipherRunningMode ){
			rc4sd = new XSyncCipherState(cek);
			
			try {
				fis = new FileInputStream(drmFile);
				bis = new BufferedInputStream(fis);
				
				bis.skip(cipherOffset);
			} catch (Exception e) {
				throw new XSyncException(2147795969L, "xsync content decryption initialize error.",e);
			}
		}
	}
	
	private void makeBuffer() throws XSyncException{
		try{
			readBeginTime = System.currentTimeMillis();
			readNum = bis.read(data);			
			readTime += System.currentTimeMillis() - readBeginTime;			

			// Post-decrement counts down the leading blocks that are returned as read; from then
			// on every fill is deciphered.
			if(cipherSkipBlock-- <= 0){
				XSyncCipher.cipher(rc4sd.getState(),cipherSize,cipherStartPosition,data,XSyncHeader.CIHPER_RC4_64);					
				// Resets the cipher state after each block so every block is deciphered from the
				// same starting state.
				rc4sd.reset();
			}
		}catch(Exception e){
			throw new XSyncException(2147795969L, "xsync content decryption error.",e);
		}
		
	}

	@Override
	public int read() throws IOException
	{
		int i = -1;
		
		// Non-file modes go through the bulk read so the native path handles single bytes too.
		if( 1 != cipherRunningMode ){
			byte[] one = new byte[1];
			int n = read(one, 0, 1);
			return (n <= 0) ? -1 : (int)(one[0] & 0xff);
		}
		
		if(dataIdx == 0){
			try{
				makeBuffer();
			}catch(XSyncException e){
				throw new IOException(e.getMessage());
			}
		}
		
		if(readNum != -1){
			// On the last byte of the buffer, dataIdx returns to 0 so the next call refills.
			if(dataIdx == readNum-1){
				dataIdx = 0;
				pos++;
				i = (int)(data[readNum-1] & 0xff);
			}else{
				pos++;
				i = (int)(data[dataIdx++] & 0xff);
			}
	    }
		
	    return i;
	}
	
	public long skip(long n) throws IOException {
		long realSkipSize = n;		
		
		// Clamps the skip to the bytes left before the end, so skip never moves past
		// totalCipherSize.
		if( n > (totalCipherSize - pos) ){
	        realSkipSize = (totalCipherSize - pos);
	    } 
		
		if(realSkipSize == 0){
			realSkipSize = 0;
		}else{
			// Bytes left in the current block; e.g. pos 100, n 2000 gives 412 head bytes, 3 whole
			// blocks (1536) and 52 tail bytes.
			int beforeAvailableByte = (int)pos%CIPHER_BLOCK_SIZE;
			int beforeSkipByte;
			
			if(beforeAvailableByte != 0){
				beforeAvailableByte = CIPHER_BLOCK_SIZE - beforeAvailableByte;
			}

			
			if(beforeAvailableByte > realSkipSize){
				beforeAvailableByte = (int)realSkipSize;
			}
			
			if(beforeAvailableByte <= n){
				beforeSkipByte = beforeAvailableByte;
			}else{
				beforeSkipByte = (int)n;
			}
			
			long skipBlock = (realSkipSize - beforeSkipByte)/CIPHER_BLOCK_SIZE;
			int afterReadByte = (int)(realSkipSize - beforeSkipByte - CIPHER_BLOCK_SIZE*skipBlock);
		
			// Head bytes are read through the buffer so the next buffer fill starts on a block
			// boundary.
			read(new byte[beforeSkipByte],0,beforeSkipByte);
			
			if( 1 == cipherRunningMode ){
				// Whole blocks are jumped in the raw stream without deciphering, so pos must be
				// advanced here by hand.
				skipInputStream(bis, CIPHER_BLOCK_SIZE*skipBlock);
				pos += CIPHER_BLOCK_SIZE*skipBlock; 
			}else{
				byte[] skipBuf = new byte[CIPHER_BLOCK_SIZE];
				for(long k = 0; k < skipBlock; k++){
					read(skipBuf, 0, CIPHER_BLOCK_SIZE);
				}
			}
			
			// Skipped blocks count toward the leading unciphered blocks, keeping the decision for
			// later blocks aligned with their file position.
			cipherSkipBlock = (int)(cipherSkipBlock - skipBlock);
			
			// Tail bytes are read normally, which fills and deciphers the block the new position
			// falls in.
			read(new byte[afterReadByte],0,afterReadByte);
		}

		 return realSkipSize;
	}
	
	@Override
	public int read(byte[] b) throws IOException, XSyncException.IO {
		return read(b, 0, b.length);
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException, XSyncException.IO {
		int retval = 0;
		if( 1 == cipherRunningMode ){
			beginTime = System.currentTimeMillis();
			if (b == null) {
			    throw new NullPointerException();
			} else if (off < 0 || len < 0 || len > b.length - off) {
			    throw new IndexOutOfBoundsException();
			} else if (len == 0) {
				retval = 0;
			}else {
				int actualLen = len;

				// Clamping to the remaining size makes a read at the end return -1.
				if(actualLen > (totalCipherSize - pos) ){
					actualLen = (int)(totalCipherSize - pos);
				}
				
				retval = actualLen;
				int b_offset = off;
				
				
				if(actualLen == 0){
					// EOF
					retval = -1;
				}else{
					while(actualLen != 0){
						if(dataIdx == 0){
							try{
								makeBuffer();
							}catch(XSyncException e){
								throw new IOException(e.getMessage());
							}
						}
						
						
						if(readNum == -1) {
							// end of the underlying stream
							return -1;
						}
						
						if(dataIdx == readNum-1){
							dataIdx = 0;
							pos++;
							actualLen--;
							
							b[b_offset++] = data[readNum-1];					
						}else{ 
							
							int onetimeReadLength = 0;
							
							// Copies as much of the current buffer as is both available and
							// requested, then wraps dataIdx to 0 when the buffer is used up.
							if((readNum - dataIdx) < actualLen){
								onetimeReadLength = readNum - dataIdx;
							}else{
								onetimeReadLength = actualLen;
							}
							
							System.arraycopy(data, dataIdx, b, b_offset, onetimeReadLength);
							pos += onetimeReadLength;
							b_offset += onetimeReadLength;
							actualLen -= onetimeReadLength;
							dataIdx += onetimeReadLength;
							
							dataIdx = (dataIdx == readNum) ? 0 : dataIdx;
						}
						
					} // end of while

					decryptionTime += System.currentTimeMillis() - beginTime;
				}
			} // end of else 
		}else{
			
			if(crrContext == null || 0 == crrContext.getCptr())
				throw new XSyncException.IO(2147942487L, "context is null or indicates 0 pointer");
			byte[] actualBuf;
			
			// A temporary array is used when off and len do not cover the whole array, since
			// XSYNC_fread is passed only an array.
			if(off > 0 || (off == 0 && len != b.length)){
				actualBuf = new byte[len];
			}else if(off < 0){
				throw new XSyncException.IO(2147942487L, "offset < 0");
			}else{
				actualBuf = b;
			}
			
			// The byte count is not checked before the copy below; the whole temporary array is
			// copied into b at off.
			retval = XSync20API.XSYNC_fread(crrContext, actualBuf, enXdrmEncryptMode.E_PARTIAL_ENCRYPTED);
			
			if(actualBuf != b){
				System.arraycopy(actualBuf, 0, b, off, actualBuf.length);
			}
			
			pos += retval;
		}
		return retval;
	}
	
	
	@Override
	public int available() throws IOException, XSyncException.IO {
		int available = 0;
		if( 1 == cipherRunningMode ){
			// Reports bytes left in the buffered file stream, not bytes left in the deciphering
			// buffer.
			available = bis.available();
		}else{
			if(crrContext == null || 0 == crrContext.getCptr())
				throw new XSyncException.IO(2147942487L, "context is null or cptr is 0");
			available = XSync20API.XSYNC_GetLength(crrContext);
		}
		return available;
	}

	private long skipInputStream(InputStream is, long skip) throws IOException {
		long remainSkip = skip;
		long skipByte = 0;
		
		// Loops because skip may move fewer bytes than asked; a zero result stops the loop so it
		// cannot spin, and the return is the count actually skipped.
		while(remainSkip != 0 ){
			skipByte = is.skip(remainSkip);
			
			if(skipByte == 0)break;
			
			remainSkip -= skipByte;
		}
		
	    return skip - remainSkip;
	}
	
	
	void setCipherMode(byte cipherMode) throws XSyncException{
		// Only the two header cipher constants are accepted; any other value fails init.
		if(cipherMode == XSyncHeader.CIHPER_RC4_64){
			cipherSize = 64;
		}else if(cipherMode == XSyncHeader.CIHPER_RC4_512){
			cipherSize = 512;
		}else{
			throw new XSyncException(2147795969L, "invalid cipher mode");
		}
	}
	
	@Override
	public void close() throws IOException {
		if( 1 == cipherRunningMode ){
			if(bis != null){
				// Each stream's close error is logged rather than thrown, so the second close is
				// still tried.
				try{
					bis.close();
				}catch(IOException e){
					SimpleLogger log = SimpleLogger.getInstance();
					log.error(this, "cannot close inputstream. " + e.getMessage());
				}
			}
			
			if(fis != null){
				try{
					fis.close();
				}catch(IOException e){
					SimpleLogger log = SimpleLogger.getInstance();
					log.error(this, "cannot close inputstream. " + e.getMessage());
				}
			}		
		}else{
			if(crrContext == null || 0 == crrContext.getCptr())
				throw new XSyncException.IO(2147942487L, "context is null or cptr is 0");
			int retval = XSync20API.XSYNC_Close(crrContext);
			// Nulling the context before the result check keeps finalize from closing it again
			// even when the check throws.
			crrContext = null;
			long l = retval;
			try{
				// A failing native result comes back as an XSyncException, rethrown wrapped in
				// XSyncException.IO.
				XSyncException.checkError(l);
			}catch(XSyncException e){
				throw new XSyncException.IO(e);
			}
		}
	}	

}
