/*
 * Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe, not served by any registry):
 * a small working replacement with only the members GarageLink calls. The last child is the
 * surface; a drag to the left slides it aside and shows the child before it (the bottom view),
 * which stays in place (LayDown) or follows the surface in from the edge (PullOut).
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        LayDown, PullOut
    }

    /** Told when a drag leaves the row open or closed. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    private SwipeListener mSwipeListener;
    private boolean mOpen;
    private boolean mDragging;
    private float mDownX;
    private float mStartOffset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        mShowMode = showMode;
        setOffset(mOpen ? bottomWidth() : 0);
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void open() {
        mOpen = true;
        setOffset(bottomWidth());
    }

    public void close() {
        mOpen = false;
        setOffset(0);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private View bottom() {
        return getChildAt(getChildCount() - 2);
    }

    private int bottomWidth() {
        return getChildCount() < 2 ? 0 : bottom().getWidth();
    }

    /** Slides the surface offset pixels to the left, and places the bottom view to match. */
    private void setOffset(float offset) {
        if (getChildCount() < 2) {
            return;
        }
        surface().setTranslationX(-offset);
        bottom().setTranslationX(mShowMode == ShowMode.PullOut ? bottomWidth() - offset : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(mOpen ? bottomWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mStartOffset = mOpen ? bottomWidth() : 0;
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float offset = Math.max(0, Math.min(bottomWidth(), mStartOffset + mDownX - event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mStartOffset = mOpen ? bottomWidth() : 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (offset > bottomWidth() / 2f) {
                    open();
                    if (mSwipeListener != null) {
                        mSwipeListener.onOpen(this);
                    }
                } else {
                    close();
                    if (mSwipeListener != null) {
                        mSwipeListener.onClose(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
