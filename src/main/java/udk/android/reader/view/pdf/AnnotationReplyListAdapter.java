/*
 * Lists the replies to one annotation, building a fresh view for each reply on every getView call
 * and showing any nested replies in a ReplyTreeView beneath it. The reply list comes from the
 * constructor or, when that is null, from the annotation service. Tapping a reply calls the
 * service's reply handler with a reload action. That action re-fetches the whole list on the UI
 * thread and invalidates the adapter, so new or changed replies appear.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.view.CommentView;

/**
 * A Adapter to render reply list to view.
 */
public class AnnotationReplyListAdapter extends BaseAdapter {

    private PDF pdf;
    private Annotation annotation;
    private List<Reply> replies;

    public AnnotationReplyListAdapter(PDF pdf, Annotation annotation, List<Reply> replies) {
        this.pdf = pdf;
        this.annotation = annotation;
        // A null list makes the adapter look the replies up immediately; a given list is used as
        // is.
        this.replies = replies == null ? pdf.getAnnotationService().instantLookupAnnotationReplies(annotation) : replies;
    }

    /**
     * Posting to the view's message queue makes the list replacement and the notify happen on the
     * UI thread, where the list view reads this adapter.
     */
    final void reloadReplies(final View callOnUiView) {
        final AnnotationReplyListAdapter adapter = this;
        callOnUiView.post(new Runnable() {
            @Override
            public void run() {
                replies = pdf.getAnnotationService().instantLookupAnnotationReplies(annotation);
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Reply getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list's own item click never fires; taps are handled by
        // each row layout's click listener instead.
        return false;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Context context = parent.getContext();
        final Reply reply = getItem(position);
        final String annotationAuthor = annotation.getAuthor();
        final String replyAuthor = reply.getAuthor();
        // A reply counts as the user's own when its author equals the annotation's author; if
        // either author is null, it does not.
        final boolean isMyReply = annotationAuthor != null && replyAuthor != null && annotationAuthor.equals(replyAuthor);

        final int paddingPx = (int)LibConfiguration.dip2pixel(10);
        final int childIndentPx = (int)LibConfiguration.dip2pixel(20);

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // author
        {
            final TextView tv = new TextView(context);
            tv.setText(reply.getAuthor());
            tv.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            layout.addView(tv);
        }

        // text
        {
            final TextView tv = new TextView(context);
            tv.setText(reply.getContents());
            tv.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);
            layout.addView(tv);
        }

        // click
        final Runnable reloadAction = new Runnable() {
            @Override
            public void run() {
                reloadReplies(parent);
            }
        };
        // A child tree is built only when the reply has replies, and it shares the same reload
        // action, so a change deep in the tree refreshes this whole list.
        final ReplyTreeView commentReplyView = reply.hasReplies() ? new ReplyTreeView(context, pdf, reply.getReplies(), reloadAction) : null;
        final CommentView commentView = new CommentView(context, layout, commentReplyView, isMyReply, paddingPx, childIndentPx);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdf.getAnnotationService().uiHandleReply(context, reply, reloadAction);
            }
        });
        return commentView;
    }
}
