/*
 * Full-width, 80dp list footer with a centered label whose text follows a status code: 0 while
 * loading, 1 once everything is loaded.
 */
package org.pribenia.android.view;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.pribenia.lightwb.BaseActivity;

/**
 * 加载更多footer
 */
public final class LoadMoreFooter extends RelativeLayout {
    int status = 0;
    TextView label;
    Context context;

    public LoadMoreFooter(Context context) {
        super(context);
        label = new TextView(context);
        this.context = context;
        // Runs after label and context are set, since setStatus uses both.
        setStatus(0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(label, params);
        // The cast for dpToPx requires the context to be a BaseActivity.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                ((BaseActivity) this.context).dpToPx(80)));

    }

    public final void setStatus(int statusCode) {
        status = statusCode;
        // Any status other than 0 or 1 leaves the label empty.
        String text = "";
        if (status == 0) {
            text = "正在加载";
        } else if (status == 1) {
            text = "已加载所有内容";
        }
        this.label.setText(text);
        this.label.setTextAppearance(this.context, android.R.style.TextAppearance_Holo_Large);
    }
}
