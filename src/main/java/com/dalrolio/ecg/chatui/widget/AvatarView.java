package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.animation.SequenceFrameLoaderUtils;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.dynamic.SpecialEffectsAnimationUtil;
import com.dalrolio.ecg.chatui.dynamic.model.AnimationConfig;
import com.dalrolio.ecg.chatui.image.AvatarHelper;

import java.lang.ref.SoftReference;

import skin.support.content.res.SkinCompatResources;

public class AvatarView extends FrameLayout {

  private static final String TAG = "AvatarView";

  private ImageView mBgView;
  private ImageView mAvatarView;
  private ImageView mFrameView;
  private ImageView mRightBottomView;

  private AnimationDrawable gifFrame = null;

  public AvatarView(Context context) {
    super(context);
  }

  public AvatarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mBgView = (ImageView) findViewById(R.id.ecg_chatui_avater_bg);
    mAvatarView = (ImageView) findViewById(R.id.ecg_chatui_avater);
    mFrameView = (ImageView) findViewById(R.id.ecg_chatui_avater_frame);
    mRightBottomView = (ImageView) findViewById(R.id.ecg_chatui_avater_right_bottom);
  }

  private boolean isSameDynamicFrameShowing(UserExtraInfo extraInfo) {
    if (!SwitchManager.get().isSpecialEffectsBindOptEnable()
        || !SwitchManager.get().isAvatarFrameEnable()
        || !SwitchManager.get().isAvatarGifEnable()
        || !SwitchManager.get().isHotUpdateResourceOptEnable()
        || mFrameView == null) {
      return false;
    }
    Drawable modTypeDrawable = AvatarHelper.getAvatarModTypeResouce(extraInfo);
    if (modTypeDrawable != null) {
      return false;
    }
    if (extraInfo == null || extraInfo.getHeadBoxImageId() < 1 || extraInfo.getIsHeadBoxGif() != 1) {
      return false;
    }
    String frameName = "ecgnc_background_head_box_" + extraInfo.getHeadBoxImageId();
    return SpecialEffectsAnimationUtil.getInstance().isShowingResource(mFrameView, frameName);
  }

  public void setDynamicAvatarFrame(UserExtraInfo extraInfo) {
    if (!SwitchManager.get().isGetHeadBoxAndMessageBubbleDynamic()) {
      SDKLog.d(TAG, "setDynamicAvatarFrame skip dynamic switch off view=" + System.identityHashCode(this));
      return;
    }
    if (isSameDynamicFrameShowing(extraInfo)) {
      mFrameView.setVisibility(VISIBLE);
      return;
    }
    SpecialEffectsAnimationUtil.getInstance().clearAnimation(mFrameView);
    mFrameView.setVisibility(VISIBLE);
    if (!SwitchManager.get().isAvatarFrameEnable()) {
      if (extraInfo != null && extraInfo.getHeadBoxImageId() >= 1) {
        String frameDrawableName = "ecgnc_background_head_box_" + extraInfo.getHeadBoxImageId();
        if (!"com.dalrolio.twdsaw.gp".equals(this.getContext().getApplicationInfo().packageName)) {
          boolean apolloHeadbox = extraInfo.getHeadBoxImageId() == 3;
          if (apolloHeadbox) {
            frameDrawableName = frameDrawableName + "_gos";
          }
        }
        Drawable drawable = null;
        if (!TextUtils.isEmpty(frameDrawableName)) {
          drawable = SkinCompatResources.getDrawable(this.getContext(), frameDrawableName);
        }
        if (drawable != null) {
          mFrameView.setImageDrawable(drawable);
        } else {
          mFrameView.setImageResource(R.drawable.ecgnc_avatar_frame);
        }
      } else {
        mFrameView.setImageResource(R.drawable.ecgnc_avatar_frame);
      }
      Drawable drawable = AvatarHelper.getAvatarModTypeResouce(extraInfo);
      if (drawable != null) {
        mFrameView.setImageDrawable(drawable);
      }
      return;
    }
    Drawable drawable = AvatarHelper.getAvatarModTypeResouce(extraInfo);
    if (drawable != null) {
      mFrameView.setImageDrawable(drawable);
    } else {
      if (extraInfo != null && extraInfo.getHeadBoxImageId() >= 1) {
        int headBoxId = extraInfo.getHeadBoxImageId();
        if (SwitchManager.get().isAvatarGifEnable() && extraInfo.getIsHeadBoxGif() == 1) {
          String frameDrawableName = "ecgnc_background_head_box_" + headBoxId;
          SDKLog.d(TAG, "setDynamicAvatarFrame gif frame start view=" + System.identityHashCode(this)
              + " imageView=" + System.identityHashCode(mFrameView)
              + " headBoxId=" + headBoxId
              + " msgTag=" + getTag()
              + " frameName=" + frameDrawableName);
          HotUpdateNativeMemLog.log(TAG, "bind dynamic avatar frame, headBoxId=" + headBoxId
              + ", hotUpdateOpt=" + SwitchManager.get().isHotUpdateResourceOptEnable()
              + ", view=" + System.identityHashCode(this));
          mFrameView.setImageResource(R.drawable.ecgnc_avatar_frame);
          if (SwitchManager.get().isHotUpdateResourceOptEnable()) {
            AnimationConfig config = new AnimationConfig.Builder()
                .placeholder(R.drawable.ecgnc_avatar_frame)
                .error(R.drawable.ecgnc_avatar_frame)
                .build();
            SpecialEffectsAnimationUtil.getInstance().loadAsImage(mFrameView, frameDrawableName, config);
          } else if (SwitchManager.get().isAndroidAnimationDrawableOptEnable()) {
            showGifFrameNew(headBoxId);
          } else {
            showGifFrame(headBoxId);
          }
        } else {
          SDKLog.d(TAG, "setDynamicAvatarFrame static frame via http view=" + System.identityHashCode(this)
              + " headBoxId=" + headBoxId);
          loadImgFormHttp(headBoxId);
        }
      } else {
        SDKLog.d(TAG, "setDynamicAvatarFrame use default frame, extra null or invalid, view="
            + System.identityHashCode(this));
        mFrameView.setImageResource(R.drawable.ecgnc_avatar_frame);
      }

    }
  }

  private void showGifFrame(int headBoxId) {
    if (mFrameView != null) {
      if (gifFrame != null && gifFrame.isRunning()) {
        return;
      }
      gifFrame = new AnimationDrawable();
      int i = 0;
      while (true) {
        i = i + 1;
        String frameName= "ecgnc_background_head_box_" + headBoxId + "_" + i;
        Drawable drawable = SkinCompatResources.getDrawable(getContext(), frameName);
        if (drawable == null) {
          if (gifFrame.getNumberOfFrames() > 0) {
            gifFrame.setOneShot(false);
            mFrameView.setImageDrawable(gifFrame);
            gifFrame.start();
          } else {
            if (SwitchManager.get().isAvatarGifFixEnable()) {
              loadImgFormHttp(headBoxId);
            }
          }
          break;
        } else {
          SoftReference<Drawable> ramImage = new SoftReference<>(drawable);
          if (ramImage.get() != null) {
            Drawable bmpDrawable = ramImage.get();
            gifFrame.addFrame(bmpDrawable, 67);
          }
        }
      }
    }
  }

  private void loadImgFormHttp(int headBoxId) {
    String url;
    if (ChatApiManager.getInstance().getConfigManager().getConfig() != null
        && ChatApiManager.getInstance().getConfigManager().getConfig().getHeadbox() != null) {
      url = AvatarHelper.getAvatarUrl(ChatApiManager.getInstance()
          .getConfigManager().getConfig().getHeadbox().getUrl(), String.valueOf(headBoxId));
    } else {
      url = AvatarHelper.getAvatarUrl(ChatConstUrl.getHeadBaseBackgroundUrl(), String.valueOf(headBoxId));
    }
    SDKLog.d(TAG, "loadImgFormHttp view=" + System.identityHashCode(this)
        + " imageView=" + System.identityHashCode(mFrameView)
        + " headBoxId=" + headBoxId
        + " url=" + url);
    RequestOptions requestOptions =
            RequestOptions.placeholderOf(R.drawable.ecgnc_avatar_frame)
                .error(R.drawable.ecgnc_avatar_frame);
    if (SwitchManager.get().isHeadBoxUseOriginalImageEnable()) {
      requestOptions.override(256, 256);
      mFrameView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    Glide.with(getContext())
        .load(url)
        .apply(requestOptions)
        .into(mFrameView);
  }

  private void setAvatarDrawable(Drawable drawable) {
    if (drawable == null) {
      mAvatarView.setImageResource(getDefaultAvatar());
    } else {
      mAvatarView.setImageDrawable(drawable);
    }
    setAvatarVisibility(VISIBLE);
    setDefaultBackground();
  }

  private void setAvatarResource(int resId) {
    setAvatarResource(resId, false);
  }

  private void setAvatarResource(int resId, boolean ignoreFrame) {
    if (resId > 0) {
      mAvatarView.setImageResource(resId);
    } else {
      mAvatarView.setImageResource(getDefaultAvatar());
    }
    setAvatarVisibility(VISIBLE);
    if (ignoreFrame) {
      setFrameVisibility(INVISIBLE);
    }
    setDefaultBackground();
  }

  private void setAvatarVisibility(int visibility) {
    if (mAvatarView.getVisibility() != visibility) {
      mAvatarView.setVisibility(visibility);
    }
  }

  public void setRightBottomVisibility(int visibility) {
    if (mRightBottomView != null) {
      mRightBottomView.setVisibility(visibility);
    }
  }

  private void setFrameDrawable(Drawable drawable) {
    clearFrame();
    mFrameView.setImageDrawable(drawable);
    setAvatarVisibility(VISIBLE);
    setDefaultBackground();
  }

  private void setFrameVisibility(int visibility) {
    if (mFrameView.getVisibility() != visibility) {
      mFrameView.setVisibility(visibility);
    }
  }

  private void clearFrame() {
    if (mFrameView.getDrawable() == null) {
      return;
    }
    if (mFrameView.getDrawable() instanceof AnimationDrawable) {
      ((AnimationDrawable) mFrameView.getDrawable()).stop();
    }
  }

  public void setIconResource(int resId) {
    setAvatarVisibility(INVISIBLE);
    setFrameVisibility(INVISIBLE);
    setBackgroundRes(resId);
    setRightBottomVisibility(GONE);
  }

  public void setAvatarUrlResource(String imgUrl, int defaultResId) {
    setAvatarVisibility(INVISIBLE);
    setFrameVisibility(INVISIBLE);
    setBackgroundUrl(imgUrl, defaultResId);
    setRightBottomVisibility(GONE);
  }

  private void setBackgroundUrl(String imgUrl, int defaultResId) {
    if (mBgView != null) {
      mBgView.setVisibility(VISIBLE);
      Glide.with(getContext())
          .load(imgUrl).placeholder(defaultResId).error(defaultResId).into(mBgView);
    }
  }

  private void setBackgroundRes(int resId) {
    if (mBgView != null) {
      mBgView.setImageResource(resId);
      mBgView.setVisibility(VISIBLE);
    }
  }

  public ImageView getAvatarView() {
    return mAvatarView;
  }

  public void setDefaultAvatar() {
    setAvatarResource(getDefaultAvatar());
    setRightBottomVisibility(GONE);
  }

  public void setDefaultAvatar(boolean ignoreFrame) {
    setAvatarResource(getDefaultAvatar(), ignoreFrame);
    setRightBottomVisibility(GONE);
  }

  private void setDefaultBackground() {
    setBackgroundRes(getDefaultBackground());
  }

  public int getDefaultAvatar() {
    return R.drawable.ecgnc_icon_g044;
  }

  private int getDefaultBackground() {
    return R.drawable.ecgnc_avatar_background;
  }

  public void setGroupAvatarBackground(boolean ignoreFrame) {
    setAvatarVisibility(VISIBLE);
    if (ignoreFrame) {
      setFrameVisibility(INVISIBLE);
    }
    setBackgroundRes(R.drawable.ecg_chatui_group_avatar_background);
    setRightBottomVisibility(GONE);
  }

  public ImageView getBgView() {
    return mBgView;
  }

  public ImageView getFrameView() {
    return mFrameView;
  }

  public void setRightBottom(UserExtraInfo extraInfo) {
    if (extraInfo != null && extraInfo.getOfficialId() > 0) {
      if (SwitchManager.get().isCdnResourceEnable()) {
        Glide.with(AvatarView.this.getContext()).load(getOfficialUrl("" + extraInfo.getOfficialId())).into(mRightBottomView);
      } else {
        String frameDrawableName = "ecgnc_icon_official_id_" + extraInfo.getOfficialId();
        Drawable drawable = null;
        if (!TextUtils.isEmpty(frameDrawableName)) {
          drawable = SkinCompatResources.getDrawable(this.getContext(), frameDrawableName);
        }
        mRightBottomView.setImageDrawable(drawable);
      }
      mRightBottomView.setVisibility(VISIBLE);
    } else {
      mRightBottomView.setVisibility(GONE);
      mRightBottomView.setImageDrawable(null);
    }
  }

  public static String getOfficialUrl(String officalId) {
    String url = "";
    if (ChatApiManager.getInstance().getConfigManager().getConfig() != null
        && ChatApiManager.getInstance().getConfigManager().getConfig().getOfficalIcon() != null) {
      url = ChatApiManager.getInstance().getConfigManager().getConfig().getOfficalIcon().getUrl();
    } else {
      url = ChatConstUrl.getOfficalIconUrl();
    }

    if (TextUtils.isEmpty(url)) {
      return "";
    }
    url = url.replace("{officalId}", officalId == null ? "" : officalId);
    return url;
  }

  public static void setJobTitleBackground(final ViewGroup viewGroup, String jobTitleUrl) {
    if (viewGroup == null || TextUtils.isEmpty(jobTitleUrl)) {
      return;
    }
    Glide.with(viewGroup.getContext()).load(jobTitleUrl).into(new SimpleTarget<Drawable>() {
      @Override
      public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        viewGroup.setBackground(resource);
      }
    });
  }

  private String currentTargetId;
  private AnimationDrawable currentAnimation;

  private void showGifFrameNew(int headBoxId) {
    // 释放之前的动画
    releaseAnimation();

    // 生成唯一目标ID：标识符+类型+ID
    currentTargetId = "avatar_" + System.identityHashCode(this) + "_" + headBoxId;

    // 加载新动画
    SequenceFrameLoaderUtils.AnimationTarget target = new SequenceFrameLoaderUtils.AnimationTarget() {
      @Override
      public ImageView getImageView() {
        return mFrameView;
      }

      @Override
      public String getTargetId() {
        return currentTargetId;
      }

      @Override
      public boolean isTargetValid() {
        return mFrameView != null && currentTargetId != null &&
            currentTargetId.equals("avatar_" + System.identityHashCode(AvatarView.this) + "_" + headBoxId);
      }

      @Override
      public void onAnimationReady(AnimationDrawable animation) {
        if (isTargetValid() && mFrameView != null) {
          currentAnimation = animation;
          mFrameView.setImageDrawable(animation);
          animation.start();

          SDKLog.d(TAG, "Animation started for: " + headBoxId);
        }
      }

      @Override
      public void onLoadFailed(String error) {
        SDKLog.e(TAG, "Failed to load animation for " + headBoxId + ": " + error);
        if (SwitchManager.get().isAvatarGifFixEnable()
            ) {
          loadImgFormHttp(headBoxId);
        }
      }
    };


    SequenceFrameLoaderUtils.getInstance().loadAvatarFrameAnimation(headBoxId, target);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mFrameView != null && mFrameView.getDrawable() instanceof AnimationDrawable) {
      ((AnimationDrawable) mFrameView.getDrawable()).start();
    }
  }

  /**
   * 停止动画播放
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Full reset happens in clearDynamicFrameForRecycle().
    SDKLog.d(TAG, "onDetachedFromWindow stop-only view=" + System.identityHashCode(this)
        + " imageView=" + System.identityHashCode(mFrameView));
    HotUpdateNativeMemLog.log(TAG, "onDetachedFromWindow, view=" + System.identityHashCode(this));
    clearFrame();
    if (currentAnimation != null) {
      currentAnimation.stop();
    }
  }

  public void clearDynamicFrameForRecycle() {
    SDKLog.d(TAG, "clearDynamicFrameForRecycle view=" + System.identityHashCode(this)
        + " imageView=" + System.identityHashCode(mFrameView));
    HotUpdateNativeMemLog.log(TAG, "clearDynamicFrameForRecycle, view=" + System.identityHashCode(this));
    SpecialEffectsAnimationUtil.getInstance().clearAnimation(mFrameView);
    clearFrame();
    releaseAnimation();
    currentTargetId = null;
  }

  private void releaseAnimation() {
    if (currentAnimation != null) {
      if (currentAnimation.isRunning()) {
        currentAnimation.stop();
      }
      currentAnimation = null;
    }
  }
}
