/*
 * Lays out item views across pages placed side by side and scrolls between them by touch.
 * bindScreens sets the page order from screen ids and clears the views, so items are added after
 * it. onLayout places each child at its page index times the width, plus its cell offset. A drag
 * past the touch slop either scrolls the pages or, on the first page and heading toward the panel,
 * is handed to the overlay. On release the Scroller snaps to a page through computeScroll.
 * WallpaperOffset turns the scroll into a fraction from 0 to 1.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * The home screen: pages side by side, one per screen id, each a grid of cells holding items.
 * A horizontal drag pages through them; on the first page a drag toward the left panel goes to
 * the launcher overlay instead.
 */
public class Workspace extends ViewGroup {
    final WallpaperOffset mWallpaperOffset = new WallpaperOffset();

    /**
     * Screen ids in page order; a page's index here times the view width is its left edge in
     * scroll coordinates.
     */
    private final ArrayList<Long> mScreenOrder = new ArrayList<>();
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker mVelocityTracker;
    private Launcher.LauncherOverlay mLauncherOverlay;
    private float mDownX;
    private float mLastX;
    private boolean mIsBeingDragged;
    /**
     * True while the current drag goes to the overlay instead of scrolling pages; it is cleared
     * when the overlay is told the interaction ended.
     */
    private boolean mOverlayScrolling;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void bindScreens(ArrayList<Long> screenIds) {
        mScreenOrder.clear();
        mScreenOrder.addAll(screenIds);
        // This also drops every item view, so callers add the items again after binding; the
        // scroll returns to the first page.
        removeAllViews();
        scrollTo(0, 0);
    }

    void addInScreen(View child, ItemInfo info) {
        child.setTag(info);
        addView(child);
    }

    int getPageCount() {
        return mScreenOrder.size();
    }

    public int getPageIndexForScreenId(long screenId) {
        // Gives -1 when the id is not among the bound screens; indexOf compares the boxed Longs
        // with equals.
        return mScreenOrder.indexOf(screenId);
    }

    /** This launcher has no overview mode. */
    public boolean isInOverviewMode() {
        return false;
    }

    void setLauncherOverlay(Launcher.LauncherOverlay overlay) {
        mLauncherOverlay = overlay;
    }

