/*
 * Keeps a stack of child Intents and shows the top child's window as this group's content view.
 * addStartChild pushes and shows a child, while back presses and removeBackToFirstChild pop
 * through showPreviousChild. The stack is built in onCreate, so the other calls need it to have
 * run first.
 */
package udk.android.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.LinkedList;

/**
 * android.app.ActivityGroup 확장 클래스.
 */
public class ActivityGroupEx extends ActivityGroup {

	private LinkedList<Intent> childIntents;

	private void showPreviousChild() {
		// Both callers check for at least two entries first, so getLast below still finds a child
		// after this pop.
		Intent removed = childIntents.removeLast();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getLocalActivityManager().destroyActivity(
					removed.toURI(), true);
		}

		Intent intent = childIntents.getLast();
		setContentView(getLocalActivityManager()
				.startActivity(intent.toURI(), intent).getDecorView());
	}

	/**
	 * SubActivity를 실행한다.
	 */
	public void addStartChild(Intent intent) {
		if (this.childIntents.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getLocalActivityManager().destroyActivity(
					this.childIntents.getLast().toURI(), true);
		}

		View decorView = getLocalActivityManager()
				.startActivity(intent.toURI(), intent).getDecorView();

		this.childIntents.addLast(intent);
		setContentView(decorView);

	}

	/**
	 * 뒤로가기. <br>
	 * 스택이 없는 경우 해당 액티비티를 종료한다.
	 */
	@Override
	public void onBackPressed() {
		// With one child or none left, back closes the whole group instead of emptying the stack.
		if (this.childIntents.size() > 1) {
			showPreviousChild();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.childIntents = new LinkedList<Intent>();
	}

	/**
	 * 첫번째 화면으로 복귀한다.
	 */
	public void removeBackToFirstChild() {
		while (this.childIntents.size() > 1) {
			showPreviousChild();
		}

	}

}
