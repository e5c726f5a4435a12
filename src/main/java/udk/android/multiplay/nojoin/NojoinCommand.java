/*
 * Builds and reads the fixed 39-byte header sent ahead of each payload. parse rejects arrays of
 * any other size with an Error and a wrong leading marker with NojoinUnvalidCommandException,
 * while serialize writes the fields in the same order.
 */
package udk.android.multiplay.nojoin;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class NojoinCommand {

	public static byte TYPE_REQUEST = 1;

	public static byte TYPE_RESPONSE = 2;

	public static byte TYPE_DATA = 3;

	private String to;

	private byte type;

	private int length;

	public NojoinCommand() {

	}

	public NojoinCommand(String to, byte type, int length) {

		this.to = to;

		this.type = type;

		this.length = length;

	}

	// 헤더 구성: 식별자(2) + 수신 uid(32) + 타입(1) + 길이(4)
	static NojoinCommand parse(byte[] data) throws Exception {

		if (data.length != 39) {
			throw new Error("데이터 길이가 올바르지 않습니다");
		}

		ByteBuffer buf = ByteBuffer.wrap(data);

		short identify = buf.getShort();

		if (identify != 32700) {
			throw new NojoinUnvalidCommandException("커멘드데이터가 아닙니다");
		}

		NojoinCommand command = new NojoinCommand();
		command.to = new String(data, 2, 32, "UTF-8");

		((Buffer) buf).position(34);

		// The uid bytes were decoded straight from the array, so the buffer is first moved to
		// offset 34 (2 + 32) to reach the type byte.
		command.type = buf.get();

		command.length = buf.getInt();

		return command;
	}

	static byte[] serialize(NojoinCommand command) throws Exception {

		byte[] data = new byte[39];

		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.putShort((short) 32700);

		// Relies on the uid encoding to exactly 32 UTF-8 bytes so the type lands at offset 34,
		// where parse expects it; a longer uid overflows the 39-byte buffer.
		buf.put(command.to.getBytes("UTF-8"));
		buf.put(command.type);
		buf.putInt(command.length);

		return data;
	}

	public final String getTo() {
		return to;
	}

	public final byte getType() {
		return type;
	}

	public final int getLength() {
		return length;
	}

	@Override
	public final String toString() {
		return "[NojoinCommand] to : " + this.to + ", type : " + this.type + ", length : " + this.length;
	}

}
