/*
 * Shows a looping banner carousel of BannerArticle images, with a row of indicator dots and a
 * timed auto-advance. Callers supply items with setSlidingItems, build the views with initUI, and
 * then start the timer with startPlay. The adapter reports a huge page count and maps each page
 * position onto the list with modulo, and setSelectedState maps positions onto the dots the same
 * way. A Handler drives playback: while isPlaying is true, each message moves the pager one page
 * forward and posts the next message 4.5 seconds later. currentItem and isPlaying are shared by
 * the handler, startPlay and the page-change listener.
 */
package com.dralerex.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralerex.app.R;
import com.dralerex.app.model.BannerArticle;
import com.dralerex.app.utils.FixedSpeedScroller;
import com.dralerex.app.utils.ImageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播(广告轮播控件)
 *
 */
public class SlideShowView extends FrameLayout {

    private static final int IMAGE_COUNT = 5;// 循环图片的数量
    /**
     * Milliseconds between automatic advances. It is also the delay before playback resumes when
     * the pager goes idle while not playing.
     */
    private static final int TIME_INTERVAL = 4500;// 自动轮播的时间间隔
    private static final boolean isAutoPlay = true;// 控件创建的时候，是否自动循环播放
    private Context context;
    private List<BannerArticle> slidingItems;
    private ViewPager viewPager;// 顶部图片滚动栏

    private List<View> dotViewsList;// 图片下原点列表
    private OnItemClickListener itemClickListener = null;

    
    /**
     * Replacement scroller installed by setTransform; it stays null if the reflection step fails.
     */
    private FixedSpeedScroller mScroller;
    /**
     * Page index last used for playback, written by startPlay, the handler and the page-change
     * listener.
     */
    private int currentItem = 0;// 图片滚动当前图片下标
    /**
     * Gates the handler, whose messages advance the pager only while this is true. It is set by
     * startPlay and by the listener when the pager goes idle.
     */
    boolean isPlaying = false;

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initImageLoader(context);
        initData();

