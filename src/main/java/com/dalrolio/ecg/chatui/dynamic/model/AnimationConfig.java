/*
 * Immutable display settings for an animation, made only through the nested Builder. The Builder
 * starts from defaults and clamps some inputs as they are set. The private constructor copies each
 * Builder field into a public final field, so a built config never changes, even if the same
 * Builder is changed and built again.
 */
package com.dalrolio.ecg.chatui.dynamic.model;

/**
 * 动画显示配置
 */
public class AnimationConfig {
    // 动画质量配置
    public enum Quality {
        LOW, MEDIUM, HIGH
    }

    // 显示配置
    public final Quality quality;
    public final float sizeMultiplier;
    public final int frameDuration;
    public final boolean loop;
    public final boolean autoPlay;

    // 特殊处理
    public final boolean skipMemoryCache;
    public final int placeholderRes;
    public final int errorRes;

    // 性能配置
    public final int maxFrames;

    /**
     * Private, so build() is the only way to get an instance, and every value has already passed
     * the Builder's clamping.
     */
    private AnimationConfig(Builder builder) {
        this.quality = builder.quality;
        this.sizeMultiplier = builder.sizeMultiplier;
        this.frameDuration = builder.frameDuration;
        this.loop = builder.loop;
        this.autoPlay = builder.autoPlay;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
        this.maxFrames = builder.maxFrames;
    }


    public static class Builder {
        private Quality quality = Quality.MEDIUM;
        private float sizeMultiplier = 1.0f;
        private int frameDuration = 67; // ~15fps
        private boolean loop = true;
        private boolean autoPlay = true;
        private boolean skipMemoryCache = false;
        private int placeholderRes = 0;
        private int errorRes = 0;
        private int maxFrames = 60;

        public Builder quality(Quality quality) {
            this.quality = quality;
            return this;
        }

        public Builder sizeMultiplier(float multiplier) {
            // Clamps to the range 0.1 to 2.0 at set time: 3.5 becomes 2.0, 0.05 becomes 0.1, and
            // 1.5 stays 1.5.
            this.sizeMultiplier = Math.max(0.1f, Math.min(2.0f, multiplier));
            return this;
        }

        public Builder frameDuration(int duration) {
            // Enforces a floor of 16 ms per frame: 10 becomes 16, and 100 stays 100.
            this.frameDuration = Math.max(16, duration);
            return this;
        }

        public Builder loop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder autoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder skipMemoryCache(boolean skip) {
            this.skipMemoryCache = skip;
            return this;
        }

        public Builder placeholder(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Builder error(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder maxFrames(int maxFrames) {
            // At least one frame is kept: 0 or any negative value becomes 1.
            this.maxFrames = Math.max(1, maxFrames);
            return this;
        }

        /**
         * Each call returns a new config holding the Builder's current values, so one Builder can
         * produce several configs.
         */
        public AnimationConfig build() {
            return new AnimationConfig(this);
        }
    }
}
