/*
 * Shows a web page, posted form or stored FAQ body in a full-screen popup above the chat screen,
 * with margins adjusted for display cutouts. A caller passes the url, FAQ id, args, request type
 * and source type to showURL, which stores them in static fields and runs init: find the activity,
 * inflate the views and log a read count, set up the WebView, choose what to load, work out the
 * cutout margins, then show the popup. Closing the popup destroys the WebView and resets the
 * singleton and the static views, so the next showURL builds everything again.
 * onConfigurationChanged reruns the whole of init for a popup that is showing. WebView callbacks
 * switch the progress bar, the network-error panel and a full-screen video container in the
 * activity's decor view.
 */
package com.miraro.chatbot.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.view.ChatServiceActivity;

public class ABPopWindowUtil {

    private static ABPopWindowUtil instance;
    private LinearLayout ab_bot_faq_webview;
    /**
     * The anchor view passed to showURL, used to size and place the popup; clearData sets it to
     * null, so onConfigurationChanged keeps its own copy across a dismiss.
     */
    private static View contentView;
    private Activity mActivity;
    /**
     * Null after clearData; onConfigurationChanged and both close paths check it before acting.
     */
    private static PopupWindow popupWindow;
    private LinearLayout ll_bot_faq_web_close, ll_bot_faq_web_net_err;
    /**
     * Target of every cutout margin change; its LayoutParams are cast to
     * LinearLayout.LayoutParams, so the layout must keep a LinearLayout as its parent.
     */
    private static RelativeLayout rl_bot_faq_web_layout;
    private RelativeLayout rl_bot_faq_web, rl_bot_faq_webview;
    private TextView tv_bot_faq_web_net_retry;

    private WebView ab_bot_faq_web_main;
    private ProgressBar ab_bot_faq_progressbar;
    /**
     * The request fields below are static so that initShowMainView, which the retry button also
     * runs, reads the same inputs that showURL stored.
     */
    private static String faqId;
    private static String url = "";
    private static String args = "";
    /**
     * displayWebViewDirect posts only when this is 1; any other value takes the GET path.
     */
    private static int reqType;                                             // 0 GET; 1 POST
    private static int sourceType;                                          // 1 bot answer  2 bot card 3 op  4 swiping card
    private static final int SHOW_SOURCE_TYPE_BOT = 1;
    private static final int SHOW_SOURCE_TYPE_FAQ = 2;
    private static final int SHOW_SOURCE_TYPE_OP = 3;
    private static final int SHOW_SOURCE_TYPE_SINGLE_FAQ = 4;
    /**
     * Shared by the full-screen holder and the video view inside it, so both fill the decor view.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private ElvaDbData elvaDbData;
    private ElvaYYDbData elvaYYDbData;
    private FrameLayout fullscreenContainer;

    /**
     * Set by showCustomView and cleared by hideCustomView; null means no full-screen video is
     * showing, which makes hideCustomView return early.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Cutout kind from notchAdapter: 1 to 4 for the four brand strings it checks, 0 for the
     * platform check on Android P and later; static, so it keeps its last value when no branch
     * sets it.
     */
    private static int type;
    private static boolean isNotch = false;

    /**
     * Created on first call without locking; clearData sets it back to null, so a call after a
     * close returns a new object.
     */
    public static ABPopWindowUtil getInstance() {
        if (instance == null) {
            instance = new ABPopWindowUtil();
        }
        return instance;
    }

    /**
     * Each call rebuilds the whole popup from scratch; the arguments go into static fields first
     * because init and the retry path read them from there.
     */
    public void showURL(String url, String faqId, String args, int reqType, int sourceType, View contentView) {
        ABPopWindowUtil.contentView = contentView;
        ABPopWindowUtil.faqId = faqId;
        ABPopWindowUtil.args = args;
        ABPopWindowUtil.reqType = reqType;
        ABPopWindowUtil.sourceType = sourceType;
        ABPopWindowUtil.url = url;
        init();
    }

    /**
     * initView has to run first: it sets mActivity and finds every view that the later steps use,
     * and notchAdapter needs rl_bot_faq_web_layout to exist. The popup is shown only after the
     * content and margins are ready.
     */
    private void init() {
        initView();

        initSetWebView();
        initSetWebViewSettings();
        initShowMainView();

        notchAdapter();
        showBotFaqDetailPopWindow();
    }

