/*
 * Draws section bands above the first row of each member group in a RecyclerView and reserves the
 * space for them. For every child, its adapter position minus the adapter's header count goes to
 * GroupInfoCallback; getItemOffsets gives group-first rows mHeaderHeight of top space and other
 * rows mDividerHeight, and onDraw paints the divider bitmap and the group title into that same
 * space. While isShowLeaderSection is false, the group whose ID equals leaderAllianceRank gets no
 * band and only divider spacing.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;

/**
 * 好友列表分组组件
 */

public class SectionDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "SectionDecoration";
    /**
     * Alliance rank 5 marks the leader group. NewGroupMemberListAdapter compares ranks against
     * this value, and getItemOffsets and onDraw use it to leave out the leader group's band while
     * the leader section is hidden.
     */
    public static final int leaderAllianceRank = 5; // 联盟首领组的分组ID

    /**
     * Top gap above rows that do not start a shown group.
     */
    private int mDividerHeight;
    private int mHeaderHeight;//recyclerview的第一个view应该占的高度，用来显示悬浮的View
    private TextPaint mTextPaint;//悬浮的view通过canvas话上去的
    private float mTextSize;
    private int mTextMarginLeft;
    private GroupInfoCallback mCallback;
    private BaseQuickAdapter mAdapter;
    /**
     * Decoded once in the constructor and stretched over each band's rectangle.
     */
    private Bitmap mBitmap;
    private Rect mBitmapRect;
    /**
     * False by default, so the leader group's band stays hidden until setShowLeaderSection(true)
     * is called.
     */
    private boolean isShowLeaderSection; // 是否显示Leader组

    /**
     * Reused for text measurement in each onDraw pass.
     */
    private Rect mBounds;

    public SectionDecoration(Context context, GroupInfoCallback callback, BaseQuickAdapter adapter) {
        this.mCallback = callback;
        this.mAdapter = adapter;
        mDividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.ecg_at_friend_item_divider_height );
        mHeaderHeight = context.getResources().getDimensionPixelOffset(R.dimen.ecg_at_friend_section_decoration_height );
        mTextMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.ecg_at_friend_section_decoration_text_marginLeft );
        mTextSize = context.getResources().getDimensionPixelOffset(R.dimen.ecg_at_friend_section_decoration_text_size );
        mBounds = new Rect();
        mTextPaint = new TextPaint();
        mTextPaint.setColor(context.getResources().getColor(R.color.ecg_at_friend_section_decoration_text_color));
        mTextPaint.setTextSize(mTextSize);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ecg_chatui_friend_at_divider);
        mBitmapRect = new Rect();
    }

    public void setShowLeaderSection(boolean showLeaderSection) {
        isShowLeaderSection = showLeaderSection;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);//这个pos要特别注意，因为你的head也算，而你position永远从0开始
        GroupInfo groupInfo;
        final int headerLayoutCount = mAdapter.getHeaderLayoutCount();
        if (pos >= 0 && mCallback != null) {
            // Header rows reach the callback as negative indexes, e.g. adapter position 0 with one
            // header becomes -1; a null answer gives only divider spacing. A view with no adapter
            // position keeps the zero offsets set by super.
            groupInfo = mCallback.getGroupInfo(pos - headerLayoutCount);
            boolean isGroupHeader = isShowLeaderSection ? groupInfo != null && groupInfo.isFirstViewInGroup() :
                    (groupInfo != null && groupInfo.getGroupID() != leaderAllianceRank && groupInfo.isFirstViewInGroup());
            if (isGroupHeader) {
                outRect.top = mHeaderHeight;
            } else {
                outRect.top = mDividerHeight;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) { //画的内容或者说画的View最后会通过getItemOffSet传递出来的东西画到屏幕
        super.onDraw(c, parent, state);
        GroupInfo groupInfo;
        final int count = parent.getChildCount();
        final int headerLayoutCount = mAdapter.getHeaderLayoutCount();
        for (int i = 0; i < count; i++) {
            final View view = parent.getChildAt(i);
            final int pos = parent.getChildAdapterPosition(view);
            if (mCallback != null) {
                c.save();
                groupInfo = mCallback.getGroupInfo(pos - headerLayoutCount);
                boolean isGroupHeader = isShowLeaderSection ? (groupInfo != null && groupInfo.isFirstViewInGroup()) :
                        (groupInfo != null && groupInfo.getGroupID() != leaderAllianceRank && groupInfo.isFirstViewInGroup());
                if (isGroupHeader) { // 是否需要头部
                    final String groupName = groupInfo.getTitle();
                    mBitmapRect.left = parent.getPaddingLeft();
                    // The band fills the gap getItemOffsets left above the row, from view.getTop()
                    // - mHeaderHeight down to view.getTop(), across the padded width.
                    mBitmapRect.top = view.getTop() - mHeaderHeight;
                    mBitmapRect.right = parent.getWidth() - parent.getPaddingRight();
                    mBitmapRect.bottom = view.getTop();
                    c.drawBitmap(mBitmap, null, mBitmapRect, null);
                    mTextPaint.getTextBounds(groupName, 0, groupName.length(), mBounds);
                    // Centers the text in the band: with bottom 200, mHeaderHeight 40 and a text
                    // height of 14 the baseline is 200 - 20 + 7 = 187. mHeaderHeight / 2 is
                    // integer division, so a height of 41 also gives 20.
                    final float baseLine = mBitmapRect.bottom - mHeaderHeight / 2 + mBounds.height() / 2f;
                    c.drawText(groupName, mBitmapRect.left + mTextMarginLeft, baseLine, mTextPaint);
                }
                c.restore();
            }
        }
    }

    /**
     * Receives a data index, adapter position minus header rows, which can be negative for header
     * rows; returning null gives that row divider spacing and no band.
     */
    public interface GroupInfoCallback {
        GroupInfo getGroupInfo(int position);
    }
}
