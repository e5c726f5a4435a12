/*
 * Converts paragraph alignment between the enum, the integer codes 0 to 4 in declaration order,
 * those codes as digit strings, and upper-case names. Both parsers fall back to LEFT_ALIGN for
 * anything they do not recognise.
 */
package com.lanbevia.runaengine.epubviewer;

/**
 * Alignment mode for paragraphs
 *
 */
public enum PARAGRAPH_ALIGN_MODE 
{
	LEFT_ALIGN,
	RIGHT_ALIGN,
	CENTER_ALIGN,
	JUSTIFY_ALIGN,
	NONE_ALIGN;

	/**
	 * Indexes outside 0 to 4, such as -1 or 5, return LEFT_ALIGN.
	 */
	public static PARAGRAPH_ALIGN_MODE fromInteger(int index) 
	{
		switch (index) 
		{
		case 0:
			return LEFT_ALIGN;
		case 1:
			return RIGHT_ALIGN;
		case 2:
			return CENTER_ALIGN;
		case 3:
			return JUSTIFY_ALIGN;
		case 4:
			return NONE_ALIGN;
		default:
				return LEFT_ALIGN;
		}
	}
	
	/**
	 * Matching ignores case, so "justify" gives JUSTIFY_ALIGN, while "CENTRE" falls through to
	 * LEFT_ALIGN. A null value throws NullPointerException at the first equalsIgnoreCase call.
	 */
	public static PARAGRAPH_ALIGN_MODE fromString(String value) 
	{
		if(value.equalsIgnoreCase("LEFT"))
		{
			return LEFT_ALIGN;
		}else if(value.equalsIgnoreCase("RIGHT"))
		{
			return RIGHT_ALIGN;
		}else if(value.equalsIgnoreCase("CENTER"))
		{
			return CENTER_ALIGN;
		}else if(value.equalsIgnoreCase("JUSTIFY"))
		{
			return JUSTIFY_ALIGN;
		}else if(value.equalsIgnoreCase("NONE"))
		{
			return NONE_ALIGN;
		}else
		{
			return LEFT_ALIGN;
		}
	}
	
	/**
	 * Gives the toInteger codes as text; for example, CENTER_ALIGN gives "2".
	 */
	public static String toIntString(PARAGRAPH_ALIGN_MODE type) 
	{
		String value = "0";
		switch (type) 
		{
		case LEFT_ALIGN:
			value = "0";
			break;
		case RIGHT_ALIGN:
			value = "1";
			break;
		case CENTER_ALIGN:
			value = "2";
			break;
		case JUSTIFY_ALIGN:
			value = "3";
			break;
		case NONE_ALIGN:
			value = "4";
			break;
		}
		return value;
	}
	
	/**
	 * These codes equal each constant's ordinal(). They must stay in step with fromInteger and
	 * toIntString if constants change.
	 */
	public static int toInteger(PARAGRAPH_ALIGN_MODE type) 
	{
		int value = 0;
		switch (type) 
		{
		case LEFT_ALIGN:
			value = 0;
			break;
		case RIGHT_ALIGN:
			value = 1;
			break;
		case CENTER_ALIGN:
			value = 2;
			break;
		case JUSTIFY_ALIGN:
			value = 3;
			break;
		case NONE_ALIGN:
			value = 4;
			break;
		}
		return value;
	}
	
	/**
	 * Yields exactly the names fromString accepts, so fromString(toString(x)) returns x for each
	 * constant.
	 */
	public static String toString(PARAGRAPH_ALIGN_MODE type) 
	{
		String value = "LEFT";
		switch (type) 
		{
		case LEFT_ALIGN:
			value = "LEFT";
			break;
		case RIGHT_ALIGN:
			value = "RIGHT";
			break;
		case CENTER_ALIGN:
			value = "CENTER";
			break;
		case JUSTIFY_ALIGN:
			value = "JUSTIFY";
			break;
		case NONE_ALIGN:
			value = "NONE";
			break;
		}
		return value;
	}
}
