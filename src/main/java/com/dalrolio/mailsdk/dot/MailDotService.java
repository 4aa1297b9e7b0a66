/*
 * Retrofit interface that posts a caller-built JSON body to the relative client_log endpoint,
 * emitting the parsed result once.
 */
package com.dalrolio.mailsdk.dot;

import com.dalrolio.chat.common.model.Result;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MailDotService {
	/**
	 * The relative path resolves against the base URL of whichever Retrofit instance creates this
	 * service.
	 */
	@POST("client_log")
	Single<Result<JsonObject>> dot(@Body RequestBody jsonStr);
}
