/*
 * Builds a vertical list with one text row per reply, showing the author and contents, or the
 * contents alone when there is no author. Below any reply that has replies of its own it nests
 * another ReplyTreeView. Every level shares the same PDF and reload action, so a click at any
 * depth goes to the annotation service's reply handler.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Reply;

/**
 * 返信への返信を木の形で並べる。返信をタップすると返信の操作(返信、削除など)を出し、終わったらreloadActionで一覧を読み直す。
 */
public class ReplyTreeView extends LinearLayout {

	public ReplyTreeView(final Context context, final PDF pdf, List<Reply> replies, final Runnable reloadAction) {
		super(context);
		setOrientation(VERTICAL);

		for (final Reply reply : replies) {
			TextView tv = new TextView(context);
			String author = reply.getAuthor();
			tv.setText(author == null ? reply.getContents() : author + " : " + reply.getContents());
			tv.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pdf.getAnnotationService().uiHandleReply(context, reply, reloadAction);
				}
			});
			addView(tv);

			if (reply.hasReplies()) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The indent is the row's left padding plus 16 dp. At density 2.0 with zero
				// padding that is 32 px, and nested levels add their indents on top.
				params.leftMargin = tv.getPaddingLeft() + (int) (16 * context.getResources().getDisplayMetrics().density);
				addView(new ReplyTreeView(context, pdf, reply.getReplies(), reloadAction), params);
			}
		}
	}
}
