/*
 * A Material tab layout whose every tab uses an inflated ChatTabItem as its custom view. mItemList
 * holds those items in tab order, so a position can address both the tab and its item. setTitle
 * rebuilds the tabs only when the title count changes and then labels them. setTabSelectPosition
 * selects one tab and repaints the background and title color of every tab. When
 * isChatTabLayoutEnable is on, each tab's icon comes from ChatTabManager.getTabByIndex, and titles
 * are hidden once there are more than four.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import skin.support.content.res.SkinCompatResources;
import skin.support.design.widget.SkinMaterialTabLayout;

public class ChatTabLayout extends SkinMaterialTabLayout {
    private static final String TAG = "ChatTabLayout";
    /**
     * Index i matches tab position i because createChatTabItem adds the tab and its item together,
     * in order.
     */
    private final ArrayList<ChatTabItem> mItemList = new ArrayList<>();
    private TypedArray selectedIconsArray;
    private TypedArray defaultIconsArray;
    private Boolean isMuMu = null;

    public ChatTabLayout(Context context) {
        super(context);
    }

    public ChatTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * 设置Title
     *
     * @param titles
     */
    public void setTitle(String[] titles) {
        // Null or empty input removes every tab and item, then returns.
        if (titles == null || titles.length == 0) {
            if (mItemList.size() != 0) {
                removeAllTabs();
                mItemList.clear();
            }
            return;
        }
        // Tabs are rebuilt only when the count changes. For example, going from 3 to 5 titles
        // recreates the tabs, while 5 titles with new text only relabels the existing items.
        if (mItemList.size() != titles.length) {
            removeAllTabs();
            addTabs(titles.length);
        }
        if (SwitchManager.get().isChatTabLayoutEnable()) {
            //超过四个时隐藏标题
            if (titles.length <= 4) {
                for (int i = 0; i < titles.length; i++) {
                    // The guard is needed because addTabs skips an index when getTabByIndex
                    // returns null, which leaves fewer items than titles.
                    if (i < mItemList.size()) {
                        mItemList.get(i).setTitle(titles[i], i);
                    }
                }
            } else {
                for (int i = 0; i < titles.length; i++) {
                    if (i < mItemList.size()) {
                        mItemList.get(i).setTitleVisivible(false);
                    }
                }
            }

        } else {
            for (int i = 0; i < titles.length; i++) {
                if (i < mItemList.size()) {
                    mItemList.get(i).setTitle(titles[i], i);
                }
            }
        }
    }


    /**
     * 设置指示显示隐藏
     *
     * @param position
     * @param visibility
     */
    public void setIndicate(int position, boolean visibility) {
        // Positions outside the item list are ignored.
        if (position >= 0 && position < mItemList.size()) {
            mItemList.get(position).setIndicate(visibility);
        }
    }

    /**
     * 设置指示字数
     *
     * @param position
     * @param text
     * @param visibility
     */
    public void setIndicate(int position, CharSequence text, boolean visibility) {
        if (position >= 0 && position < mItemList.size()) {
            mItemList.get(position).setIndicate(text, visibility);
        }
    }

    public void setTabSelectPosition(final int position) {
        if (mItemList != null && mItemList.size() != 0) {
            for (int i = 0; i < mItemList.size(); i++) {
                // The i-th tab and the i-th item are matched by position, which relies on
                // mItemList staying in step with the tabs.
                TabLayout.Tab tab = getTabAt(i);
                if (i == position) {
                    setTabSelect(tab, true);
                } else {
                    setTabSelect(tab, false);
                }
            }
            //ui适配 更改tab
            post(new Runnable() {
                @Override
                public void run() {
                    //设置颜色
                    if (position >= 0 && position < mItemList.size()) {
                        // Checked again inside the runnable, because the item list may change
                        // before it runs.
                        mItemList.get(position).setTitleSelected(true);
                    }
                }
            });
        }

    }

    /**
     * Passing false does not deselect the tab; it only repaints the unselected background and
     * title color.
     */
    public void setTabSelect(Tab tab, boolean select) {
        if (select) {
            tab.select();
        }
        // Only a tab with a custom view gets its background swapped; the title color below is
        // still updated through mItemList.
        if (tab.getCustomView() != null) {
            Drawable drawable = null;
            if (select) {
                drawable = SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_bg_tab_chat_select);
            } else {
                drawable = SkinCompatResources.getDrawable(getContext(), R.drawable.ecgnc_bg_tab_chat_unselect);
            }
            tab.getCustomView().setBackground(drawable);
        }
        int position = tab.getPosition();
        if (position >= 0 && position < mItemList.size()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "position:" + position + "," + select);
            }
            mItemList.get(position).setTitleSelected(select);
        }
    }

    /**
     * Called right after removeAllTabs, so clearing the list here keeps it in step with the now
     * empty tab strip.
     */
    private void addTabs(int size) {
        mItemList.clear();
        for (int i = 0; i < size; i++) {
            if (SwitchManager.get().isChatTabLayoutEnable()) {
                // A null tab adds neither a tab nor an item, so the tab count can end up below the
                // title count.
                ChatTab tab = ChatTabManager.get().getTabByIndex(i);
                if (tab != null) {
                    ChatTabItem itemView = createChatTabItem(tab);
                    mItemList.add(itemView);
                }
            } else {
                ChatTabItem itemView = createChatTabItem();
                mItemList.add(itemView);
            }
        }

    }

    private ChatTabItem createChatTabItem(ChatTab chatTab) {
        // Inflated with no parent, so layout params are set by hand below; the cast needs the
        // layout's root to be a ChatTabItem.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_fragment_chat_tab_item, null);
        ChatTabItem itemView = (ChatTabItem) view;
        itemView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (SwitchManager.get().isChatTabLayoutEnable()) {
            itemView.setTab(chatTab);
        }
        // Added with setSelected false, so building the tabs does not change the selection;
        // setTabSelectPosition handles selection.
        addTab(newTab().setCustomView(itemView), false);
        return itemView;
    }

    private ChatTabItem createChatTabItem() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_fragment_chat_tab_item, null);
        ChatTabItem itemView = (ChatTabItem) view;
        itemView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Same as the overload above, but no ChatTab is bound, so the layout's default icon stays.
        addTab(newTab().setCustomView(itemView), false);
        return itemView;
    }


}
