/*
 * Renders a chat user's name line: the name text plus optional badges around it, which are a
 * season icon, an alliance tag on the left or right, a job title with a static or animated
 * background, and a mod-type icon. Child views are looked up once in onFinishInflate, and every
 * setName overload ends in the eight-argument setName. That method sets each part visible or gone
 * on each call, so state from an earlier bind is overwritten. SwitchManager flags choose the
 * source for each badge: the local tables titleMap and kvkIconCache, skin resources, images
 * fetched with Glide from URL templates, or frame animations. The fields currentAnimation and
 * currentTargetId tie asynchronous animation loads to the latest bind, and both are reset on
 * detach so that late callbacks do nothing.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.animation.SequenceFrameLoaderUtils;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.dynamic.JobTitleManager;
import com.dalrolio.ecg.chatui.dynamic.SpecialEffectsAnimationUtil;
import com.dalrolio.ecg.chatui.dynamic.model.AnimationConfig;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.dalrolio.ecg.chatui.image.ninepatch.decoder.NinePatchChunk;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

/**
 * A horizontal LinearLayout whose children come from the inflated XML; it creates no child views
 * of its own.
 */
public class NameView extends LinearLayout {
    /**
     * Job title table used when CDN resources are off, keyed by the jobTitleIcon code passed to
     * setName. Index 0 is the background drawable, index 1 the text color and index 2 the stroke
     * color, and -1 means leave that part unchanged. A code with no entry, for example
     * "ui_com_chengwei28", fails the check in setName, which then hides the whole title container.
     * Several keys reuse another entry's color resources.
     */
    public static final Map<String, int[]> titleMap = new HashMap<String, int[]>() { // 本地icon 背景，描边字背景
        {
            put("ui_com_chengwei01", new int[]{
                    R.drawable.ui_com_chengwei01,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color
            });
            put("ui_com_chengwei02", new int[]{
                    R.drawable.ui_com_chengwei02,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color
            });
            put("ui_com_chengwei03", new int[]{
                    R.drawable.ui_com_chengwei03,
                    R.color.ecg_chatui_chat_user_job_title_chengwei03_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei03_stroke_color
            });
            put("ui_com_chengwei04", new int[]{
                    R.drawable.ui_com_chengwei04,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color
            });
            put("ui_com_chengwei05", new int[]{
                    R.drawable.ui_com_chengwei05,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color
            });
            put("ui_com_chengwei06", new int[]{
                    R.drawable.ui_com_chengwei06,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color
            });
            put("ui_com_chengwei07", new int[]{
                    R.drawable.ui_com_chengwei07,
                    R.color.ecg_chatui_chat_user_job_title_chengwei06_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei06_stroke_color
            });
            // Entries whose color slots are -1 get only a background, so the title text keeps the
            // colors left from an earlier bind.
            put("ui_com_chengwei08", new int[]{
                    R.drawable.ui_com_chengwei08,
                    -1,
                    -1
            });
            put("ui_com_chengwei09", new int[]{
                    R.drawable.ui_com_chengwei09,
                    -1,
                    -1
            });
            put("ui_com_chengwei10", new int[]{
                    R.drawable.ui_com_chengwei10,
                    R.color.ecg_chatui_chat_user_job_title_chengwei10_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei10_stroke_color
            });
            put("ui_com_chengwei11", new int[]{
                    R.drawable.ui_com_chengwei11,
                    R.color.ecg_chatui_chat_user_job_title_chengwei11_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei11_stroke_color
            });

            put("ui_com_chengwei12", new int[]{
                    R.drawable.ui_com_chengwei12,
                    R.color.ecg_chatui_chat_user_job_title_chengwei12_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei12_stroke_color
            });
            put("ui_com_chengwei13", new int[]{
                    R.drawable.ui_com_chengwei13,
                    R.color.ecg_chatui_chat_user_job_title_chengwei13_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei03_stroke_color
            });
            put("ui_com_chengwei14", new int[]{
                    R.drawable.ui_com_chengwei14,
                    R.color.ecg_chatui_chat_user_job_title_chengwei14_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei14_stroke_color
            });
            put("ui_com_chengwei15", new int[]{
                    R.drawable.ui_com_chengwei15,
                    R.color.ecg_chatui_chat_user_job_title_chengwei15_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei15_stroke_color
            });
            put("ui_com_chengwei16", new int[]{
                    R.drawable.ui_com_chengwei16,
                    R.color.ecg_chatui_chat_user_job_title_chengwei16_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei16_stroke_color
            });
            put("ui_com_chengwei17", new int[]{
                    R.drawable.ui_com_chengwei17,
                    R.color.ecg_chatui_chat_user_job_title_chengwei17_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei17_stroke_color
            });
            put("ui_com_chengwei18", new int[]{
                    R.drawable.ui_com_chengwei18,
                    R.color.ecg_chatui_chat_user_job_title_chengwei18_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei18_stroke_color
            });
            put("ui_com_chengwei19", new int[]{
                    R.drawable.ui_com_chengwei19,
                    -1,
                    -1
            });
            put("ui_com_chengwei20", new int[]{
                    R.drawable.ui_com_chengwei20,
                    R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color
            });
            put("ui_com_chengwei21", new int[]{
                    R.drawable.ui_com_chengwei21,
                    -1,
                    -1
            });

            put("ui_com_chengwei22", new int[]{
                    R.drawable.ui_com_chengwei22,
                    R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color
            });
            put("ui_com_chengwei23", new int[]{
                    R.drawable.ui_com_chengwei23,
                    R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color
            });
            put("ui_com_chengwei24", new int[]{
                    R.drawable.ui_com_chengwei24,
                    R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color
            });
            put("ui_com_chengwei25", new int[]{
                    R.drawable.ui_com_chengwei25,
                    R.color.ecg_chatui_chat_user_job_title_chengwei25_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei25_stroke_color
            });
            put("ui_com_chengwei26", new int[]{
                    R.drawable.ui_com_chengwei26,
                    R.color.ecg_chatui_chat_user_job_title_chengwei26_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei26_stroke_color
            });
            put("ui_com_chengwei27", new int[]{
                    R.drawable.ui_com_chengwei27,
                    R.color.ecg_chatui_chat_user_job_title_chengwei27_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei27_stroke_color
            });
            put("ui_com_chengwei31", new int[]{
                    R.drawable.ui_com_chengwei31,
                    R.color.ecg_chatui_chat_user_job_title_chengwei31_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei31_stroke_color
            });
            put("ui_com_chengwei32", new int[]{
                    R.drawable.ui_com_chengwei32,
                    R.color.ecg_chatui_chat_user_job_title_chengwei32_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei32_stroke_color
            });
            put("ui_com_chengwei33", new int[]{
                    R.drawable.ui_com_chengwei33,
                    R.color.ecg_chatui_chat_user_job_title_chengwei33_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei33_stroke_color
            });
            put("ui_com_chengwei34", new int[]{
                    R.drawable.ui_com_chengwei34,
                    R.color.ecg_chatui_chat_user_job_title_chengwei34_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei34_stroke_color
            });
            put("ui_com_chengwei36", new int[]{
                    R.drawable.ui_com_chengwei36,
                    R.color.ecg_chatui_chat_user_job_title_chengwei36_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei36_stroke_color
            });
            put("ui_com_chengwei37", new int[]{
                    R.drawable.ui_com_chengwei37,
                    R.color.ecg_chatui_chat_user_job_title_chengwei37_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei37_stroke_color
            });
            put("ui_com_chengwei38", new int[]{
                    R.drawable.ui_com_chengwei38,
                    R.color.ecg_chatui_chat_user_job_title_chengwei38_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei38_stroke_color
            });
            put("ui_com_chengwei39", new int[]{
                    R.drawable.ui_com_chengwei39,
                    R.color.ecg_chatui_chat_user_job_title_chengwei39_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei39_stroke_color
            });
            put("ui_com_chengwei50", new int[]{
                    R.drawable.ui_com_chengwei50,
                    R.color.ecg_chatui_chat_user_job_title_chengwei50_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei50_stroke_color
            });
            put("ui_com_chengwei51", new int[]{
                    R.drawable.ui_com_chengwei51,
                    R.color.ecg_chatui_chat_user_job_title_chengwei51_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei51_stroke_color
            });
            put("ui_com_chengwei52", new int[]{
                    R.drawable.ui_com_chengwei52,
                    R.color.ecg_chatui_chat_user_job_title_chengwei52_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei52_stroke_color
            });
            put("ui_com_chengwei53", new int[]{
                    R.drawable.ui_com_chengwei53,
                    R.color.ecg_chatui_chat_user_job_title_chengwei53_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei53_stroke_color
            });
            put("ui_com_chengwei54", new int[]{
                    R.drawable.ui_com_chengwei54,
                    R.color.ecg_chatui_chat_user_job_title_chengwei54_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei54_stroke_color
            });
            put("ui_com_chengwei55", new int[]{
                    R.drawable.ui_com_chengwei55,
                    R.color.ecg_chatui_chat_user_job_title_chengwei55_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei55_stroke_color
            });
            put("ui_com_chengwei56", new int[]{
                    R.drawable.ui_com_chengwei56,
                    R.color.ecg_chatui_chat_user_job_title_chengwei56_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei56_stroke_color
            });
            put("ui_com_chengwei57", new int[]{
                    R.drawable.ui_com_chengwei57,
                    R.color.ecg_chatui_chat_user_job_title_chengwei57_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei57_stroke_color
            });
            put("ui_com_chengwei58", new int[]{
                    R.drawable.ui_com_chengwei58,
                    R.color.ecg_chatui_chat_user_job_title_chengwei58_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei58_stroke_color
            });
            put("ui_com_chengwei59", new int[]{
                    R.drawable.ui_com_chengwei59,
                    R.color.ecg_chatui_chat_user_job_title_chengwei59_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei59_stroke_color
            });
            put("ui_com_chengwei60", new int[]{
                    R.drawable.ui_com_chengwei60,
                    R.color.ecg_chatui_chat_user_job_title_chengwei60_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei60_stroke_color
            });
            put("ui_com_chengwei61", new int[]{
                    R.drawable.ui_com_chengwei61,
                    R.color.ecg_chatui_chat_user_job_title_chengwei61_text_color,
                    R.color.ecg_chatui_chat_user_job_title_chengwei61_stroke_color
            });


        }
    };