    /**
     * 说明界面元素初始化
     */
    private void initView() {
        // Takes the fragment's host activity when a chat fragment exists, otherwise the chat
        // activity; every later step depends on mActivity being non-null.
        if (ChatServiceActivity.getChatFragment() != null) {
            mActivity = ChatServiceActivity.getChatFragment().getLifecycleActivity();
        } else {
            mActivity = ChatServiceActivity.getChatActivity();
        }
        ResUtils.clearResources();
        //统计FAQ点击量
        if (!CommonUtils.isEmpty(faqId)) {
            if (sourceType == SHOW_SOURCE_TYPE_FAQ) {
                SendLogUtil.statisticsFaqReadedNum(Integer.valueOf(faqId), 1, 2);
            } else if (sourceType == SHOW_SOURCE_TYPE_OP) {
                SendLogUtil.statisticsFaqReadedNum(Integer.valueOf(faqId), 2, 0);
            } else if (sourceType == SHOW_SOURCE_TYPE_BOT) {
                SendLogUtil.statisticsFaqReadedNum(Integer.valueOf(faqId), 1, 1);
            }else if(sourceType == SHOW_SOURCE_TYPE_SINGLE_FAQ){
                SendLogUtil.statisticsSingleFaqReadedNum(Integer.valueOf(faqId), 1, 2);
            }
        }

        elvaDbData = new ElvaDbData();
        elvaYYDbData = new ElvaYYDbData();

        // Turns on hardware acceleration for the host window, which WebView video and the
        // full-screen custom view depend on.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Views are found by resource name through ResUtils instead of generated ids; the layout
        // is inflated with a null parent and only gets attached when the popup sets it as content.
        ab_bot_faq_webview = (LinearLayout) LayoutInflater.from(mActivity).inflate(ResUtils.getLayoutId(mActivity, "ab_bot_faq_webview"), null);
        rl_bot_faq_web_layout = ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "rl_bot_faq_web_layout"));
        ll_bot_faq_web_close = ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "ll_bot_faq_web_close"));

        ll_bot_faq_web_net_err = ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "ll_bot_faq_web_net_err"));
        tv_bot_faq_web_net_retry = ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "tv_bot_faq_web_net_retry"));

        rl_bot_faq_web = ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "rl_bot_faq_web"));
        rl_bot_faq_webview = ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "rl_bot_faq_webview"));

        ab_bot_faq_web_main = ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "ab_bot_faq_web_main"));
        ab_bot_faq_progressbar = ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "ab_bot_faq_progressbar"));

        // The retry button checks the network again before reloading.
        tv_bot_faq_web_net_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNetRetryReq();
            }
        });
        setWebViewLayoutHeight();
    }

    /**
     * 设置界面WEBVIEW的高度
     */
    private void setWebViewLayoutHeight() {
        // The panel takes 60% of the window height in landscape and 70% in portrait, pinned to the
        // bottom; a 2000 px window gives 1200 px and 1400 px.
        int mHeigh = DensityUtil.getWindowsHeight(mActivity);
        RelativeLayout.LayoutParams botFaqWebLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (DensityUtil.isLandscapeScreenChange(mActivity)) {
            botFaqWebLayoutParams.height = (int) (mHeigh * 0.6);
        } else {
            botFaqWebLayoutParams.height = (int) (mHeigh * 0.7);
        }
        botFaqWebLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_bot_faq_web.setLayoutParams(botFaqWebLayoutParams);
    }

    /**
     * 此处设置WEBVIEW父控件，为避免加载内容是由要运行插件的内容，此处做相应适配
     */
    private void initSetWebView() {
        // The chrome client drives the progress bar and full-screen video, and the download
        // listener handles files the page offers.
        ab_bot_faq_web_main.setWebChromeClient(new MyWebChromeClient());
        ab_bot_faq_web_main.setDownloadListener(new MyWebDownLoader(mActivity));
        ab_bot_faq_web_main.requestFocus();
        ab_bot_faq_web_main.setBackgroundColor(Color.WHITE);
        // The bar starts hidden and is shown only once onProgressChanged reports progress below
        // 60.
        if (ab_bot_faq_progressbar.getVisibility() != View.GONE) {
            ab_bot_faq_progressbar.setVisibility(View.GONE);
        }
        //如果页面中链接，还要继续点击，那么就需要添加该代码
        ab_bot_faq_web_main.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ABMqttUtil.setUrlFormData(url);
                ab_bot_faq_web_main.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 此处设置WEBVIEW参数信息，为避免加载内容是由要运行插件的内容，此处做相应适配
     */
    private void initSetWebViewSettings() {
        WebSettings mWebSettings = ab_bot_faq_web_main.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Pages are fetched without the HTTP cache, while app cache, DOM storage and database
        // storage are still switched on below.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // The default user agent is kept, and a fixed suffix is appended directly to it.
        String ua = mWebSettings.getUserAgentString();
        mWebSettings.setUserAgentString(ua + "Rong/2.0");
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setAppCacheEnabled(true);
        // A later setAppCachePath with getCacheDir replaces this path, so the cache directory is
        // the one in effect.
        String appCachePath = mActivity.getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebSettings.setAppCachePath(appCachePath);
        // File access is off for the WebView and for pages loaded from file URLs.
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 is 8,388,608 bytes.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mWebSettings.setAppCachePath(mActivity.getCacheDir().getAbsolutePath());
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The database path is set only below API 19, built from the package name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = "/data/data/" + mActivity.getPackageName() + "/databases/";
            mWebSettings.setDatabasePath(databasePath);
        }
    }

    /**
     * 页面首次打开加载url ｜｜ body
     */
    private void initShowMainView() {
        // The branch order decides how the inputs are read. With no url and no faqId, args is raw
        // HTML. With a faqId, args is only a source tag. Otherwise the url is loaded, and it is
        // posted only when args is non-empty.
        if (CommonUtils.isEmpty(url) && !CommonUtils.isEmpty(args) && CommonUtils.isEmpty(faqId)) {
            // Inline HTML is loaded with a null base URL, and every "height:500px" becomes
            // "height:0"; for example "<div style="height:500px">" loads as "<div
            // style="height:0">".
            ab_bot_faq_web_main.loadDataWithBaseURL(null, args.replace("height:500px", "height:" + 0), "text/html", "utf-8", null);
        } else if (!CommonUtils.isEmpty(faqId)) {
            if (!CommonUtils.isEmpty(args)) {
                // args is passed on as the source tag; only the exact value "FromOP" selects the
                // second database.
                disponseFaqView(faqId, args);
            } else {
                disponseFaqView(faqId, "");
            }
        } else {
            // A POST needs both a url and args; otherwise the url is fetched with GET and no body,
            // even when reqType is 1.
            if (!CommonUtils.isEmpty(url) && !CommonUtils.isEmpty(args)) {
                displayWebViewDirect(url, args, reqType);
            } else {
                displayWebViewDirect(url, "", 0);
            }
        }
    }

    /**
     * @param faqId
     * @param from  如果来自OP那么优先读取YYDB里面的FAQ，否则读取普通DB
     */
    private void disponseFaqView(String faqId, String from) {
        // Any value other than "FromOP", the empty string included, reads the regular database; a
        // null result is handled by showFaq.
        if (from.equals("FromOP")) {
            showFaq(elvaYYDbData.getFaq(faqId));
        } else {
            showFaq(elvaDbData.getFaq(faqId));
        }
    }

    /**
     * 初始化获取FAQ，如果无数据从网络拉取
     */
    private void showFaq(Faq faq) {
        // With no FAQ or an empty body, the page comes from the network: the stored url when there
        // is one, otherwise the single-FAQ url that NetMQTT builds from the static faqId, always
        // by GET.
        if (null == faq || TextUtils.isEmpty(faq.getBody())) {
            String bodyUrl;
            if (!CommonUtils.isEmpty(url)) {
                bodyUrl = url;
            } else {
                bodyUrl = NetMQTT.getSingleFAQUrl(faqId);
            }
            displayWebViewDirect(bodyUrl, "", 0);
        } else {
            // A stored body gets the same "height:500px" to "height:0" rewrite as inline HTML.
            ab_bot_faq_web_main.loadDataWithBaseURL(null, faq.getBody().replace("height:500px", "height:" + 0), "text/html", "utf-8", null);
        }
    }

    /**
     * 加载网址回调
     *
     */
    private void displayWebViewDirect(final String url, final String args, final int reqType) {
        // Posted to the UI thread because WebView methods must run there, whichever thread the
        // caller is on.
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The POST path skips the network check, so the error panel never appears
                        // for it; the GET path shows the error panel when offline and the web view
                        // otherwise.
                        if (1 == reqType) {
                            // getBytes uses the platform default charset for the form body.
                            ab_bot_faq_web_main.postUrl(url, (args).getBytes());
                        } else {
                            if (!ABMqttUtil.isNetworkAvailable(mActivity)) {
                                setShowErrView();
                            } else {
                                setShowWebview();
                                ab_bot_faq_web_main.loadUrl(url);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 网络加载失败重试请求
     */
    private void sendNetRetryReq() {
        // Still offline, it only shows a toast. Online, it shows the web view and reruns
        // initShowMainView with the same stored inputs.
        if (!ABMqttUtil.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, mActivity.getString(ResUtils.getId(mActivity, "string", "ab_net_desc")), Toast.LENGTH_SHORT).show();
        } else {
            setShowWebview();
            initShowMainView();
        }
    }

    /**
     * 按逻辑判断需要显示视图
     */
    private void setShowErrView() {
        // The error panel and the web view container are switched together, so only one of them is
        // visible.
        ll_bot_faq_web_net_err.setVisibility(View.VISIBLE);
        rl_bot_faq_webview.setVisibility(View.GONE);
    }

    private void setShowWebview() {
        ll_bot_faq_web_net_err.setVisibility(View.GONE);
        rl_bot_faq_webview.setVisibility(View.VISIBLE);
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress below 60 shows the bar and 60 or more hides it; 45 shows it and 60 hides
            // it. The visibility checks avoid setting a value that is already in place.
            if (60 <= newProgress) {
                if (View.GONE != ab_bot_faq_progressbar.getVisibility()) {
                    ab_bot_faq_progressbar.setVisibility(View.GONE);
                }
            } else {
                if (ab_bot_faq_progressbar.getVisibility() != View.VISIBLE) {
                    ab_bot_faq_progressbar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 视频播放全屏
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Full-screen video works by wrapping the page's view in a black holder and adding it to
        // the decor view, which is cast to FrameLayout, so it covers the whole window; the
        // callback is kept for hideCustomView.
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor = (FrameLayout) mActivity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(mActivity);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        customViewCallback = callback;
    }

    /**
     * 视频播放全屏
     **/
    private void hideCustomView() {
        // Returns when no video is full screen; otherwise removes the holder, clears the
        // references and tells the WebView, through the stored callback, that the view is hidden.
        if (customView == null) {
            return;
        }
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        ab_bot_faq_web_main.setVisibility(View.VISIBLE);
    }


    /**
     * Black backing for full-screen video; onTouchEvent returns true so touches on the holder
     * never reach the views beneath it.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void notchAdapter() {
        // Four brand strings each pick a cutout type and their own detection call; any other brand
        // uses the platform check only on Android P and later, and below P type and isNotch keep
        // their earlier static values. The margins for the current rotation are applied at the
        // end.
        String showManufacturer = ABNotchPhoneUtils.getDeviceBrand();
        if ("vivo".equals(showManufacturer)) {
            type = 1;
            isNotch = ABNotchPhoneUtils.HasNotchVivo(mActivity);

        } else if ("HUAWEI".equals(showManufacturer) || "HONOR".equals(showManufacturer)) {
            type = 2;
            isNotch = ABNotchPhoneUtils.hasNotchAtHuawei(mActivity);

        } else if ("OPPO".equals(showManufacturer)) {
            type = 3;
            isNotch = ABNotchPhoneUtils.HasNotchOPPO(mActivity);

        } else if ("Xiaomi".equals(showManufacturer)) {
            type = 4;
            isNotch = ABNotchPhoneUtils.HasNotchXiaoMi(mActivity);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                type = 0;
                isNotch = ABNotchPhoneUtils.hasNotchOther(mActivity);

            }
        }
        onConfigurationChanged(mActivity, isNotch, type, rl_bot_faq_web_layout);
    }

    private void showBotFaqDetailPopWindow() {
        // The popup is sized to the full display width and height and anchored on the caller's
        // view.
        popupWindow = new PopupWindow(contentView, mActivity.getWindowManager().getDefaultDisplay().getWidth(), mActivity.getWindowManager().getDefaultDisplay().getHeight());
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 要为popWindow设置一个背景才有效
        popupWindow.setOutsideTouchable(true);// 设置popupWindow外部可点击
        popupWindow.setFocusable(true);// 设置popupWindow可获得焦点
        popupWindow.setContentView(ab_bot_faq_webview);// 设置popupWindow的内容view
        // The y offset is the negative of the anchor's on-screen top, measured from the
        // bottom-left corner with Gravity.LEFT | Gravity.BOTTOM.
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        popupWindow.showAtLocation(contentView, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);// 相对于整个布局的位置
        // Outside touches and back presses end here. The dismiss call again is a no-op on a popup
        // that is already closed, and clearData releases the WebView.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    clearData();
                }
            }
        });
        // Dismissing fires the listener above, which runs clearData first; this second clearData
        // then finds the WebView and the popup already null.
        ll_bot_faq_web_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    clearData();
                }
            }
        });
    }

    /**
     * 内存资源清理
     */
    private void clearData() {
        // Removes the two WebView database files; any exception is printed and ignored so the
        // teardown goes on.
        try {
            mActivity.deleteDatabase("webview.db");
            mActivity.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The WebView is cleared, given an empty page, then destroyed. The singleton is reset only
        // inside this branch, so a second clearData leaves it as it is.
        if (null != ab_bot_faq_web_main) {
            ab_bot_faq_web_main.clearSslPreferences();
            ab_bot_faq_web_main.clearDisappearingChildren();
            ab_bot_faq_web_main.clearAnimation();
            ab_bot_faq_web_main.clearView();
            ab_bot_faq_web_main.clearHistory();
            ab_bot_faq_web_main.clearCache(true);
            ab_bot_faq_web_main.clearFormData();
            ab_bot_faq_web_main.removeAllViews();
            ab_bot_faq_web_main.freeMemory();
            ab_bot_faq_web_main.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ab_bot_faq_web_main.destroy();
            ab_bot_faq_web_main = null;
            instance = null;
        }
        // With these set to null, onConfigurationChanged sees no popup and the next showURL must
        // supply a new anchor.
        popupWindow = null;
        contentView = null;
        rl_bot_faq_web_layout = null;
    }

    /**
     * 屏幕方向变化时重建弹出窗并适配刘海屏
     */
    public void onConfigurationChanged() {
        // Runs only while the popup is showing. dismiss triggers clearData, which sets contentView
        // to null, so the anchor is saved before and restored after; init then rebuilds
        // everything, and the margins are applied once more for the new rotation.
        if (null != popupWindow && popupWindow.isShowing()) {
            View anchor = contentView;
            popupWindow.dismiss();
            contentView = anchor;
            if (null != contentView) {
                init();
                onConfigurationChanged(
                        mActivity,
                        isNotch,
                        type,
                        rl_bot_faq_web_layout);
            }
        }
    }

    /**
     * Rotation 0 clears the side and top margins, 90 and 270 set side margins, and 180 changes
     * nothing. The rotation is read again for each comparison.
     */
    private static void onConfigurationChanged(Activity activity, Boolean isNotch, int type, ViewGroup viewGroup) {
        if (ABPopWindowUtil.getDisplayRotation(activity) == 0) {
            topChange(isNotch, type, viewGroup);
        } else if (ABPopWindowUtil.getDisplayRotation(activity) == 90) {
            leftAndRightChange(activity, isNotch, type, viewGroup);
        } else if (ABPopWindowUtil.getDisplayRotation(activity) == 270) {
            leftAndRightChange(activity, isNotch, type, viewGroup);
        }
    }

    /**
     * Nothing happens unless a cutout was detected; for every type 0 to 4 the top, left and right
     * margins become 0 and the bottom margin is left alone. isNotch is unboxed, so a null value
     * would throw.
     */
    private static void topChange(Boolean isNotch, int type, ViewGroup viewGroup) {
        if (isNotch) {
            switch (type) {
                case 0:
                    LinearLayout.LayoutParams lparamsOther = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsOther.topMargin = 0;
                    lparamsOther.leftMargin = 0;
                    lparamsOther.rightMargin = 0;
                    viewGroup.setLayoutParams(lparamsOther);
                    break;
                case 1:
                    LinearLayout.LayoutParams lparamsVivo = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsVivo.topMargin = 0;
                    lparamsVivo.leftMargin = 0;
                    lparamsVivo.rightMargin = 0;
                    viewGroup.setLayoutParams(lparamsVivo);
                    break;
                case 2:
                    LinearLayout.LayoutParams lparamsHW = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsHW.topMargin = 0;
                    lparamsHW.leftMargin = 0;
                    lparamsHW.rightMargin = 0;
                    viewGroup.setLayoutParams(lparamsHW);
                    break;
                case 3:
                    LinearLayout.LayoutParams lparamsOPPO = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsOPPO.topMargin = 0;
                    lparamsOPPO.leftMargin = 0;
                    lparamsOPPO.rightMargin = 0;
                    viewGroup.setLayoutParams(lparamsOPPO);
                    break;
                case 4:
                    LinearLayout.LayoutParams lparamsXiaoMi = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsXiaoMi.topMargin = 0;
                    lparamsXiaoMi.leftMargin = 0;
                    lparamsXiaoMi.rightMargin = 0;
                    viewGroup.setLayoutParams(lparamsXiaoMi);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Side margins for landscape. Types 0 and 2 use index 1 of the cutout size array on both
     * sides. Type 1 uses 32 dp on the left and 120 px on the right, type 3 uses 80 px on each
     * side, and type 4 uses the status bar height on each side, so a 72 px status bar gives 72 px
     * left and right.
     */
    private static void leftAndRightChange(Activity activity, Boolean isNotch, int type, ViewGroup viewGroup) {
        if (isNotch) {
            switch (type) {
                case 0:
                    int[] asOther = ABNotchPhoneUtils.getNotchSizeAtOther(activity);
                    LinearLayout.LayoutParams lparamsOther = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsOther.leftMargin = asOther[1];
                    lparamsOther.rightMargin = asOther[1];
                    lparamsOther.topMargin = 0;
                    lparamsOther.bottomMargin = 0;
                    viewGroup.setLayoutParams(lparamsOther);
                    break;
                case 1:
                    LinearLayout.LayoutParams lparamsVivo = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsVivo.leftMargin = DensityUtil.dp2px(activity, 32);
                    lparamsVivo.rightMargin = 120;
                    lparamsVivo.topMargin = 0;
                    lparamsVivo.bottomMargin = 0;
                    viewGroup.setLayoutParams(lparamsVivo);
                    break;
                case 2:
                    int[] asHw = ABNotchPhoneUtils.getNotchSizeAtHuawei(activity);
                    LinearLayout.LayoutParams lparamsHw = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsHw.leftMargin = asHw[1];
                    lparamsHw.rightMargin = asHw[1];
                    lparamsHw.topMargin = 0;
                    lparamsHw.bottomMargin = 0;
                    viewGroup.setLayoutParams(lparamsHw);
                    break;
                case 3:
                    LinearLayout.LayoutParams lparamsOppo = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsOppo.leftMargin = 80;
                    lparamsOppo.rightMargin = 80;
                    lparamsOppo.topMargin = 0;
                    lparamsOppo.bottomMargin = 0;
                    viewGroup.setLayoutParams(lparamsOppo);
                    break;
                case 4:

                    int margins = ABNotchPhoneUtils.getStatusBarHeight(activity);
                    LinearLayout.LayoutParams lparamsXiaomi = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                    lparamsXiaomi.leftMargin = margins;
                    lparamsXiaomi.rightMargin = margins;
                    lparamsXiaomi.topMargin = 0;
                    lparamsXiaomi.bottomMargin = 0;
                    viewGroup.setLayoutParams(lparamsXiaomi);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns the Surface rotation constant into degrees; a null activity or ROTATION_0 gives 0.
     */
    private static int getDisplayRotation(Activity activity) {
        if (activity == null) {
            return 0;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }
}
