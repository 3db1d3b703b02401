/*
 * Horizontal paging container: children sit side by side at their measured widths, and the view
 * scrolls between pages one container width apart. Touch moves drag the content directly; on
 * release, a fling or a snap to the nearest page picks the target, which scrollToPage animates
 * through the Scroller while computeScroll applies each step. currentPage is the shared state: it
 * is set when a scroll starts, reapplied on every measure and reported to the optional listener.
 */
package com.pridelin.market.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class MyScrollLayout extends ViewGroup {

    private Scroller scroller;
    private int currentPage;
    private int initialPage = 0;
    private float lastX;
    private VelocityTracker velocityTracker;
    private OnPageSelectedListener listener;

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context) {
        currentPage = initialPage;
        scroller = new Scroller(context);
    }
    /**
     * dx is lastX minus the new x, so a leftward finger move is positive. Dragging stops at
     * scrollX 0 on the left and at the last page on the right; for example, width 480 with 3
     * children caps scrollX at 960.
     */
    private boolean canScroll(int dx) {
        return !((getScrollX() <= 0 && dx < 0) || (getScrollX() >= getWidth()
                * (getChildCount() - 1) && dx > 0));
    }
    public void snapToDestination() {
        final int pageWidth = getWidth();
        // Rounds to the nearest page: with width 480, scrollX 700 gives (700+240)/480 = 1 and
        // scrollX 760 gives 2.
        final int destPage = (getScrollX() + pageWidth / 2) / pageWidth;
        scrollToPage(destPage);
    }
    public void scrollToPage(int whichPage) {
        // Clamps to a valid child index; for example, 5 with 3 children becomes 2.
        final int targetPage = Math.max(0, Math.min(
                whichPage, getChildCount() - 1));
        final int newX = targetPage * getWidth();
        // When already at the target nothing animates and the listener is not told.
        if (getScrollX() != newX) {
            final int delta = newX - getScrollX();
            // Duration is 2 ms per pixel, so a full 480-pixel page takes 960 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0,
                    Math.abs(delta) * 2);
            // currentPage and the listener update as the animation starts, not when it ends.
            currentPage = targetPage;
            invalidate();
            if (listener != null) {
                listener.onPageSelected(currentPage);
            }
        }
    }
    @Override
    public void computeScroll() {
        // Each frame advances the scroller and redraws until the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when the bounds change; each visible child starts where the
        // previous one ended, and GONE children take no space.
        if (changed) {
            final int childCount = getChildCount();
            int childLeft = 0;
            for (int i = 0; i < childCount; i++) {
                final View childView = getChildAt(i);
                if (childView.getVisibility() != View.GONE) {
                    final int childWidth = childView.getMeasuredWidth();
                    childView.layout(childLeft, 0,
                            childLeft + childWidth,
                            childView.getMeasuredHeight());
                    childLeft += childWidth;
                }
            }
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child gets the parent's own specs, so each page is as wide as the container.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Keeps the current page aligned after a size change.
        scrollTo(currentPage * width, 0);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // The first movement is recorded only when the tracker is newly obtained.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
            }
            // A touch during an animation stops it in place, so the drag continues from there.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            int deltaX = (int)(lastX - x);
            if (canScroll(deltaX)) {
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                // lastX only advances when the drag is applied, so movement blocked at an edge is
                // not consumed.
                lastX = x;
                scrollBy(deltaX, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            int velocityX = 0;
            if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
                // Units of 1000 give pixels per second, compared against 600 below.
                velocityTracker.computeCurrentVelocity(1000);
                velocityX = (int)velocityTracker.getXVelocity();
            }
            // a fast fling to the right goes back one page
            if (velocityX > 600 && currentPage > 0) {
                scrollToPage(currentPage - 1);
            } else if (velocityX < -600 && currentPage < getChildCount() - 1) {
                scrollToPage(currentPage + 1);
            } else {
                snapToDestination();
            }
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }
}
