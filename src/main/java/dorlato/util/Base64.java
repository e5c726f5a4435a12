/*
 * Converts between raw bytes and Base64 text built from a 64-entry symbol table with '=' padding.
 * encode walks the input three bytes at a time, splits each 24-bit group into four 6-bit indexes
 * and maps each one through change. decode reverses this by packing four symbols into a 24-bit
 * accumulator and emitting three bytes; the last group is handled on its own so that padding can
 * trim it. The is* helpers classify bytes for decode, and main round-trips sample prefixes.
 */
package dorlato.util;

public class Base64
{
  /**
   * Lookup table of 64 output symbols, where position n holds the symbol written for the 6-bit
   * value n.
   */
  private static byte[] alphabet = {
      0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
      0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F, 0x50,
      0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58,
      0x59, 0x5A, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66,
      0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E,
      0x6F, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76,
      0x77, 0x78, 0x79, 0x7A, 0x30, 0x31, 0x32, 0x33,
      0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x2B, 0x2F
    };

    /**
     * Returns the table entry at index b, so callers mask b to 0..63 first; any other value,
     * negative ones included, throws ArrayIndexOutOfBoundsException.
     */
    public static byte change(byte b) {
        return alphabet[b];
    }

     /**
      * Returns null unless the input length is a positive multiple of 4; otherwise the result
      * holds three bytes per four-symbol group, minus one byte per trailing '='.
      */
     public static byte[] decode(String stringDataToDecode)
     {
         int temp_int_01 = 0;
         int mod = 0;
         int equal_flag = 0;
         // Symbols are handled as bytes in the platform default charset, one byte per symbol for
         // ASCII input.
         byte decoded_data[] = stringDataToDecode.getBytes();
         byte data_check[] = null;
         int decoded_length = decoded_data.length;

         if (decoded_length == 0 || decoded_length % 4 != 0){
           return null;
         }

         // Worked number: 8 input symbols give 8 / 4 * 3 = 6 bytes, and the result shrinks below
         // by one byte for each trailing '='.
         decoded_length = decoded_length / 4 * 3;

            // Only the last two positions are checked for padding; equal_flag records how many
            // bytes the final group loses (0, 1 or 2) and drives the switch at the end.
            if (decoded_data[decoded_data.length - 1] == '=') {
              decoded_length--;
              equal_flag = 1;
              if (decoded_data[decoded_data.length - 2] == '=') {
                decoded_length--;
                equal_flag = 2;
              }
            }

            data_check = new byte[decoded_length];

            int i = 0;
            int j = 0;
            // Decodes every group except the last four symbols, which the next loop handles so
            // that padding can be honoured; because the length is a multiple of 4, mod and
            // temp_int_01 are back to 0 when this loop ends.
            for (; i < decoded_data.length - 4; i++) {
              if ((decoded_data[i] & 0xff) == '+')
                temp_int_01 = temp_int_01 << 6 | 62;
              else if ((decoded_data[i] & 0xff) == '/')
                temp_int_01 = temp_int_01 << 6 | 63;
              else if (Base64.isdigit(decoded_data[i])) {
                // Each branch shifts the accumulator six bits and ORs in the symbol's value; a
                // byte in isdigit's range maps to b - 48 + 52, so 48 gives 52 and 57 gives 61.
                temp_int_01 =
                    temp_int_01 << 6 | (((int)
                                        decoded_data[i]) + 52 - 48);
              }
              else if (Base64.isupper(decoded_data[i])) {
                // A byte in isupper's range maps to b - 65, so 65 gives 0 and 90 gives 25.
                temp_int_01 =
                    temp_int_01 << 6 | (((int)
                                         decoded_data[i]) - 65);
              }
              else if (Base64.islower(decoded_data[i])) {
                // A byte in islower's range maps to b - 97 + 26, giving values 26 to 51.
                temp_int_01 =
                    temp_int_01 << 6 | (((int)
                                         decoded_data[i]) + 26 -
                                        97);
              }
              else {
                // Any other byte, '=' included, contributes six zero bits, which keeps the group
                // aligned to 24 bits.
                temp_int_01 <<= 6;
              }
              mod++;
              // After four symbols the low 24 bits hold three bytes, written high byte first;
              // resetting the accumulator keeps older bits out of the next group.
              if (mod >= 4) {
                data_check[j++] = (byte) ( (temp_int_01 & 0xff0000) >>>
                    16);
                data_check[j++] = (byte) ( (temp_int_01 & 0x00ff00) >>>
                    8);
                data_check[j++] = (byte) (temp_int_01 & 0x0000ff);
                temp_int_01 = 0;
                mod = 0;
              }

          }
          // Packs the final four symbols the same way but writes nothing, so the switch below can
          // decide how many of the three bytes to keep.
          for (; i < decoded_data.length; i++) {

            if ( (decoded_data[i] & 0xFF) == '+')
              temp_int_01 = temp_int_01 << 6 | (62);
            else if ( (decoded_data[i] & 0xFF) == '/')
              temp_int_01 = temp_int_01 << 6 | (63);
            else if (Base64.isdigit(decoded_data[i])) {
              temp_int_01 = temp_int_01 << 6 | (decoded_data[i] + 52 - 48);
            }
            else if (Base64.isupper(decoded_data[i])) {
              temp_int_01 = temp_int_01 << 6 | (decoded_data[i] - 65);
            }
            else if (Base64.islower(decoded_data[i])) {
              temp_int_01 = temp_int_01 << 6 | (decoded_data[i] + 26 - 97);
            }
            else {
              temp_int_01 <<= 6;
            }
          }
          // With one '=' the last six bits are zeros and only two bytes are real; with two '='
          // only the top byte is real. The count written matches the array size chosen above.
          switch (equal_flag) {
            case 0:
              data_check[j++] = (byte) ( (temp_int_01 & 0xff0000) >>> 16);
              data_check[j++] = (byte) ( (temp_int_01 & 0x00ff00) >>> 8);
              data_check[j++] = (byte) (temp_int_01 & 0x0000ff);
              break;
            case 1:
              data_check[j++] = (byte) ( (temp_int_01 & 0xff0000) >>> 16);
              data_check[j++] = (byte) ( (temp_int_01 & 0x00ff00) >>> 8);
              break;
            case 2:
              data_check[j++] = (byte) ( (temp_int_01 & 0xff0000) >>> 16);
              break;
          }
      return data_check;
    }

