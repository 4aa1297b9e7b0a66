/*
 * Resolves UI strings for the chosen language from layered sources and keeps the per-language
 * caches in step. initLanguage or changeLanguage runs prepareLanguage, which records the language,
 * clears the zip-derived map, reconfigures LocalLanguageManager, starts an asynchronous zip read
 * on an IO thread whose result lands on the main thread, and reads the asset file synchronously.
 * The instance getLangByKey overloads consult the two maps only while mCacheValid is set, then
 * Android resources, then the game, and substitute {0}/{1} placeholders. Static helpers also
 * report the system locale, list available locales and append text to a file in external storage.
 */
package com.dalrolio.ecg.chatui.language;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.internal.Util;

import skin.support.utils.ContextUtil;

/**
 * SDK多语言管理
 * <p>
 *     1、初始化必须调用{@link #initLanguage(Context, String, String)} ！！
 *     2、多语言读取优先级：多语言压缩文件{@link #mNetWorkLanguageMap} > assets中的多语言文件{@link #mAssetLanguageMap} >
 *     本地资源中的多语言 > 游戏多语言
 * </p>
 */

public class LanguageManager {

    /**
     * Written by prepareLanguage on the caller's thread and read by lookups and asset loading;
     * volatile so other threads see the latest choice.
     */
    private volatile Language mLanguage;
    private static final String TAG = "LanguageManager";
    /**
     * Number of extra re-subscriptions the zip load gets before falling back to an empty map.
     */
    private static final int RETRY_COUNT = 3;
    /** 从多语言压缩文件获取的多语言 */
    private Map<String,String> mNetWorkLanguageMap = new ConcurrentHashMap<>();
    /** 从assets获取的多语言 */
    private Map<String,String> mAssetLanguageMap = new ConcurrentHashMap<>();
    /** 缓存是否可用 */
    private volatile boolean mCacheValid;

    /**
     * Holder class: the JVM builds the single instance the first time getInstance touches this
     * class, with no explicit locking.
     */
    private static class Instance{
        public static final LanguageManager instance = new LanguageManager();
    }

    /**
     * 单例调用
     * @return        LanguageManager实例
     */
    public static LanguageManager getInstance(){
        return Instance.instance;
    }

    private LanguageManager(){

    }

    /**
     * 必须调用！！！
     * 初始化多语言文件
     * @param context 上下文
     * @param language 语言
     * @param languagePath 多语言文件绝对路径
     */
    public void initLanguage(Context context, String language,String languagePath) {
        prepareLanguage(context, Language.from(language),languagePath);
    }

    public Language getmLanguage() {
        return mLanguage;
    }

    /**
     * 更改多语言
     * @param context 上下文
     * @param language 语言
     * @param languagePath 多语言文件绝对路径
     */
    public void changeLanguage(Context context ,String language,String languagePath) {
        if(!TextUtils.isEmpty(language)){
            Language newLanguage = Language.from(language);
            // Compared with != so preparation is skipped when Language.from yields the same object
            // as the current language; an empty language string leaves everything unchanged.
            if(newLanguage != mLanguage){
                prepareLanguage(context,newLanguage,languagePath);
            }
        }
    }

    /**
     * Order matters: mCacheValid is cleared and the zip map emptied before anything reloads, so
     * lookups in between fall through to resources instead of serving the old language;
     * loadLanguageFromAsset then sets mCacheValid again synchronously, so the asset map serves
     * lookups while the zip read is still in flight.
     */
    private void prepareLanguage(Context context, Language language, String languagePath) {
        mLanguage = language;
        mCacheValid = false;
        mNetWorkLanguageMap.clear();
        LocalLanguageManager.getInstance().init(context,mLanguage);
        loadLanguageFromNet(language, languagePath);
        // 从本地资源读取多语言
        loadLanguageFromAsset();
        // Only when SwitchManager's isLanguageChangeBugFixEnable() is true is the game string
        // cache emptied as well.
        if(SwitchManager.get().isLanguageChangeBugFixEnable()) {
            GameLanguageCache.getInstance().clearCache();
        }
    }


