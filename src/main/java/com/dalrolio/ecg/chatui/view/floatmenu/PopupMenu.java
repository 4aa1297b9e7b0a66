/*
 * Shows a dropdown popup window that wraps a RecyclerView of MenuItem entries, with a pointer
 * arrow and optional dimming of the activity behind it. The constructor inflates the content and
 * gives a MenuAdapter the same list object that the chainable setters fill. The first
 * showAsDropDown builds the PopupWindow once, applying height, width, animation and icon flag at
 * that moment, and later calls reuse it, so configuration must come before the first show. Each
 * show places the arrow under the anchor and, with dimming on, fades the activity window toward
 * alpha; dismissal fades it back.
 */
package com.dalrolio.ecg.chatui.view.floatmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {

    private Activity mContext;
    /**
     * Height in raw pixels, 480 by default, unless changed by setHeight; adjusted when the window
     * is built.
     */
    private int popHeight = DEFAULT_HEIGHT;
    private int popWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private PopupWindow mPopupWindow;
    private RecyclerView mRecyclerView;
    private View content;
    private static final int DEFAULT_HEIGHT = 480;
    private MenuAdapter mAdapter;
    private List<MenuItem> menuItemList;
    private boolean showIcon  = true;
    private boolean dimBackground = true;
    private boolean needAnimationStyle = true;
    /**
     * Activity window alpha while the popup shows, used only when dimBackground is true.
     */
    private float alpha = 0.75f;
    private static final int DEFAULT_ANIM_STYLE = R.style.MENU_ANIM_STYLE;
    /**
     * Zero means unset; any value of 0 or less falls back to DEFAULT_ANIM_STYLE when the window is
     * built.
     */
    private int animationStyle;
    private ImageView popupMenuArrow;

    public PopupMenu(Activity context) {
        this.mContext = context;
        init();
    }

    private void init() {
        content = LayoutInflater.from(mContext).inflate(R.layout.ecg_chatui_popup_menu, null);
        mRecyclerView = (RecyclerView) content.findViewById(R.id.ecg_chatui_popup_menu_recyclerview);
        popupMenuArrow = content.findViewById(R.id.ecg_chatui_popup_menu_arrow);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        menuItemList = new ArrayList<>();
        // The adapter receives this same list object, so addMenuItem and addMenuList change the
        // adapter's data directly.
        mAdapter = new MenuAdapter(mContext,this,menuItemList,showIcon);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds the window from the inflated content and applies the current size, animation, dismiss
     * handling, items and icon flag; showAsDropDown calls it only while mPopupWindow is null, so
     * these values are read once.
     */
    private PopupWindow getPopupWindow() {
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setContentView(content);
        // Example: 12 items on a density-2 screen make popHeight 980 px, replacing any height
        // given to setHeight.
        if (menuItemList.size() > 10) {
            // more than 10 items: use a fixed height of 490dp and let the list scroll
            popHeight = UILibUtils.dp2px(mRecyclerView.getContext(),490);
        }
        int screenHeight = UILibUtils.getScreenHeight(mRecyclerView.getContext());
        // Caps a too-tall height, e.g. 980 px on a 900 px screen becomes 900 minus 180 dp, which
        // is 540 px at density 2; MATCH_PARENT and WRAP_CONTENT are negative and pass unchanged.
        if(popHeight > screenHeight){
            popHeight = screenHeight - UILibUtils.dp2px(mRecyclerView.getContext(),180);
        }

        mPopupWindow.setHeight(popHeight);
        mPopupWindow.setWidth(popWidth);
        if (needAnimationStyle) {
            mPopupWindow.setAnimationStyle(animationStyle <= 0 ? DEFAULT_ANIM_STYLE : animationStyle);  // 未设置时使用默认动画样式
        }
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true); // 点击窗口外面的区域窗口会消失
        // An empty ColorDrawable gives the window a transparent background.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        // Runs on every dismissal, including outside touches, and with dimming on restores the
        // activity alpha from alpha to 1 over 300 ms.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                if (dimBackground) {
                    // recover the alpha of the window when the window dismissed
                    setBackgroundAlpha(alpha, 1f, 300);
                }
            }
        });
        // Pushes the shared list and the current icon flag to the adapter, and each call refreshes
        // all rows.
        mAdapter.setData(menuItemList);
        mAdapter.setShowIcon(showIcon);
        mAdapter.notifyDataSetChanged();
        return mPopupWindow;
    }

    /**
     * PopupWindow的高度
     *
     * @param height
     */
    public PopupMenu setHeight(int height) {
        // Accepts positive pixels, MATCH_PARENT (-1) or WRAP_CONTENT (-2); any other value, e.g. 0
        // or -5, resets to 480. It only matters if called before the first show.
        if (height > 0 || height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.popHeight = height;
        } else {
            this.popHeight = DEFAULT_HEIGHT;
        }

        return this;
    }

    /**
     * PopupWindow的宽度
     *
     * @param width
     */
    public PopupMenu setWidth(int width) {
        // Positive pixels and MATCH_PARENT are kept; any other value, WRAP_CONTENT included,
        // becomes WRAP_CONTENT.
        if (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT) {
            this.popWidth = width;
        } else {
            this.popWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return this;
    }

    /**
     * Reaches the adapter only when the window is first built.
     */
    public PopupMenu showIcon(boolean ifShow){
        showIcon = ifShow;
        return this;
    }

    public PopupMenu addMenuItem(MenuItem menuItem){
        menuItemList.add(menuItem);
        return this;
    }

    public PopupMenu addMenuList(List<MenuItem> menuItems){
        menuItemList.addAll(menuItems);
        return this;
    }

    public PopupMenu dimBackground(boolean dim) {
        this.dimBackground = dim;
        return this;
    }


    /**
     * Whether an animation style is applied to the window
     *
     * @param enable
     * @return
     */
    public PopupMenu needAnimationStyle(boolean enable) {
        this.needAnimationStyle = enable;
        return this;
    }


    /**
     * Set the anim style, default is {@link R.style#MENU_ANIM_STYLE}
     * <p>
     *
     * @param animationStyle
     * @return
     */
    public PopupMenu setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    /**
     * Goes straight to the adapter, which attaches it to rows at bind time.
     */
    public PopupMenu setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener){
        mAdapter.setOnMenuItemClickListener(onMenuItemClickListener);
        return this;
    }

    public PopupMenu setOnMenuItemToggleStateChanageListener(OnMenuItemToggleStateChangedListener onMenuItemToggleStateChangedListener){
        mAdapter.setOnMenuItemToggleStateChanageListener(onMenuItemToggleStateChangedListener);
        return this;
    }

    /**
     * show as dropdown below the anchor
     *
     * @param anchor
     * @return
     */
    public PopupMenu showAsDropDown(View anchor) {
        return showAsDropDown(anchor, 0, 0);
    }

    /**
     * Builds the window on first use. If it is not already showing, places the arrow, shows the
     * popup below anchor shifted by xOff and yOff and, with dimming on, fades the activity window;
     * a call while showing does nothing.
     */
    public PopupMenu showAsDropDown(View anchor, int xOff, int yOff) {

        if (mPopupWindow == null) {
            getPopupWindow();
        }

        if (!mPopupWindow.isShowing()) {

            int screenWidth = UILibUtils.getScreenWidth(anchor.getContext());

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // Gap from the anchor's left edge to a point 20 dp before the screen's right edge,
            // used as the arrow's right margin. Example: screen 1080 px, anchor at x 960, density
            // 3 gives 1080 - 960 - 60 = 60 px. An anchor within 20 dp of the edge gives 0 or less,
            // and a 16 dp margin (48 px here) is used instead.
            int diff = (int) (screenWidth - location[0] - dpToPx(anchor.getContext(),20));
            if (diff > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.popupMenuArrow.getLayoutParams();
                params.rightMargin = diff;
                this.popupMenuArrow.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.popupMenuArrow.getLayoutParams();
                params.rightMargin = (int) dpToPx(anchor.getContext(),16);
                this.popupMenuArrow.setLayoutParams(params);
            }

            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
            if(dimBackground){
                // Fades from fully opaque to alpha, 0.75 by default, over 240 ms.
                setBackgroundAlpha(1.0f, alpha, 240);
            }
        }
        return this;
    }

    /**
     * Animates the activity window's alpha from start to end over duration ms, writing each value
     * into the same attributes object and reapplying it on every frame.
     */
    private void setBackgroundAlpha(float start, float end,int duration){
        final WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                mContext.getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    /**
     * Dismiss the popup window
     */
    public void dismiss() {
        // Does nothing before the first show or when already closed; a real dismissal triggers the
        // listener that restores the background.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }



    /**
     * Callback interface for the item clicking
     */
    public interface OnMenuItemClickListener {
        /**
         * When a item in popupmenu is clicked, this will be invoked
         *
         * @param position which position is clicked
         */
        void onMenuItemClick(int position);
    }

    /**
     * Callback interface for item toggle state changing
     */
    public interface OnMenuItemToggleStateChangedListener {
        /**
         * When the state of toggle button changed, this will be invoked
         *
         * @param position   which item position's toggle state is changed
         * @param isChecked  toggle is checked
         * @param buttonView the toggle button
         */
        void onMenuItemToggleChanged(int position, boolean isChecked, CompoundButton buttonView,MenuItem menuItem);
    }

    /**
     * Converts dp to px by the display density, e.g. 20 dp at density 3 is 60 px.
     */
    private float dpToPx(Context context, float value){
        final float scale = context.getResources().getDisplayMetrics().density;
        return value * scale;
    }
}