        // slidingItems is still null here, so this call returns at once. Playback starts when the
        // caller calls startPlay after setting items.
        startPlay();

    }

    public SlideShowView(Context context) {
        this(context,null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void startPlay() {
        // With no items or a single item there is nothing to rotate, so no timer is started.
        if(slidingItems ==null || slidingItems.size()<=1 ){
            return;
        }
        // Drops any queued advance, so a restart leaves only the single message sent below.
        handler.removeCallbacksAndMessages(null);
        currentItem=0;
        setSelectedState(currentItem);
        // The message is queued, not handled now. When startPlay runs on the thread that owns the
        // handler, isPlaying is already true by the time handleMessage runs, so the first advance
        // happens right away.
        handler.sendEmptyMessage(0);
        isPlaying = true;
    }

    public void stopPlay() {
        // Removes every pending message; isPlaying is not changed.
        handler.removeCallbacksAndMessages(null);
    }


    private void initData() {
        dotViewsList = new ArrayList<View>();

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // 触发操作
    public interface OnItemClickListener {
        void onClick(View view, int postion);
    }


    // 设置数据源
    public void setSlidingItems(List<BannerArticle> list) {
        this.slidingItems = list;
    }

    /**
     * Builds the view tree from the current items, so setSlidingItems must come first. This view
     * must already have layout params, because their height is overwritten. Calling it again
     * clears and recreates the dots.
     */
    public void initUI(Context context) {

        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 高宽比 9:16
        float height = screenWidth / (16f / 9f);
        this.getLayoutParams().height = (int) height;

        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        // 清除所有子视图
        dotLayout.removeAllViews();
        dotViewsList.clear();
        if (slidingItems != null) {
            // One dot per item, each with 4-pixel side margins; their drawables are set later by
            // setSelectedState.
            for (int i = 0; i < slidingItems.size(); i++) {// 添加点
                ImageView dotView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 4;
                layoutParams.rightMargin = 4;
                dotLayout.addView(dotView, layoutParams);
                dotViewsList.add(dotView);
            }
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        viewPager.setAdapter(new MyPagerAdapter());
        // 滚动
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        // 滚动动画
        viewPager.setPageTransformer(false, new CubeTransformer());


        // Runs last, because it needs viewPager assigned above.
        setTransform();
    }


    // 通过反射替换 ViewPager 的 Scroller 以固定切换时长
    private void setTransform() {
        try {
            // ViewPager keeps its scroller in a private field named mScroller. Swapping it makes
            // page changes take a fixed 480 ms at linear speed. If the field cannot be found or
            // set, the error is printed and the pager keeps its own scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(viewPager.getContext(), new LinearInterpolator());
            mField.set(viewPager, mScroller);
            mScroller.setmDuration(480);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 当滚动的时候，把点设为焦点
    // pos 当前点序号
    private void setSelectedState(int pos) {
        // The modulo maps the adapter's unbounded page index onto the dots; for example, page 7
        // with 3 dots highlights dot 1. With no dots the loop does not run, so the modulo is never
        // evaluated.
        for (int i = 0; i < dotViewsList.size(); i++) {
            if (i == pos % dotViewsList.size()) {
                dotViewsList.get(i).setBackgroundResource(R.drawable.dot_selected);
            } else {
                dotViewsList.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    // 广告image分页
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemClickListener != null && slidingItems != null) {
                        // The reported index comes from the pager's current page, not from this
                        // page's position, reduced modulo the item count.
                        itemClickListener.onClick(imageView, (viewPager.getCurrentItem()) % slidingItems.size());
                    }
                }
            });

            // position % size picks the item, so with three banners pages 0, 3, 6 and so on all
            // show the first one.
            String url = slidingItems.get(position % slidingItems.size()).getBannerPicUrl();
            ImageUtil.load(container.getContext(), url, R.drawable.default_banner, imageView);

            // The page is added to the container here and the same object is returned;
            // isViewFromObject matches them by identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (slidingItems == null) {
                return 0;
            }
            if (slidingItems.size() == 1) {
                return 1;
            }
            // With two or more items the count is Integer.MAX_VALUE, so forward swiping
            // practically never reaches an end.
            return Integer.MAX_VALUE; // 设置成最大，使用户看不到边界, 无限转动
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // 停止滚动
                case ViewPager.SCROLL_STATE_IDLE: {
                    // 无线循环
                    if (!isPlaying) {
                        // Picks up from wherever the user left the pager and schedules the next
                        // advance one interval later.
                        currentItem = viewPager.getCurrentItem();
                        isPlaying = true;
                        handler.sendEmptyMessageDelayed(0, TIME_INTERVAL);
                    }
                    break;
                }

                // 正在被定位
                case ViewPager.SCROLL_STATE_DRAGGING: {
                    break;
                }

                // 即将出现一个页面/已经选择了一个页面
                case ViewPager.SCROLL_STATE_SETTLING: {
                    break;
                }
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Updates the dots for both user swipes and timed advances.
            setSelectedState(pos);

            // 未在轮播时立即发送消息
            if (!isPlaying) {
                // handleMessage advances only while isPlaying is true.
                handler.sendEmptyMessage(0);
            }
        }
    }

    private void destoryBitmaps() {
    }

    public static void initImageLoader(Context context) {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isPlaying) {
                // Example: on page 4 the handler moves to page 5. The modulo by the adapter count
                // matters only at page Integer.MAX_VALUE - 1, where the next index wraps to 0.
                currentItem = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(currentItem % viewPager.getAdapter().getCount());

                // While isPlaying is true, each handled message schedules the next one, keeping a
                // single chain running until its messages are removed.
                handler.sendEmptyMessageDelayed(0, TIME_INTERVAL);
            }

        }
    };



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Prevent parents from intercepting touch events meant for the ViewPager.
        this.requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    float mLastX;
    float mLastY;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * position is the page's offset from the centered slot: -1 is fully left, 0 centered and 1
     * fully right. Pages within that range are pulled back toward the center by 7/8 of their
     * width, faded, and shrunk to no less than 0.94. Pages further out are hidden.
     */
    public class CubeTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.94f;
        private static final float MIN_SCALE_OUT = 0.94f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            // 移动view，是动画的关键，使原本占满全屏的view，图片滑动时不受viewpager的剪裁属性影响，即使超出了也能显示
            if (position < -1) {
                view.setAlpha(0f); //当view滑动超过了实际view的宽度，则设为透明
            } else if (position < 0) {
                //当滑动当前view，0~-1
                view.setTranslationX(pageWidth * -position * 7/8); //如果向右滑动，则view左边移出屏幕，实际view宽度即为7/8屏幕，故+
                // Example: at position -0.5 on an 800-pixel page, translationX is 800 × 0.5 × 7/8
                // = 350, alpha is 0.5, and scale is 0.94 + 0.06 × 0.5 = 0.97.
                float scaleFactor = MIN_SCALE_OUT + (1 - MIN_SCALE_OUT) * (1 + position);
                view.setAlpha(1 + position); // 越来越透明
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else if (position <= 1) {
                //当滑动下一个view，1~0
                view.setAlpha(1 - position);  // 越来越不透明
                // The incoming page mirrors this: at position 0.5 on an 800-pixel page it moves
                // -350 pixels, with alpha 0.5 and scale 0.97.
                view.setTranslationX(pageWidth * -position * 7/8); //如果向左滑动，则下一个view从全屏拉到实际view的宽度，故-
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else {
                view.setAlpha(0f); //当view从向左滑，从视野擦肩而过，设为透明

            }
        }
    }

    /**
     * Advances currentItem modulo the item count (with three items, 2 becomes 0), then posts an
     * empty message to handler, holding the viewPager lock while doing both.
     */
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            synchronized (viewPager) {
                currentItem = (currentItem + 1) % slidingItems.size();
                handler.obtainMessage().sendToTarget();
            }

        }

    }



}
