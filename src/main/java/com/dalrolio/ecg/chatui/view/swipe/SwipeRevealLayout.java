/*
 * Lays out two children on top of each other and lets a ViewDragHelper slide the front one
 * horizontally between 0 and minus the back view's width. Touches go to the helper unless dragging
 * is locked, and releasing settles the view at one end while computeScroll drives the settle
 * animation. When the helper goes idle, onRest compares the resting spot with the stored open flag
 * and tells both listeners only on a change. open and close move the row from code, with or
 * without animation.
 */
package com.dalrolio.ecg.chatui.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row whose main view (second child) slides left to reveal the actions behind it (first
 * child, laid out against the right edge). A drag past half the actions' width, or a fling, opens
 * it; otherwise it closes again.
 */
public class SwipeRevealLayout extends ViewGroup {

    /**
     * For callers: opened and closed fire only when the resting state flips, slide on every
     * position change while the reveal width is above 0.
     */
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /**
     * For ViewBinderHelper: told when a drag starts and when the row comes to rest.
     */
    interface DragStateChangeListener {
        void onDragStarted(SwipeRevealLayout view);

        void onStateChanged(SwipeRevealLayout view, boolean opened);
    }

    private View mMainView;
    private View mSecondaryView;
    private final ViewDragHelper mDragHelper;
    /**
     * Current left edge of the main view, from 0 (closed) down to minus the reveal width; onLayout
     * places the main view here.
     */
    private int mMainLeft = 0;
    private boolean mLockDrag = false;
    /**
     * Last resting state reported to listeners; onRest and moveTo keep it, and onLayout uses it to
     * pin an open row to the open position.
     */
    private boolean mOpened = false;
    private SwipeListener mSwipeListener;
    private DragStateChangeListener mDragStateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the main view is draggable, and only when there is a view behind it to
                // reveal.
                return !mLockDrag && child == mMainView && mSecondaryView != null;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Stops the parent, such as a scrolling list, from taking over the gesture while
                // the row is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mDragStateChangeListener != null) {
                    mDragStateChangeListener.onDragStarted(SwipeRevealLayout.this);
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getRevealWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With a 200 px reveal width, a left of -250 becomes -200 and a left of 30 becomes
                // 0.
                return Math.max(-getRevealWidth(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mMainLeft = left;
                if (mSwipeListener != null && getRevealWidth() > 0) {
                    // Fraction open: a left of -50 with a 200 px reveal gives 0.25.
                    mSwipeListener.onSlide(SwipeRevealLayout.this, (float) -left / getRevealWidth());
                }
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A fast leftward fling opens and a fast rightward one closes; otherwise position
                // decides, e.g. reveal 200, left -120 is past -100 and opens.
                boolean open = xvel < -mDragHelper.getMinVelocity()
                        || (xvel <= mDragHelper.getMinVelocity() && mMainLeft < -getRevealWidth() / 2);
                mDragHelper.settleCapturedViewAt(open ? -getRevealWidth() : 0, releasedChild.getTop());
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    onRest();
                }
            }
        });
    }

    private int getRevealWidth() {
        return mSecondaryView == null ? 0 : mSecondaryView.getMeasuredWidth();
    }

    private void onRest() {
        // A zero reveal width would make 0 look open, so a left of 0 always counts as closed.
        boolean opened = mMainLeft != 0 && mMainLeft == -getRevealWidth();
        if (opened == mOpened) {
            return;
        }
        mOpened = opened;
        if (mSwipeListener != null) {
            if (opened) {
                mSwipeListener.onOpened(this);
            } else {
                mSwipeListener.onClosed(this);
            }
        }
        if (mDragStateChangeListener != null) {
            mDragStateChangeListener.onStateChanged(this, opened);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order matters: with two or more children the first is the hidden actions and the
        // second the main view; any further children are ignored.
        if (getChildCount() >= 2) {
            mSecondaryView = getChildAt(0);
            mMainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            mMainView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mMainView != null) {
            measureChild(mMainView, widthMeasureSpec, heightMeasureSpec);
            height = mMainView.getMeasuredHeight();
        }
        // An exact height from the parent wins over the main view's measured height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        if (mSecondaryView != null) {
            // The actions may be as wide as the row but are stretched to exactly its height.
            mSecondaryView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mSecondaryView != null) {
            mSecondaryView.layout(width - mSecondaryView.getMeasuredWidth(), 0, width, height);
        }
        if (mMainView != null) {
            // A row marked open is pinned to the full reveal width, so a relayout after the
            // actions change width keeps it fully open; otherwise the stored position is clamped
            // into range.
            mMainLeft = mOpened ? -getRevealWidth() : Math.max(-getRevealWidth(), Math.min(0, mMainLeft));
            mMainView.layout(mMainLeft, 0, mMainLeft + width, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLockDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLockDrag) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Always consumes the event so the helper keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void open(boolean animation) {
        moveTo(-getRevealWidth(), animation);
    }

    public void close(boolean animation) {
        moveTo(0, animation);
    }

    private void moveTo(int left, boolean animation) {
        if (mMainView == null) {
            return;
        }
        // Animation needs a laid-out view; otherwise the position and open flag are set at once
        // and applied by the requested layout.
        if (animation && isLaidOut()) {
            mDragHelper.smoothSlideViewTo(mMainView, left, mMainView.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mDragHelper.abort();
            mMainLeft = left;
            mOpened = left != 0 && left == -getRevealWidth();
            requestLayout();
        }
    }

    public void setLockDrag(boolean lock) {
        mLockDrag = lock;
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        mDragStateChangeListener = listener;
    }
}
