/*
 * Shows one notice page: a title in a text view and an HTML body rendered in a WebView. Both come
 * from the fragment arguments under the two key constants, and the prev button goes back through
 * the activity.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.fourth.R;

public class NoticeContentFragment  extends CremaFragment implements View.OnClickListener{

    /**
     * Callers must put the title and the HTML body under these keys, or getString returns null.
     */
    public static String KEY_WEBVIEW_TITLE = "webview_title";
    public static String KEY_WEBVIEW_CONTENT = "webview_content";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        String title = getArguments().getString(KEY_WEBVIEW_TITLE);
        String content = getArguments().getString(KEY_WEBVIEW_CONTENT);

        View rootview = inflater.inflate(R.layout.notice_content_fragment,null);

        TextView tvTitleName = (TextView) rootview.findViewById(R.id.tv_title_name);
        tvTitleName.setText(title);

        rootview.findViewById(R.id.tv_prev).setOnClickListener(this);

        WebView webView = (WebView) rootview.findViewById(R.id.wv_contents);
        // With a null base URL the string is loaded as inline UTF-8 HTML, so relative links in the
        // content have no base to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        return rootview;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_prev) {
            getActivity().onBackPressed();
        }
    }
}
