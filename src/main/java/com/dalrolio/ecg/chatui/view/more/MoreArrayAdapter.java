/*
 * Binds the more-panel actions to grid cells, each with an icon, a bold title and an optional
 * count badge. The adapter holds the same list instance the panel edits, so the panel's additions
 * and removals appear after notifyDataSetChanged. notifyRedPackageNum only triggers that refresh,
 * so getView reads the latest count again from RedPackageManager.
 */
package com.dalrolio.ecg.chatui.view.more;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.more.actionitem.BaseMoreAction;

import java.util.List;

public class MoreArrayAdapter extends ArrayAdapter {
    private Context mContext;
    /**
     * The same list passed to the super constructor; items are read back through getItem.
     */
    private List<BaseMoreAction> actions;

    public MoreArrayAdapter(Context context,  List<BaseMoreAction> actions) {
        super(context, 0, actions);
        mContext = context;
        this.actions=actions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when one is given; the inflated root must be a LinearLayout for
        // this cast to hold.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ecg_chatui_more_panel_adapter_item, parent, false);
        }

        ImageView icon = (ImageView) layout.findViewById(R.id.ecg_chatui_chat_more_action_icon);
        TextView title = (TextView) layout.findViewById(R.id.ecg_chatui_chat_more_action_title);
        TextView tvPoint=layout.findViewById(R.id.tv_point);
        FrameLayout fl_more_action_icon=layout.findViewById(R.id.fl_more_action_icon);
        BaseMoreAction action = (BaseMoreAction) getItem(position);
        // Only the action whose title equals the localized text of key 105470 gets the pop-in
        // animation and a badge. All other actions hide the badge, which matters because a
        // recycled cell may still be showing one.
        if(LanguageManager.getLangKey("105470").equals(action.getActionTitle())){
            showAnim(fl_more_action_icon);
            int count=RedPackageManager.getInstance().getRedPackageNums();
            if(count>0){
                String text;
                // Counts above 99 are capped at 99+: 150 shows 99+, 7 shows 7, and 0 or less hides
                // the badge.
                if(count>99){
                    text="99+";
                }else{
                    text=count+"";
                }
                tvPoint.setVisibility(View.VISIBLE);
                tvPoint.setText(text);
            }else{
                tvPoint.setVisibility(View.GONE);
            }
        }else{
            tvPoint.setVisibility(View.GONE);
        }
        icon.setImageResource(action.getActionResId());
        title.setText(action.getActionTitle());
        TypeFaceUtil.setTypeface(title,TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        return layout;
    }

    public void notifyRedPackageNum(int redPackageNum) {
        // The argument is not read; cells re-read the count when they rebind.
        notifyDataSetChanged();
    }

    /**
     * Scales the icon container from 0 up through 1.2 and back to 1 over 500 ms at linear speed,
     * making it visible on the first frame. It runs each time the matching cell is bound, so every
     * refresh replays it.
     */
    private void showAnim(final FrameLayout fl_more_action_icon) {
        // 图标缩放弹出动画
        ValueAnimator valueAnimator=ValueAnimator.ofFloat(0.0f,0.2f,0.4f,0.6f,0.8f,1.0f,1.2f,1.0f);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value= (float) animation.getAnimatedValue();
                fl_more_action_icon.setScaleX(value);
                fl_more_action_icon.setScaleY(value);
                fl_more_action_icon.setVisibility(View.VISIBLE);

            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

}
