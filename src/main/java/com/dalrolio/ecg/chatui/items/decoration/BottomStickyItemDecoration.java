/*
 * An item decoration that draws nothing itself; on each draw pass it decides whether an external
 * footer view should be visible. The footer is shown only when the adapter is a
 * ConversationListAdapter, a sticky position has been set, the linked header (if one is set) is
 * expanded, and that position lies below the last completely visible item. The position is held in
 * a static field, so every instance shares it. Clicking the footer collapses or expands all groups
 * through the adapter captured during drawing.
 */
package com.dalrolio.ecg.chatui.items.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chatui.adapter.ConversationListAdapter;
import com.dalrolio.ecg.chatui.items.conversationlist.ConversationStickyHeader;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

/**
 * ConversationList底部悬浮item
 */
public class BottomStickyItemDecoration extends RecyclerView.ItemDecoration {

    private View bottomView;
    private ConversationListAdapter conversationListAdapter;
    /**
     * -1 means no sticky position; setStickyFooterPosition replaces it for all instances at once.
     */
    public static  int stickyFooterPosition = -1;
    //头部悬浮分组header
    private ConversationStickyHeader conversationStickyHeader=null;

    /**
     * The 120 is only a start value; the constructor replaces it with 47dp converted to pixels.
     */
    int mGroupHeight = 120;

    public BottomStickyItemDecoration(Context context) {
        mGroupHeight = UILibUtils.dp2px(context, 47);
    }


    //悬浮item在最后一个完全可见的item之后时显示底部view
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Hides the footer when there is nothing to measure against: no adapter, an empty adapter
        // or no layout manager.
        if(parent==null
                ||parent.getAdapter() ==null
                ||parent.getAdapter().getItemCount()<=0
                ||parent.getLayoutManager()==null
        ){
            setBottomViewVisible(false);
            return;
        }

        if(stickyFooterPosition <0){
            setBottomViewVisible(false);
            return;
        }

        //判断adapter是否属于ConversationListAdapter
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof ConversationListAdapter) {
            if(conversationStickyHeader!=null){
                // A collapsed header has its children folded away, so the footer is hidden.
                if(!conversationStickyHeader.isExpanded()){
                    setBottomViewVisible(false);
                    return;
                }
            }
            // Stored here so onBottomViewClick can use it; until one draw pass reaches this line,
            // clicks do nothing.
            conversationListAdapter = (ConversationListAdapter) adapter;

        }else{
            setBottomViewVisible(false);
            return;
        }

        // The cast requires the layout manager to be a LinearLayoutManager or a subclass.
        int completelyVisibleItemPosition = ((LinearLayoutManager) parent.getLayoutManager()).findLastCompletelyVisibleItemPosition();

        // Example: sticky position 12 with item 9 as the last complete one gives 12 > 9, so the
        // footer shows; once item 12 is completely visible it hides.
        if(stickyFooterPosition <=completelyVisibleItemPosition){
            setBottomViewVisible(false);
            return;
        }

        View item = parent.getChildAt(parent.getChildCount() - 1);
        if(item==null){
            setBottomViewVisible(false);
            return;
        }

        setBottomViewVisible(true);

    }


    /**
     * 设置显示或者是隐藏
     * @param visible
     */
    private void setBottomViewVisible(boolean visible) {
        if (bottomView != null) {
            // Skips redundant visibility changes, since this runs on every frame that draws the
            // decoration; hiding uses GONE.
            if (bottomView.getVisibility() == View.VISIBLE && visible ) {
                return;
            }

            if (bottomView.getVisibility() != View.VISIBLE && !visible) {
                return;
            }
            bottomView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }


    private void measureAndLayoutView(View groupView, int l, int r) {

        // Measures the view at exactly r by mGroupHeight and lays it out in the band that ends at
        // y = 0.
        groupView.setDrawingCacheEnabled(true);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(r, View.MeasureSpec.EXACTLY);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(r, mGroupHeight);
        groupView.setLayoutParams(lp);

        int heightSpec = View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY);
        groupView.measure(widthSpec, heightSpec);
        groupView.layout(l, 0 - mGroupHeight, r, 0);
    }


    /**
     * 设置悬浮item的position
     *
     * @param pos
     */
    public void setStickyFooterPosition(int pos,ConversationStickyHeader head) {
        stickyFooterPosition = pos;
        conversationStickyHeader=head;
    }

    /**
     * 底部悬浮header的view
     *
     * @param bottomStickyFooterView
     */
    public void setStickyFooterView(View bottomStickyFooterView) {
         bottomView = bottomStickyFooterView;
        bottomStickyFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBottomViewClick();
            }
        });
    }

    private void onBottomViewClick(){

        // Needs both a captured adapter and a linked header; the header's current state chooses
        // between collapsing and expanding.
        if (conversationListAdapter != null && conversationStickyHeader != null) {
            if (conversationStickyHeader.isExpanded()) {
                conversationListAdapter.collapseAll();
            } else {
                conversationListAdapter.expandAll();
            }
        }

    }

}
