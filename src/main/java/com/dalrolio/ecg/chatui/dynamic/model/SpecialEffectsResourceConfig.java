/*
 * Holds base URLs and name-to-resource maps for animation and expression effects, and turns a
 * resource name into a download URL by joining a base URL and the resource's path. The animation
 * base falls back to baseUrl. The expression download base depends on a SwitchManager flag: when
 * it is on, the expression base falls back to the animation base. The type method reports which
 * base that choice used. All fields are nullable, because the class has a no-argument constructor
 * and setters.
 */
package com.dalrolio.ecg.chatui.dynamic.model;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.Map;

public class SpecialEffectsResourceConfig {
    private String baseUrl;
    private String animationBaseUrl;
    private String expressionBaseUrl;
    private Map<String, SpecialEffects> animationResources;
    private Map<String, SpecialEffects> expressionResources;

    /**
     * Leaves every field null, so isEmpty() returns true and every lookup returns null until
     * setters are called.
     */
    public SpecialEffectsResourceConfig() {}

    /**
     * Seeds the animation base with the same baseUrl. Expression fields stay null.
     */
    public SpecialEffectsResourceConfig(String baseUrl, Map<String, SpecialEffects> animationResources) {
        this.baseUrl = baseUrl;
        this.animationBaseUrl = baseUrl;
        this.animationResources = animationResources;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Copies baseUrl into the animation base only while that base is empty. After
        // setBaseUrl("a") then setBaseUrl("b"), the animation base is still "a", and an animation
        // base set earlier is kept. A later setAnimationBaseUrl still overwrites it.
        if (TextUtils.isEmpty(this.animationBaseUrl)) {
            this.animationBaseUrl = baseUrl;
        }
    }

    public String getAnimationBaseUrl() {
        // Resolves the fallback at read time: a null or empty animation base yields baseUrl.
        return TextUtils.isEmpty(animationBaseUrl) ? baseUrl : animationBaseUrl;
    }

    public void setAnimationBaseUrl(String animationBaseUrl) {
        this.animationBaseUrl = animationBaseUrl;
    }

    public String getExpressionBaseUrl() {
        return expressionBaseUrl;
    }

    public String getExpressionDownloadBaseUrl() {
        // With the flag off, both branches of the ternary return the expressionBaseUrl field,
        // which may be null or empty. There is no fallback in this case.
        if (!SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
            return !TextUtils.isEmpty(getExpressionBaseUrl()) ? getExpressionBaseUrl() : expressionBaseUrl;
        }
        // With the flag on, a non-empty expression base wins. Otherwise the animation base is
        // used, which may itself have fallen back to baseUrl.
        return !TextUtils.isEmpty(expressionBaseUrl) ? expressionBaseUrl : getAnimationBaseUrl();
    }

    /**
     * Returns a label naming the source that getExpressionDownloadBaseUrl picked under the same
     * flag, or "none" when that source is empty.
     */
    public String getExpressionDownloadBaseUrlType() {
        if (!SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
            if (!TextUtils.isEmpty(getExpressionBaseUrl())) {
                return "expressionEffectsBaseUrl";
            }
            if (!TextUtils.isEmpty(expressionBaseUrl)) {
                return "expressionEffectsBaseUrl";
            }
            return "none";
        }
        if (!TextUtils.isEmpty(expressionBaseUrl)) {
            return "expressionEffectsBaseUrl";
        }
        // This label covers both the animation base and its baseUrl fallback, because
        // getAnimationBaseUrl hides which one it returned.
        if (!TextUtils.isEmpty(getAnimationBaseUrl())) {
            return "specialEffectsBaseUrl";
        }
        return "none";
    }

    public void setExpressionBaseUrl(String expressionBaseUrl) {
        this.expressionBaseUrl = expressionBaseUrl;
    }

    public Map<String, SpecialEffects> getAnimationResources() {
        return animationResources;
    }

    public void setAnimationResources(Map<String, SpecialEffects> animationResources) {
        this.animationResources = animationResources;
    }

    public Map<String, SpecialEffects> getExpressionResources() {
        return expressionResources;
    }

    public void setExpressionResources(Map<String, SpecialEffects> expressionResources) {
        this.expressionResources = expressionResources;
    }

    /**
     * True only when both maps are null or empty. The base URLs are not considered.
     */
    public boolean isEmpty() {
        return (animationResources == null || animationResources.isEmpty())
                && (expressionResources == null || expressionResources.isEmpty());
    }

    /**
     * Returns null both for a missing map and for a name the map lacks.
     */
    public SpecialEffects getAnimationResource(String name) {
        return animationResources != null ? animationResources.get(name) : null;
    }

    /**
     * Returns null when the name is unknown or the base is empty. Otherwise the strings are joined
     * with no separator: base "B/" and path "fx.webp" give "B/fx.webp", so any slash must already
     * be in the base or the path.
     */
    public String getFullUrl(String name) {
        SpecialEffects config = getAnimationResource(name);
        String baseUrl = getAnimationBaseUrl();
        if (config != null && !TextUtils.isEmpty(baseUrl)) {
            return baseUrl + config.getPath();
        }
        return null;
    }

    public SpecialEffects getExpressionResource(String name) {
        return expressionResources != null ? expressionResources.get(name) : null;
    }

    /**
     * Works like getFullUrl, but takes the path from the expression map and the prefix from the
     * flag-dependent expression download base.
     */
    public String getExpressionFullUrl(String name) {
        SpecialEffects config = getExpressionResource(name);
        String baseUrl = getExpressionDownloadBaseUrl();
        if (config != null && !TextUtils.isEmpty(baseUrl)) {
            return baseUrl + config.getPath();
        }
        return null;
    }

    @Override
    public String toString() {
        return "SpecialEffectsResourceConfig{" +
                "baseUrl='" + baseUrl + '\'' +
                ", animationBaseUrl='" + animationBaseUrl + '\'' +
                ", expressionBaseUrl='" + expressionBaseUrl + '\'' +
                ", animationResources=" + animationResources +
                ", expressionResources=" + expressionResources +
                '}';
    }

    /**
     * Describes one downloadable resource by hash, version and path. Only path takes part in URL
     * building here.
     */
    public static class SpecialEffects {
        private String hash;
        private String version;
        private String path;

        public SpecialEffects() {}

        public SpecialEffects(String hash, String version, String path) {
            this.hash = hash;
            this.version = version;
            this.path = path;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Counts as empty if any one of the three fields is null or empty, unlike the outer
         * isEmpty, which needs both maps to be empty.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(hash) || TextUtils.isEmpty(version) || TextUtils.isEmpty(path);
        }

        @Override
        public String toString() {
            return "SpecialEffectsResourceConfig{" +
                    "hash='" + hash + '\'' +
                    ", version='" + version + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }
}
