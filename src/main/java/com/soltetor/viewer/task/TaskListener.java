package com.soltetor.viewer.task;

import kr.co.pelbenex.ebook.service.book.IN3Book;

/**
 * The listener interface for receiving task state.<br>
 * The class that is interested in processing a task event implements this interface.
 * When the task's state changes, each method in the object is invoked.<br>
 */
public interface TaskListener {

	/**
	 * Invoked when an AsyncTask begins.
	 */
	public void onTaskStart();
	
	/**
	 * Invoked when a AsyncTask's doInBackground() has updated values.
	 * @param values the updated values.
	 */
	public void onTaskProgress(Integer... values);
	
	/**
	 * Invoked when an AsyncTask takes a result.
	 * @param request the request for launched the task.
	 * @param result the result.
	 * @param values extra data, it depends on a request type.
	 */
	public void onTaskComplete(int request, IN3Book result, String... values);
}
