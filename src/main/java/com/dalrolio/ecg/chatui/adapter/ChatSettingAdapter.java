/*
 * Binds settings rows, each with a title, an optional description and a toggle. The toggle's state
 * is read from, and written back through, one shared ChatSettingViewHelper.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.view.helper.ChatSettingViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;

public class ChatSettingAdapter extends BaseQuickAdapter<IChatSettingView, BaseViewHolder> {
    private final ChatSettingViewHelper mHelper = new ChatSettingViewHelper();

    public ChatSettingAdapter() {
        super(R.layout.ecg_chatui_chat_setting_item);
    }

    @Override
    public int getItemCount() {
        // Counts only data rows, so headers and footers are not added. A null list gives 0.
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, final IChatSettingView settingView) {
        if (settingView == null) {
            return;
        }
        String content = settingView.getContent();
        helper.setText(R.id.ecg_chatui_chat_setting_title, settingView.getTitle());
        helper.setGone(R.id.ecg_chatui_chat_setting_content, !TextUtils.isEmpty(content));
        helper.setText(R.id.ecg_chatui_chat_setting_content, content);
        // Removing the old listener first stops setChecked on a recycled holder from firing the
        // previous row's listener and writing this state into another setting.
        helper.setOnCheckedChangeListener(R.id.ecg_chatui_chat_setting_choice, (CompoundButton.OnCheckedChangeListener) null);
        helper.setChecked(R.id.ecg_chatui_chat_setting_choice, mHelper.isCheck(settingView));
        helper.setOnCheckedChangeListener(R.id.ecg_chatui_chat_setting_choice, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user toggles reach here, once the fresh listener is attached.
                mHelper.checkSetting(settingView, isChecked);
            }
        });
    }
}
