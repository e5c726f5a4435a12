package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * 
 * <pre>
 * Cipher State for Thread Safe.
 * </pre>
 */
public class XSyncCipherState {
	
	private static final int TABLESIZE = 256;
	/**
	 * backupState holds the table just after key scheduling; reset copies it back after each
	 * block.
	 */
	private byte[] state = new byte[TABLESIZE];
	private byte[] backupState = new byte[TABLESIZE];
	private int stateIdx = 0;
	private int moveStateIdx = 0;
	
	/**
	 * <pre>
	 * constructor for thread safe.
	 * </pre>
	 * 
	 * @param key
	 * @throws XSyncException
	 */
	protected XSyncCipherState(byte[] key) throws XSyncException{
		if(key == null){
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "cipher key is null.");
		}
		init(key);
	}
	
	/**
	 * <pre>
	 * for native. 
	 * </pre>
	 * 
	 * @return
	 */
	protected byte[] getState() {
		return state;
	}

	/**
	 * <pre>
	 * for native.
	 * </pre>
	 * 
	 * @param state
	 */
	protected void setState(byte[] state) {
		// Replaces the array only; backupState is untouched, so reset copies the snapshot into the
		// new array.
		this.state = state;
	}

	/**
	 * <pre>
	 * for native.
	 * </pre>
	 * 
	 * @return
	 */
	protected int getStateIndex() {
		return stateIdx;
	}

	/**
	 * <pre>
	 * for native.
	 * </pre>
	 * 
	 * @param stateIdx
	 */
	protected void setStateIndex(int stateIdx) {
		this.stateIdx = stateIdx;
	}

	/**
	 * <pre>
	 * for native.
	 * </pre>
	 * 
	 * @return
	 */
	protected int getMoveStateIndex() {
		return moveStateIdx;
	}

	/**
	 * <pre>
	 * for native.
	 * </pre>
	 * 
	 * @param moveStateIdx
	 */
	protected void setMoveStateIndex(int moveStateIdx) {
		this.moveStateIdx = moveStateIdx;
	}

	/**
	 * <pre>
	 * RC4 Initialize.
	 * </pre>
	 * 
	 * @param key : key for decrypt.
	 * @throws XSyncException 
	 */
	private void init(byte[] key) throws XSyncException {
		try {
			stateIdx = 0;
			moveStateIdx = 0;
			for (int i = 0; i < TABLESIZE; i++) {
				state[i] = (byte) i;
			}
			int keyIdx = 0;
			int moveKeyIdx = 0;
			for (int i = 0; i < TABLESIZE; i++) {
				byte t = state[i];
				// RC4 key scheduling. Key bytes are signed, and the mask wraps the sum into
				// 0..255.
				moveKeyIdx = (moveKeyIdx + t + key[keyIdx]) & 0xff;
				state[i] = state[moveKeyIdx];
				state[moveKeyIdx] = t;
				// The mask cycles through every key byte only when the key length is a power of
				// two; 16 gives 0..15. An empty key fails on key[0] and is reported as
				// XDRM_E_CNT_CANNOTSETKEY.
				keyIdx = (keyIdx + 1) & (key.length - 1);
			}
			// Snapshot taken after scheduling, for reset.
			System.arraycopy(state, 0, backupState, 0, backupState.length);
		} catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_CNT_CANNOTSETKEY, "state table setup error!", e);
		}
	}
	
	/**
	 * <pre>
	 * RC4 reset.
	 * </pre>
	 * @throws XSyncException 
	 */
	protected void reset() throws XSyncException {
		// Returns to the just-keyed state so the next block's keystream starts from its beginning.
		stateIdx = 0;
		moveStateIdx = 0;
		System.arraycopy(backupState, 0, state, 0, backupState.length);
	}
}
