/*
 * Wraps a Retrofit-generated CommunityService so that each community request (posts, comments,
 * votes, pinning, unread counts, read marks) is sent with an app id, time and signature. Every
 * public method builds a fresh SignInfo through signInfo() and passes its three parts, along with
 * a parameter map, to the matching service method. Most methods then pass the resulting Single
 * through unwrap or unwrapObject. These turn a null or unsuccessful Result into a
 * CommunityApiException and otherwise emit only the data. postInfoCreate and postInfoUpdate return
 * the Result envelope as is.
 */
package com.dalrolio.ecg.chat.community.api.impl;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.community.CommunityApiException;
import com.dalrolio.ecg.chat.community.api.CommunityApi;
import com.dalrolio.ecg.chat.community.api.CommunityService;
import com.dalrolio.ecg.chat.community.model.CommunityCommentListBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostListBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostUnreadBean;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommunityApiImpl implements CommunityApi {

  /**
   * Built when the instance is constructed, so every later call uses the base URL and HTTP client
   * in effect at that moment. Gson converts the JSON bodies, and the RxJava2 adapter lets service
   * methods return Single.
   */
  private final CommunityService service = new Retrofit.Builder()
      .baseUrl(ChatConstUrl.getBaseUrl())
      .client(HttpManager.getInstance().getHttpClient())
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build()
      .create(CommunityService.class);

  @Override
  public Single<CommunityPostListBean> getPostList(Map<String, Object> params) {
    // A new SignInfo is made on each call, so the app id and server secret are read again for
    // every request instead of being kept from an earlier one.
    SignInfo signInfo = signInfo();
    return unwrap(service.getPostList(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<CommunityPostListBean> getPostHistoryList(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return unwrap(service.getPostHistoryList(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<Result<Object>> postInfoCreate(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    // The Result is passed back unchanged, so the caller must check isSuccess itself; a failed
    // response here does not become a CommunityApiException.
    return service.postNewAnnouncement(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params);
  }

  @Override
  public Single<Result<Object>> postInfoUpdate(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return service.postUpdateAnnouncement(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params);
  }

  @Override
  public Single<Object> postInfoDelete(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    // The emitted value is whatever getData returns; callers of these Single<Object> methods
    // mainly learn whether the call succeeded.
    return unwrapObject(service.postDeleteAnnouncement(signInfo.getAppId(), signInfo.getTime(),
        signInfo.getSign(), params));
  }

  @Override
  public Single<CommunityPostBean> postDetail(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return unwrap(service.postDetail(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<Object> postUpvote(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return unwrapObject(service.postUpvote(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<Object> postOppose(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return unwrapObject(service.postOppose(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<Object> postDelete(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return unwrapObject(service.postDelete(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<CommunityCommentListBean> getCommentList(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return unwrap(service.getCommentList(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<Object> commentInfoUpdate(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return unwrapObject(service.commentInfoUpdate(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<Object> voteInfoUpdate(Map<String, Object> params) {
    SignInfo signInfo = signInfo();
    return unwrapObject(service.voteInfoUpdate(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<CommunityPostListBean> postTopList() {
    SignInfo signInfo = signInfo();
    // Unlike the map-taking methods, this builds its own parameters from the current user.
    Map<String, Object> params = new HashMap<>();
    // Read on every call, so a change of current user between calls is picked up.
    String userId = UserManager.getInstance().getCurrentUserId();
    // A missing user id is sent as an empty string, so the userId key is always present in the
    // request.
    params.put("userId", userId != null ? userId : "");
    // The limit is fixed at 1 for this request.
    params.put("limit", 1);
    return unwrap(service.postTopList(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), params));
  }

  @Override
  public Single<Object> postTopCancel(String announcementId) {
    SignInfo signInfo = signInfo();
    Map<String, Object> params = new HashMap<>();
    String userId = UserManager.getInstance().getCurrentUserId();
    params.put("userId", userId != null ? userId : "");
    // announcementId is put as given, including null.
    params.put("announcementId", announcementId);
    params.put("status", 0); // 0表示取消置顶
    return unwrapObject(service.postTopCancel(signInfo.getAppId(), signInfo.getTime(),
        signInfo.getSign(), params));
  }

  @Override
  public Single<CommunityPostUnreadBean> postUnreadCount() {
    SignInfo signInfo = signInfo();
    Map<String, Object> params = new HashMap<>();
    String userId = UserManager.getInstance().getCurrentUserId();
    params.put("userId", userId != null ? userId : "");
    return unwrap(service.postUnreadCount(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  @Override
  public Single<Object> postMarkRead(String announcementId) {
    SignInfo signInfo = signInfo();
    Map<String, Object> params = new HashMap<>();
    String userId = UserManager.getInstance().getCurrentUserId();
    params.put("userId", userId != null ? userId : "");
    params.put("announcementId", announcementId);
    return unwrapObject(service.postMarkRead(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
        params));
  }

  /**
   * Pairs the app id from ChatCommonManager with the server API secret from the current
   * ChatConfig. getConfig() is dereferenced directly, so a config must already be loaded before
   * any request method is called.
   */
  private SignInfo signInfo() {
    String appId = ChatCommonManager.getInstance().getAppId();
    ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
    return new SignInfo(appId, config.getServerApiSecret());
  }

  /**
   * Maps the Result envelope to its data. A null Result, or one whose isSuccess() is false,
   * becomes a CommunityApiException carrying its message and message type, with null and 0 used
   * when the Result itself is null. Errors already in source, such as network failures, pass
   * through map untouched.
   */
  private <T> Single<T> unwrap(Single<Result<T>> source) {
    return source.map(new Function<Result<T>, T>() {
      @Override
      public T apply(Result<T> result) throws Exception {
        if (result == null || !result.isSuccess()) {
          String message = result == null ? null : result.getMessage();
          int code = result == null ? 0 : result.getMessageType();
          throw new CommunityApiException(message, code);
        }
        return result.getData();
      }
    });
  }

  /**
   * Applies the same checks as unwrap, typed for the endpoints whose service methods return
   * Result<Object>.
   */
  private Single<Object> unwrapObject(Single<Result<Object>> source) {
    return source.map(new Function<Result<Object>, Object>() {
      @Override
      public Object apply(Result<Object> result) throws Exception {
        if (result == null || !result.isSuccess()) {
          String message = result == null ? null : result.getMessage();
          int code = result == null ? 0 : result.getMessageType();
          throw new CommunityApiException(message, code);
        }
        return result.getData();
      }
    });
  }
}
