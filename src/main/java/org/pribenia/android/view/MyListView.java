/*
 * ListView with pull-to-refresh. When the first row is at the top and the finger moves down,
 * touches are diverted into scrolling the whole view to a negative scrollY. That reveals a 100px
 * header with an arrow and prompt text, drawn by hand above the content. On release,
 * ScrollBackRunnable springs it back through the shared OverScroller and, if past the threshold,
 * calls the RefreshListener. GestureListener performs the drag and moves the state between
 * UNDER_THRESHOLD and OVER_THRESHOLD. Leaving REFRESHING is left to callers of setOverScrollState.
 */
package org.pribenia.android.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.pribenia.android.DensityUtil;
import org.pribenia.lightwb.R;

public class MyListView extends ListView {
    static final int NORMAL = 1;

    static final int UNDER_THRESHOLD = 2;

    static final int OVER_THRESHOLD = 3;

    /**
     * While in this state GestureListener stops changing the state and onInterceptTouchEvent takes
     * every event.
     */
    static final int REFRESHING = 6;
    /**
     * 列表是否位于顶部且正在向下拉动
     */
    static boolean atListTop = false;
    /**
     * ListView的滚动状态
     */
    int overScrollState = NORMAL;
    /**
     * Keeps the last non-null listener so GestureListener can restore it on each down.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * Field initializers run after the super constructor, so getContext() is already valid here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
    /**
     * 上一次触摸事件中,手指在Y轴上的位置
     */
    private float lastTouchY = 0;
    /**
     * 用于回弹和惯性滚动的OverScroller
     */
    OverScroller scroller = new OverScroller(getContext());
    /**
     * headerLayout上的"提示信息"
     */
    private TextView headerText = new TextView(getContext());
    /**
     * 作为ListView的overscroll header的RelativeLayout
     */
    private RelativeLayout headerLayout = new RelativeLayout(getContext());
    /**
     * 图片headerImage
     */
    private ImageView headerImage = new ImageView(getContext());
    private float lastVelocity;
    /**
     * 当达到指定刷新临界点时提供一个刷新事件
     */
    private RefreshListener refreshListener;

    public MyListView(Context context) {
        super(context);
        initViews();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // A friction below the platform default lets flings coast further.
        setFriction(0.009f);
        setOverscrollHeader(new ColorDrawable(getResources().getColor(R.color.background_material_dark)));

        //设置headerLayout的布局参数
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
        headerText.setText("下拉刷新");
        headerText.setTextColor(Color.WHITE);
        //设置"提示文字"的位置
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerText.setLayoutParams(textParams);
        // The id lets the image's LEFT_OF rule point at the text inside headerLayout.
        headerText.setId(1);
        //为headerImage设置图片内容
        headerImage.setImageResource(R.drawable.dr_list_header_fix);
        //根据设置的图标尺寸动态调整headerImage的尺寸
        int imageSize = DensityUtil.dpToPx(getContext(), 32);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        //headerImage处于headerText的左边, 并设置相对偏移量
        imageParams.addRule(RelativeLayout.LEFT_OF, 1);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // This margin is raw pixels, not dp.
        imageParams.rightMargin = 30;
        headerImage.setLayoutParams(imageParams);
        // headerLayout is never a child of the list; onMeasure, onLayout and dispatchDraw handle
        // it by hand.
        headerLayout.addView(headerImage);
        headerLayout.addView(headerText);
    }

    /**
     * 动态调节headerImage的旋转角度
     *
     * @param endAngle 动画结束时的角度
     */
    private void setHeaderImageAngleInAnimation(float endAngle) {
        // Animates from the current rotation, so 0 after 180 turns the arrow back.
        ObjectAnimator animator = ObjectAnimator.ofFloat(headerImage, "rotation", endAngle);
        animator.setDuration(200);
        //当旋转角度改变时, 重新绘制ListView
        animator.addUpdateListener(
                new RotationUpdateListener(this)
        );
        animator.start();
    }

    /**
     * Left empty; movement is driven by the posted scroll runnables.
     */
    @Override
    public void computeScroll() {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the header shows in the area above the top once scrolled
        // negative.
        drawChild(canvas, headerLayout, getDrawingTime());
    }

