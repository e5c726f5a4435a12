/*
 * Shows an annotation's replies through the adapter given at construction; updateData asks that
 * adapter to reload and passes this list to it.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 注釈への返信の一覧
 */
public class AnnotationReplyListView extends ListView {

	private AnnotationReplyListAdapter adapter;

	public AnnotationReplyListView(Context context, AttributeSet attrs, AnnotationReplyListAdapter adapter) {
		super(context, attrs);
		this.adapter = adapter;
		setAdapter(adapter);
	}

	/** 返信を読み直して一覧を更新する */
	public void updateData() {
		adapter.reloadReplies(this);
	}
}
