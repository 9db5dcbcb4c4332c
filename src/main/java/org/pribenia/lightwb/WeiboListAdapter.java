/*
 * Backs a list of posts, choosing one of eight row layouts for each post and binding it through a
 * WeiboViewHolder. getItemViewType classifies a post by whether it is deleted, whether it reposts
 * another post and how many images it has. getView inflates the matching layout once per new view
 * and caches its children in the holder. On every call it then rebinds text, images, click
 * listeners and links. Posts live in the weibos list, and appendWeibos and setWeibos notify the
 * list view of each change. An optional enter animation plays as new positions appear further down
 * the list.
 */
package org.pribenia.lightwb;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.pribenia.android.Linkifier;
import org.pribenia.android.view.AsyncImageView;
import org.pribenia.android.view.ThumbBoxView;
import org.pribenia.weibo.sina.SinaWeibo;

public class WeiboListAdapter extends BaseAdapter {

    /**
     * Starts with an empty list; animate stays false and listener stays null, because only the
     * other constructor reads the preference and the context's callback.
     */
    public WeiboListAdapter(Context context) {
        spanBuilder = new SpannableStringBuilder();
        grayColorSpan = new ForegroundColorSpan(Color.GRAY);
        weibos = new ArrayList<SinaWeibo>();
        this.context = context;

    }

    public final int getPageCount(int perPage) {
        // Integer division runs first, so adding .5f never rounds anything up, and the result is
        // the count of full pages plus one. For example, 45 posts at 20 per page gives 45/20 = 2,
        // (int)2.5 = 2, plus 1 = 3. A perPage of 0 returns 1 instead of dividing by zero.
        return perPage == 0 ? 1 : (int) (weibos.size() / perPage + .5f) + 1;
    }

    public final SinaWeibo getLastWeibo() {
        // On an empty list this is getWeibo(-1), which returns null without indexing because the
        // size check comes first.
        return getWeibo(getCount() - 1);
    }

    public final void appendWeibos(List<SinaWeibo> weibos) {
        // A null list is ignored; otherwise posts are added at the end and the list view is told
        // to refresh.
        if (weibos == null)
            return;
        this.weibos.addAll(weibos);
        notifyDataSetChanged();
    }

    public final SinaWeibo getWeibo(int position) {
        // Returns null only when the list is empty; an out-of-range position on a non-empty list
        // throws from List.get.
        return weibos.size() == 0 ? null : weibos.get(position);
    }

    protected final void setWeibos(List<SinaWeibo> wbs) {
        // Clearing and then appending means one notification covers both steps; when wbs is null
        // the list ends up empty and no notification is sent.
        weibos.clear();
        appendWeibos(wbs);
    }

    @Override
    public int getCount() {
        // The null check covers the two-argument constructor, which stores whatever list it is
        // given.
        return weibos == null ? 0 : weibos.size();
    }

    @Override
    public Object getItem(int position) {
        return getWeibo(position);
    }

    @Override
    public long getItemId(int position) {
        // The post's id is what MenuItemClickListener passes to the callback as the item id.
        return getWeibo(position).getId();
    }

    /**
     * Values 0 to 7 are returned by getItemViewType; ListView needs every type to be below
     * getViewTypeCount, which is 8.
     */
    private static final int MODE_SIMPLE = 0, MODE_SINGLE_IMAGE = 1, MODE_M_IMAGE = 2,
            MODE_REPOST = 3, MODE_REPOST_SINGLE_IMAGE = 4, MODE_REPOST_M_IMAGE = 5,
            MODE_DELETED = 6, MODE_REPOST_DELETED = 7;

