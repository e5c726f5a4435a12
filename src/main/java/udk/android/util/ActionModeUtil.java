/*
 * Presents menu entries from a SparseArray as an ActionMode on the activity, using each key as the
 * menu item id. A click runs the matching entry's action and finishes the mode, which then calls
 * the optional onFinish worker with it.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import udk.android.util.vo.AndroidMenuData;

@SuppressLint("NewApi")
public class ActionModeUtil {
	public static ActionMode menu(final Activity activity, final SparseArray<AndroidMenuData> items, final Workable<ActionMode> onFinish) {
		// One entry runs its action at once and returns null, as does an empty array, so callers
		// may get no ActionMode.
		if(items.size() == 1) {
			/* 1개일 경우 ActionMode를 사용하지 않고 진행. */
			items.get(items.keyAt(0)).getAction().run();
			return null;
		} else if(items.size() > 1) {
			return activity.startActionMode(new ActionMode.Callback() {
				@Override
				public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
					/* doNothing */
					return false;
				}
				
				@Override
				public void onDestroyActionMode(ActionMode actionMode) {
					if(onFinish != null) 
						onFinish.work(actionMode);
				}
				
				@Override
				public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
					for(int i = 0; i < items.size(); i++) {
						int key = items.keyAt(i);
						AndroidMenuData item = items.get(key);
						MenuItem menuItem = menu.add(0, key, 0, item.getTitle());
						// Icon id 0 means no icon.
						if(item.getIconId() != 0) 
							menuItem.setIcon(item.getIconId());
						// A negative flag skips the call, keeping the platform default.
						if(item.getShowAsActionFlag() >= 0) 
							menuItem.setShowAsActionFlags(item.getShowAsActionFlag());
					}
					return true;
				}
				
				@Override
				public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
					AndroidMenuData item = items.get(menuItem.getItemId());
					item.getAction().run();
					actionMode.finish();
					return true;
				}
			});
		} else {
			/* IGNORE */
			return null;
		}
	}
}