    private int getMaxScroll() {
        // The scroll at which the last page is shown: with 3 pages 1080 wide it is 2160, and it is
        // 0 with one page or none.
        return Math.max(0, (getPageCount() - 1) * getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each child is measured as one cell of the page split into the grid's columns and rows:
        // 1080 by 1800 with 4 columns and 5 rows gives 270 by 360.
        InvariantDeviceProfile inv = Launcher.getLauncher(getContext()).getDeviceProfile().inv;
        int cellWidth = MeasureSpec.makeMeasureSpec(width / inv.numColumns, MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / inv.numRows, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo info = (ItemInfo) child.getTag();
            // For the second page with cellX 3 and cells 270 wide, left is 1080 + 3 * 270 = 1890.
            int left = getPageIndexForScreenId(info.screenId) * getWidth()
                    + info.cellX * child.getMeasuredWidth();
            int top = info.cellY * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down event goes to onTouchEvent so that the start point and the velocity tracker
            // are set even when a child takes the gesture; returning false leaves the down with
            // the child.
            onTouchEvent(ev);
            return false;
        }
        // Takes the gesture from the child only once a move passes the touch slop.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDrag(ev.getRawX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // the finger's travel on the screen, not in this view's shifted coordinates
        float x = ev.getRawX();
        float shift = x - ev.getX();
        ev.offsetLocation(shift, 0);
        mVelocityTracker.addMovement(ev);
        // The event is shifted back so that later handlers see its own coordinates.
        ev.offsetLocation(-shift, 0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running snap, so the drag starts from where the pages
                // stand.
                mScroller.forceFinished(true);
                mDownX = mLastX = x;
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(x)) {
                    onDrag(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second; the value is negative when the finger moves left.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // An overlay drag ends in the overlay with the fling velocity, and the pages do
                // not snap.
                if (mOverlayScrolling) {
                    mOverlayScrolling = false;
                    mLauncherOverlay.onScrollInteractionEnd(velocity);
                } else if (mIsBeingDragged) {
                    snapToPage(velocity);
                }
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    private boolean checkDrag(float x) {
        // Once set, this stays true until the gesture ends. mLastX is reset so the first scroll
        // step does not include the slop distance.
        if (!mIsBeingDragged && Math.abs(x - mDownX) > mTouchSlop) {
            mIsBeingDragged = true;
            mLastX = x;
        }
        return mIsBeingDragged;
    }

    private void onDrag(float x) {
        boolean rtl = Utilities.isRtl(getResources());
        // Positive when the finger moves toward the panel side: right in left-to-right layouts,
        // left in right-to-left ones.
        float towardPanel = rtl ? mDownX - x : x - mDownX;
        // The overlay takes over only on the first page and only when the drag heads toward the
        // panel; after that it keeps the rest of the gesture.
        if (!mOverlayScrolling && mLauncherOverlay != null && getScrollX() == 0
                && towardPanel > 0) {
            mOverlayScrolling = true;
            mLauncherOverlay.onScrollInteractionBegin();
        }
        if (mOverlayScrolling) {
            // Progress is the drag distance as a fraction of the width, clamped to 0..1, so 540
            // pixels on a view 1080 wide gives 0.5.
            mLauncherOverlay.onScrollChange(Math.max(0f, Math.min(1f, towardPanel / getWidth())),
                    rtl);
        } else {
            // Moving the finger 30 pixels left raises the scroll by 30; the result stays between
            // the first page and the last.
            scrollTo(Math.max(0, Math.min(getMaxScroll(), (int) (getScrollX() + mLastX - x))), 0);
        }
        mLastX = x;
    }

    private void snapToPage(float velocity) {
        // At least 1, so a view that is not laid out yet never divides by zero.
        int width = Math.max(1, getWidth());
        // Without a fling the nearest page wins: a scroll of 1700 on a width of 1080 rounds 1.57
        // to page 2.
        int page = Math.round((float) getScrollX() / width);
        if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
            // A fling picks by direction. Leftward (negative velocity) goes to the page after the
            // one whose left edge is at or before the scroll, and rightward goes to that page
            // itself. At a scroll of 1700 with a width of 1080 that is page 2 or page 1.
            page = velocity < 0 ? getScrollX() / width + 1 : getScrollX() / width;
        }
        int target = Math.max(0, Math.min(getMaxScroll(), page * width));
        // The Scroller only computes positions; invalidate leads to computeScroll, which applies
        // them frame by frame.
        mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames until the Scroller reports the animation done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // the blurred wallpaper behind the pages follows the scroll
        ((View) getParent()).invalidate();
    }

    /**
     * Where the wallpaper stands for the current scroll: 0 on the first page, 1 on the last.
     */
    class WallpaperOffset {
        private float mCurrX;

        /**
         * Must be called after the scroll changes, because getCurrX returns the value from the
         * last call.
         */
        void syncWithScroll() {
            int maxScroll = getMaxScroll();
            // A scroll of 1080 with 3 pages 1080 wide gives 1080 / 2160 = 0.5; with one page
            // maxScroll is 0 and the offset stays 0.
            mCurrX = maxScroll > 0 ? (float) getScrollX() / maxScroll : 0;
        }

        float getCurrX() {
            return mCurrX;
        }

        /** The offset between two pages; 0 with one page. */
        float getWallpaperOffsetSteps() {
            // With 3 pages the step is 0.5, the gap in offset between adjacent pages.
            return getPageCount() > 1 ? 1f / (getPageCount() - 1) : 0;
        }
    }
}
