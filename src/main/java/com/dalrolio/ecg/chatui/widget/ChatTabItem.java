/*
 * A skinnable tab cell that holds a title, an icon and a small indicator text, and fills them in
 * when its tab layout asks. After inflation it looks up the three child views and gives the title
 * a bold font. setTab picks the icon for a ChatTab value. For battle tabs whose icon switch is
 * off, it asks ChatTabManager for the faction number of the matching channel and shows a red or
 * blue icon instead. The child view fields stay null until onFinishInflate runs, so only setIsMuMu
 * copes with being called on a view that is not yet inflated.
 */
package com.dalrolio.ecg.chatui.widget;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;

import skin.support.constraint.SkinCompatConstraintLayout;
import skin.support.content.res.SkinCompatResources;

public class ChatTabItem extends SkinCompatConstraintLayout {
    private String TAG = "ChatTabItem";
    private TextView mTitleView;
    private ImageView mTabIcon;
    private TextView mIndicateText;
    private boolean isMuMu = false;
    private StateListAnimator mStateListAnimator;

    public ChatTabItem(Context context) {
        super(context);
    }

    public ChatTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super.onFinishInflate so the children from the layout XML exist when
        // findViewById looks them up.
        initView();
    }

    private void initView() {
        mTitleView = findViewById(R.id.ecg_chatui_chat_tab_item_title);
        mTabIcon = findViewById(R.id.ecg_chatui_chat_tab_icon);
        mIndicateText = findViewById(R.id.ecg_chatui_chat_tab_item_indicate_text);
        // The font is applied once here, so later setTitle calls keep the bold typeface.
        TypeFaceUtil.setTypeface(mTitleView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    public void setTab(ChatTab chatTab) {
        // A null tab leaves whatever icon is already showing.
        if (chatTab == null) {
            return;
        }
        // ChatTab values with no case here fall to default and keep the current icon.
        switch (chatTab) {
            case BATTLEFIELD:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_battlefield_selector);
                break;
            case ALLIANCE:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_alliance_selector);

                break;
            case COUNTRY:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_country_selector);

                break;
            case BATTLEFIELD_CORPS:
            // Corps and camp tabs share the same icon.
            case BATTLEFIELD_CAMP:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_corps_selector);

                break;
            case BATTLEFIELD_TVT:
                // With the switch on, one selector drawable serves every faction; with it off, the
                // icon shows the player's side.
                if (SwitchManager.get().isTvtTabIconEnable()) {
                    mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_selector);

                } else {
                    // Faction 1 gives the red icon and 2 the blue one. Any other number sets
                    // nothing, so the icon from an earlier setTab or setIcon stays; for example, a
                    // result of 0 leaves it unchanged.
                    int faction = ChatTabManager.get().getBattleType(ChannelType.BATTLEFIELD_TVT);
                    if (faction == 1) {
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_red);

                    } else if (faction == 2) {
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_blue);

                    }
                }
                break;

            case BATTLEFIELD_DTC:
                if (SwitchManager.get().isDTCTabIconEnable()) {
                    mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_dtc_selector);

                } else {
                    // Same mapping as the TVT tab, except that faction 4 also gets the blue icon.
                    int faction = ChatTabManager.get().getBattleType(ChannelType.BATTLEFIELD_DTC);
                    if (faction == 1) {
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_red);
                    } else if (faction == 2) {
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_blue);
                    } else if (faction == 4) {
                        //観察者的图标与蓝方相同
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_blue);
                    }
                }
                break;

            case BATTLEFIELD_QW:
                if (SwitchManager.get().isQwTabIconEnable()) {
                    mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_kqz_selector);

                } else {
                    // This tab uses its own pair of red and blue drawables, and any number other
                    // than 1 or 2 leaves the icon unchanged.
                    int faction = ChatTabManager.get().getBattleType(ChannelType.BATTLEFIELD_QW);
                    if (faction == 2) {//服务端定义的2是蓝方
                        mTabIcon.setImageResource(R.drawable.ui_kqz_lanfang_s);
                    } else if (faction == 1) {
                        mTabIcon.setImageResource(R.drawable.ui_kqz_hongfang_s);
                    }
                }
                break;
            case BATTLEFIELD_TVT_CREATE_ROOM:
                if (SwitchManager.get().isTvtCrTabIconEnable()) {
                    mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_battlefield_create_room_selector);

                } else {
                    // The faction lookup uses ChannelType.TvTCreateRoom as the key for this tab.
                    int faction = ChatTabManager.get().getBattleType(ChannelType.TvTCreateRoom);
                    if (faction == 1) {//服务端定义的1是红方
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_red);
                    } else if (faction == 2) {
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_blue);
                    }
                }
                break;
            case MIGRATE_SERVER_ROOM://迁城房间
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_migrate_server_room_selector);
                break;
            case PLUNDER_LAND://夺宝房间
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_plunder_land_selector);
                break;
            case CUSTOM:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_custom_selector);
                break;
            default:
                break;
        }

    }

    /**
     * 设置Title
     *
     * @param title
     * @param position
     */
    public void setTitle(CharSequence title, int position) {
        // Only the text is set; visibility is not touched, so a title hidden by
        // setTitleVisivible(false) stays hidden.
        mTitleView.setText(title);
    }

    /**
     * 设置标题显示隐藏
     *
     * @param visivible
     */
    public void setTitleVisivible(boolean visivible) {
        // GONE rather than INVISIBLE, so the title takes no space and the constraint layout lays
        // out the cell without it.
        mTitleView.setVisibility(visivible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置Title选中状态的颜色
     *
     * @param selected
     */
    public void setTitleSelected(boolean selected) {
        if (selected) {
            // The color is resolved through SkinCompatResources on each call, so it follows the
            // active skin at that moment.
            mTitleView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecgnc_chatui_fragment_tab_text_select_color));
        } else {
            mTitleView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecgnc_chatui_fragment_tab_text_color));
        }

    }

    /**
     * 设置指示显示隐藏
     *
     * @param visibility
     */
    public void setIndicate(boolean visibility) {
        // GONE removes the indicator from the layout instead of leaving an empty gap.
        mIndicateText.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置指示字数
     *
     * @param text
     * @param visibility
     */
    public void setIndicate(CharSequence text, boolean visibility) {
        // The text is assigned even when the indicator is hidden, so it is already in place when
        // later shown with setIndicate(true).
        mIndicateText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mIndicateText.setText(text);
    }

    /**
     * 设置Icon
     *
     * @param icon
     */
    public void setIcon(int icon) {
        // Replaces the icon chosen by setTab; a later setTab call can replace this one again.
        mTabIcon.setImageResource(icon);
    }

    /**
     * 为标题和图标设置点击动画，MuMu设备且修复开关关闭时不设置
     *
     * @param isMumu
     */
    @Deprecated
    public void setIsMuMu(Boolean isMumu) {
        // A null argument is stored as false.
        this.isMuMu = Boolean.TRUE.equals(isMumu);
        // Animators are attached unless the fix-disable switch is on and isMumu is true. For
        // example, with the switch on and isMumu null, they are still attached; with the switch on
        // and isMumu true, nothing is attached.
        if (!SwitchManager.get().isMuMuChatTabUiFixDisable() || isMumu == null || !isMumu) {
            // Loaded once and reused on later calls; the title and the icon get the same animator
            // instance.
            if (mStateListAnimator == null) {
                mStateListAnimator = AnimatorInflater.loadStateListAnimator(getContext(), R.animator.selector_animator);
            }
            // The null checks let this run before onFinishInflate has found the child views.
            if (mTitleView != null) {

                mTitleView.setStateListAnimator(mStateListAnimator);
            }
            if (mTabIcon != null) {
                mTabIcon.setStateListAnimator(mStateListAnimator);
            }
        }
    }
}
