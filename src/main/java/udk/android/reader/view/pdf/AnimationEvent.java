/*
 * Carries which of two animation kinds ended, in one public field that callers can change.
 */
package udk.android.reader.view.pdf;

/**
 * AnimationServiceのアニメーション終了イベント
 */
public class AnimationEvent {

	public static enum Type {
		Am1, Am2
	}

	public Type type;
}
