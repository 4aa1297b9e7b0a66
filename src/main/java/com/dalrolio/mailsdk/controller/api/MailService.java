/*
 * Declares a Retrofit client in which every mail operation posts to the same relative "command"
 * endpoint, so the server tells operations apart only by what the request carries. Most calls
 * return an RxJava Single that runs on subscription, two return a Retrofit Call the caller must
 * execute or enqueue, and two send form fields instead of a raw body.
 */
package com.dalrolio.mailsdk.controller.api;

import com.dalrolio.mailsdk.model.MailCmdDeleteMailReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetContentReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetMailDataReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetMailListReceiveData;
import com.dalrolio.mailsdk.model.MailCmdInitMailReceiveData;
import com.dalrolio.mailsdk.model.MailResult;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MailService {

    /**
     * 初始化邮件
     */
    @POST("command")
    Call<MailResult<MailCmdInitMailReceiveData>> initMailList(@Body RequestBody sendData);

    /**
     * 用于更新userdata值
     */
    @POST("command")
    Single<MailResult> updateUserdata(@Body RequestBody sendData);

    /**
     * 读取邮件
     */
    @POST("command")
    Single<MailResult> readMail(@Body RequestBody sendData);

    /**
     * 删除邮件
     */
    @POST("command")
    Single<MailResult<MailCmdDeleteMailReceiveData>> deleteMail(@Body RequestBody sendData);

    /**
     * 锁定邮件
     */
    @POST("command")
    Single<MailResult> lockMail(@Body RequestBody sendData);

    /**
     * 获取邮件变化
     */
    @POST("command")
    Single<MailResult<MailCmdGetMailListReceiveData>> getNewMailList(@Body RequestBody sendData);

    /**
     * Same request and reply type as getNewMailList, but returned as a Call so the caller can
     * execute it in place, blocking the current thread, instead of subscribing to a Single.
     */
    @POST("command")
    Call<MailResult<MailCmdGetMailListReceiveData>> getNewMailListSyn(@Body RequestBody sendData);

    /**
     * 获取邮件数据
     */
    @FormUrlEncoded
    @POST("command")
    Single<MailResult<MailCmdGetMailDataReceiveData>> getMailData(@FieldMap Map<String, String> map);

    /**
     * 获取邮件内容
     */
    @POST("command")
    Single<MailResult<MailCmdGetContentReceiveData>> getMailContent(@Body RequestBody sendData);

    /**
     * 发送邮件
     */
    @FormUrlEncoded
    @POST("command")
    Single<MailResult> sendMail(@FieldMap Map<String, String> map);
}
