/*
 * Touch listener for TextViews that handles taps on ClickableSpans itself. On a press over a span
 * it schedules a long-press runnable and records the time. On release it cancels the runnable and
 * calls the span's onClick if the press was shorter than the system long-press timeout. The
 * long-press runnable climbs the parent chain until some view handles performLongClick. Touches
 * that are not over a span return false, so the view processes them as usual.
 */
package com.dalrolio.ecg.chatui.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.dalrolio.chat.log.SDKLog;

public class ClickMovementMethod implements View.OnTouchListener {

    private static final String TAG = "ClickMovementMethod";

    private static ClickMovementMethod mInstance;

    /**
     * Time of the last press over a span, compared against the release time to tell a click from a
     * long press.
     */
    private long timeStamp = 0;

    /**
     * Created on the first touch and bound to the view touched then; it is reused for later
     * touches.
     */
    private LongClickCallback longClickCallback;
    public static ClickMovementMethod getInstance() {
       return new ClickMovementMethod();
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if(longClickCallback == null){
            longClickCallback = new LongClickCallback(v);
        }
        TextView tv = (TextView) v;
        // 清除MovementMethod，由这里处理触摸事件
        tv.setMovementMethod(null);

        CharSequence text = ((TextView)v).getText();
        // Wrapping the text as a Spannable lets getSpans run even when the TextView holds plain
        // text.
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN){
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates: subtract padding, add scroll. For
            // example, a touch at x=50 with 10 px of left padding and no scroll maps to x=40.
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();
            x += tv.getScrollX();
            y += tv.getScrollY();
            Layout layout = tv.getLayout();
            int line = layout.getLineForVertical(y);
            // Gives the character offset nearest the touch on that line; a span is hit if it
            // covers that offset.
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = stext.getSpans(off, off, ClickableSpan.class);
            if (action == MotionEvent.ACTION_UP) {
                // A release always cancels a pending long press, even when it lands outside every
                // span.
                v.removeCallbacks(longClickCallback);
            }

            if (links.length != 0) {
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        v.postDelayed(longClickCallback, ViewConfiguration.getLongPressTimeout());
                        timeStamp = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.removeCallbacks(longClickCallback);
                        // With a 500 ms timeout, a release after 300 ms clicks the span. A release
                        // after 600 ms does not click, because the long-press runnable has already
                        // run.
                        if((System.currentTimeMillis() - timeStamp) < ViewConfiguration.getLongPressTimeout()){
                            links[0].onClick(tv);
                        }

                        break;
                }
                // The event is consumed only when it lands on a span.
                return true;
            }
        }else if(action ==  MotionEvent.ACTION_CANCEL){
            // A cancelled gesture must not trigger a long press later.
            v.removeCallbacks(longClickCallback);
        }
        return false;
    }

    // 长按时依次向上查找能处理长按事件的父View
    private static class LongClickCallback implements Runnable {
        private View view;
        LongClickCallback(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            boolean perform;
            View view = this.view;
            // The touched view gets the first chance to handle the long press.
            perform = view.performLongClick();
            try {
                // The loop ends when a view handles the long press or when a parent is not a View,
                // which means the top of the view tree was reached.
                while (!perform) {
                    if (view != null && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    } else {
                        view = null;
                    }
                    if (view != null) {
                        perform = view.performLongClick();
                    } else {
                        break;
                    }
                }
            }catch (Exception ex){
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG,"LongClickCallback run :" + ex);
                }
            }
        }
    }
}