    /**
     * Maps a seasonId to its small season icon. Only seasonId 2 has an entry, so any other
     * positive seasonId hides the season view.
     */
    public static final Map<Integer, Integer> kvkIconCache =
            new HashMap<Integer, Integer>() {
                {
                    put(2, R.drawable.ui_chrome_kvk_small_2);
                }
            };

    private TextView mTagTvLeft;
    private TextView mTagTvRight;
    private ImageView mModTypeView;
    private ImageView mKvkSeasonView;
    private TextView mNameTv;
    /**
     * Outline-stroked job title text. setName sets its outline width to 1dp, and its text and
     * outline colors come from titleMap or JobTitleColor.
     */
    private OuterStrokeTextView mJobTitle;

    /**
     * Holds the job title. Its background is the static title image, and its height is switched
     * between the normal title height and dp_40 for animated icons.
     */
    private FrameLayout mJobTitleContainer;

    /**
     * ImageView inside the title container that shows animated title frames; it is GONE whenever a
     * static background is used instead.
     */
    private ImageView mJobTitleFrame;
    /**
     * Frame animation built by showGifFrame. It stays referenced after binding, and showGifFrame
     * checks whether it is still running.
     */
    private AnimationDrawable gifFrame = null;
    /**
     * Animation delivered to showGifFrameNew's callback. releaseAnimation stops it and clears this
     * field.
     */
    private AnimationDrawable currentAnimation;
    /**
     * Token for the newest showGifFrameNew request, in the form "name_view_<identity
     * hash>_<icon>". Callbacks from older requests compare against it and are ignored once it
     * changes or becomes null.
     */
    private String currentTargetId;
    /**
     * None of the constructors look up children, so the view must be inflated from a layout that
     * has the expected ids. Until onFinishInflate runs, every child field is null and setName
     * would fail on mNameTv.
     */
    public NameView(Context context) {
        super(context);
    }

