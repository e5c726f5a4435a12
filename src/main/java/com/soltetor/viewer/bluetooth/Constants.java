package com.soltetor.viewer.bluetooth;

/**
 * Keep the MESSAGE_ codes distinct; a message is recognised only by its number.
 */
public interface Constants {
	// 블루투스 장치 접속 이벤트 정의
	int MESSAGE_STATE_CHANGE = 1;
	int MESSAGE_READ = 2;
	int MESSAGE_WRITE = 3;
	int MESSAGE_DEVICE_NAME = 4;
	int MESSAGE_TOAST = 5;

	// 접속 정보
	String DEVICE_NAME = "device_name";
	String TOAST = "toast";
}
