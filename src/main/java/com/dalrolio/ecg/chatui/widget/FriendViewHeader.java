/*
 * Builds in code a vertical header made of a container of tab rows and, below it, a 48dp
 * empty-list note that starts hidden. refreshRows rebuilds every row from ChatTabManager's current
 * tab list, skipping CUSTOM. Each row gets a title and, when setIndicate stored text for that tab,
 * a red rounded badge. Rows are rebuilt on construction and on each isEmpty or setIndicate call. A
 * tap goes through openTab, which needs the main chat fragment to exist and acts on the value
 * given to setFrom.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The head of the half-screen friend list: one row per channel tab of the main screen, with its
 * unread badge, and a note when the conversation list below is empty. A row opens its tab on the
 * main screen.
 */
public class FriendViewHeader extends LinearLayout {
    /**
     * Badge text per tab; only tabs with an entry can get a badge, and setIndicate with visible
     * false removes the entry.
     */
    private final Map<ChatTab, CharSequence> mIndicates = new HashMap<>();
    /**
     * Holds the generated tab rows; refreshRows empties and refills it.
     */
    private final LinearLayout mRows;
    private final TextView mEmptyView;
    /**
     * Set by setFrom and 0 until then; only the value 2 changes what openTab does.
     */
    private int mFrom;

    public FriendViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRows = new LinearLayout(context);
        mRows.setOrientation(VERTICAL);
        addView(mRows);
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextColor(Color.GRAY);
        mEmptyView.setText(LanguageManager.getLangKey(LanguageKey.EMPTY_MESSAGE_TIP));
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, UILibUtils.dp2px(context, 48)));
        // Builds the rows once here, so tabs show before any isEmpty or setIndicate call.
        refreshRows();
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    /**
     * Called after each load of the list below; the channel rows are built again from the
     * current tabs.
     */
    public void isEmpty(boolean empty) {
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        // Rebuilding here picks up tabs added or removed since the last build.
        refreshRows();
    }

    public void setIndicate(ChatTab tab, CharSequence text, boolean visible) {
        if (tab == null) {
            return;
        }
        if (visible) {
            // A null text with visible true still stores an entry, but get then returns null, so
            // no badge is drawn.
            mIndicates.put(tab, text);
        } else {
            mIndicates.remove(tab);
        }
        refreshRows();
    }

    private void refreshRows() {
        // Clearing first keeps rows from piling up across repeated rebuilds.
        mRows.removeAllViews();
        // 10dp is converted to pixels once; badges use half of it as side padding and the full
        // value as corner radius.
        int padding = UILibUtils.dp2px(getContext(), 10);
        for (final ChatTab tab : ChatTabManager.get().getChatTabList()) {
            // CUSTOM never gets a row.
            if (tab == ChatTab.CUSTOM) {
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(getContext());
            title.setText(ChatTabManager.get().getTitleByTab(tab));
            title.setTextColor(Color.WHITE);
            // Zero width with weight 1 lets the title take all the space left of the badge.
            row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            CharSequence indicate = mIndicates.get(tab);
            if (indicate != null) {
                TextView badge = new TextView(getContext());
                badge.setText(indicate);
                badge.setTextColor(Color.WHITE);
                badge.setPadding(padding / 2, 0, padding / 2, 0);
                GradientDrawable background = new GradientDrawable();
                background.setColor(Color.RED);
                background.setCornerRadius(padding);
                badge.setBackground(background);
                row.addView(badge);
            }
            // Each row captures its own final tab, so a tap opens that row's tab.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTab(tab);
                }
            });
            mRows.addView(row);
        }
    }

    /**
     * Goes back to the main screen, shows the tab and closes the friend list.
     */
    private void openTab(ChatTab tab) {
        ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
        // Without the main fragment a tap does nothing.
        if (chatMainFragment == null) {
            return;
        }
        // Only with from 2 is the main fragment made current and every fragment above it cleared
        // before switching tabs.
        if (mFrom == 2) {
            ChatFragmentManager.get().setNowFragment(chatMainFragment);
            ChatFragmentManager.get().clearTop(ChatMainFragment.class);
        }
        // The tab's int value is turned into a ChannelType to select the tab.
        chatMainFragment.setCurrentTabIndex(ChannelType.fromInt(tab.value()));
        // The friend view is hidden whenever the main fragment exists, for any from value.
        chatMainFragment.showFriendView(false);
    }
}