    public NameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The name, tag and job title container views are read here and used by setName.
        // mJobTitleFrame, mJobTitle, mModTypeView and mKvkSeasonView are each null-checked
        // somewhere in this class because some layouts may not include them.
        mNameTv = (TextView) findViewById(R.id.ecg_chatui_name_text);
        mTagTvLeft = (TextView) findViewById(R.id.ecg_chatui_user_tag_left);
        mTagTvRight = (TextView) findViewById(R.id.ecg_chatui_user_tag_right);
        mJobTitleContainer = (FrameLayout) findViewById(R.id.ecg_chatui_user_job_title_container);
        mJobTitleFrame = (ImageView) findViewById(R.id.ecg_chatui_user_job_title_frame);
        mJobTitle = findViewById(R.id.ecg_chatui_user_job_title);

        mModTypeView = (ImageView) findViewById(R.id.ecg_chatui_user_modType);
        mKvkSeasonView = (ImageView) findViewById(R.id.ecg_chatui_user_kvk_season);
        // Both tags and the name use the same bold fallback font.
        TypeFaceUtil.setTypeface(mTagTvLeft, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mTagTvRight, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mNameTv, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        // The job title text is optional in the layout, so its font is set only when it exists.
        if (mJobTitle != null) {
            TypeFaceUtil.setTypeface(mJobTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        }

    }

    /**
     * Name, tag and mod icon only: passes null for both job title arguments, -1 for seasonId and
     * null extra info, so the title container, alliance tags and season icon are all hidden.
     */
    public void setName(CharSequence name, CharSequence vip, boolean sVip, int modTypeRes) {
        this.setName(name, vip, sVip, null, null, modTypeRes);
    }

    /**
     * Adds a job title but no season or extra info. With null extraInfo the alliance tag stays
     * hidden and only the static title background can be used.
     */
    public void setName(CharSequence name, CharSequence vip, boolean sVip, String jobTitle, String jobTitleIcon, int modTypeRes) {
        this.setName(name, vip, sVip, jobTitle, jobTitleIcon, modTypeRes, -1, null);
    }

    /**
     * Same as the full overload with seasonId -1, so the season icon is always hidden.
     */
    public void setName(CharSequence name, CharSequence vip, boolean sVip, String jobTitle, String jobTitleIcon, int modTypeRes, UserExtraInfo extraInfo) {
        setName(name, vip, sVip, jobTitle, jobTitleIcon, modTypeRes, -1, extraInfo);
    }

    /**
     * Binds every part of the row in a fixed order: name, season icon, alliance tag, job title,
     * then mod-type icon. Each part is set visible or gone here, which lets one view be bound
     * again for another user. An empty name hides only the name text, and the other parts are
     * still evaluated.
     */
    public void setName(CharSequence name, CharSequence vip, boolean sVip, String jobTitle, String jobTitleIcon, int modTypeRes, int seasonId, UserExtraInfo extraInfo) {
        if (!TextUtils.isEmpty(name)) {
            // A commander color applies only when the feature switch is on and the extra info
            // marks the user as a commander who needs it. If the color string does not parse, the
            // exception is swallowed and the name keeps the color from the previous bind.
            if(SwitchManager.get().isBattleCommanderEnable() && extraInfo != null && extraInfo.isCommander() && extraInfo.isNeedCommanderColor()) {
                try {
                    int color = Color.parseColor(extraInfo.getBattleCommanderNameColor());
                    mNameTv.setTextColor(color);
                }catch (Exception e){

                }
            } else {
                // In every other case the default name color is restored, so a commander color
                // from an earlier bind does not carry over.
                try {
                    int color =
                            getResources().getColor(R.color.ecg_chatui_conversation_name_text_color);
                    mNameTv.setTextColor(color);
                }catch (Exception e){

                }
            }
            mNameTv.setVisibility(View.VISIBLE);
            mNameTv.setText(name);
        } else {
            mNameTv.setVisibility(View.GONE);
        }
        if (mKvkSeasonView != null) {
            // The icon shows only when seasonId has an entry in kvkIconCache and the current
            // user's crossServerId is positive. For example, seasonId 2 with crossServerId 0 hides
            // the icon, and seasonId 3 hides it because it has no entry.
            if (seasonId > 0) {
                Integer resId = kvkIconCache.get(seasonId);
                UserInfo userInfo = UserManager.getInstance().getCurrentUser();
                int kvkSeason = 0;
                if (userInfo != null && userInfo.getExtra() != null) {
                    kvkSeason = userInfo.getExtra().getCrossServerId();
                }

                if (resId != null && kvkSeason > 0) {
                    mKvkSeasonView.setVisibility(View.VISIBLE);
                    mKvkSeasonView.setImageResource(resId);
                } else {
                    mKvkSeasonView.setVisibility(View.GONE);
                }
            } else {
                mKvkSeasonView.setVisibility(View.GONE);
            }
        }

        // The alliance tag needs extra info, the tag feature switch, a non-empty tag and the show
        // flag; if any of these is missing, both tag views are hidden in the final else.
        if (extraInfo != null && SwitchManager.get().isChatAllianceTagEnable() && !TextUtils.isEmpty(extraInfo.getAllianceTag())
                && extraInfo.isShowAllianceTag()) {
            String targetColor = extraInfo.getAllianceTagBgColor();
            // The background color may arrive without a '#'. For example, "ff8800" becomes
            // "#ff8800" here so that the substring(1) below and Color.parseColor both work.
            if (!TextUtils.isEmpty(targetColor) && targetColor.charAt(0) != '#') {
                targetColor = "#" + targetColor;
            }
            // Position 0 puts the tag on the left and any other value puts it on the right. Only
            // the chosen side is visible, so exactly one tag view shows.
            if (extraInfo.getAllianceTagPosition() == 0) {//左边
                mTagTvLeft.setVisibility(View.VISIBLE);
                mTagTvRight.setVisibility(View.GONE);
                mTagTvLeft.setText(LanguageManager.getLangKey(extraInfo.getAllianceTag()));
                // The background name is the side prefix plus the hex color without '#'. For
                // example, "#ff8800" gives "eckalliancemembertagbg_left_ff8800"; an empty color
                // leaves only the prefix ending in "_".
                String backDrawableResName = "eckalliancemembertagbg_left_" + (TextUtils.isEmpty(targetColor) ? "" : targetColor.substring(1));
                // With hot-fix support, a skin drawable is used only if it is a NinePatchDrawable.
                // Anything else falls back to downloading the same name as a remote nine-patch.
                if (SwitchManager.get().isAndroidAllianceTagHotfixSupportEnable()) {//支持热跟进
                    Drawable drawable = SkinCompatResources.getDrawable(getContext(), backDrawableResName);
                    if (drawable != null && drawable instanceof NinePatchDrawable) {
                        mTagTvLeft.setBackground(drawable);
                    } else {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("NameView", "Did not find background drawable resource(Left):" + backDrawableResName);
                        }
                        // The download completes later in setBgWithNinePatch. Until then the tag
                        // keeps whatever background it had before.
                        setBgWithNinePatch(backDrawableResName, mTagTvLeft, R.drawable.ecgnc_alliance_member_tag_bg_left, targetColor);
                    }
                } else {
                    // Without hot-fix support the name is resolved as a local skin resource id,
                    // and 0 means not found.
                    int backGroudId = SkinCompatResources.getResourceId(getContext(), backDrawableResName, "drawable");
                    if (backGroudId != 0) {
                        mTagTvLeft.setBackgroundResource(backGroudId);
                    } else {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("NameView", "Did not find background drawable resource(Left):" + backDrawableResName);
                        }
                        // If the resource is missing and matrix tinting is off, nothing is applied
                        // and the previous background remains.
                        if (SwitchManager.get().isOptChatAllianceTagWithMatrix()) {
                            setAllianceTagWithMatrix(mTagTvLeft, R.drawable.ecgnc_alliance_member_tag_bg_left, targetColor);
                        }
                    }
                }

            } else {//右边
                // Mirrors the left branch with the right-side views, resource prefix and default
                // drawable.
                mTagTvRight.setVisibility(View.VISIBLE);
                mTagTvLeft.setVisibility(View.GONE);
                mTagTvRight.setText(LanguageManager.getLangKey(extraInfo.getAllianceTag()));
                String backDrawableResName = "eckalliancemembertagbg_right_" + (TextUtils.isEmpty(targetColor) ? "" : targetColor.substring(1));
                if (SwitchManager.get().isAndroidAllianceTagHotfixSupportEnable()) {//支持热跟新
                    Drawable drawable = SkinCompatResources.getDrawable(getContext(), backDrawableResName);
                    if (drawable != null && drawable instanceof NinePatchDrawable) {
                        mTagTvRight.setBackground(drawable);
                    } else {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("NameView", "Did not find background drawable resource(Right):" + backDrawableResName);
                        }
                        setBgWithNinePatch(backDrawableResName, mTagTvRight, R.drawable.ecgnc_alliance_member_tag_bg_right, targetColor);
                    }
                } else {
                    int backGroudId = SkinCompatResources.getResourceId(getContext(), backDrawableResName, "drawable");
                    if (backGroudId != 0) {
                        mTagTvRight.setBackgroundResource(backGroudId);
                    } else {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("NameView", "Did not find background drawable resource(Right):" + backDrawableResName);
                        }
                        if (SwitchManager.get().isOptChatAllianceTagWithMatrix()) {
                            setAllianceTagWithMatrix(mTagTvRight, R.drawable.ecgnc_alliance_member_tag_bg_right, targetColor);
                        }
                    }
                }
            }
        } else {
            mTagTvRight.setVisibility(View.GONE);
            mTagTvLeft.setVisibility(View.GONE);
        }

        // The title is shown only for a non-empty icon code that is known to the active source:
        // titleMap when CDN resources are off, or JobTitleManager's map when they are on. An
        // unknown code hides the container.
        if (!TextUtils.isEmpty(jobTitleIcon) && ((!SwitchManager.get().isCdnResourceEnable() && titleMap.containsKey(jobTitleIcon))
                || (SwitchManager.get().isCdnResourceEnable() && JobTitleManager.getInstance().getJobTitleMap().containsKey(jobTitleIcon)))) {
            // Returning here also skips the mod-type icon update at the end of this method.
            if (mJobTitleContainer == null) {
                return;
            }
            mJobTitleContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = mJobTitleContainer.getLayoutParams();
            // With the GIF option on, the old background is cleared first and the container size
            // is left to the code below, which only sets the height; the text is shown only if a
            // title string is given.
            if (SwitchManager.get().isAndroidTitleIconGifOptEnable()) {
                mJobTitleContainer.setBackground(null);
                if (TextUtils.isEmpty(jobTitle)){
                    mJobTitle.setVisibility(View.GONE);
                }else{
                    mJobTitle.setVisibility(View.VISIBLE);
                }
            } else {
                // Otherwise, a title string gives the container a fixed width and height, and an
                // icon-only title wraps its width.
                if (!TextUtils.isEmpty(jobTitle)) {
                    mJobTitle.setVisibility(View.VISIBLE);
                    params.width =
                            (int)
                                    getResources()
                                            .getDimension(
                                                    R.dimen.ecg_chatui_friends_user_chengwei_width_size);
                    params.height =
                            (int)
                                    getResources()
                                            .getDimension(
                                                    R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = (int) getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                    mJobTitle.setVisibility(View.GONE);
                }
            }
            // This height always replaces any height set above: dp_40 when animated frames will be
            // used and exist locally, and the normal title height otherwise.
            if(SwitchManager.get().isAndroidJobIconOptEnable() && SwitchManager.get().isChengWeiGifEnable() && extraInfo != null
                    && extraInfo.getIsTitleIconGif() == 1 && isGifResourceExit(jobTitleIcon)) {
                params.height = (int)getResources().getDimension(R.dimen.dp_40);
            } else {
                params.height =  (int)getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
            }
            mJobTitleContainer.setLayoutParams(params);
            // Must be computed before the clear and release below, because it checks whether the
            // frame view already shows this same hot-update resource.
            boolean keepDynamicTitleIcon = shouldKeepDynamicJobTitle(jobTitleIcon, extraInfo);
            // Clearing is skipped when the same dynamic icon is already playing, so binding the
            // same user again does not restart the animation.
            if (mJobTitleFrame != null && !keepDynamicTitleIcon) {
                SpecialEffectsAnimationUtil.getInstance().clearAnimation(mJobTitleFrame);
            }
            // Stops any animation left by showGifFrameNew before a new source is chosen.
            releaseAnimation();
            // Animated path: needs the GIF switch and extra info that marks the icon as animated;
            // otherwise it falls through to the static background in the last else.
            if (SwitchManager.get().isChengWeiGifEnable() && extraInfo != null && extraInfo.getIsTitleIconGif() == 1) {
                mJobTitleFrame.setVisibility(View.VISIBLE);
                // Hot-update resources are handed to SpecialEffectsAnimationUtil, and loading is
                // skipped when the current resource is kept. The local-frame check is not used on
                // this path.
                if (SwitchManager.get().isHotUpdateResourceOptEnable()) {
                    if (!keepDynamicTitleIcon) {
                        HotUpdateNativeMemLog.log("NameView", "bind dynamic job title frame, jobTitleIcon=" + jobTitleIcon + ", view=" + System.identityHashCode(this));
                        loadDynamicJobTitleFrame(jobTitleIcon);
                    }
                } else if (isGifResourceExit(jobTitleIcon)) {
                    if (SwitchManager.get().isAndroidAnimationDrawableOptEnable()) {
                        showGifFrameNew(jobTitleIcon);
                    } else {
                        showGifFrame(jobTitleIcon);
                    }
                } else {//没有找到对应动图资源就显示静图
                    mJobTitleFrame.setVisibility(View.GONE);
                    if (SwitchManager.get().isCdnResourceEnable()) {
                        setJobTitleBackground(mJobTitleContainer, getJobTitleUrl(jobTitleIcon));
                    } else {
                        // Safe lookup here only because, with CDN off, the entry condition already
                        // required titleMap to contain the key; a -1 background leaves the
                        // container background untouched.
                        int bg = titleMap.get(jobTitleIcon)[0];
                        if (bg != -1) mJobTitleContainer.setBackground(getResources().getDrawable(bg));
                    }
                }
            } else {
                // Static path: the frame view is hidden and the background comes from the CDN URL
                // or from titleMap index 0.
                mJobTitleFrame.setVisibility(View.GONE);
                if (SwitchManager.get().isCdnResourceEnable()) {
                    setJobTitleBackground(mJobTitleContainer, getJobTitleUrl(jobTitleIcon));
                } else {
                    int bg = titleMap.get(jobTitleIcon)[0];
                    if (bg != -1) mJobTitleContainer.setBackground(getResources().getDrawable(bg));
                }
            }
            if (!TextUtils.isEmpty(jobTitle)) {
                // The title string is first translated through the language manager, then set with
                // a 1dp outline.
                jobTitle = LanguageManager.getInstance().getDialogFromGame(jobTitle);
                mJobTitle.setText(jobTitle);
                mJobTitle.setOutlineWidth(UILibUtils.dp2px(getContext(), 1));
                // On the CDN path colors are applied only when both text and stroke colors are
                // non-empty; otherwise the previous colors remain.
                if (SwitchManager.get().isCdnResourceEnable()) {
                    JobTitleColor jobTitleColor = JobTitleManager.getInstance().getJobTitleColor(jobTitleIcon);
                    if (jobTitleColor != null && !TextUtils.isEmpty(jobTitleColor.textColor) && !TextUtils.isEmpty(jobTitleColor.strokeColor)) {
                        int textColor = Color.parseColor(jobTitleColor.textColor);
                        int strokeTextColor = Color.parseColor(jobTitleColor.strokeColor);
                        mJobTitle.setTextColor(textColor);
                        mJobTitle.setOutlineColor(strokeTextColor);
                    }
                } else {
                    // Local colors come from titleMap indices 1 and 2, and each one is applied
                    // only when it is not -1.
                    int textColor = titleMap.get(jobTitleIcon)[1];
                    int strokeTextColor = titleMap.get(jobTitleIcon)[2];
                    if (textColor != -1) mJobTitle.setTextColor(getResources().getColor(textColor));
                    if (strokeTextColor != -1)
                        mJobTitle.setOutlineColor(getResources().getColor(strokeTextColor));
                }
            }
        } else {
            // The container may be absent from the layout, hence the null check before hiding it.
            if (mJobTitleContainer != null) mJobTitleContainer.setVisibility(View.GONE);
        }

        // A positive drawable id shows the mod-type icon; zero or a negative value hides it.
        if (mModTypeView != null) {
            if (modTypeRes > 0) {
                mModTypeView.setVisibility(View.VISIBLE);
                mModTypeView.setImageResource(modTypeRes);
            } else {
                mModTypeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 判断是否需要保持当前动态称号动画。
     *
     * @param jobTitleIcon 称谓图标资源码
     * @param extraInfo 用户扩展信息
     * @return 是否需要保持当前动态称号动画
     */
    private boolean shouldKeepDynamicJobTitle(String jobTitleIcon, UserExtraInfo extraInfo) {
        // Keeping is possible only when the bind-optimisation, hot-update and GIF switches are all
        // on, the frame view exists, and the user's icon is marked animated. If any of these
        // fails, the caller clears and reloads as usual.
        if (!SwitchManager.get().isSpecialEffectsBindOptEnable()
                || !SwitchManager.get().isHotUpdateResourceOptEnable()
                || !SwitchManager.get().isChengWeiGifEnable()
                || mJobTitleFrame == null
                || TextUtils.isEmpty(jobTitleIcon)
                || extraInfo == null
                || extraInfo.getIsTitleIconGif() != 1) {
            return false;
        }
        // True only when the frame view is already showing exactly this icon code.
        return SpecialEffectsAnimationUtil.getInstance().isShowingResource(mJobTitleFrame, jobTitleIcon);
    }

    /**
     * 绑定热更动态称号动画。
     *
     * @param jobTitleIcon 称谓图标资源码
     */
    private void loadDynamicJobTitleFrame(String jobTitleIcon) {
        // Nothing is loaded without a frame view or an icon code.
        if (mJobTitleFrame == null || TextUtils.isEmpty(jobTitleIcon)) {
            return;
        }
        HotUpdateNativeMemLog.log("NameView", "loadDynamicJobTitleFrame, jobTitleIcon=" + jobTitleIcon + ", imageView=" + System.identityHashCode(mJobTitleFrame));
        // A default AnimationConfig is used; the utility resolves the icon code and drives
        // mJobTitleFrame itself.
        AnimationConfig config = new AnimationConfig.Builder()
                .build();
        SpecialEffectsAnimationUtil.getInstance().loadAsImage(mJobTitleFrame, jobTitleIcon, config);
    }

    /**
     * 判断chatui本地gif称谓资源是否存在。
     *
     * @param image 称谓图标资源码
     * @return 本地资源是否存在
     */
    private boolean isGifResourceExit(String image) {
        // Only with the GIF option on does this check that the first frame, named icon plus "_1",
        // exists as a skin drawable (for example "ui_com_chengwei07_1"). With the option off it
        // always returns true.
        if (SwitchManager.get().isAndroidTitleIconGifOptEnable()) {
            String jobTitleIconName = image + "_1";
            Drawable drawable = SkinCompatResources.getDrawable(getContext(), jobTitleIconName);
            if (drawable == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the default tag background and tints it with getColorFilter. If the color gives no
     * filter, the method returns without setting the default background either.
     */
    private static void setAllianceTagWithMatrix(TextView mTagTv, int defaultResId, String targetTagBgColor) {
        ColorFilter colorFilter = getColorFilter(targetTagBgColor);
        if (colorFilter != null) {
            mTagTv.setBackgroundResource(defaultResId);
            Drawable drawable = mTagTv.getBackground();
            // mutate gives this view its own drawable state, so the color filter does not spread
            // to other views using the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(colorFilter);
            drawable.invalidateSelf();
        }
    }

    /**
     * Builds a ColorMatrix that scales the red, green and blue channels of the default background
     * by the target color divided by 218. Returns null when the color is empty, unparseable or
     * parses to 0.
     */
    private static ColorFilter getColorFilter(String targetTagBgColor) {
        ColorFilter colorFilter = null;
        ColorMatrix colorMatrix = new ColorMatrix();
        int targetColor = 0;
        // Starts as the identity matrix (diagonal 1, offsets 0), so channels not changed below and
        // alpha pass through unchanged.
        float[] array = new float[]{
                1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };
        // The first parse attempt uses the string as given. If it fails, one retry is made with a
        // '#' prefix added, and if that also fails targetColor stays 0.
        if (!TextUtils.isEmpty(targetTagBgColor)) {
            try {
                targetColor = Color.parseColor(targetTagBgColor);
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d("NameView", e.getMessage());
                }
                try {
                    if (targetTagBgColor.charAt(0) != '#') {
                        targetTagBgColor = "#" + targetTagBgColor;
                    }
                    targetColor = Color.parseColor(targetTagBgColor);
                } catch (Exception err) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d("NameView", e.getMessage());
                    }
                }
            }
        }

        // Example: "#DA6D00" gives red 218/218 = 1.0 at index 0, green 109/218 = 0.5 at index 6
        // and blue 0/218 = 0 at index 12. Each source pixel's channels are multiplied by these
        // factors.
        if (targetColor != 0) {
            array[0] = Color.red(targetColor) / 218.0f;
            array[6] = Color.green(targetColor) / 218.0f;
            // Index 12 is row 2, column 2 of the 4x5 matrix, which is the blue-to-blue factor.
            array[15 - 3] = Color.blue(targetColor) / 218.0f;
            colorMatrix.set(array);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        return colorFilter;
    }

    /**
     * Synchronous loader: reads skin drawables named icon plus "_1", "_2", and so on until the
     * first missing index, then plays them as a looping frame animation.
     */
    private void showGifFrame(String jobTitleIcon) {
        if (mJobTitleFrame == null) {
            return;
        }
        // While an earlier animation from this method is still running, the call returns and the
        // frames already playing stay in place.
        if (gifFrame != null && gifFrame.isRunning()) {
            return;
        }
        gifFrame = new AnimationDrawable();
        int i = 0;
        String drawableName = "";
        // The loop stops at the first gap, so frames after a missing number are never loaded.
        while (true) {
            i = i + 1;
            drawableName = jobTitleIcon + "_" + i;
            Drawable frame =
                    SkinCompatResources.getDrawable(getContext(), drawableName);
            if (frame == null) {
                break;
            } else {
                SoftReference<Drawable> softReference = new SoftReference<Drawable>(frame);
                if (softReference.get() != null) {
                    Drawable drawable = softReference.get();
                    // Each frame is shown for 67 ms, the duration argument of
                    // AnimationDrawable.addFrame.
                    gifFrame.addFrame(drawable, 67);
                }
            }
        }
        // Zero frames means even "_1" was missing. Only with the fix switch on does it fall back
        // to the static background, and otherwise the frame view stays visible and empty.
        if (gifFrame.getNumberOfFrames() > 0) {
            gifFrame.setOneShot(false);
            mJobTitleFrame.setImageDrawable(gifFrame);
            gifFrame.start();
        } else {
            // With CDN on, the remote background is used only if JobTitleManager knows the icon;
            // with CDN off, titleMap index 0 is used when it is not -1.
            if (SwitchManager.get().isChengWeiGifFixEnable()) {
                mJobTitleFrame.setVisibility(View.GONE);
                if (SwitchManager.get().isCdnResourceEnable()) {
                    if (JobTitleManager.getInstance().getJobTitleMap().containsKey(jobTitleIcon)) {
                        setJobTitleBackground(mJobTitleContainer, getJobTitleUrl(jobTitleIcon));
                    }
                } else {
                    int bg = titleMap.get(jobTitleIcon)[0];
                    if (bg != -1) mJobTitleContainer.setBackground(getResources().getDrawable(bg));
                }
            }
        }
    }

    /**
     * Builds the remote title image URL by putting the icon code into the "{chengweiname}"
     * placeholder. The template comes from the server config when it has one and from ChatConstUrl
     * otherwise. For example, template "base/{chengweiname}.png" with "ui_com_chengwei07" gives
     * "base/ui_com_chengwei07.png".
     */
    public static String getJobTitleUrl(String replaceStr) {
        String template;
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null
                && ChatApiManager.getInstance().getConfigManager().getConfig().getChengWeiIcon() != null) {
            template = ChatApiManager.getInstance().getConfigManager().getConfig().getChengWeiIcon().getUrl();
        } else {
            template = ChatConstUrl.getChengWeiIconUrl();
        }
        // An empty template gives "", and setJobTitleBackground returns early on an empty URL.
        if (TextUtils.isEmpty(template)) return "";
        return template.replace("{chengweiname}", replaceStr == null ? "" : replaceStr);
    }

    /**
     * Downloads the named image as a file and decodes it. If the bitmap has a valid nine-patch
     * chunk, it becomes a NinePatchDrawable background; otherwise the tag gets either the
     * matrix-tinted default or the plain bitmap, depending on the switch. All work happens in the
     * Glide callback after this method returns.
     */
    private static void setBgWithNinePatch(final String ninePatchName, final TextView target,
                                           final int defaultResId, final String targetColor) {
        String url = getNinePatchUrl(ninePatchName);
        // download yields the raw file, and DATA disk caching keeps the source bytes that the
        // decode below reads.
        Glide.with(target.getContext())
                .download(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA) // 将缓存策略设置为 DATA
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        try {
                            Bitmap bitmap;
                            // 适配不同的版本
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try (InputStream in = Files.newInputStream(resource.toPath())) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            } else {
                                try (InputStream in = new FileInputStream(resource)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            }
                            // If decoding fails and the bitmap is null, this call throws; the
                            // exception is caught below and the tag background stays unchanged.
                            byte[] chunk = bitmap.getNinePatchChunk();
                            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                                SDKLog.d("Nine_Patch", ninePatchName + " is ninePatch");
                                // The chunk makes the bitmap stretch only in its marked regions.
                                NinePatchDrawable np = NinePatchChunk.create9PatchDrawable(target.getContext(), bitmap, ninePatchName);
                                target.setBackgroundDrawable(np);
                            } else {
                                SDKLog.d("Nine_Patch", ninePatchName + " is not ninePatch");
                                // Without nine-patch data the downloaded bitmap is either ignored
                                // in favour of the tinted default drawable or set as a plain
                                // stretched background.
                                if (SwitchManager.get().isOptChatAllianceTagWithMatrix()) {
                                    setAllianceTagWithMatrix(target, defaultResId, targetColor);
                                } else {
                                    Drawable drawable = new BitmapDrawable(target.getResources(), bitmap);
                                    target.setBackground(drawable);
                                }

                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Same template scheme as getJobTitleUrl, but with the "{ninePatchImage}" placeholder and the
     * nine-patch template from the config or ChatConstUrl.
     */
    public static String getNinePatchUrl(String replaceStr) {
        String template;
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null
                && ChatApiManager.getInstance().getConfigManager().getConfig().getNinePatchImage() != null) {
            template = ChatApiManager.getInstance().getConfigManager().getConfig().getNinePatchImage().getUrl();
        } else {
            template = ChatConstUrl.getNinePatchImageUrl();
        }
        if (TextUtils.isEmpty(template)) return "";
        return template.replace("{ninePatchImage}", replaceStr == null ? "" : replaceStr);
    }

    /**
     * Loads a remote title image into a ViewGroup's background at original size. Load failures are
     * ignored, so the previous background stays.
     */
    public static void setJobTitleBackground(final ViewGroup viewGroup, final String url) {
        if (viewGroup == null || TextUtils.isEmpty(url)) {
            return;
        }
        // With the static-title option the container is resized to fit the image's aspect ratio;
        // without it the drawable is set as-is and the layout size is not changed.
        if (SwitchManager.get().isAndroidStaticJobTitleOptEnable()) {
            Glide.with(viewGroup.getContext())
                    .asBitmap()
                    .load(url)
                    .override(Target.SIZE_ORIGINAL)
                    .into(new CustomViewTarget<ViewGroup, Bitmap>(viewGroup) {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // 1. 更新图片
                            double aspectRatio = (double) resource.getWidth() / (double) resource.getHeight();
                            // Images that are square or taller than wide (ratio at most 1) use the
                            // ecg_chatui_name_new_group height, and wider images use the normal
                            // title height.
                            int height = (int) (aspectRatio <= 1 ? viewGroup.getContext().getResources().getDimension(R.dimen.ecg_chatui_name_new_group) :
                                    viewGroup.getContext().getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size));
                            // Width follows the ratio. For example, a 200x50 image has ratio 4.0,
                            // so it uses the title height, and the width becomes four times that
                            // height, truncated to an int.
                            int width = (int) (height * aspectRatio);
                            ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                            params.width = width;
                            params.height = height;
                            viewGroup.setLayoutParams(params);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(viewGroup.getContext().getResources(), resource);
                            // 将 Bitmap 设置为 ViewGroup 的背景
                            viewGroup.setBackground(bitmapDrawable);
                        }
                    });
        } else {
            // Without the option Glide decodes to a Drawable, which may be animated, and it is set
            // directly as the background.
            Glide.with(viewGroup.getContext())
                    .load(url)
                    .override(Target.SIZE_ORIGINAL)
                    .into(new CustomViewTarget<ViewGroup, Drawable>(viewGroup) {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            viewGroup.setBackground(resource);
                        }
                    });
        }
    }

    /**
     * Asynchronous loader: gets the title's frame animation from SequenceFrameLoaderUtils by
     * number and plays it only if this view still wants the same icon when the frames arrive.
     */
    private void showGifFrameNew(String jobTitleIcon) {
        // 1. 先释放旧动画
        releaseAnimation();
        // The id combines this view's identity hash with the icon, so a later call with another
        // icon, or a detach, makes earlier callbacks fail isTargetValid.
        String targetId = "name_view_" + System.identityHashCode(this) + "_" + jobTitleIcon;
        currentTargetId = targetId; // 只保存，不设置到View

        // 2. 创建动画目标
        SequenceFrameLoaderUtils.AnimationTarget target = new SequenceFrameLoaderUtils.AnimationTarget() {
            @Override
            public ImageView getImageView() {
                return mJobTitleFrame;
            }

            @Override
            public String getTargetId() {
                return currentTargetId;
            }

            // Recomputes the id from the captured jobTitleIcon and compares it with the current
            // token, so it becomes false after detach or after a later bind of a different icon.
            @Override
            public boolean isTargetValid() {
                // 三重验证
                return mJobTitleFrame != null &&
                        currentTargetId != null &&
                        currentTargetId.equals("name_view_" + System.identityHashCode(NameView.this) + "_" + jobTitleIcon);
            }

            @Override
            public void onAnimationReady(AnimationDrawable animation) {
                // Only a still-valid target stores and starts the animation, so releaseAnimation
                // can stop it later.
                if (isTargetValid() && mJobTitleFrame != null) {
                    // 保存当前动画
                    currentAnimation = animation;
                    mJobTitleFrame.setImageDrawable(animation);
                    animation.start();
                    SDKLog.d("AvatarView", "Animation started for: " + jobTitleIcon);
                }
            }

            // The error callback hides the frame view without checking the target.
            @Override
            public void onLoadFailed(String error) {
                SDKLog.e("AvatarView", "Failed to load animation for " + jobTitleIcon + ": " + error);

                if (mJobTitleFrame != null) {
                    mJobTitleFrame.setVisibility(View.GONE);
                }
            }
        };

        // 3. 加载动画，使用 titleNumber
        try {
            Integer.parseInt("01");
            // The icon code's suffix is parsed as the title number. Only a non-empty suffix starts
            // a load, and a non-numeric suffix throws inside this try and loads nothing.
            String titleNumber = extractNumberFixed(jobTitleIcon);
            if (!TextUtils.isEmpty(titleNumber)) {
                SequenceFrameLoaderUtils.getInstance().loadTitleFrameAnimation(Integer.parseInt(titleNumber), target);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns everything from index 15 onward for strings of at least 16 characters, and ""
     * otherwise. For example, "ui_com_chengwei07" gives "07", which becomes title number 7.
     */
    public static String extractNumberFixed(String str) {
        if (str != null && str.length() >= 16) {
            return str.substring(15);
        }
        return "";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 1. 释放动画
        HotUpdateNativeMemLog.log("NameView", "onDetachedFromWindow, view=" + System.identityHashCode(this));
        // Stops the async animation and drops the token, so loads that finish after detach are not
        // started on this view.
        releaseAnimation();
        // 2. 清除标识（让所有回调失效）
        currentTargetId = null;
    }

    /**
     * Stops and forgets only the animation from showGifFrameNew; the ImageView keeps its drawable,
     * and gifFrame from showGifFrame is not touched.
     */
    private void releaseAnimation() {
        if (currentAnimation != null) {
            if (currentAnimation.isRunning()) {
                currentAnimation.stop();
            }
            currentAnimation = null;
        }
    }
}
