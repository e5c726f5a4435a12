/*
 * Zeroes byte arrays or ranges by copying from a shared all-zero buffer of 500 bytes.
 */
package dorlato.util;

public class  ArrayUtil {

  private static final int bufferSize = 500;
  private static byte[] zeroBuffer = new byte[bufferSize];

  public static void clear(byte a[], int offset, int length)
  {
    if (length <= bufferSize)
      System.arraycopy(zeroBuffer, 0, a, offset, length);
    else {
      System.arraycopy(zeroBuffer, 0, a, offset, bufferSize);

      int copied = bufferSize;
      int effective = length / 2;

      // Each pass copies the zeroed prefix onto the bytes after it, doubling the zeroed span; e.g.
      // length 1200 copies 500, then 200.
      while (copied < length) {
        System.arraycopy(a, offset, a, offset + copied, copied <= effective ?
                         copied : length - copied);
        copied += copied;
      }
    }
  }
  public static void clear(byte a[]) {
        clear(a, 0, a.length);
    }
}