    @Override
    public int getItemViewType(int position) {
        // Checks run in priority order: deleted post, deleted repost, repost with several images,
        // repost with one image, plain repost, several own images, one own image, then text only.
        // For example, a post with one image that reposts a post with three images is
        // MODE_REPOST_M_IMAGE (5), because the post's own images are not checked once it has a
        // repost.
        SinaWeibo weibo = getWeibo(position);
        SinaWeibo repost = weibo.getRetweeted_status();
        boolean hasThumb = (weibo.getThumbnail_pic() != null);
        // Only more than one entry counts as multiple images; exactly one falls through to the
        // thumbnail check.
        boolean hasMultiThumb = (weibo.getPicArray() != null && weibo.getPicArray().length > 1);
        boolean hasRepost = false;
        boolean hasRepostThumb = false;
        boolean hasRepostMultiThumb = false;
        if (repost != null) {
            hasRepost = true;
            hasRepostThumb = (repost.getThumbnail_pic() != null);
            if (repost.getPic_urls() != null && repost.getPic_urls().size() > 1)
                hasRepostMultiThumb = true;
        }
        // A post or repost with no user is treated as deleted.
        boolean hasRepostDeleted = hasRepost && (repost.getUser() == null);
        boolean hasDeleted = weibo.getUser() == null;
        return hasDeleted ? MODE_DELETED : (hasRepostDeleted ? MODE_REPOST_DELETED : (hasRepostMultiThumb ? MODE_REPOST_M_IMAGE
                : (hasRepostThumb ? MODE_REPOST_SINGLE_IMAGE : (hasRepost ? MODE_REPOST : (hasMultiThumb ? MODE_M_IMAGE
                        : (hasThumb ? MODE_SINGLE_IMAGE : MODE_SIMPLE))))));
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    Context context;
    List<SinaWeibo> weibos;
    boolean animate;
    PopupMenuCallback listener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SinaWeibo weibo = getWeibo(position);
        SinaWeibo repost = weibo.getRetweeted_status();
        View view = convertView;
        int viewType = getItemViewType(position);
        // Inflation and view lookups happen only for a new view; a recycled convertView of the
        // same type gets its holder back from the tag.
        if (view == null) {

            WeiboViewHolder holder = new WeiboViewHolder(this);
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (viewType) {
                case MODE_SIMPLE:
                    view = li.inflate(R.layout.list_item_weibo_simple, null);
                    break;
                case MODE_SINGLE_IMAGE:
                    view = li.inflate(R.layout.list_item_weibo_simple_single_image, null);
                    break;
                case MODE_M_IMAGE:
                    view = li.inflate(R.layout.list_item_weibo_simple_m_image, null);
                    break;
                case MODE_REPOST:
                    view = li.inflate(R.layout.list_item_weibo_repost, null);
                    break;
                case MODE_REPOST_SINGLE_IMAGE:
                    view = li.inflate(R.layout.list_item_weibo_repost_s_image, null);
                    break;
                case MODE_REPOST_M_IMAGE:
                    view = li.inflate(R.layout.list_item_weibo_repost_m_image, null);
                    break;
                case MODE_DELETED:
                    // The deleted types reuse the simple and repost layouts and differ only in how
                    // they are bound.
                    view = li.inflate(R.layout.list_item_weibo_simple, null);
                    break;
                case MODE_REPOST_DELETED:
                    view = li.inflate(R.layout.list_item_weibo_repost, null);
                    break;
                default:
                    view = li.inflate(R.layout.list_item_main_weibo2, null);
                    break;
            }
            // A view missing from the chosen layout comes back null, which is why weiboImage,
            // repostImage, moreButton and repostText are checked before use.
            holder.avatar = (AsyncImageView) view.findViewById(R.id.limwUserImage);
            holder.userName = (TextView) view.findViewById(R.id.limwUserNameText);
            holder.contentText = (TextView) view.findViewById(R.id.limwWeiboContentText);
            holder.commentCountText = (TextView) view.findViewById(R.id.limwCommentCountText);
            holder.thumbBox = (ThumbBoxView) view.findViewById(R.id.limwThumbBox);
            holder.weiboImage = (AsyncImageView) view.findViewById(R.id.limwWeiboImage);
            holder.repostCountText = (TextView) view.findViewById(R.id.limwRepostCountText);
            holder.createTimeText = (TextView) view.findViewById(R.id.limwCreateTimeText);
            holder.rootLayout = view.findViewById(R.id.limwRootLayout);
            holder.repostLayout = view.findViewById(R.id.limwRepostLayout);
            holder.repostText = (TextView) view.findViewById(R.id.limwRepostText);
            holder.repostImage = (AsyncImageView) view.findViewById(R.id.limwRepostImage);
            holder.repostThumbBox = (ThumbBoxView) view.findViewById(R.id.limwRepostThumbBox);
            holder.moreButton = (Button) view.findViewById(R.id.limwPop);
            holder.enterAnimation = AnimationUtils.loadAnimation(context, R.anim.list_item_in);
            // Tilts the row from 10 degrees back to flat over 500 ms while the enter animation
            // runs.
            holder.flipAnimator = ObjectAnimator.ofFloat(
                    holder.rootLayout, "rotationX", 10f, 0f);
            holder.enterAnimation.setInterpolator(new DecelerateInterpolator());
            holder.flipAnimator.setDuration(500);
            view.setTag(holder);
            // A hardware layer lets the rotation animate a cached rendering of the row.
            holder.rootLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        WeiboViewHolder holder = (WeiboViewHolder) view.getTag();

        // Listeners are recreated on each bind so they carry this call's position, not the
        // position the recycled view was built for.
        if (holder.weiboImage != null) {
            holder.weiboImage.setOnClickListener(new WeiboImageClickListener(holder, position));
        }
        if (holder.repostImage != null) {
            holder.repostImage.setOnClickListener(new RepostImageClickListener(holder, position));
        }
        holder.avatar.setOnClickListener(new AvatarClickListener(holder, position));
        if (holder.moreButton != null) {
             holder.moreButton.setOnClickListener(new MoreClickListener(holder, position));
        }

        // A deleted post has no user, so every field derived from a user is blanked instead of
        // read.
        if (viewType == MODE_DELETED) {
            holder.contentText.setText(context.getResources().getString(R.string.weibo_deleted));
            holder.avatar.setImageBitmap(null);
            holder.userName.setText("");
            holder.createTimeText.setText("");
            holder.commentCountText.setText("");
            holder.repostCountText.setText("");
        } else {
            holder.userName.setText(weibo.getUser().getScreen_name());
            holder.avatar.loadNetwork(weibo.getUser().getProfile_image_url());
            // The time-ago text is followed directly by the source text, with nothing in between.
            holder.createTimeText.setText(weibo.getCreateTimeAgo() + weibo.getNonHtmlSource());
            holder.contentText.setText(weibo.getSpannedText());
            holder.commentCountText.setText("评论" + weibo.getComments_count());
            holder.repostCountText.setText("转发" + weibo.getReposts_count());
        }

        // A deleted repost gets only the placeholder; the repost branch below skips type 7 because
        // it reads repost.getUser().
        if (viewType == MODE_REPOST_DELETED) {
            holder.repostText.setText(context.getResources().getString(R.string.weibo_deleted));
        }
        if (viewType == MODE_SINGLE_IMAGE) {
            holder.weiboImage.loadNetwork(weibo.getFixSize_pic());
        }
        if (viewType == MODE_M_IMAGE) {
            holder.thumbBox.setImageUrls(weibo.getPicArray());
            holder.thumbBox.loadImages();
        }
        // Types 3, 4 and 5 are the reposts that have a user.
        if (viewType >= MODE_REPOST && viewType < MODE_DELETED) {
            // gray "shared by" header followed by the reposted text
            spanBuilder.clear();
            spanBuilder.append("此信息由@").append(repost.getUser().getScreen_name()).append(" 分享\n");
            // The span is set before the repost text is appended, so it covers only the header
            // from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended text from taking
            // the gray.
            spanBuilder.setSpan(grayColorSpan, 0, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(repost.getSpannedText());
            holder.repostText.setText(spanBuilder);
            if (viewType == MODE_REPOST_SINGLE_IMAGE) {
                holder.repostImage.loadNetwork(repost.getFixSize_pic());
            }
            if (viewType == MODE_REPOST_M_IMAGE) {
                // Repost images come from getPic_urlsArray, which matches the getPic_urls size
                // test in getItemViewType.
                holder.repostThumbBox.setImageUrls(repost.getPic_urlsArray());
                holder.repostThumbBox.loadImages();
            }
        }

        Pattern mentionPattern = Pattern.compile("@[\\w|\\-]+");
        Linkifier.linkify(holder.contentText, mentionPattern,
                "");
        Linkifier.linkify(holder.contentText, Patterns.WEB_URL, "http://");
        holder.contentText.setClickable(false);
        holder.contentText.setLongClickable(false);
        if (holder.repostText != null) {
            Linkifier.linkify(holder.repostText,
                    mentionPattern, "");
            Linkifier.linkify(holder.repostText, Patterns.WEB_URL,
                    "http://");
            holder.repostText.setClickable(false);
            holder.repostText.setLongClickable(false);
        }
        // Animates a position further down than the last animated one, or any position while
        // lastAnimatedPosition is still 0. For example, after rows 0 to 9 have animated, scrolling
        // back to row 5 plays nothing, but reaching row 10 does.
        if (animate && (position > lastAnimatedPosition || lastAnimatedPosition == 0)) {
            holder.rootLayout.startAnimation(holder.enterAnimation);
            holder.flipAnimator.start();
            lastAnimatedPosition = position;
        }
        return view;
    }

    /**
     * The highest position animated so far; it is only set to a larger or equal value.
     */
    private int lastAnimatedPosition;
    /**
     * One builder is reused for every repost header and cleared at the start of each use.
     */
    SpannableStringBuilder spanBuilder;
    ForegroundColorSpan grayColorSpan;

    /**
     * Reads list_item_anim with a default of true and takes the context as the menu callback when
     * it implements PopupMenuCallback; otherwise listener stays null.
     */
    public WeiboListAdapter(Context context, List<SinaWeibo> weibos) {
        spanBuilder = new SpannableStringBuilder();
        grayColorSpan = new ForegroundColorSpan(Color.GRAY);
        lastAnimatedPosition = 0;
        this.context = context;
        // The given list is stored rather than copied, so changes made to it from outside need
        // notifyDataSetChanged to show.
        this.weibos = weibos;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        animate = prefs.getBoolean("list_item_anim", true);
        try {
            listener = (PopupMenuCallback) context;
        } catch (ClassCastException e) {
        }
    }

}
