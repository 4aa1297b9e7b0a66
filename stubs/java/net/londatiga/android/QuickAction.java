// Stand-in for QuickAction (net.londatiga.android), a modified fork that is not served:
// a popup of action items in a row (HORIZONTAL, 0) or a column (VERTICAL, 1) next to an anchor view;
// a tap reports the item's position and id and closes the popup. Its views are built in code.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction extends PopupWindows {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /** The widest item seen so far, in pixels; a caller may carry it over to another popup. */
    public int maxItemWidth = 0;
    /** The view the popup was opened for. */
    public View currentTextView;

    private final List<ActionItem> actionItems = new ArrayList<>();
    private final LinearLayout mTrack;
    private final int mOrientation;
    private OnActionItemClickListener mItemClickListener;
    private int mTotalItemWidth = 0;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public QuickAction(Context context, int orientation) {
        super(context);
        mOrientation = orientation;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E6202020"));
        background.setCornerRadius(dp(6));
        ViewGroup scroller = orientation == VERTICAL ? new ScrollView(context) : new HorizontalScrollView(context);
        scroller.setBackground(background);
        scroller.addView(mTrack);
        setContentView(scroller);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public int getMaxItemWidth() {
        return maxItemWidth;
    }

    /** True when the items laid side by side would not fit across the screen. */
    public boolean isWiderThanScreen() {
        return mTotalItemWidth > mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void addActionItem(final ActionItem action) {
        actionItems.add(action);
        final int pos = actionItems.size() - 1;
        TextView item = new TextView(mContext);
        item.setText(action.getTitle());
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(10), dp(8), dp(10), dp(8));
        if (action.getIcon() != null) {
            item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
        }
        item.setClickable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                dismiss();
            }
        });
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = item.getMeasuredWidth();
        maxItemWidth = Math.max(maxItemWidth, width);
        mTotalItemWidth += width;
        if (mOrientation == VERTICAL && maxItemWidth > 0) {
            for (int i = 0; i < mTrack.getChildCount(); i++) {
                mTrack.getChildAt(i).setMinimumWidth(maxItemWidth);
            }
            item.setMinimumWidth(maxItemWidth);
        }
        mTrack.addView(item);
    }

    /** Shows the popup above the anchor, or below it when there is no room above. */
    public void show(View anchor) {
        preShow();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rootHeight = mRootView.getMeasuredHeight();
        int rootWidth = mRootView.getMeasuredWidth();
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
        int y = anchorRect.top - rootHeight >= 0 ? anchorRect.top - rootHeight : anchorRect.bottom;
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