   /**
    * Returns "" for an empty key; otherwise the first hit among zip map, asset map and Android
    * resources, with the game consulted when that hit is null or empty and the game API is ready.
    */
   private String getLangByKey(String key) {
        String langByKey = "";
        try {
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            // Both maps are skipped while mCacheValid is false, which is the case between the
            // reset at the start of prepareLanguage and the first cache refresh.
            if(mCacheValid&&mNetWorkLanguageMap.containsKey(key)){
                langByKey = mNetWorkLanguageMap.get(key);
            }else if(mCacheValid&&mAssetLanguageMap.containsKey(key)){
                langByKey = mAssetLanguageMap.get(key);
            }else{
                langByKey = LocalLanguageManager.getLangKey(key);
            }

            // Values stored in the maps are never empty, so an empty result here usually comes
            // from LocalLanguageManager, which returns "" for unknown keys.
            if ((langByKey == null || langByKey.equals("") || langByKey.length() == 0)&& UnityManager.get().isApiReady()) {
                langByKey = getDialogFromGame(key);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getLangKey", e);
        }
        // Only a null result falls back to the key itself; an empty string is returned as "", so
        // callers can get either.
        return null == langByKey ? key : langByKey;
    }

    /**
     * 获取多语言
     *
     * @param key
     * @return
     */
    private String getLangByKey(String key, String p1) {
        String lang = getLangByKey(key);
        if (TextUtils.isEmpty(lang)) {
            return "";
        }

        if (p1 == null) {
            p1 = "";
        }
        // String.replace swaps every occurrence, so "{0} sent {0}" with p1 "Ann" becomes "Ann sent
        // Ann"; a null p1 inserts nothing.
        return lang.replace("{0}", p1);
    }

    private String getLangByKey(String key, String p1, String p2) {
        String lang = getLangByKey(key);
        if (TextUtils.isEmpty(lang)) {
            return "";
        }
        if (p1 == null) {
            p1 = "";
        }
        if (p2 == null) {
            p2 = "";
        }
        // {0} is replaced before {1}, so a p1 that itself contains "{1}" is also filled with p2.
        return lang.replace("{0}", p1).replace("{1}", p2);
    }

    /**
     * Same substitution as the two-argument lookup, applied to text the caller already has (for
     * example a string from the game) instead of a key.
     */
    public static String getLangByDialogStr(String lang, String p1, String p2) {
        if (TextUtils.isEmpty(lang)) {
            return "";
        }
        if (p1 == null) {
            p1 = "";
        }
        if (p2 == null) {
            p2 = "";
        }
        return lang.replace("{0}", p1).replace("{1}", p2);
    }

    public static String getLangKey(String key) {
        return getInstance().getLangByKey(key);
    }

    public static String getLangKey(String key, String p1) {
        return getInstance().getLangByKey(key, p1);
    }

    public static String getLangKey(String key, String p1, String p2) {
        return getInstance().getLangByKey(key, p1, p2);
    }

    /**
     * 获取语言名称的多语言
     *
     * @param originalLanguage
     * @return
     */
    public static String getOriginalLangByKey(String originalLanguage) {
        // Chinese variants recognised by LanguageHelper are normalised so the lookup key becomes
        // "lang_zh_CN" or "lang_zh_TW"; any other code is used as given, e.g. "lang_en".
        if (LanguageHelper.isZhCN(originalLanguage)) {
            originalLanguage = "zh_CN";
        } else if (LanguageHelper.isZhTW(originalLanguage)) {
            originalLanguage = "zh_TW";
        }
        return getLangKey("lang_" + originalLanguage);
    }

    // 加载多语言压缩文件中的语言列表
    private void loadLanguageFromNet(final Language language, String languagePath) {
        // The read runs on Schedulers.io() and the result is delivered on the main thread; if the
        // Single still errors after three re-subscriptions an empty map is delivered, so
        // refreshCache runs and marks the cache valid in every case.
        loadSingleLanguage(language, languagePath)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<String, String>>() {

                    @Override
                    public void accept(HashMap<String, String> languageMap) throws Exception {
                        refreshCache( languageMap);

                    }
                });
    }

    /**
     * Replaces the zip map wholesale and enables cache lookups; runs on the main thread via
     * observeOn.
     */
    private void refreshCache(HashMap<String, String> languageMap){
        mNetWorkLanguageMap.clear();
        mNetWorkLanguageMap.putAll(languageMap);
        mCacheValid = true;
    }

    /**
     * Deferred wrapper: nothing is read until subscribe, and each retry re-runs getLanguageMap
     * from scratch.
     */
    private Single<HashMap<String, String>> loadSingleLanguage(final Language language, final String languagePath) {
        return Single.create(new SingleOnSubscribe<HashMap<String, String>>() {
            @Override
            public void subscribe(SingleEmitter<HashMap<String, String>> emitter) throws Exception {
                emitter.onSuccess(getLanguageMap(language,languagePath));
            }
        });
    }

