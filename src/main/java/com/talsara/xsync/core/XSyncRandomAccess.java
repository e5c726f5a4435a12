/*
 * Gives random access to encrypted content in one of two modes chosen by cipherRunningMode. In
 * mode 1 it decrypts data itself, 512-byte block by block. The blocks come from a
 * RandomAccessFile, or from the caller's own array when no file is given. In the other mode,
 * reads, seeks, position and close go through an XSync20API context. Callers use seek or skipBytes
 * to move pos, then call read, and finish with close.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XSync20API;
import com.talsara.xsync20.android.api.enXdrmEncryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * XSyncInputStream의 read메소드에 대한 RandomAccess를 지원하기 위한 클래스.
 *  
 *
 */
public class XSyncRandomAccess
{
	/**
	 * Number of bytes in the file before the encrypted data; file block N is read from
	 * cipherOffset + 512 * N.
	 */
	private int cipherOffset = 0;
	/**
	 * Split by makeBuffer into a whole-block count and a start position inside the block. For
	 * example, 1000 gives skip block 1 and start position 488.
	 */
	private int cipherSkipOffset = 0;
	private long pos = 0;	
	/**
	 * Encrypted length, equal to file length minus cipherOffset, or -1 in buffer mode, where no
	 * length is known.
	 */
	private long totalCipherSize = 0;

	private RandomAccessFile raf = null;
	private XSyncCipherState rc4sd = null;
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
	private int cipherSize = DEFAULT_CIPHER_SIZE;
	
	private final int CIPHER_BLOCK_SIZE = 512;
	private static final int DEFAULT_CIPHER_SIZE = 64; //64byte
	private static final int DEFAULT_CIPHER_POS  = 0; //0 
	/**
	 * Any value other than 1 routes calls to crrContext; finalize closes the context only when
	 * this is 0.
	 */
	private int cipherRunningMode = DEFAULT_CIPHER_POS; // 0: XSync20API 컨텍스트 사용, 1: 직접 복호화
	private boolean bufferMode = false;
	//either input stream or xdrm context data must be != null 
	private XDRM_CTRL_CONTEXT crrContext = null;
	
	private long decryptionTime = 0;
	private long beginTime = 0;
	
	/**
	 * Builds a mode-1 reader with no native context.
	 */
	XSyncRandomAccess(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode) throws XSyncException
	{
		init(drmFile, cek,  cipherOffset,  cipherSkipOffset,  cipherMode,  cipherRunningMode);
	}
	
	
	/**
	 * The context is stored before init runs.
	 */
	XSyncRandomAccess(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode,XDRM_CTRL_CONTEXT crrContext) throws XSyncException
	{
		this.crrContext = crrContext;
		init(drmFile, cek,  cipherOffset,  cipherSkipOffset,  cipherMode,  cipherRunningMode);
	}
	
	/**
	 * Total milliseconds that makeBuffer spent inside XSyncCipher.cipher.
	 */
	public long getDecryptionTime()
	{
		return this.decryptionTime;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// script 일때는 close 를 해준다.
		if (cipherRunningMode == DEFAULT_CIPHER_POS)
		{
			XSync20API.XSYNC_Close(this.crrContext);	
		}
	}
	
	/**
	 * A null drmFile selects buffer mode, where read decrypts the caller's array in place. The cek
	 * is required only in mode 1, because only that mode builds the cipher state.
	 */
	private void init(File drmFile, byte[] cek, int cipherOffset, int cipherSkipOffset, byte cipherMode, int cipherRunningMode) throws XSyncException
	{
		this.cipherOffset = cipherOffset;
		this.cipherSkipOffset = cipherSkipOffset;
		this.cipherRunningMode = cipherRunningMode;
		setCipherSize(cipherMode);
		
		if(drmFile == null)
		{
			bufferMode = true;
			totalCipherSize = -1;
			raf = null;
		} else
		{
			bufferMode = false; 
			if(!drmFile.exists())
				throw new XSyncException(0x80030002L, "drm file does not exist.");
			totalCipherSize = drmFile.length() - cipherOffset;
			
			try {
				raf = new RandomAccessFile(drmFile, "r");
			} catch (FileNotFoundException e) {
				throw new XSyncException(0x80030002L, "drm file is null.");
			}
		}
		
		if(1 == cipherRunningMode)
		{
			if(cek == null)
				throw new XSyncException(0x80004005L, "content cek is null.");
			
			rc4sd = new XSyncCipherState(cek);
		}
	}
	
