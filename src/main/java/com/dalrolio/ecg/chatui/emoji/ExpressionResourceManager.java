/*
 * Loads the expression-group configuration (a JSON array parsed from a dynamically downloaded
 * file) into a shared cache. It then turns that configuration into UI group models of three kinds:
 * static (type 0), GIF (type 1) and game resource (type 2). The one piece of shared state is the
 * volatile `cachedConfigs` list: `reload` replaces it, and `ensureConfigs` fills it lazily
 * whenever it is empty before either group building or path lookup reads it. Every image is mapped
 * to an absolute file path by the same chain of calls. `findSourceRoot` finds the package's
 * download root, then candidate subdirectories named after the key are tried, then
 * `findResourceFile` searches recursively.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.DynamicResourceManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateLog;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.dynamic.metrics.DynamicResourceMetrics;
import com.dalrolio.ecg.chatui.dynamic.model.ExpressionManagementConfig;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.impl.ChatEmoji;
import com.dalrolio.ecg.chatui.emoji.model.impl.ChatEmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.impl.GameResource;
import com.dalrolio.ecg.chatui.emoji.model.impl.GameResourceGroup;
import com.dalrolio.ecg.chatui.emoji.model.impl.GifEmoji;
import com.dalrolio.ecg.chatui.emoji.model.impl.GifEmojiGroup;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton; every caller shares one config cache.
 */
public class ExpressionResourceManager {
    private static final String TAG = "ExpressionResourceMgr";

    /**
     * Holder idiom: the JVM initializes this nested class only on the first `getInstance` call, so
     * the instance is created once, lazily, without explicit locking.
     */
    private static class Holder {
        private static final ExpressionResourceManager INSTANCE = new ExpressionResourceManager();
    }

    public static ExpressionResourceManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Volatile so that a list swapped in by `reload` on one thread is seen by readers on others.
     * An empty list doubles as "not loaded yet", so a config file that parses to no groups is read
     * again from disk on every later build or lookup.
     */
    private volatile List<ExpressionManagementConfig> cachedConfigs = Collections.emptyList();

    private ExpressionResourceManager() {
    }

    /**
     * 主动刷新表情配置缓存。
     */
    public void reload(Context context) {
        // The file path is resolved anew on each call, so reloading after the current user changes
        // can switch between the user-scoped file and the shared one.
        cachedConfigs = loadConfigs(context);
        HotUpdateNativeMemLog.log(
                "ExpressionResourceManager",
                "reload by context, configCount=" + cachedConfigs.size());
        SDKLog.d(TAG, HotUpdateLog.emoji("reload expression config, groupCount=" + cachedConfigs.size()));
    }

    /**
     * Skips path resolution and parses exactly this file. If the path is empty or the file yields
     * nothing, the cache ends up empty, and the next `ensureConfigs` call reloads from the
     * resolved default path instead.
     */
    public void reload(Context context, String filePath) {
        cachedConfigs = loadConfigs(context, filePath);
        HotUpdateNativeMemLog.log(
                "ExpressionResourceManager",
                "reload by filePath, filePath=" + filePath
                        + ", configCount=" + cachedConfigs.size());
        SDKLog.d(TAG, HotUpdateLog.emoji("reload expression config by path, filePath=" + filePath
                + ", groupCount=" + cachedConfigs.size()));
    }

    /**
     * The literal passed here and in the next two getters is the config `type` value that
     * `buildEmojiGroups` filters on: 0 static, 1 GIF, 2 game resource.
     */
    public List<EmojiGroup> getStaticEmojiGroups(Context context) {
        return buildEmojiGroups(context, 0);
    }

    public List<EmojiGroup> getGifEmojiGroups(Context context) {
        return buildEmojiGroups(context, 1);
    }

    public List<EmojiGroup> getGameResourceEmojiGroups(Context context) {
        return buildEmojiGroups(context, 2);
    }

