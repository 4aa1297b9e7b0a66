/*
 * Creates one process-wide holder of three OkHttp clients that share 30-second timeouts, an
 * "email" user-agent interceptor and HTTP/1.1 only. The general client and the dot client each get
 * their own single-thread executor as their Dispatcher, so asynchronous calls on each are run one
 * at a time. The CDN client keeps OkHttp's default dispatcher. setDebugMode switches body logging
 * at runtime through the logger instances installed in the clients.
 */
package com.dalrolio.mailsdk.http;

import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.http.interceptor.UserAgentInterceptor;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Holds the shared OkHttp clients for mail, CDN and dot requests.
 */
public class MailHttpManager {

    /**
     * Applied separately as the connect, write and read timeout, in seconds, on all three clients.
     */
    protected static final int CLIENT_TIMEOUT = 30;

    private final OkHttpClient client;
    private final OkHttpClient cdnHttpClient;
    private final OkHttpClient dotClient;
    /**
     * Installed in both the general client and the CDN client, so one level change affects both.
     */
    private final HttpLoggingInterceptor clientLogger = new HttpLoggingInterceptor();
    private final HttpLoggingInterceptor dotClientLogger = new HttpLoggingInterceptor();
    private final UserAgentInterceptor userAgentInterceptor=new UserAgentInterceptor("email");

    private ExecutorService httpExecutor;
    private ExecutorService dotHttpExecutor;

    public static MailHttpManager getInstance() {
        return Instance.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation lazy and happen once even across threads.
     */
    private static class Instance {
        public static final MailHttpManager instance = new MailHttpManager();
    }

    private MailHttpManager() {
        // Until setDebugMode is called, general and CDN traffic logs full bodies while dot traffic
        // logs nothing.
        clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        dotClientLogger .setLevel(HttpLoggingInterceptor.Level.NONE);
        httpExecutor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory("mail_http"));
        dotHttpExecutor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory("mail_dot_http"));
        client = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(clientLogger)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .dispatcher(new Dispatcher(httpExecutor))
                .build();
        // No dispatcher is set here, so CDN calls use OkHttp's default pool and are not serialized
        // with the general client.
        cdnHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(clientLogger)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();
        dotClient = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(dotClientLogger)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .dispatcher(new Dispatcher(dotHttpExecutor))
                .build();

    }

    /**
     * Both loggers are set to the same level; the change applies to later requests because the
     * clients hold these same interceptor objects.
     */
    public void setDebugMode(boolean isDebug) {
        if (isDebug) {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            dotClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            dotClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
    }

    public OkHttpClient getHttpClient() {
        return client ;
    }

    public OkHttpClient getCdnHttpClient() {
        return cdnHttpClient ;
    }

    public OkHttpClient getDotClient() { return dotClient ; }

}