    /**
     * 获取RefreshListener,当达到刷新临界点时触发刷新事件
     *
     * @return the refreshListener
     */
    public RefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    /**
     * 获取ListView的overscroll状态
     *
     * @return the overScrollState
     */
    public int getOverScrollState() {
        return overScrollState;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With long press off, a held finger still produces scroll callbacks.
        gestureDetector.setIsLongpressEnabled(false);
        // Intercepted events reach the detector too, so a pull starts even when a child would take
        // the touch.
        gestureDetector.onTouchEvent(ev);
        //当overscroll状态为REFRESHING时, 可拦截ListView的事件分发
        if (overScrollState == REFRESHING) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Placed from -100 to 0, so at scrollY -60 its bottom 60px are visible.
        headerLayout.layout(0, -100, r, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Exactly 100px high, matching the bounds set in onLayout.
        headerLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        //当ListView被滚动到顶部时
        if (getScrollY() == 0 && scrollY < 0) {
            // No new bounce while the scroller is still running.
            if (!scroller.computeScrollOffset()) {
                // A zero range with 68dp of overscroll lets the fling overshoot up to 68dp and
                // spring back to 0.
                scroller.fling(0, 0, 0, (int) -lastVelocity, 0, 0, 0, 0, 0, DensityUtil.dpToPx(getContext(), 68));
                ViewCompat.postOnAnimation(this, new FlingScrollRunnable(this));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays 1 except on a move where the finger went down the screen.
        int direction = 1;
        //根据事件类型设置扫动方向
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // A larger y means the finger moved down, pulling the list down.
                if (y - lastTouchY > 0) {
                    direction = -1;
                }
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                setLongClickable(true);
                //手指松开时,判断ListView是否回弹
                int height = getScrollY();
                if (height < 0) {
                    // Stops any running fling so the spring-back starts from the current position.
                    scroller.abortAnimation();
                    scroller.startScroll(0, height, 0, -height, 400);
                    //回调函数实现ListView的回弹
                    ViewCompat.postOnAnimation(this, new ScrollBackRunnable(this));
                    //如果overscroll状态为OVER_THRESHOLD, 刷新ListView数据
                    if (refreshListener != null && overScrollState == OVER_THRESHOLD) {
                        // The state changes to REFRESHING after the callback, which shows the
                        // refreshing text.
                        refreshListener.onRefresh();
                        setOverScrollState(REFRESHING);
                    }
                }
                break;
        }
        int top = 0;
        if (getChildAt(0) != null) {
            top = getChildAt(0).getTop();
        }
        int firstPosition = getFirstVisiblePosition();
        // GestureListener reads this static flag to decide whether a scroll pulls the header.
        if (top >= 0 && firstPosition == 0 && direction < 0) {
            atListTop = true;
        } else {
            atListTop = false;
        }

        // Runs after the flag update so onScroll sees the current value.
        gestureDetector.onTouchEvent(event);
        if (getScrollY() < 0 || atListTop) {
            // While pulled, the list gets a CANCEL copy so it drops its own press and scroll
            // handling, and the event is consumed here.
            MotionEvent cancel = MotionEvent.obtainNoHistory(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            return true;
        } else {
            if (getScaleY() != 0) {
                scrollTo(0, 0);
            }
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // A null is passed to super but not stored, so itemClickListener keeps the last real
        // listener.
        if (listener != null) {
            this.itemClickListener = listener;
        }
        super.setOnItemClickListener(listener);
    }

    /**
     * @param refreshListener the refreshListener to set
     */
    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 设置ListView的overscroll状态
     *
     * @param overScrollState the overScrollState to set
     */
    public void setOverScrollState(int overScrollState) {
        // Repeating the current state does nothing, so per-scroll calls don't restart the
        // animation.
        if (overScrollState != this.overScrollState) {
            switch (overScrollState) {
                case NORMAL:
                    // NORMAL and REFRESHING snap the arrow to 0 without animating.
                    headerImage.setRotation(0);
                    headerText.setText("下拉刷新");
                    break;
                case UNDER_THRESHOLD:
                    headerText.setText("下拉刷新");
                    setHeaderImageAngleInAnimation(0);
                    break;
                case OVER_THRESHOLD:
                    headerText.setText("释放刷新");
                    setHeaderImageAngleInAnimation(180);
                    break;
                case REFRESHING:
                    headerImage.setRotation(0);
                    headerText.setText("正在刷新");
                    break;
                default:
                    break;
            }
            this.overScrollState = overScrollState;
        }
    }

}