    /**
     * Emits one group per config whose type equals `type`, in config order; null entries and other
     * types are skipped. A new mutable list is returned on each call; the immutable empty list
     * comes back only when no configs could be loaded at all.
     */
    private List<EmojiGroup> buildEmojiGroups(Context context, int type) {
        List<ExpressionManagementConfig> configs = ensureConfigs(context);
        if (configs.isEmpty()) {
            return Collections.emptyList();
        }
        List<EmojiGroup> groups = new ArrayList<>();
        for (ExpressionManagementConfig groupConfig : configs) {
            if (groupConfig == null || groupConfig.getType() != type) {
                continue;
            }
            if (type == 0) {
                ChatEmojiGroup group = new ChatEmojiGroup();
                group.setGroupId(groupConfig.getId());
                // The group's display id falls back to the config id when the name is empty.
                group.setId(TextUtils.isEmpty(groupConfig.getName()) ? groupConfig.getId() : groupConfig.getName());
                // 表情配置里的 imageName 实际上是整包 key，这里保留到 url 字段。
                group.setUrl(groupConfig.getImageName());
                // The group's own icon is looked up with the package key used both as the resource
                // key and as the image name, i.e. a file named after the package inside that
                // package's directory.
                group.setLocalPath(resolveLocalFilePath(context, groupConfig.getImageName(), groupConfig.getImageName()));
                group.setColumnCount(0);
                ArrayList<ChatEmoji> emojis = new ArrayList<>();
                for (ExpressionManagementConfig.ExpressionItem item : groupConfig.getExpressions()) {
                    ChatEmoji emoji = new ChatEmoji();
                    emoji.setGroupId(groupConfig.getId());
                    // Token is the item's `expressStr`, or the image file name without its
                    // extension when that is empty, e.g. "smile.png" gives "smile".
                    emoji.setId(buildEmojiToken(groupConfig, item));
                    emoji.setUrl(item.getImageName());
                    // Items are resolved under the group's package key, not a key of their own, so
                    // all items of a group share one download directory.
                    emoji.setLocalPath(resolveLocalFilePath(context, groupConfig.getImageName(), item.getImageName()));
                    emojis.add(emoji);
                }
                group.setEmojis(emojis);
                groups.add(group);
                SDKLog.d(TAG, HotUpdateLog.emoji("build static emoji group success"
                        + ", groupId=" + groupConfig.getId()
                        + ", resourceKey=" + groupConfig.getImageName()
                        + ", emojiCount=" + emojis.size()));
            } else if (type == 1) {
                GifEmojiGroup group = new GifEmojiGroup();
                group.setGroupId(groupConfig.getId());
                // Same name-or-id fallback as for static groups.
                group.setId(TextUtils.isEmpty(groupConfig.getName()) ? groupConfig.getId() : groupConfig.getName());
                group.setUrl(groupConfig.getImageName());
                group.setLocalPath(resolveLocalFilePath(context, groupConfig.getImageName(), groupConfig.getImageName()));
                group.setColumnCount(0);
                ArrayList<GifEmoji> emojis = new ArrayList<>();
                for (ExpressionManagementConfig.ExpressionItem item : groupConfig.getExpressions()) {
                    GifEmoji emoji = new GifEmoji();
                    emoji.setGroupId(groupConfig.getId());
                    // For GIF groups an `expressStr` of "GIF" (any case) is also replaced by the
                    // file-name token; see `buildEmojiToken`.
                    emoji.setId(buildEmojiToken(groupConfig, item));
                    emoji.setUrl(item.getImageName());
                    emoji.setLocalPath(resolveLocalFilePath(context, groupConfig.getImageName(), item.getImageName()));
                    emojis.add(emoji);
                }
                group.setEmojis(emojis);
                groups.add(group);
                SDKLog.d(TAG, HotUpdateLog.emoji("build gif emoji group success"
                        + ", groupId=" + groupConfig.getId()
                        + ", resourceKey=" + groupConfig.getImageName()
                        + ", emojiCount=" + emojis.size()));
            } else if (type == 2) {
                GameResourceGroup group = new GameResourceGroup();
                group.setGroupId(groupConfig.getId());
                group.setId(TextUtils.isEmpty(groupConfig.getName()) ? groupConfig.getId() : groupConfig.getName());
                // Unlike the other two kinds, game resource groups do not set a column count.
                group.setLocalPath(resolveLocalFilePath(context, groupConfig.getImageName(), groupConfig.getImageName()));
                group.setUrl(groupConfig.getImageName());
                ArrayList<GameResource> resources = new ArrayList<>();
                for (ExpressionManagementConfig.ExpressionItem item : groupConfig.getExpressions()) {
                    GameResource resource = new GameResource();
                    resource.setGroupId(groupConfig.getId());
                    resource.setId(buildEmojiToken(groupConfig, item));
                    resource.setUrl(item.getImageName());
                    resource.setLocalPath(resolveLocalFilePath(context, groupConfig.getImageName(), item.getImageName()));
                    resources.add(resource);
                }
                group.setResources(resources);
                groups.add(group);
                SDKLog.d(TAG, HotUpdateLog.emoji("build game resource emoji group success"
                        + ", groupId=" + groupConfig.getId()
                        + ", resourceKey=" + groupConfig.getImageName()
                        + ", emojiCount=" + resources.size()));
            }
        }
        // Logged even when no group matched, which makes a type mismatch in the config visible as
        // groupCount=0.
        SDKLog.d(TAG, HotUpdateLog.emoji("buildEmojiGroups finished"
                + ", targetType=" + type
                + ", groupCount=" + groups.size()));
        HotUpdateNativeMemLog.log(
                "ExpressionResourceManager",
                "buildEmojiGroups finished, targetType=" + type + ", groupCount=" + groups.size());
        return groups;
    }

