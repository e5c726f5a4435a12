/*
 * Converts between text and backslash-u escapes of four hex digits per char: decode replaces each
 * escape with its char, and encode escapes every char except spaces.
 */
package udk.android.util;

public class UnicodeUtil
{
    public static String decode(String unicode)
    {
        final StringBuffer stringBuffer = new StringBuffer();
        int index = unicode.indexOf("\\u");

        while(index >= 0)
        {
            // The four chars after the escape are read as hex, so escape 0041 yields 'A'; fewer
            // than four hex digits after it make substring or parseInt throw.
            final int utfCodeHexValue = Integer.parseInt(unicode.substring(index+"\\u".length(),index+"\\u".length()+4),16);
            final char character = (char)utfCodeHexValue;
            stringBuffer.append(unicode.substring(0,index));
            stringBuffer.append(String.valueOf(character));
            unicode = unicode.substring(index+"\\u".length()+4);
            index = unicode.indexOf("\\u");
        }

        stringBuffer.append(unicode);

        return stringBuffer.toString();
    }

    public static String encode(String character)
    {
        final StringBuffer unicodeStringBuffer = new StringBuffer();

        for(int seq=0;seq<character.length();seq++)
        {
            if(character.charAt(seq) == ' ')
            {
                unicodeStringBuffer.append(" ");
            }
            else
            {
                unicodeStringBuffer.append("\\u");
                String unicode = Integer.toHexString(character.charAt(seq));
                // toHexString gives lowercase digits with no leading zeros, so 'A' (0x41) gives 41
                // and is padded here to 0041.
                while(unicode.length() < 4)
                {
                    unicode = "0"+unicode;
                }
                unicodeStringBuffer.append(unicode);
            }
        }

        return unicodeStringBuffer.toString();
    }
}
