/*
 * Runs thumbnail load tasks one at a time, driven by Handler messages. A message with arg1 100001
 * queues the task carried in obj. A message with arg1 100002 whose obj is the running task marks
 * that task finished. After either message, if no task is running, the next queued task is taken,
 * given this handler and executed; that task later sends the 100002 message itself. The queue and
 * the current task are the shared state, and after dismiss the queue is null, so further adds are
 * skipped.
 */
package com.lanbevia.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class BDBCPubTaskPoolManager extends Handler {

	private final String	TAG		= "Devon";
	private final String	CLASS	= "BDBCPubTaskPoolManager";
	private final boolean	D		= true;

	/**
	 * FIFO order: tasks start in the order their 100001 messages arrive.
	 */
	private Queue<BDBCPubThumbnailLoadTask>	mQueue			= new LinkedList<BDBCPubThumbnailLoadTask>();
	private static BDBCPubTaskPoolManager	manager			= null;
	private BDBCPubThumbnailLoadTask		mCurrentTask	= null;

	public BDBCPubTaskPoolManager() {
		mQueue = new LinkedList<BDBCPubThumbnailLoadTask>();
	}

	/**
	 * Lazily creates one shared instance; being synchronized, concurrent first calls still get the
	 * same object.
	 */
	public synchronized static BDBCPubTaskPoolManager getInstance() {
		if (manager == null) {
			manager = new BDBCPubTaskPoolManager();
		}
		return manager;
	}

	private synchronized void addPoolObject(final BDBCPubThumbnailLoadTask obj) {
		if (mQueue != null) {
			mQueue.add(obj);
			Log.w(TAG, CLASS + ", addPoolObject, " + mQueue.size());
		}
	}

	private synchronized void getPoolObject() {
		Log.w(TAG, CLASS + ", getPoolObject, " + mCurrentTask + ", size : " + mQueue.size());
		// Nothing is taken while a task is current, which keeps at most one task running.
		if (mCurrentTask == null && mQueue.size() > 0) {
			mCurrentTask = mQueue.remove();
			Log.w(TAG, CLASS + ", getPoolObject, " + mQueue.size());
		}
	}

	public void dismiss() {
		if (mQueue != null) {
			mQueue.removeAll(mQueue);
			mQueue = null;
			Log.w(TAG, CLASS + ", queue release");
		}
	}

	public void handleMessage(final Message msg) {
		if (msg != null) {
			try {
				if (msg.arg1 == 100001) {
					addPoolObject((BDBCPubThumbnailLoadTask) msg.obj);
				} else if (msg.arg1 == 100002) {
					// A finish message for a task other than the current one is ignored, so it
					// cannot clear the running task.
					if (mCurrentTask != null && msg.obj.equals(mCurrentTask)) {
						Log.w(TAG, CLASS + ", job finished, " + mCurrentTask.toString());
						// Drops the finished task's view and handler references before the slot is
						// freed.
						mCurrentTask.dismiss();
						mCurrentTask = null;
					}

				}

				// Runs after both message kinds, so queuing onto an idle manager starts that task
				// at once, and finishing one starts the next.
				if (mCurrentTask == null) {
					getPoolObject();
					if (mCurrentTask != null) {
						Log.e(TAG, CLASS + ", job start, " + mCurrentTask.index);
						// The handler must be set before execute so onPostExecute can report back
						// to this manager.
						mCurrentTask.setHandler(this);
						mCurrentTask.execute();
					}
				}

			} catch (final Exception e) {
				Log.e(TAG, CLASS + ", handleMessage, " + e.getMessage());
			}
		}
	}

}