    // 将加载出来的多语言文件转换成hashmap
    private HashMap<String, String> getLanguageMap(Language language, String languagePath) {
        final HashMap<String, String> languageHashMap = new HashMap<>();
        final StringBuffer languageBuffer = readLanguageBuffer(language,languagePath);
        // Accepts both \n and \r\n line endings; an empty buffer yields one empty line, which the
        // emptiness check below skips.
        String[] lines = languageBuffer.toString().split("\\r?\\n");
        if (lines.length == 0) {
            return languageHashMap;
        }
        int size = lines.length;
        String line = null;
        for (int i = 0; i <size ; i++) {
            line = lines[i];
            if (!TextUtils.isEmpty(line)) {
                // Only lines with exactly one "=" and text on both sides are kept: " title = Hi "
                // stores title -> Hi, while "a=b=c" (three parts) and "key=" (split drops the
                // trailing empty part, leaving one) are ignored; a later duplicate key overwrites
                // an earlier one.
                String[] item = line.trim().split("=");
                if (item.length == 2 && !TextUtils.isEmpty(item[0]) && !TextUtils.isEmpty(item[1])) {
                    languageHashMap.put(item[0].trim(), item[1].trim());
                }
            }
        }
        return languageHashMap;
    }

    /**
     * Returns an empty buffer when the path is empty or the file is missing; on a read error the
     * exception is logged and whatever was appended so far is returned.
     */
    private StringBuffer readLanguageBuffer(Language language, String languagePath){
        final StringBuffer languageBuffer = new StringBuffer();
        if (TextUtils.isEmpty(languagePath)) {
            return languageBuffer;
        }
        File language_file = new File(languagePath);
        if (!language_file.exists() ) {
            return languageBuffer;
        }
        String file_name = getLanguageFileName(language);
        ZipInputStream zipInputStream = null;
        ZipEntry nextEntry = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(language_file));
            nextEntry = zipInputStream.getNextEntry();
            while (nextEntry != null) {
                String fileName = nextEntry.getName();
                if (TextUtils.isEmpty(fileName)) {
                    nextEntry = zipInputStream.getNextEntry();
                    continue;
                }
                // Entries match by case-insensitive suffix, so a file such as
                // "dir/eck_<value>.TXT" in any folder of the zip counts, and every matching entry
                // is appended in zip order.
                if (fileName.toLowerCase().endsWith(file_name.toLowerCase())) {
                    // With SwitchManager's isUnzipBugFixEnable() true the entry is read line by
                    // line through a reader on the zip stream; otherwise its bytes are copied in 1
                    // KB chunks and decoded with the platform default charset.
                    if (SwitchManager.get().isUnzipBugFixEnable()) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream));
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            languageBuffer.append(line).append("\n");
                        }
                    } else {
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // ZipInputStream.read returns -1 at the end of the current entry, ending
                        // this loop without leaving the entry.
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            bytes.write(buffer, 0, len);
                        }
                        languageBuffer.append(new String(bytes.toByteArray())).append("\n");
                    }
                }
                nextEntry = zipInputStream.getNextEntry();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "readLanguageBuffer", e);
        } finally {
            // Closing the zip stream also closes the FileInputStream it wraps.
            Util.closeQuietly(zipInputStream);
        }
        return languageBuffer;
    }


    /**
     * 根据对应的语言选择对应的文件
     *
     * @param language
     * @return
     */
    private String getLanguageFileName(Language language) {
        // Builds "ECK_" + language.value() + ".txt"; language must be non-null.
        return "ECK_" + language.value() + ".txt";
    }


    /**
     * Reads the asset for the current mLanguage, falling back to ECK_en.txt only when that asset
     * is not found; returns trimmed lines, or an empty list (or the lines read so far) if any
     * other error occurs.
     */
    public List<String> loadAssetLanguage() {
        List<String> languageList = new ArrayList<>();
        BufferedReader reader = null;
        try {
            String languageFileName = getLanguageFileName(mLanguage);
            try {
                InputStreamReader r = new InputStreamReader(ContextUtil.getAppContext().getResources().getAssets().open(languageFileName));
                reader = new BufferedReader(r);
            } catch (FileNotFoundException e) {
                InputStreamReader r = new InputStreamReader(ContextUtil.getAppContext().getResources().getAssets().open("ECK_en.txt"));
                reader = new BufferedReader(r);
            }

            //按行读取字符串
            String str;
            while ((str = reader.readLine()) != null) {
                languageList.add(str.trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(reader);
        }
        return languageList;
    }

    // Asset 的语言
    private HashMap<String, String> loadLanguageMapFromAsset() {
        final HashMap<String, String> languageHashMap = new HashMap<>();
        // When debug logging is on, the asset is read an extra time just to build this log
        // message.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG,"loadAssetLanguage():"+loadAssetLanguage());
        }
        List<String> lines = loadAssetLanguage();
        if (lines.size() == 0) {
            return languageHashMap;
        }
        for (String line: lines) {
            if (!TextUtils.isEmpty(line)) {
                String[] item = line.trim().split("=");
                if (item.length == 2 && !TextUtils.isEmpty(item[0]) && !TextUtils.isEmpty(item[1])) {
                    languageHashMap.put(item[0].trim(), item[1].trim());
                }
            }
        }
        return languageHashMap;
    }

    // 加载assets中的语言列表
    private void loadLanguageFromAsset() {
        // Runs synchronously on the caller's thread, so initLanguage and changeLanguage return
        // only after the asset file is parsed.
        refreshAssetCache(loadLanguageMapFromAsset());
    }

    /**
     * Sets mCacheValid even for an empty map; lookups then miss the map and fall through to
     * resources.
     */
    private void refreshAssetCache(HashMap<String, String> languageMap){
        mAssetLanguageMap.clear();
        mAssetLanguageMap.putAll(languageMap);
        mCacheValid = true;
    }

    private Single<HashMap<String, String>> loadSingleAssetLanguage() {
        return Single.create(new SingleOnSubscribe<HashMap<String, String>>() {
            @Override
            public void subscribe(SingleEmitter<HashMap<String, String>> emitter) throws Exception {
                emitter.onSuccess(loadLanguageMapFromAsset());
            }
        });
    }

    // 从游戏获取多语言
    public String getDialogFromGame(String dialogKey) {
        return GameLanguageCache.getInstance().getDialogFromGame(dialogKey);
    }

    // 从游戏xml获取多语言
    public String getDialogFromGameXml(String dialogKey) {
        return GameLanguageCache.getInstance().getDialogFromGameXml(dialogKey);
    }

    /**
     * Builds "language-COUNTRY" from the context's configured locale, e.g. "en-US", or just "en"
     * when there is no country; an empty language gives "".
     */
    public String getLocale(Context context) {
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                String language = locale.getLanguage();
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(language)) {
                    stringBuilder.append(language);
                    if (!TextUtils.isEmpty(locale.getCountry())) {
                        stringBuilder.append("-").append(locale.getCountry());
                    }
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "获取的系统语言:" + stringBuilder.toString());
                }
                return stringBuilder.toString();
            }
        }
        // Reached only when the context, its resources, configuration or locale is null.
        return Language.EN.toString();
    }

    /**
     *     调用Locale.getAvailableLocales()方法获取当前操作系统支持的所有语言，
     * 遍历Locale数组获取对应的语言和国家地区信息
     * @return 返回一个语言列表
     * @throws IOException
     */
    public static List<String> getLanguages() throws IOException {
        // Produces the same "language-COUNTRY" form for every available locale, keeping only the
        // first occurrence of each string.
        List<String> languages = new ArrayList<String>();
        for (Locale locale : Locale.getAvailableLocales()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(locale.getLanguage());
            if (!TextUtils.isEmpty(locale.getCountry())) {
                stringBuilder.append("-").append(locale.getCountry());
            }
            if (!languages.contains(stringBuilder.toString())) {
                languages.add(stringBuilder.toString());
            }

        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, " size:"+languages.size() + " " + languages.toString());
        }
        // The list is appended to test.txt on every call, so the file grows with repeated calls.
        writeTxtToStorage("test.txt",languages.toString(),true);
        return languages;
    }

    /**
     *  写入文件到手机
     * @param mFileName 文件的名称
     * @param mContent 文件的内容
     * @param append 是否接续写入
     */
    public static void writeTxtToStorage(String mFileName, String mContent,boolean append){
        // Requires ChatCommonManager to hold an activity and external storage to be available;
        // otherwise the exception is thrown before the try block.
        File file = new File(ChatCommonManager.getInstance().getActivity().getExternalFilesDir(null).getPath() + "/"+ mFileName);
        SDKLog.d(TAG,file.getAbsolutePath());
        try{
            // The directory and file are created only when the directory is missing; otherwise
            // FileOutputStream creates the file itself.
            if(!file.exists()){
                File dir = new File(file.getParent());
                if (!dir.exists()){
                    dir.mkdirs();
                    file.createNewFile();
                }
            }
            FileOutputStream out = new FileOutputStream(file,append);
            // Content is encoded with the platform default charset; append true adds to the end,
            // false overwrites.
            out.write(mContent.getBytes());
            out.close();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the live concurrent map, so callers see later refreshes and clears.
     */
    public Map<String, String> getmNetWorkLanguageMap() {
        return mNetWorkLanguageMap;
    }
}
