/*
 * Receives an AnimationEvent when AnimationService finishes an align or fling.
 */
package udk.android.reader.view.pdf;

public interface AnimationListener {

	public void onAnimationEnded(AnimationEvent event);

}