	/**
	 * Reads or fills one 512-byte block, then deciphers it only if blockPos is not before the skip
	 * block. The cipher state is reset after each block. Returns the byte count read: the file
	 * read result, or 512 in buffer mode.
	 */
	private int makeBuffer(byte[] buf, long blockPos, boolean bufferMode) throws XSyncException
	{
		int readNum = 0;
		long cipherSkipBlock = cipherSkipOffset / CIPHER_BLOCK_SIZE;		
		int cipherStartPosition = cipherSkipOffset % CIPHER_BLOCK_SIZE;
		
		
		try
		{
			if(true == bufferMode)
			{
				// In buffer mode, seek is only used to check that the block start is aligned. pos
				// is saved and restored so this check does not move the reader.
				long savedPos = pos;
				seek(CIPHER_BLOCK_SIZE * blockPos);	
				pos = savedPos;
				readNum = buf.length;
			}else
			{
				raf.seek(cipherOffset + CIPHER_BLOCK_SIZE * blockPos);
				readNum = raf.read(buf);
			}
			
			if (cipherSkipBlock - blockPos <= 0 )
			{
				beginTime = System.currentTimeMillis();
				XSyncCipher.cipher(rc4sd.getState(), cipherSize, cipherStartPosition, buf,cipherRunningMode);					
				rc4sd.reset();	
				decryptionTime += System.currentTimeMillis() - beginTime;
			}
			
		}catch(Exception e)
		{
			throw new XSyncException(0x8004C401L, "xsync content decryption error.", e); 
		}
		return readNum;
	}
	
	void setCipherSize(byte cipherMode) throws XSyncException
	{
		// 0 selects a size of 64 and 1 selects 512; any other value throws.
		if(cipherMode == 0)  
			cipherSize = 64;
		else if(cipherMode == 1)
			cipherSize = 512;
		else
			throw new XSyncException(0x8004C401L, "invalid cipher mode");
	}
	
	/**
	 * Changes only which path later calls take. The cipher state is created only by init.
	 */
	public void setCipherMode(int cipherMode) throws XSyncException {
		this.cipherRunningMode = cipherMode;
	}
	

	public long getFilePointer() throws XSyncException
	{
		// Mode 1 reports the local pos; otherwise the position comes from the native context.
		return (1 == cipherRunningMode)?pos:XSync20API.XSYNC_ftell(this.crrContext);
	}
	
	public long length() throws XSyncException
	{
		return totalCipherSize;
	}

	public int read() throws XSyncException 
	{ 
		byte[] b = new byte[1];
		// A result of 0 or less maps to -1. The mask returns bytes as 0 to 255.
		if(read(b, 0, 1) <= 0)
			return -1;
		return b[0] & 0xFF; 
	}
	
	public int read(byte[] b) throws XSyncException
	{ 
		return read(b, 0, b.length); 
	}	

