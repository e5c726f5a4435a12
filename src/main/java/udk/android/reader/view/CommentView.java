/*
 * Lays out one comment with its replies below it: the body fills the width, the optional reply
 * tree is indented by childIndentPx, and the caller's own comment gets a pale blue background.
 */
package udk.android.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * コメント1件(本文のView)と、その下に字下げしたコメントへの返信の木。自分のコメントは背景色で分かるようにする。
 */
public class CommentView extends LinearLayout {

	public CommentView(Context context, View commentLayout, View replyTreeView, boolean isMine, int paddingPx, int childIndentPx) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		if (isMine) {
			setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xFF));
		}

		addView(commentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// With a null reply tree only the body is added, so a comment with no replies has no
		// indented gap.
		if (replyTreeView != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = childIndentPx;
			addView(replyTreeView, params);
		}
	}
}
