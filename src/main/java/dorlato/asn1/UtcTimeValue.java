package dorlato.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * UTC Time object. The value is represented internally as a java.util.Date
 * object. Times are always converted to GMT on the way in and out of this
 * object.
 */
public class UtcTimeValue extends BaseASN1Object {

	public UtcTimeValue(String name) {
		super(name);
		// universal class, tag 23
		setTagClass(TagClass.UNIVERSAL);
		setTagging(0);
		setDefaultTag(Asn1TagInfo.UTCTIME);
		setTagNumber(Asn1TagInfo.UTCTIME);
	}

	public UtcTimeValue(String name, Object value) {
		super(name, value);
		setTagClass(TagClass.UNIVERSAL);
		setTagging(0);
		setDefaultTag(Asn1TagInfo.UTCTIME);
		setTagNumber(Asn1TagInfo.UTCTIME);
		if (value instanceof byte[])
			setValue(value);
	}

	private Date date;

	public static void selfTest(String args[])

	{
		String dateStr = new String("");
		byte[] totalBytes = new byte[2 + dateStr.length()];
		totalBytes[0] = 0x17; // UTCTime tag
		totalBytes[1] = (byte) dateStr.length(); // content length
		System.arraycopy(dateStr.getBytes(), 0, totalBytes, 2,
				dateStr.length());

		UtcTimeValue utcTime = new UtcTimeValue(dateStr);

		utcTime.decodeContents(totalBytes);
		System.out.println(utcTime.toString());
		byte[] encodedTime = utcTime.getEncoded();
		for (int i = 0; i < encodedTime.length; i++) {
			System.out.print(Integer.toString(encodedTime[i] & 0xFF, 16) + " ");
		}
		System.out.println("");
	}

	/**
	 * Set our date object.
	 * 
	 * @param value
	 */
	@Override
	public void setValue(Object value) {
		if (value instanceof byte[])
			decodeContents((byte[]) value); // a whole encoding, as AnyType.resolveType hands it on
		else
			date = (Date) value;
	}

	@Override
	public void decodeContents(byte[] ebuf) {
		Asn1TagInfo atag = decodeTag(ebuf, 0);
		setName(atag.name);
		setConstructed(atag.isConstructed);
		setTagNumber(atag.tagNumber);
		setDefaultTag(Asn1TagInfo.UTCTIME);

		try {
			String dateStr = new String(ebuf, atag.contentOffset, atag.contentLength);
			log("UTCTime.decode: " + dateStr);
			String shortString;
			SimpleDateFormat dateFormat;
			TimeZone tz;

			if (dateStr.charAt(10) >= '0' && dateStr.charAt(10) <= '9') {
				// seconds are included
				log("UTCTime.decode: seconds are included");
				shortString = dateStr.substring(0, 12);
				dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			} else {
				log("UTCTime.decode: seconds are not included");
				shortString = dateStr.substring(0, 10);
				dateFormat = new SimpleDateFormat("yyMMddHHmm");
			}

			if (dateStr.indexOf('Z') != -1) {
				// UTC time zone
				log("UTCTime.decode: using UTC");
				tz = TimeZone.getTimeZone("GMT");
			} else {
				// we are using an offset for time zone
				int zpos = dateStr.indexOf('+');
				if (zpos == -1) {
					zpos = dateStr.indexOf('-');
					if (zpos == -1) {
						log("UTCTime.decode: no time zone specified in " + dateStr);
						return;
					}
				}
				String tzstr = new String("GMT" + dateStr.substring(zpos, zpos+3));
				String tzstr2 = tzstr.concat(":" + dateStr.substring(zpos+3, zpos+5));

				log("UTCTime.decode: creating a time zone of " + tzstr2);
				tz = TimeZone.getTimeZone(tzstr2);
			}
			dateFormat.setTimeZone(tz);
			// UTCTime years 50-99 are 1950-1999 and 00-49 are 2000-2049
			dateFormat.set2DigitYearStart(new Date(-631152000000L));
			log("UTCTime.decode: short string is " + shortString);

			date = dateFormat.parse(shortString);
		} catch (ParseException x) {
			x.printStackTrace();
		}
	}

	/**
	 * return the date value
	 * 
	 * @return Object the time.
	 */
	@Override
	public Object getValue() {
		return date;
	}

	@Override
	protected byte[] encodeContents() {

		byte[] value = null;
		if (date != null) {
			TimeZone tz = TimeZone.getTimeZone("GMT");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss'Z'");
			dateFormat.setTimeZone(tz);

			String dateStr = dateFormat.format(date);
			value = dateStr.getBytes();

		}

		return value;
	}

	/**
	 * toString method
	 * 
	 * @return the String.
	 */
	@Override
	public String toString() {

		if (date != null) {
			return new String(super.toString() + " " + date.toString());
		} else {
			return new String(super.toString());
		}
	}

}
