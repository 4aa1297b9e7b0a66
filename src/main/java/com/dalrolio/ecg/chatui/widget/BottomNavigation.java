package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

import skin.support.widget.SkinCompatLinearLayout;

public class BottomNavigation extends SkinCompatLinearLayout implements View.OnClickListener {

  public static final int NAVIGATION_MESSAGE = 0;
  public static final int NAVIGATION_FRIEND = 1;
  public static final int NAVIGATION_TIMELINE = 2;
  public static final int NAVIGATION_PROFILE = 3;

  private View mMessageView;
  private View mFriendView;
  private View mTimeLineView;
  private View mProfileView;

  private View mMessageUnreadLayout;
  private TextView mMessageUnreadView;

  private NavigationListener mListener;

  public BottomNavigation(Context context) {
    super(context);
  }

  public BottomNavigation(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initView();
  }

  private void initView() {
    mMessageView = findViewById(R.id.ecg_chatui_messages);
    mMessageUnreadLayout = findViewById(R.id.ecg_chatui_messages_unread_indicate_container);
    mMessageUnreadView = (TextView) findViewById(R.id.ecg_chatui_messages_unread_indicate_text);
    mFriendView = findViewById(R.id.ecg_chatui_friends);
    mTimeLineView = findViewById(R.id.ecg_chatui_timeline);
    mProfileView = findViewById(R.id.ecg_chatui_profile);
    mMessageView.setOnClickListener(this);
    mFriendView.setOnClickListener(this);
    mTimeLineView.setOnClickListener(this);
    mProfileView.setOnClickListener(this);

    mMessageView.setSelected(true);
    onNavigation(mMessageView);
  }

  @Override
  public void onClick(View view) {
    onViewClick(view);
    onNavigation(view);
  }

  private void onViewClick(View view) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.setSelected(child == view);
    }
  }

  private void onNavigation(View view) {
    if (mListener == null) {
      return;
    }
    mListener.onNavigationSelect(wrapNavigation(view.getId()));
  }

  private int wrapNavigation(int id) {
    if (id == R.id.ecg_chatui_messages) {
      return NAVIGATION_MESSAGE;
    } else if (id == R.id.ecg_chatui_friends) {
      return NAVIGATION_FRIEND;
    } else if (id == R.id.ecg_chatui_timeline) {
      return NAVIGATION_TIMELINE;
    } else if (id == R.id.ecg_chatui_profile) {
      return NAVIGATION_PROFILE;
    }
    return NAVIGATION_PROFILE;
  }

  public void setNavigationListener(NavigationListener l) {
    mListener = l;
  }

  public void setUnreadCount(int totalUnreadCount) {
    mMessageUnreadLayout.setVisibility(totalUnreadCount > 0 ? VISIBLE : GONE);
    mMessageUnreadView.setText(String.valueOf(totalUnreadCount));
  }

  public interface NavigationListener {
    void onNavigationSelect(int navigation);
  }
}
