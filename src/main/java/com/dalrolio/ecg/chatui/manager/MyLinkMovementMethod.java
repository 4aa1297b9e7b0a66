/*
 * Touch listener for a TextView that finds the ClickableSpan under the finger and fires it. It
 * maps the touch point to a character offset through the view's Layout. A span is clicked only on
 * ACTION_UP, and both DOWN and UP return true over a span, so the listener consumes the whole
 * gesture there. One shared instance is created lazily and handed out by getInstance.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MyLinkMovementMethod implements View.OnTouchListener {

    private static MyLinkMovementMethod sInstance;

    public static MyLinkMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new MyLinkMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {

        boolean ret = false;
        // The cast assumes the listener is attached only to TextViews.
        final TextView textView = (TextView) widget;
        final CharSequence text = textView.getText();
        Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);

        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: remove padding, then add scroll.
            // For example, a touch at x=50 with total left padding 10 and scrollX 5 gives x=45.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = spannableText.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                // Returning true on DOWN as well as UP keeps the touch sequence coming to this
                // listener, but the click runs once, on UP. Other actions such as MOVE return
                // false.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    links[0].onClick(textView);

                ret = true;
            }

        }

        return ret;
    }
}
