package com.soltetor.viewer.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Sends books to a Bluetooth reading device over an RFCOMM connection. Connecting and sending run
 * on their own threads; the outcome reaches the handler with the Constants message codes: state
 * changes, the connected device's name, each file written, and toasts for failures.
 */
public class BluetoothService {

	/** Serial port profile: the reading devices listen on it. */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Context mContext;
	private final Handler mHandler;
	private BluetoothSocket mSocket;
	private int mState = STATE_NONE;

	public BluetoothService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public synchronized boolean isConnected() {
		return mState == STATE_CONNECTED;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/** Connects to the device; secure asks for an authenticated, encrypted link. */
	public synchronized void connect(final BluetoothDevice device, final boolean secure) {
		close();
		setState(STATE_CONNECTING);
		new Thread("bluetooth-connect") {
			@Override
			public void run() {
				try {
					BluetoothSocket socket = secure ? device.createRfcommSocketToServiceRecord(SERIAL_PORT)
							: device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT);
					socket.connect();
					synchronized (BluetoothService.this) {
						mSocket = socket;
					}
					setState(STATE_CONNECTED);
					Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
					Bundle bundle = new Bundle();
					bundle.putString(Constants.DEVICE_NAME, device.getName());
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					setState(STATE_NONE);
					toast("Unable to connect device");
				}
			}
		}.start();
	}

	/**
	 * Sends the app's private files of these names, each as its name, its length and its bytes.
	 */
	public void sendFiles(final String[] fileNames) {
		final BluetoothSocket socket;
		synchronized (this) {
			socket = mSocket;
		}
		if (socket == null) {
			toast("Device connection was lost");
			return;
		}
		new Thread("bluetooth-send") {
			@Override
			public void run() {
				try {
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					for (String name : fileNames) {
						FileInputStream in = mContext.openFileInput(name);
						try {
							byte[] data = new byte[in.available()];
							int off = 0;
							for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
								off += n;
							}
							out.writeUTF(name);
							out.writeInt(off);
							out.write(data, 0, off);
							out.flush();
						} finally {
							in.close();
						}
						mHandler.obtainMessage(Constants.MESSAGE_WRITE, name).sendToTarget();
					}
				} catch (IOException e) {
					close();
					toast("Device connection was lost");
				}
			}
		}.start();
	}

	public synchronized void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				// closing anyway
			}
			mSocket = null;
		}
		if (mState != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	private void toast(String text) {
		Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(Constants.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