    /**
     * Reads the volatile field once into a local, so the emptiness check and the returned value
     * refer to the same list even if `reload` swaps the field meanwhile. Two threads can both see
     * it empty and both load; the later write wins.
     */
    private List<ExpressionManagementConfig> ensureConfigs(Context context) {
        List<ExpressionManagementConfig> current = cachedConfigs;
        if (current == null || current.isEmpty()) {
            current = loadConfigs(context);
            cachedConfigs = current;
        }
        return current == null ? Collections.<ExpressionManagementConfig>emptyList() : current;
    }

    /**
     * A null context yields an empty list without touching the file system.
     */
    private List<ExpressionManagementConfig> loadConfigs(Context context) {
        if (context == null) {
            return Collections.emptyList();
        }
        String filePath = resolveConfigFilePath(context);
        return loadConfigs(context, filePath);
    }

    @SuppressWarnings("unchecked")
    private List<ExpressionManagementConfig> loadConfigs(Context context, String filePath) {
        if (context == null) {
            return Collections.emptyList();
        }
        if (TextUtils.isEmpty(filePath)) {
            SDKLog.w(TAG, HotUpdateLog.emoji("loadConfigs skipped, local config file missing"));
            return Collections.emptyList();
        }
        // Parsed via Gson's TypeToken as an `ArrayList` of configs; a null result is mapped to an
        // empty list below, so callers never receive null.
        List<ExpressionManagementConfig> configs = (List<ExpressionManagementConfig>) JSONHelper.parseJsonFromFile(
                filePath,
                new TypeToken<ArrayList<ExpressionManagementConfig>>() {}.getType());
        SDKLog.d(TAG, HotUpdateLog.emoji("loadConfigs result"
                + ", filePath=" + filePath
                + ", groupCount=" + (configs == null ? 0 : configs.size())));
        return configs == null ? Collections.<ExpressionManagementConfig>emptyList() : configs;
    }

