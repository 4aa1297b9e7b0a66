/*
 * A panel for one emoji group: a grid of emojis backed by GifArrayAdapter. For a locked
 * GifEmojiGroup it adds a cover with an unlock button, and for an unlocked group with a future end
 * time it adds a countdown. The constructor inflates the layout and sets up the grid; the caller
 * must then call the public init with listeners and a group, which attaches the adapter and judges
 * lock state and deadline against the game server time. When the deadline has passed or the
 * countdown finishes, the game is asked to query emoji state again. The timer is cancelled on
 * detach.
 */
package com.dalrolio.ecg.chatui.view.emoji.gif;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.impl.GifEmojiGroup;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GifViewContainer extends RelativeLayout {

    /**
     * Created by the public init; null until then.
     */
    protected GifArrayAdapter emojiArrayAdapter;
    public static final String TAG = "GifViewContainer";
    private final GridView gridView;
    private final LinearLayout mUnlockDeadlineContainer;
    private final TextView mTvUnlockDeadline;
    private final ConstraintLayout clUnlockCover;
    private final OuterStrokeTextView mBtnUnlockGifExpression;
    /**
     * At most one timer runs: beginCountDown cancels any previous one, and detaching cancels the
     * current one.
     */
    private CountDownTimer countDownTimer;
    private EmojiGroup emojiGroup;
    private Context mContext;

    public GifViewContainer(final Context context, final int columnCount, final Emoji.Type type) {
        super(context);
        mContext = context;
        // Inflating with this as root attaches the layout directly to the container, so the
        // lookups below search its children.
        final View view = View.inflate(context, R.layout.ecg_chatui_chat_gif_expression_container, this);
        gridView = view.findViewById(R.id.gv_gif_expression);
        mUnlockDeadlineContainer = view.findViewById(R.id.ll_unlock_deadline_container);
        mTvUnlockDeadline = view.findViewById(R.id.tv_unlock_deadline);
        clUnlockCover = view.findViewById(R.id.cl_unlock_cover);
        mBtnUnlockGifExpression = view.findViewById(R.id.btn_unlock_gif_expression);
        TypeFaceUtil.setTypeface(mTvUnlockDeadline, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mBtnUnlockGifExpression, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        init(columnCount, type);
        // Hidden until initCoverAndCountDown finds an unlocked group with a future deadline.
        mUnlockDeadlineContainer.setVisibility(GONE);
        mBtnUnlockGifExpression.setOnClickListener(null);
    }

    private void beginCountDown(final long countDownMills) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Ticks every 1000 ms, and the label refreshes on each tick.
        countDownTimer = new CountDownTimer(countDownMills, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into days, hours, minutes and seconds; for example,
                // 90061000 ms gives 1, 1, 1, 1 and the label "1d 1:01:01". Hours are not
                // zero-padded; minutes and seconds are.
                long day = millisUntilFinished / (1000 * 60 * 60 * 24);
                long hour = (millisUntilFinished - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minute = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);
                long second = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
                final String text;

                // Mainland builds use a Chinese day unit; all others use "d".
                if(ChatSDKManager.getInstance().isMainlandChina()||ChatSDKManager.getInstance().isMainlandChinaTencent()){
                    text = new StringBuilder()
                            .append(day).append("天 ")
                            .append(hour).append(":")
                            .append(minute > 9 ? minute : "0" + minute).append(":")
                            .append(second > 9 ? second : "0" + second).toString();
                }else {
                    text = new StringBuilder()
                            .append(day).append("d ")
                            .append(hour).append(":")
                            .append(minute > 9 ? minute : "0" + minute).append(":")
                            .append(second > 9 ? second : "0" + second).toString();
                }
                mTvUnlockDeadline.setText(text);
            }

            @Override
            public void onFinish() {
                // Does not hide the countdown itself; it only asks the game side to refresh the
                // emoji state.
                UnityManager.get().getAPI().queryDynamicEmojiState();
            }
        };
        countDownTimer.start();
    }

    /**
     * 初始化GridView
     */
    private void init(final int columnCount, final Emoji.Type type) {
        Resources resources = getResources();
        
        // A positive column count gives that many centred fixed-width columns. Otherwise there are
        // 4 columns with side padding, and the GIF type also gets top spacing.
        if(columnCount > 0) {
            // 设置图标大小
            int dst = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_grid_view_game_column_width);
            gridView.setColumnWidth(dst);
            gridView.setGravity(Gravity.CENTER);
            gridView.setNumColumns(columnCount);
        } else {
            // 默认4列
            int minWidth = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_grid_view_game_column_width);
            int padding = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_horizontal);
            int spacing = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_spacing);
            if (null != type && type == Emoji.Type.GIF) {
                gridView.setPadding(padding, spacing, padding, 0);
            } else {
                gridView.setPadding(padding, 0, padding, 0);
            }
            gridView.setColumnWidth(minWidth);
            gridView.setNumColumns(4);
        }
        // 去掉垂直滚动条
        gridView.setVerticalScrollBarEnabled(false);
    }

    /**
     * 初始化数据
     */
    public GifViewContainer init(
            final OnEmojiClickListener onEmojiClickListener,
            final OnEmojiLongClickListener onEmojiLongClickListener,
            final EmojiGroup emojiGroup) {

        // emojiGroup must not be null, because its emojis are read here.
        this.emojiGroup = emojiGroup;
        this.emojiArrayAdapter = new GifArrayAdapter(getContext(),
                emojiGroup.getEmojis(), onEmojiClickListener, onEmojiLongClickListener);

        gridView.setAdapter(emojiArrayAdapter);

        // Lock state and countdown are evaluated once, each time this init runs, and the container
        // is returned for chaining.
        initCoverAndCountDown();

        return this;
    }

    private void initCoverAndCountDown() {
        // Groups other than GifEmojiGroup get no cover or countdown; the deadline row stays hidden
        // as set in the constructor.
        if (emojiGroup == null || !(emojiGroup instanceof GifEmojiGroup)) {
            return;
        }
        GifEmojiGroup gifEmojiGroup = (GifEmojiGroup) emojiGroup;
        // With no emoji state, the cover keeps its layout default and the deadline counts as 0, so
        // no countdown starts.
        if (gifEmojiGroup.getEmojiState() != null) {
            if (!gifEmojiGroup.isUnlock()) {
                clUnlockCover.setVisibility(View.VISIBLE);
                final String btnUnLockHint;
                // The button text depends on whether the user holds props, and on click the same
                // check picks USE_PROPS or GET_PROPS. The click sends action 1 with the group id,
                // then hides the chat frame.
                if (gifEmojiGroup.isHaveProps()) {
                    btnUnLockHint = LanguageManager.getLangKey("105460");
                } else {
                    btnUnLockHint = LanguageManager.getLangKey("105459");
                }
                mBtnUnlockGifExpression.setText(btnUnLockHint);
                mBtnUnlockGifExpression.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("action", 1);
                            jsonObject.put("id", gifEmojiGroup.getGroupId());
                            UnityManager.get().getAPI().showGameUI(
                                    gifEmojiGroup.isHaveProps() ? UnityFunAPI.USE_PROPS : UnityFunAPI.GET_PROPS,
                                    jsonObject.toString()
                            );
                            ChatFragmentManager.get().hideChatFrameLayout();
                            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                                UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0);
                            }

                        } catch (JSONException e) {
                            SDKLog.e(TAG, "showGameUI err:", e);
                        }
                    }
                });
            } else {
                clUnlockCover.setVisibility(View.GONE);
            }
        }
        // A missing state gives a deadline of 0, which the checks below treat as "no deadline".
        final long currentGameTimeMills = TimeManager.getInstance().getCurrentGameServerTimeMS();
        final long deadlineMills = gifEmojiGroup.getEmojiState() != null ? gifEmojiGroup.getEmojiState().getEndTime() : 0;
        // An unlocked group whose positive deadline is strictly in the past triggers one state
        // query; for example, now 1000 and deadline 900.
        if (gifEmojiGroup.isUnlock() && currentGameTimeMills > deadlineMills && deadlineMills > 0) {
            UnityManager.get().getAPI().queryDynamicEmojiState();
        }
        // The countdown runs only for an unlocked group with a positive deadline still ahead. When
        // now equals the deadline exactly, the row is hidden and no query is sent.
        if (!gifEmojiGroup.isUnlock() || deadlineMills <= 0 || currentGameTimeMills >= deadlineMills) {
            mUnlockDeadlineContainer.setVisibility(View.GONE);
            return;
        }
        mUnlockDeadlineContainer.setVisibility(View.VISIBLE);
        // Counts down the remaining milliseconds; for example, a deadline 90061000 ms ahead starts
        // at "1d 1:01:01".
        beginCountDown(deadlineMills - currentGameTimeMills);
    }

    /**
     * 取消倒计时
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops ticks from updating a detached view and prevents onFinish from sending
        // a query afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
