/*
 * Lets the user reorder this LinearLayout's children by long-pressing one and dropping it on
 * another. Every child added through addView gets the shared touch and drag listeners. The touch
 * listener records the touched child in mDrapView and feeds a gesture detector, whose long press
 * starts a platform drag that carries that child as local state. Each child's drag listener dims
 * the child while the drag hovers over it and, on drop, moves the dragged child to that child's
 * index. MyDragShadowBuilder draws the dragged child enlarged as the drag shadow.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class DragView extends LinearLayout {
    private Context mContext;
    private GestureDetector mGestureDetector;
    /**
     * Child most recently touched; the long-press handler drags whichever child this holds, so
     * onTouch must set it before the gesture completes.
     */
    private View mDrapView;//拖拽的view

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(mContext, new DrapGestureListener());
    }

    /**
     * The other addView overloads of ViewGroup end up here, so each child gets both listeners,
     * including a child re-inserted after a drop.
     */
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (child != null) {
            child.setOnTouchListener(mOnTouchListener);
            child.setOnDragListener(mOnDragListener);
        }
    }

    private OnDragListener mOnDragListener = new OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int event_Action = event.getAction();
            switch (event_Action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setAlpha(0.5f);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setAlpha(1.0f);
                    break;
                // Example: with children A, B, C, dropping A on C finds i = 2; removing A leaves
                // B, C and inserting at 2 gives B, C, A. Dropping C on A finds i = 0 and gives C,
                // A, B.
                case DragEvent.ACTION_DROP:
                    // The local state is the child passed to startDrag in onLongPress.
                    View currentView = (View) event.getLocalState();
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        if (getChildAt(i) == v) {
                            removeView(currentView);
                            // Re-adding goes through the overridden addView, so the moved child
                            // gets its listeners again.
                            addView(currentView, i);
                            return true;
                        }
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mDrapView = v;
            // onDown returns true, so the detector reports the down event as handled and this
            // listener returns true for it.
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    };

    private class DrapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // The drop is resolved from the local state, not from the clip, so an empty plain-text
            // clip is enough.
            ClipData data = ClipData.newPlainText("", "");
            MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(mDrapView);
            mDrapView.startDrag(data, shadowBuilder, mDrapView, 0);
        }


    }

    private class MyDragShadowBuilder extends DragShadowBuilder {

        private final WeakReference<View> mView;

        public MyDragShadowBuilder(View v) {
            super(v);
            mView = new WeakReference<View>(v);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {

            final View view = mView.get();
            if (view != null) {
                // Example: a 40 x 40 view gives a 60 x 60 shadow held at its center (30, 30). The
                // 1.5 factor must match the canvas scale in onDrawShadow.
                outShadowSize.set((int) (view.getWidth() * 1.5f), (int) (view.getHeight() * 1.5f));
                outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
            }
        }

        //阻影放大效果
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scaling before the default drawing enlarges the view's image to fill the shadow size
            // set in onProvideShadowMetrics.
            canvas.scale(1.5f, 1.5f);
            super.onDrawShadow(canvas);
        }

    }
}
