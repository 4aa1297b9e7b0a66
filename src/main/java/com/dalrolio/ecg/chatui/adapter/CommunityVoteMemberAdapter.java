/*
 * Binds each UserInfo in a vote member list into one row showing the avatar, the name, the city
 * level as "Lv." plus the number, a localized alliance rank name, a job title badge, a gender icon
 * and the combat power. convert fills the basic fields and calls setJobTitle, then reads the
 * user's extra info. A user without extra info gets the ecg_ui_yincang icon, empty power and no
 * badge. The CDN resource switch decides whether the badge comes from CDN job title data or from
 * the local NameView.titleMap.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dynamic.JobTitleManager;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import java.util.List;

public class CommunityVoteMemberAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {
    public CommunityVoteMemberAdapter(List<UserInfo> data) {
        super(R.layout.ecg_chatui_community_vote_member_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        // A null user leaves the row unbound.
        if (item == null) {
            return;
        }
        AvatarView avatarView = helper.getView(R.id.ic_head);
        ChatUIManager.get().getAvatar().setAvatar(avatarView, item);
        TextView nameView = helper.getView(R.id.ecg_chatui_community_vote_member_name);
        nameView.setText(buildDisplayName(item));
        helper.setText(R.id.tv_level, "Lv." + item.getCityLevel());
        helper.setText(R.id.tv_desc, LanguageManager.getLangKey(item.getAllianceRankName()));
        setJobTitle(helper, item);
        UserExtraInfo extra = item.getExtra();
        // Without extra info, gender and power get default values and the method returns;
        // setJobTitle has already hidden the badge in this case.
        if (extra == null) {
            helper.setImageResource(R.id.iv_gender, R.drawable.ecg_ui_yincang);
            helper.setText(R.id.tv_power, formatCombatPower(null));
            return;
        }
        // Gender 1 selects ecg_ui_nv, 2 selects ecg_ui_nan, and any other value ecg_ui_yincang,
        // the same icon used when extra is missing.
        if (extra.getGender() == 1) {
            helper.setImageResource(R.id.iv_gender, R.drawable.ecg_ui_nv);
        } else if (extra.getGender() == 2) {
            helper.setImageResource(R.id.iv_gender, R.drawable.ecg_ui_nan);
        } else {
            helper.setImageResource(R.id.iv_gender, R.drawable.ecg_ui_yincang);
        }
        helper.setText(R.id.tv_power, formatCombatPower(extra.getCombatPower()));
    }

    /**
     * The badge container shows only when the icon key is non-empty and found in the source chosen
     * by the CDN switch: JobTitleManager's map when it is on, NameView.titleMap when it is off.
     * The background and the text and stroke colors come from that same source, and the container
     * size depends on whether a title id is present.
     */
    private void setJobTitle(BaseViewHolder helper, UserInfo item) {
        if (item.getExtra() == null) {
            helper.setGone(R.id.ecg_chatui_user_job_title_container, false);
            return;
        }
        String titleId = item.getExtra().getJobTitle();
        String icon = item.getExtra().getJobTitleIcon();
        if (!TextUtils.isEmpty(icon) && ((!SwitchManager.get().isCdnResourceEnable() && NameView.titleMap.containsKey(icon))
                || (SwitchManager.get().isCdnResourceEnable() && JobTitleManager.getInstance().getJobTitleMap().containsKey(icon)))) {
            helper.setVisible(R.id.ecg_chatui_user_job_title_container, true);
            FrameLayout jobTitleContainer = helper.getView(R.id.ecg_chatui_user_job_title_container);
            if (SwitchManager.get().isCdnResourceEnable()) {
                NameView.setJobTitleBackground(jobTitleContainer, NameView.getJobTitleUrl(icon));
            } else {
                // Local titleMap entries hold the background at index 0, the text color at 1 and
                // the stroke color at 2, each a resource id, with -1 meaning leave unchanged.
                int bgRes = NameView.titleMap.get(icon)[0];
                if (bgRes != -1) {
                    jobTitleContainer.setBackground(mContext.getResources().getDrawable(bgRes));
                }
            }
            OuterStrokeTextView jobTitle = helper.getView(R.id.ecg_chatui_user_job_title);
            if (!TextUtils.isEmpty(titleId)) {
                jobTitle.setVisibility(View.VISIBLE);
                if (SwitchManager.get().isCdnResourceEnable()) {
                    JobTitleColor jobTitleColor = JobTitleManager.getInstance().getJobTitleColor(icon);
                    // Colors are applied only when both strings are non-empty; Color.parseColor
                    // throws IllegalArgumentException for a string it cannot parse.
                    if (jobTitleColor != null && !TextUtils.isEmpty(jobTitleColor.textColor)
                            && !TextUtils.isEmpty(jobTitleColor.strokeColor)) {
                        int textColor = Color.parseColor(jobTitleColor.textColor);
                        int storkTextColor = Color.parseColor(jobTitleColor.strokeColor);
                        jobTitle.setTextColor(textColor);
                        jobTitle.setOutlineColor(storkTextColor);
                    }
                } else {
                    int textColor = NameView.titleMap.get(icon)[1];
                    int storkTextColor = NameView.titleMap.get(icon)[2];
                    if (textColor != -1) {
                        jobTitle.setTextColor(mContext.getResources().getColor(textColor));
                    }
                    if (storkTextColor != -1) {
                        jobTitle.setOutlineColor(mContext.getResources().getColor(storkTextColor));
                    }
                }
                // The outline width is 0.5 dp converted to pixels for the device density.
                jobTitle.setOutlineWidth(UILibUtils.dp2px(mContext, 0.5f));
                String jobTitleStr = LanguageManager.getInstance().getDialogFromGame(titleId);
                // When the game dialog lookup returns empty, the title text is not written.
                if (!TextUtils.isEmpty(jobTitleStr)) {
                    jobTitle.setText(jobTitleStr);
                }
                TypeFaceUtil.setTypeface((TextView) helper.getView(R.id.ecg_chatui_user_job_title), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            } else {
                jobTitle.setVisibility(View.GONE);
            }
            // With a title id, the container gets the fixed width and height dimens; without one,
            // it wraps its width, keeps the fixed height and hides the title text.
            ViewGroup.LayoutParams layoutParams = jobTitleContainer.getLayoutParams();
            if (!TextUtils.isEmpty(titleId)) {
                jobTitle.setVisibility(View.VISIBLE);
                layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_width_size);
                layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                jobTitle.setVisibility(View.GONE);
            }
            jobTitleContainer.setLayoutParams(layoutParams);
        } else {
            helper.setGone(R.id.ecg_chatui_user_job_title_container, false);
        }
    }

    /**
     * A null user or a null user name yields an empty string.
     */
    private String buildDisplayName(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserName() != null) {
            return userInfo.getUserName();
        }
        return "";
    }

    /**
     * A null or empty power shows as an empty string; any other value is shown as given.
     */
    private String formatCombatPower(String combatPower) {
        return TextUtils.isEmpty(combatPower) ? "" : combatPower;
    }
}
