/*
 * Single-method callback that receives the Outline object passed to onOutlineActivated.
 */
package udk.android.reader.pdf;

public interface OutlineListener {
  void onOutlineActivated(Outline outline);
}
