package com.lanbevia.common;

/**
 * 색상을 표현한다.
 *
 */
public final class BDBColor {
	/**
	 * red 값. 0 ~255 사이 값을 표현한다.
	 */
	public final short Red;
	/**
	 * green 값. 0 ~255 사이 값을 표현한다.
	 */
	public final short Green;
	/**
	 * blue 값. 0 ~255 사이 값을 표현한다.
	 */
	public final short Blue;

	/**
	 * BDBColor 생성자. red, green, blue 값은 0~255 사이 값으로 지정한다.
	 * @param red 적색 농도
	 * @param green 녹색 농도
	 * @param blue 파란색 농도
	 */
	public BDBColor(int red, int green, int blue) {
		// Only the low 8 bits are kept, so 256 becomes 0 and -1 becomes 255.
		Red = (short) (red & 0xFF); // force values in range
		Green = (short) (green & 0xFF);
		Blue = (short) (blue & 0xFF);
	}

	/**
	 * BDBColor 생성자.
	 * @param value the color value in the form 0x00RRGGBB
	 */
	public BDBColor(int value) {
		// For example, 0x123456 gives Red 0x12, Green 0x34 and Blue 0x56. Bits above 23 are
		// ignored.
		Red = (short) ((value >> 16) & 0xFF);
		Green = (short) ((value >> 8) & 0xFF);
		Blue = (short) (value & 0xFF);
	}

	/**
	 * 색상을 int 형식으로 변환한다.
	 * @return 색상의 정수 값
	 */
	public int getIntValue() {
		// This is the inverse of the int constructor. It always yields 0x00RRGGBB, so equal colors
		// give equal hash codes.
		return (Red << 16) + (Green << 8) + Blue;
	}

	/**
	 * 두개의 색 객체가 동일한 지 비교한다.(R, G, B 모두 같은 지)
	 * @param obj 비교 색상 객체. BDBColor 객체이어야 한다.
	 * @return 두개의 색 객체가 동일한지 여부.
	 */
	public boolean equals(Object obj) {
		boolean result = (obj == this);
		if (!result) {
			if (obj instanceof BDBColor) {
				BDBColor color = (BDBColor) obj;
				result = color.Red == Red && color.Green == Green && color.Blue == Blue;
			}
		}
		return result;
	}

	/**
	 * 색상 객체의 해시값을 반환한다.
	 * @return 색상 객체의 해시값.
	 */
	public int hashCode() {
		return getIntValue();
	}
}
