/*
 * Sends signed alliance requests through two Retrofit services that share one Retrofit instance.
 * Every method reads the app id and the server API secret, builds a fresh SignInfo, and sends its
 * app id, time and sign with the request. The five operation methods all call levelChane with an
 * OperationParam holding one OperationData, run it on the io scheduler, and only print the mapped
 * success flag or the error on the main thread. The two member queries instead return a Single
 * that turns the server's member records into a list of UserInfo, and leave subscribing and
 * threading to the caller.
 */
package com.dalrolio.ecg.chat.alliance.api.impl;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.alliance.api.AllianceApi;
import com.dalrolio.ecg.chat.alliance.api.AllianceService;
import com.dalrolio.ecg.chat.alliance.model.AllianceMembersInfo;
import com.dalrolio.ecg.chat.alliance.model.AllianceOperation;
import com.dalrolio.ecg.chat.alliance.model.OperationData;
import com.dalrolio.ecg.chat.alliance.model.OperationParam;
import com.dalrolio.ecg.chat.alliance.model.OperationResult;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.members.api.MembersService;
import com.dalrolio.ecg.chat.members.model.MembersParam;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllianceApiImpl implements AllianceApi {

    /**
     * Passed as the first argument of every service call in this class.
     */
    public static final int GAME_TYPE = 9;

    private Retrofit retrofit;
    private AllianceService service;
    private MembersService membersService;

    /**
     * Both services are created from this one Retrofit instance, so they share the base URL from
     * ChatConstUrl, the HTTP client from HttpManager, Gson conversion and the RxJava2 call adapter
     * that lets service methods return reactive types.
     */
    public AllianceApiImpl() {
        retrofit = new Retrofit.Builder()
                .baseUrl(ChatConstUrl.getChatCommonUrl())
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(AllianceService.class);
        membersService = retrofit.create(MembersService.class);
    }

    /**
     * Puts the user's id, -1 and AllianceManager.R5 into OperationData, in the positions where
     * levelChange passes the old and new values, and sends it with a fixed server id of 1. Nothing
     * is returned, so the caller never learns the outcome, which is only printed.
     */
    @Override
    public void create(String allianceId, UserInfo user) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String secret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo info = new SignInfo(appId,secret);
        OperationParam param = new OperationParam(new OperationData(user.getUserId(),-1,AllianceManager.R5));
        service.levelChane(GAME_TYPE,1,allianceId,info.getAppId(),info.getTime(),info.getSign(),param)
                .map(new Function<OperationResult, Boolean>() {
                    // A null body and a body whose isSuccess() is false both map to false;
                    // transport or parsing failures skip this mapper and reach the error consumer
                    // instead.
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    // Runs on the main thread because of observeOn, while the request itself was
                    // subscribed on the io scheduler.
                    @Override
                    public void accept(Boolean operationResult) throws Exception {
                        System.out.println("create:"+operationResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        System.out.println("create:"+throwable);
                    }
                });
    }

    /**
     * Mirrors create with the same user id and server id 1, but R5 and -1 are swapped, so R5 sits
     * in the old-value slot and -1 in the new-value slot.
     */
    @Override
    public void destroy(String allianceId, UserInfo user) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String secret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo info = new SignInfo(appId,secret);
        OperationParam param = new OperationParam(new OperationData(user.getUserId(),AllianceManager.R5,-1));
        service.levelChane(GAME_TYPE,1,allianceId,info.getAppId(),info.getTime(),info.getSign(),param)
                .map(new Function<OperationResult, Boolean>() {
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean operationResult) throws Exception {
                        System.out.println("destroy:"+operationResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        System.out.println("destroy:"+throwable);
                    }
                });
    }

    /**
     * The user id and the old and new values all come from the operation argument and its
     * getUser().
     */
    @Override
    public void levelChange(String allianceId, UserInfo user, AllianceOperation operation) {//更改等级
        String appId = ChatCommonManager.getInstance().getAppId();
        String secret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo info = new SignInfo(appId,secret);
        OperationParam param = new OperationParam(new OperationData(operation.getUser().getUserId(),operation.getOldValue(),operation.getNewValue()));
        // Unlike the other four operation methods, which pass the constant 1, this sends the
        // server id of the user currently held by UserManager; a null current user throws here
        // before any request is made.
        service.levelChane(GAME_TYPE, UserManager.getInstance().getCurrentUser().getServerId(),allianceId,info.getAppId(),info.getTime(),info.getSign(),param)//使用当前用户的server id
                .map(new Function<OperationResult, Boolean>() {
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean operationResult) throws Exception {
                        System.out.println("levelChange:"+operationResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        System.out.println("levelChange:"+throwable);
                    }
                });
    }

    /**
     * Sends the same payload shape as levelChange, built from operation, through the same
     * levelChane call with server id 1; only the log tag differs.
     */
    @Override
    public void join(String allianceId, UserInfo user, AllianceOperation operation) {//加入联盟
        String appId = ChatCommonManager.getInstance().getAppId();
        String secret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo info = new SignInfo(appId,secret);
        OperationParam param = new OperationParam(new OperationData(operation.getUser().getUserId(),operation.getOldValue(),operation.getNewValue()));
        service.levelChane(GAME_TYPE,1,allianceId,info.getAppId(),info.getTime(),info.getSign(),param)
                .map(new Function<OperationResult, Boolean>() {
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean operationResult) throws Exception {
                        System.out.println("join:"+operationResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        System.out.println("join:"+throwable);
                    }
                });
    }

    /**
     * Matches join in request and handling apart from the log tag, so an exit differs from a join
     * only by the old and new values carried in operation.
     */
    @Override
    public void exit(String allianceId, UserInfo user, AllianceOperation operation) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String secret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo info = new SignInfo(appId,secret);
        OperationParam param = new OperationParam(new OperationData(operation.getUser().getUserId(),operation.getOldValue(),operation.getNewValue()));
        service.levelChane(GAME_TYPE,1,allianceId,info.getAppId(),info.getTime(),info.getSign(),param)
                .map(new Function<OperationResult, Boolean>() {
                    @Override
                    public Boolean apply(OperationResult operationResult) throws Exception {
                        return operationResult != null && operationResult.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean operationResult) throws Exception {
                        System.out.println("exit:"+operationResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        System.out.println("exit:"+throwable);
                    }
                });
    }

    /**
     * Nothing is sent until the returned Single is subscribed, and no schedulers are applied here,
     * so the caller chooses the threads. The server id comes from the userInfo argument, not from
     * UserManager.
     */
    @Override
    public Single<List<UserInfo>> requestAllianceMembers(final String allianceId, final UserInfo userInfo) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String secret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo info = new SignInfo(appId, secret);
        return service.requestAllianceMembers(GAME_TYPE, userInfo.getServerId(), allianceId, info.getAppId(), info.getTime(), info.getSign())
                .map(new Function<Result<List<AllianceMembersInfo>>, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Result<List<AllianceMembersInfo>> listResult) throws Exception {
                        // A null data list yields an empty result rather than an error; members
                        // keep the server's order and each UserInfo is added as returned.
                        List<AllianceMembersInfo> data = listResult.getData();
                        List<UserInfo> users = new ArrayList<>();
                        if (data != null) {
                            // The loop variable info shadows the SignInfo local of the enclosing
                            // method; this compiles only because the mapper is an anonymous class
                            // and not a lambda.
                            for (AllianceMembersInfo info : data) {
                                users.add(info.getUserInfo());
                            }
                        }
                        return users;
                    }
                });
    }

    /**
     * Identifies the requester through MembersParam with the current user's id and server id,
     * together with the channel id and type, and queries membersService instead of the alliance
     * service.
     */
    @Override
    public Single<List<UserInfo>> requestMembers(String channelId, int channelType) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String secret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        SignInfo info = new SignInfo(appId, secret);

        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        MembersParam membersParam = new MembersParam(channelId, channelType, userInfo.getUserId(), userInfo.getServerId());

        return membersService.requestMembers(info.getAppId(), info.getTime(), info.getSign(), membersParam)
                .map(new Function<Result<List<AllianceMembersInfo>>, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Result<List<AllianceMembersInfo>> listResult) throws Exception {
                        List<AllianceMembersInfo> data = listResult.getData();
                        List<UserInfo> users = new ArrayList<>();
                        if (data != null) {
                            for (AllianceMembersInfo info : data) {
                                // Skips null entries and entries without a UserInfo, so for [a,
                                // null, b with no UserInfo] only a's UserInfo is returned.
                                if (info == null || info.getUserInfo() == null) {
                                    continue;
                                }
                                users.add(info.getUserInfo());
                            }
                        }
                        return users;
                    }
                });
    }
}
