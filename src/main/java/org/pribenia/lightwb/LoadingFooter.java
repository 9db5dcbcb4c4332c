/*
 * A full-width list row, 80 dp high, holding one centered large label that setState sets from a
 * numeric loading mode.
 */
package org.pribenia.lightwb;

import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class LoadingFooter extends RelativeLayout {
	
	/**
	 * 0 shows the loading text and 1 the all-loaded text; any other value leaves the label empty.
	 */
	int mode = 0;
	final WeiboActivity activity;
	
	TextView label;
	
	public LoadingFooter(WeiboActivity act) {
		super(act);
		activity = act;
		label = new TextView(activity);
		
		// Must come after the label is created, because setState writes into it.
		setState(0);
		
		RelativeLayout.LayoutParams labelParams  =
		    new RelativeLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		addView(label, labelParams);
		
        // These are AbsListView layout params, the type a list uses for its rows, with the height
        // converted from dp by the activity.
        int height = act.dpToPx(80.0F);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(params);
	}
	
	public final void setState(int mode) {
		this.mode = mode;
		String text = "";
        if (this.mode == 0) 
        	text = "正在加载";
        else if (this.mode == 1)
        	text = "已加载所有内容";
        
        label.setText(text);
        label.setTextAppearance(activity, android.R.style.TextAppearance_Holo_Large);
	}
	
}