	/**
	 * In file mode, len is clipped to the bytes left. Every block that touches the range pos to
	 * pos+len is decrypted into baos, and the wanted slice is copied back into b at off.
	 */
	public int read(byte[] b, int off, int len) throws XSyncException {
		if(1 == cipherRunningMode)
		{
			boolean bufferMode;
			if(raf == null)
			{
				bufferMode = true;
				if(pos == totalCipherSize)
					return -1;
			}else
			{
				bufferMode = false;
				if(len > 0 && pos >= totalCipherSize)
					return -1;
				if(totalCipherSize - pos < len)
					len = (int) (totalCipherSize - pos);
			}

		byte[] buf = new byte[CIPHER_BLOCK_SIZE];

			long beginBlock = pos / CIPHER_BLOCK_SIZE;
			// Example: pos 500, len 30 ends at 530, giving blocks 0 to 1. An end of exactly 1024
			// lowers endBlock by 1, so no empty block is read.
			long endBlock = (pos + len) / CIPHER_BLOCK_SIZE;
			if( ((pos + len) % CIPHER_BLOCK_SIZE) == 0)
				endBlock--;
			long l = endBlock - beginBlock + 1;

			try {
				int decBlockSize = (int) l;
				
				int crrIdx = 0;
				baos.reset();
				// 복호화해야할 블럭의 개수만큼 루프를 돌며 데이터를 복호화 한다. 
				for(int i=0; i<decBlockSize; i++)
				{
					// 이 부분은 file을 읽는 경우와 stream으로 부터 읽는 경우와의 차이점을 구분한다.
					if(true == bufferMode)
					{
						for(int ii=0; ii<CIPHER_BLOCK_SIZE && crrIdx < len;ii++ ,crrIdx++)
							buf[ii] = b[off + crrIdx];	
					}
				// 현재 이 메소드는 바이트 단위로 읽든지 블럭 단위로 읽든지 블럭단위를 읽도록 되어 있기때문에 아래와 같은 코드가 한줄 추가됩니다.				
				makeBuffer(buf, i + beginBlock, bufferMode);					
					
					// 유닛 블럭 단위로 복호화 된 데이터를 baos에 기록한다.
					baos.write(buf);
				}
			} catch (IOException e) {
				throw new XSyncException(0x8004C401L, "can not write byte array outputstream.", e);
			}

			byte[] decByteArray = baos.toByteArray();
			// Block 0 starts at pos 500 in the example, so copying begins at index 500 of the
			// decrypted bytes.
			int copyStartIdx = (int) (pos % CIPHER_BLOCK_SIZE);
			for(int i=0;i<len;i++)
				b[off + i] = decByteArray[copyStartIdx++];

			pos = pos + len;
		}else{
			// The native path reads into a temporary array of len bytes. Only a positive result is
			// copied; the raw return value still moves pos and is returned.
			if(0 == XDRM_CTRL_CONTEXT.getCPtr(crrContext)) throw new XSyncException(0x80070057L, "Context is null");
			byte[] tmp = new byte[len];
			int retval = XSync20API.XSYNC_fread(crrContext, tmp, enXdrmEncryptMode.E_PARTIAL_ENCRYPTED);
			if(retval > 0)
				System.arraycopy(tmp, 0, b, off, retval);
			pos += retval;
			len = retval;
		}
		return len;
	}

	public void close() throws XSyncException
	{
		if(1 == cipherRunningMode)
		{
			if(raf != null)
				try {
					raf.close();
				} catch (IOException e) {
					throw new XSyncException(0x80004005L, "can not close random access file", e);	
				}
		}else
		{
			if(0 == XDRM_CTRL_CONTEXT.getCPtr(crrContext))
				throw new XSyncException(0x80070057L, "Context is null");
			
			int retval = XSync20API.XSYNC_Close(crrContext);
			XSyncException.checkError(retval);
		}
	}

	public void seek(long pos) throws XSyncException
	{
		boolean headerskiptest = false; 	// head skip test 를 하고 싶을 때 true 와 false 를 조절합니다.  
		if(1 == cipherRunningMode)
		{
			if(headerskiptest) // head skip test 를 위한 옵션
				pos += cipherOffset;
			
			if(-1 != totalCipherSize)
			{
				// In file mode, positions past the end are clamped to totalCipherSize. In buffer
				// mode, only block-aligned positions are accepted.
				this.pos = pos > totalCipherSize? totalCipherSize:pos;
			}
			else
			{
				if(0 != pos % CIPHER_BLOCK_SIZE)
					throw new XSyncException(0x80070057L, "pos is out of block range");
				else
					this.pos = pos;
			}
		}
		else
		{
			if(0 == XDRM_CTRL_CONTEXT.getCPtr(crrContext))
				throw new XSyncException(0x80070057L, "Context is null");
			
			// pos changes only when the native seek returns 0.
			if(	com.talsara.xsync20.android.api.XSync20API.XSYNC_fseek(crrContext, (int)pos, 0) == 0)
				this.pos = pos;
		}
	}

	public int skipBytes(int n) throws XSyncException {
		if(1 == cipherRunningMode)
		{
			if(raf != null)
			{
				// In buffer mode, no limit applies and pos simply grows by n.
				long remainByte = totalCipherSize - pos;					
				if (remainByte < n) {
					n = (int) remainByte;
				}
			}
			pos += n;
		}
		else
		{
			// Returns the distance the native position actually moved, which can be less than n.
			long from = getFilePointer();
			seek(from + n);
			n = (int) (getFilePointer() - from);
		}
		
		return n;
	}
}