  public static boolean isdigit(byte b) {
        // Bytes are signed, so values 0x80 and above are negative and never fall in this range.
        if (b >= 0x30 && b <= 0x39)
            return true;

        return false;
    }

    public static boolean islower(byte b) {
        if (b >= 0x61 && b <= 0x7A)
            return true;

        return false;
    }

    public static boolean isupper(byte b) {
        if (b >= 0x41 && b <= 0x5A)
            return true;

        return false;
    }

  /*This method converts a byte array to a Base64 encoded string.*/
    public static String encode(byte[] original_text) {
      // Null input returns null and empty input returns the empty string, before any length
      // arithmetic runs.
      String data=null;
      if (original_text == null) {
        return data;
      }
      else if (original_text.length == 0) {
        data = "";
        return data;
      }

      int len0 = original_text.length;
      int len1 = len0 % 3;
      // Output length rounds up to whole 4-symbol groups: 5 bytes give len1 = 2 and (5 / 3 + 1) *
      // 4 = 8 symbols.
      int len2 = len1 != 0 ? ( (len0 / 3 + 1) * 4) : (len0 / 3 * 4);

      byte[] converted = new byte[len2];
      int i = 0, j = 0;
      // Encodes each full 3-byte group; on exit i points at the 0, 1 or 2 leftover bytes counted
      // by len1.
      for (; i <= len0 - 3; i += 3) {
        // A byte widens to int with sign extension, so the mask is what keeps only the wanted
        // bits: 0xFF becomes -1, >>> 2 gives 0x3FFFFFFF, and & 0x3F gives 63.
        converted[j++] = Base64.
            change( (byte) ( (original_text[i] >>> 2) & 0x3F));
        // Joins the low 2 bits of the first byte, moved up to bits 4-5, with the high 4 bits of
        // the second byte.
        converted[j++] = Base64.
            change( (byte) (original_text[i] << 4 & 0x30 |
                            original_text[i + 1] >>> 4 & 0x0F));
        converted[j++] = Base64.
            change( (byte) (original_text[i + 1] << 2 & 0x3C |
                            original_text[i + 2] >>> 6 & 0x03));
        converted[j++] = Base64.change( (byte) (original_text[i + 2] & 0x3F));
      }

      // Leftover bytes are zero-filled to the next 6-bit boundary: one byte yields two symbols
      // plus two '=', and two bytes yield three symbols plus one '='.
      switch (len1) {
        case 1:
          converted[j++] = Base64.
              change( (byte) ( (original_text[i] >>> 2) & 0x3F));
          converted[j++] = Base64.change( (byte) ( (original_text[i] << 4) &
              0x30));
          converted[j++] = '=';
          converted[j++] = '=';
          break;

        case 2:
          converted[j++] = Base64.
              change( (byte) ( (original_text[i] >>> 2) & 0x3F));
          converted[j++] = Base64.
              change( (byte) (original_text[i] << 4 & 0x30 |
                              original_text[i + 1] >>> 4 & 0x0F));
          converted[j++] = Base64.
              change( (byte) (original_text[i + 1] << 2 & 0x3C));
          converted[j++] = '=';
          break;

      }
      return new String(converted);
    }

    /*Self-test: encodes and decodes each prefix of a sample string.*/
    public static void main(String[] args) {

      String plain = "TEST..! ";

      // Round-trips each prefix from length 1 up to one less than the full string and prints only
      // when the decoded text equals the prefix, so a mismatch prints nothing.
      for (int i = 1; i < plain.length(); i++) {
        String tmp_plain = plain.substring(0, i);

        String b64 = encode(tmp_plain.getBytes());
        byte[] d64 = decode(b64);

        String org = new String(d64);

        if (org.equals(tmp_plain)) {
          System.out.println("same ... [OK]");
        }
      }
    }
}
