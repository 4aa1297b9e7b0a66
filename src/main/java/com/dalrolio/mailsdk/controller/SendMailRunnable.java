/*
 * Sends one player-to-player mail as a task. It first checks that the controller is enabled, then
 * may record a BI event with a short content preview. It then builds the common request parameters
 * from the server API secret and the controller's identity, adds the serialized mail payload, and
 * calls the controller's send service with retries. Only a "succ" return code notifies the game
 * observer, using the original arguments. Other codes, exceptions raised while handling the
 * result, and final errors are reported through the MailSDKUtils BI helpers instead.
 */
package com.dalrolio.mailsdk.controller;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.dot.MailDotManager;
import com.dalrolio.mailsdk.model.MailResult;
import com.dalrolio.mailsdk.model.MailSendData;
import com.dalrolio.mailsdk.util.MailSDKUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All send arguments are captured at construction so run() can execute later with them; the arrays
 * are stored by reference.
 */
class SendMailRunnable implements Runnable {
    final String[] flags;
    final String version;
    final String title;
    final String content;
    final int mailType;
    final String userdata;
    final long lifetime;
    final long fromRoleId;
    final long[] toRoleIds;
    final MailController mailController;

    SendMailRunnable(MailController mailController,
                     long fromRoleId,
                     long[] toRoleIds,
                     String title,
                     int mailType,
                     String content,
                     String[] flags,
                     String userdata,
                     long lifetime,
                     String version) {
        this.mailController = mailController;
        this.fromRoleId = fromRoleId;
        this.toRoleIds = toRoleIds;
        this.title = title;
        this.mailType = mailType;
        this.content = content;
        this.flags = flags;
        this.userdata = userdata;
        this.lifetime = lifetime;
        this.version = version;
    }


    @Override
    public void run() {
        // When the SDK is disabled, run() does nothing beyond a debug log: no BI event and no
        // request.
        if(!mailController.isEnable){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d("MailController","MailSDK is disable!");
            }
            return;
        }
        // The BI switch gates only this event; the request below is sent either way.
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> dotMap = new HashMap<>();
            dotMap.put("fromRoleId", fromRoleId);
            dotMap.put("toRoleIds", JSONHelper.toJson(toRoleIds));
            dotMap.put("title", title);
            dotMap.put("mailType", mailType);
            // 添加内容预览
            dotMap.put("content", content == null ? null : content.substring(0, Math.min(20, content.length())));
            MailDotManager.getInstance().dot("TAG_SEND_MAIL", new JSONObject(dotMap));
        }
        SDKLog.d("MailController", "mailContent action=sendMail, mailType=" + mailType + ", flags=" + (flags == null ? -1 : flags.length) + ", contentLen=" + (content != null ? content.length() : -1) + ", toRoleIds=" + Arrays.toString(toRoleIds));
        MailSendData mailSendData = new MailSendData(fromRoleId, toRoleIds, flags, title, content, mailType, userdata, lifetime, version);
        String apiSecret = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        // randomMark is a static field of MailController, while appId, serverId and roleId come
        // from this controller instance.
        Map<String, String> params = mailController.getCommonParameter(mailController.appId, apiSecret ,mailController.serverId, mailController.roleId, "send-user-mail", MailController.randomMark);
        // The whole MailSendData object travels as a single JSON string under mailData, next to
        // the common parameters.
        params.put("mailData", JSONHelper.toJson(mailSendData));
        // 生成httpMark
        String httpMark = String.valueOf((int) (Math.random() * 10000 + 1));
        MailSDKUtils.httpSendBi("MailController", "sendMailToPlayer service.sendMail", httpMark);
        mailController.service
                .sendMail(params)
                .retry(3)
                .subscribe(new SingleObserver<MailResult>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onSuccess(MailResult mailResult) {
                                   try {
                                       // If retCode is null, equals throws and the catch below
                                       // reports it as an exception BI record.
                                       if(mailResult.retCode.equals("succ")){
                                           // This uses the same httpMark as the send record so the
                                           // two can be matched.
                                           MailSDKUtils.httpReceiveBi("MailController", "sendMailToPlayer service.sendMail", httpMark);
                                           MailSDKManager
                                                   .getInstance()
                                                   .getObserver()
                                                   .notifyGameSendMail(fromRoleId, toRoleIds, flags, title, content, mailType, userdata,
                                                           lifetime, version, mailResult.retCode.equals("succ"));
                                           if (SDKLog.isDebugLoggable()) {
                                               SDKLog.d("MailController"," mailResult:" + JSONHelper.toJson(mailResult));
                                           }
                                       } else {
                                           MailSDKUtils.warningBi("MailController", "sendMailToPlayer sendMail fail:" + JSONHelper.toJson(mailResult));
                                       }
                                   }catch (Exception e){
                                       MailSDKUtils.exceptionBi("MailController","sendMailToPlayer sendMail onSuccess err");
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // This runs once retries are exhausted, and the game observer
                                   // is never told about the failure.
                                   MailSDKUtils.exceptionBi("MailController","sendMailToPlayer sendMail onError err");
                               }
                           }
                );
    }
}