    /**
     * The user-scoped key is the current user id concatenated directly with the base key, e.g.
     * user "42" gives "42expressionManagementConfig". When there is no user, or that resource is
     * not present locally, the shared "expressionManagementConfig" key is used. The result may be
     * empty, and `loadConfigs` then skips parsing.
     */
    private String resolveConfigFilePath(Context context) {
        String currentUserId = UserManager.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(currentUserId)) {
            String userKey = currentUserId + "expressionManagementConfig";
            String userFilePath = DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, userKey);
            if (!TextUtils.isEmpty(userFilePath)) {
                SDKLog.d(TAG, HotUpdateLog.emoji("resolveConfigFilePath hit user scoped key"
                        + ", key=" + userKey + ", path=" + userFilePath));
                return userFilePath;
            }
        }
        String filePath = DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, "expressionManagementConfig");
        if (!TextUtils.isEmpty(filePath)) {
            SDKLog.d(TAG, HotUpdateLog.emoji("resolveConfigFilePath hit shared key"
                    + ", path=" + filePath));
        } else {
            SDKLog.w(TAG, HotUpdateLog.emoji("resolveConfigFilePath miss both user scoped and shared keys"));
        }
        return filePath;
    }

    /**
     * Worked cases: in a GIF group, expressStr "GIF" with image "wave.gif" gives "wave"; in a
     * static group, expressStr "[smile]" stays "[smile]"; in any group, an empty expressStr with
     * image "cat.webp" gives "cat". A null item gives "".
     */
    private String buildEmojiToken(ExpressionManagementConfig groupConfig, ExpressionManagementConfig.ExpressionItem item) {
        if (item == null) {
            return "";
        }
        String expressStr = item.getExpressStr();
        // Only type 1 treats the literal "GIF" as a placeholder; in other group types "GIF" is
        // kept as the token.
        if (groupConfig != null && groupConfig.getType() == 1) {
            boolean invalidGifExpressStr = TextUtils.isEmpty(expressStr) || "GIF".equalsIgnoreCase(expressStr);
            if (invalidGifExpressStr) {
                String fallback = stripExtension(item.getImageName());
                SDKLog.w(TAG, HotUpdateLog.emoji("gif expressStr invalid, fallback to fileName token"
                        + ", groupId=" + groupConfig.getId()
                        + ", imageName=" + item.getImageName()
                        + ", token=" + fallback));
                expressStr = fallback;
            }
        }
        // Final fallback for every type; it yields "" when both expressStr and the image name are
        // empty.
        return TextUtils.isEmpty(expressStr) ? stripExtension(item.getImageName()) : expressStr;
    }

    /**
     * Cuts at the last dot: "a.b.png" gives "a.b". "noext" is returned unchanged, as is ".hidden",
     * because a dot at index 0 is not treated as an extension.
     */
    private String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        if (index <= 0) {
            return fileName;
        }
        return fileName.substring(0, index);
    }

    /**
     * 统一的表情本地路径解析入口。
     */
    public String resolveLocalPath(Context context, String groupIdOrKey, String imageName) {
        if (context == null || TextUtils.isEmpty(imageName)) {
            return null;
        }
        if (!SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
            return resolveLocalFilePathLegacy(context, groupIdOrKey, imageName);
        }
        // May trigger a config load from disk when the cache is empty.
        List<ExpressionManagementConfig> configs = ensureConfigs(context);
        String resourceKey = null;
        if (!TextUtils.isEmpty(groupIdOrKey)) {
            for (ExpressionManagementConfig config : configs) {
                if (config == null) {
                    continue;
                }
                // The first config whose id or package key equals the argument wins. An unmatched
                // value is used as the key itself, so callers may pass either a group id or a raw
                // package key.
                if (groupIdOrKey.equals(config.getId()) || groupIdOrKey.equals(config.getImageName())) {
                    resourceKey = config.getImageName();
                    break;
                }
            }
            if (TextUtils.isEmpty(resourceKey)) {
                resourceKey = groupIdOrKey;
            }
        }
        // With an empty `groupIdOrKey`, `resourceKey` stays null, this call returns null, and only
        // the retry below can find the file.
        String localPath = resolveLocalFilePath(context, resourceKey, imageName);
        if (TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(imageName)) {
            // The retry treats the image name without its extension as the package key, e.g. image
            // "smile.png" searches package "smile".
            String strippedKey = stripExtension(imageName);
            localPath = resolveLocalFilePath(context, strippedKey, imageName);
        }
        // The miss metric is recorded only after both the configured key and the
        // stripped-image-name key have failed.
        if (TextUtils.isEmpty(localPath)) {
            DynamicResourceMetrics.recordPipeline(
                    "path_miss",
                    "表情本地路径未找到：group=" + groupIdOrKey + "，image=" + imageName
                            + "（检查是否已下载解压、key是否与expressionResources一致）",
                    imageName, "emoji", false, "path_miss");
        }
        return localPath;
    }

    /**
     * Legacy lookup: one `getLocalSourceDir` call with no stripped-key retry, then a search of
     * sourceRoot/resourceKey, or of sourceRoot itself when that subdirectory does not exist.
     */
    private String resolveLocalFilePathLegacy(Context context, String resourceKey, String imageName) {
        if (context == null || TextUtils.isEmpty(resourceKey) || TextUtils.isEmpty(imageName)) {
            return null;
        }
        String sourceRoot = DynamicResourceManager.getInstance().getLocalSourceDir(context, resourceKey);
        if (TextUtils.isEmpty(sourceRoot)) {
            SDKLog.w(TAG, HotUpdateLog.emoji("resolveLocalFilePath miss source root"
                    + ", resourceKey=" + resourceKey + ", imageName=" + imageName));
            return null;
        }
        File resourceRoot = new File(sourceRoot, resourceKey);
        if (!resourceRoot.exists()) {
            resourceRoot = new File(sourceRoot);
        }
        File file = findResourceFile(resourceRoot, imageName);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Returns null unless the key, the image name and a source root are all present. The search
     * goes from most to least specific directory, and the first file found wins.
     */
    private String resolveLocalFilePath(Context context, String resourceKey, String imageName) {
        if (context == null || TextUtils.isEmpty(resourceKey) || TextUtils.isEmpty(imageName)) {
            return null;
        }
        String sourceRoot = findSourceRoot(context, resourceKey);
        if (TextUtils.isEmpty(sourceRoot)) {
            SDKLog.w(TAG, HotUpdateLog.emoji("resolveLocalFilePath miss source root"
                    + ", resourceKey=" + resourceKey + ", imageName=" + imageName));
            return null;
        }
        // Tries the key as a directory name, then without its extension; e.g. "pack.zip" tries
        // "pack.zip" and then "pack". For a key without a dot, both entries name the same
        // directory.
        String[] dirCandidates = new String[]{resourceKey, stripExtension(resourceKey)};
        for (String dirKey : dirCandidates) {
            if (TextUtils.isEmpty(dirKey)) {
                continue;
            }
            File baseDir = new File(sourceRoot, dirKey);
            if (!baseDir.exists()) {
                continue;
            }
            File file = findResourceFile(baseDir, imageName);
            if (file != null) {
                SDKLog.d(TAG, HotUpdateLog.emoji("resolveLocalFilePath success"
                        + ", resourceKey=" + resourceKey
                        + ", dirKey=" + dirKey
                        + ", imageName=" + imageName
                        + ", path=" + file.getAbsolutePath()));
                return file.getAbsolutePath();
            }
        }
        // Last resort: the whole source root, so a file extracted outside the key-named
        // subdirectory is still found.
        File file = findResourceFile(new File(sourceRoot), imageName);
        if (file != null) {
            SDKLog.d(TAG, HotUpdateLog.emoji("resolveLocalFilePath success under sourceRoot"
                    + ", resourceKey=" + resourceKey
                    + ", imageName=" + imageName
                    + ", path=" + file.getAbsolutePath()));
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Looks up the key as given; only when that misses and the key has an extension does it retry
     * with the extension removed. Returns null when both miss.
     */
    private String findSourceRoot(Context context, String resourceKey) {
        String sourceRoot = DynamicResourceManager.getInstance().getLocalSourceDir(context, resourceKey);
        if (!TextUtils.isEmpty(sourceRoot)) {
            return sourceRoot;
        }
        // key 可能带扩展名，这里补试去掉扩展名。
        String strippedKey = stripExtension(resourceKey);
        if (!TextUtils.isEmpty(strippedKey) && !strippedKey.equals(resourceKey)) {
            sourceRoot = DynamicResourceManager.getInstance().getLocalSourceDir(context, strippedKey);
            if (!TextUtils.isEmpty(sourceRoot)) {
                SDKLog.d(TAG, HotUpdateLog.emoji("findSourceRoot hit stripped key"
                        + ", raw=" + resourceKey + ", key=" + strippedKey));
                return sourceRoot;
            }
        }
        return null;
    }

    /**
     * Order matters: when an image name has no extension, the first existing variant in this order
     * is returned, so a .png wins over a .webp of the same name.
     */
    private static final String[] IMAGE_EXTENSIONS = {".png", ".webp", ".jpg", ".jpeg", ".gif"};

    /**
     * Depth-first search. At each directory it checks the exact name, then (only for names without
     * a dot) each extension in `IMAGE_EXTENSIONS`, then recurses into subdirectories and returns
     * the first match. Other files are never compared by partial name. The order of `listFiles` is
     * not specified, so when the same name exists in two subdirectories, which one is returned is
     * not fixed.
     */
    private File findResourceFile(File baseDir, String imageName) {
        if (baseDir == null || !baseDir.exists()) {
            return null;
        }
        File direct = new File(baseDir, imageName);
        if (direct.exists() && direct.isFile()) {
            return direct;
        }
        // A name that already contains a dot gets no extension guessing, so "smile.png" never
        // matches "smile.png.webp".
        if (!imageName.contains(".")) {
            for (String extension : IMAGE_EXTENSIONS) {
                File extended = new File(baseDir, imageName + extension);
                if (extended.exists() && extended.isFile()) {
                    return extended;
                }
            }
        }
        // `listFiles` returns null when the path is not a directory or cannot be read; both cases
        // count as a miss.
        File[] files = baseDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        int len = files.length;
        for (int i = 0; i < len; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                File match = findResourceFile(f, imageName);
                if (match != null) {
                    return match;
                }
            }
        }
        // Emitted at every directory level where nothing matched, so one failed lookup can produce
        // several lines. It is gated on the debug level to avoid building the string otherwise.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, HotUpdateLog.emoji("local expression file missing"
                    + ", root=" + baseDir + ", imageName=" + imageName));
        }
        return null;
    }
}
