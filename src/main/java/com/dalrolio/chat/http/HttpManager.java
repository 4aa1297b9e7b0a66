/*
 * Holds the process-wide OkHttp clients for the chat module, built on the first getInstance call.
 * The constructor eagerly builds four clients: general, config and dot clients with 10-second
 * timeouts, and a heavy client with 60-second timeouts. The translate and history clients take
 * their timeout from the common config, read through ChatCommonManager. Every client except the
 * config one shares one user agent interceptor. Each group of clients has its own logging
 * interceptor so its level can be changed separately. A thread pool for history requests backs a
 * history client that is created lazily and cached.
 */
package com.dalrolio.chat.http;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.http.interceptor.UserAgentInterceptor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpManager {

    /**
     * Media type for request bodies that carry JSON encoded as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by client and configClient, so changing its level affects both.
     */
    private final HttpLoggingInterceptor clientLogger = new HttpLoggingInterceptor();
    private final HttpLoggingInterceptor dotClientLogger;
    private final HttpLoggingInterceptor heavyClientLogger;
    private final HttpLoggingInterceptor translateClientLogger;
    private final HttpLoggingInterceptor fetchHistoryClientLogger;
    /**
     * Shared by every client except configClient, which builds its own instance with a false
     * second argument.
     */
    private final UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor("chat");

    private final OkHttpClient client;
    private final OkHttpClient configClient;
    private final OkHttpClient heavyClient;
    private final OkHttpClient dotClient;
    private final ExecutorService historyService;

    public static HttpManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder idiom: the JVM initializes this class on its first access in getInstance, which gives
     * lazy, thread-safe construction without locks.
     */
    private static class Instance {
        public static final HttpManager instance = new HttpManager();
    }

    private HttpManager() {

        // BODY logs full request and response bodies; setDebugMode can later change this level.
        clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);

        client = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(clientLogger)
                .build();

        configClient = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor("chat", false))
                .addInterceptor(clientLogger)
                .build();

        // The heavy, translate and history loggers log headers only, so bodies are not written to
        // the log.
        heavyClientLogger = new HttpLoggingInterceptor();
        heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        translateClientLogger = new HttpLoggingInterceptor();
        translateClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        fetchHistoryClientLogger = new HttpLoggingInterceptor();
        fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        heavyClient = new OkHttpClient.Builder()
                .connectTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(heavyClientLogger)
                .build();

        dotClientLogger = new HttpLoggingInterceptor();
        dotClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);

        dotClient = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(dotClientLogger)
                .build();

        // Core size 3, maximum 8, and 30-second keep-alive. Because the LinkedBlockingQueue is
        // unbounded, the pool does not grow past 3 threads; extra tasks wait in the queue instead.
        historyService = new ThreadPoolExecutor(3, 8, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // Threads are named History-Worker-0, History-Worker-1 and so on from
                // sHistoryNumber. That field is declared below, but as an instance field with an
                // initializer it is set before the constructor body runs.
                Thread result = new Thread(r,
                        "History-Worker-" + sHistoryNumber.getAndIncrement());
                result.setPriority(Thread.NORM_PRIORITY);
                // Non-daemon, so a running history worker keeps the JVM alive.
                result.setDaemon(false);
                return result;
            }
        });
    }

    private final AtomicInteger sHistoryNumber = new AtomicInteger(0);

    /**
     * Levels are changed on the shared interceptors in place, so clients built earlier, including
     * ones already handed out, log at the new level from then on.
     */
    public void setDebugMode(boolean debug){
        if (debug) {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            dotClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            translateClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        } else {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            dotClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            translateClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            fetchHistoryClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        }

    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    public OkHttpClient getConfigHttpClient() {
        return configClient;
    }

    public OkHttpClient getHeavyHttpClient() {
        return heavyClient;
    }

    public OkHttpClient getDotClient() {
        return dotClient;
    }

    /**
     * Builds a new client on every call. The timeout is the common config's translate value when
     * the config manager and its common config both exist, otherwise TRANSLATE_TIMEOUT. For
     * example, a configured 20 gives 20-second connect, write and read timeouts, and a configured
     * 0 means no timeout to OkHttp.
     */
    public OkHttpClient getTranslateClient() {
        int translate = TRANSLATE_TIMEOUT;
        if (ChatCommonManager.getInstance().getConfigManager() != null && ChatCommonManager.getInstance().getConfigManager().getCommonConfig() != null){
            translate = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getTranslate();
        }
        return new OkHttpClient.Builder()
                .connectTimeout(translate, TimeUnit.SECONDS)
                .writeTimeout(translate, TimeUnit.SECONDS)
                .readTimeout(translate, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(translateClientLogger)
                .build();
    }

    /**
     * Volatile so the double-checked creation in getFetchHistoryClientNew publishes a fully built
     * client to other threads.
     */
    private volatile OkHttpClient fetchHistoryClientNew;

    /**
     * Like getTranslateClient, this returns a fresh client on each call, using the fetch-history
     * config value or 60 seconds. It keeps OkHttp's default dispatcher and connection pool, unlike
     * getFetchHistoryClientNew.
     */
    public OkHttpClient getFetchHistoryClient() {
        int fetch = FETCH_HISTORY_TIMEOUT;
        if (ChatCommonManager.getInstance().getConfigManager() != null && ChatCommonManager.getInstance().getConfigManager().getCommonConfig() != null) {
            fetch = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getFetchHistoryData();
        }
        return new OkHttpClient.Builder()
                .connectTimeout(fetch, TimeUnit.SECONDS)
                .writeTimeout(fetch, TimeUnit.SECONDS)
                .readTimeout(fetch, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(fetchHistoryClientLogger)
                .build();
    }

    /**
     * The client is created once under the instance lock. The config timeout is read only at that
     * moment, so later config changes do not reach the cached client.
     */
    public OkHttpClient getFetchHistoryClientNew() {
        if (fetchHistoryClientNew == null) {
            synchronized (this) {
                if (fetchHistoryClientNew == null) {
                    int fetch = FETCH_HISTORY_TIMEOUT;
                    if (ChatCommonManager.getInstance().getConfigManager() != null && ChatCommonManager.getInstance().getConfigManager().getCommonConfig() != null) {
                        fetch = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getFetchHistoryData();
                    }
                    // Keeps up to 5 idle connections for 10 seconds and runs asynchronous calls on
                    // historyService; the dispatcher's own total and per-host request limits still
                    // apply on top of the pool.
                    fetchHistoryClientNew = new OkHttpClient.Builder()
                            .connectTimeout(fetch, TimeUnit.SECONDS)
                            .writeTimeout(fetch, TimeUnit.SECONDS)
                            .readTimeout(fetch, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS))
                            .dispatcher(new Dispatcher(historyService))
                            .addInterceptor(userAgentInterceptor)
                            .addInterceptor(fetchHistoryClientLogger)
                            .build();
                }
            }
        }
        return fetchHistoryClientNew;
    }

    public ExecutorService getHistoryExecutorService() {
        return historyService;
    }

    /**
     * All timeouts are in seconds, as every builder above passes TimeUnit.SECONDS.
     */
    protected static final int CLIENT_TIMEOUT = 10;

    protected static final int TRANSLATE_TIMEOUT = 15;

    public static final int FETCH_HISTORY_TIMEOUT = 60;

    public static final int DOWNLOAD_TIMEOUT = 60;
}
