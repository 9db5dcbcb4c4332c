package org.pribenia.lightwb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.pribenia.android.view.AsyncImageView;
import org.pribenia.weibo.sina.SinaWeibo;

/**
 * Rows of comments or reposts: avatar, name, time and text only, since these carry no counts or
 * pictures of their own.
 */
public class CommentListAdapter extends WeiboListAdapter {

    public CommentListAdapter(Context context) {
        super(context);
    }

    public CommentListAdapter(Context context, List<SinaWeibo> weibos) {
        super(context, weibos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SinaWeibo comment = getWeibo(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_comment, parent, false);
            WeiboViewHolder holder = new WeiboViewHolder(this);
            holder.avatar = (AsyncImageView) view.findViewById(R.id.limwUserImage);
            holder.userName = (TextView) view.findViewById(R.id.limwUserNameText);
            holder.createTimeText = (TextView) view.findViewById(R.id.limwCreateTimeText);
            holder.contentText = (TextView) view.findViewById(R.id.limwWeiboContentText);
            view.setTag(holder);
        }
        WeiboViewHolder holder = (WeiboViewHolder) view.getTag();
        holder.avatar.setOnClickListener(new AvatarClickListener(holder, position));
        holder.avatar.loadNetwork(comment.getUser().getProfile_image_url());
        holder.userName.setText(comment.getUser().getScreen_name());
        holder.createTimeText.setText(comment.getCreateTimeAgo() + comment.getNonHtmlSource());
        holder.contentText.setText(comment.getSpannedText());
        return view;
    }
}
