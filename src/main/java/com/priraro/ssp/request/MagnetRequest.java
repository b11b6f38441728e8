/*
 * Describes one ad request for a space id: banner size and position, how many ads to cache,
 * whether to serve only from cache, an open-ad timeout and extra data. The nested Builder collects
 * these values and sets position to BOTTOM by default. build copies the values into a new request
 * through static accessor methods. Every field is final except cacheCount, which setCacheCount can
 * change after the request is built.
 */
package com.priraro.ssp.request;

import androidx.annotation.NonNull;

public class MagnetRequest {

    private final int bannerPosition;
    private final boolean cacheOnly;
    private int cacheCount;
    @NonNull
    private final String spaceId;
    private final BannerSize bannerSize;
    private final long openAdTimeout;
    private final String extendData;

    /**
     * Values are copied at construction, so builder setter calls made after build do not change
     * this request.
     */
    public MagnetRequest(Builder builder) {
        spaceId = Builder.spaceIdOf(builder);
        cacheCount = Builder.cacheCountOf(builder);
        cacheOnly = Builder.cacheOnlyOf(builder);
        bannerSize = Builder.bannerSizeOf(builder);
        bannerPosition = Builder.bannerPositionOf(builder);
        openAdTimeout = Builder.openAdTimeoutOf(builder);
        extendData = Builder.extendDataOf(builder);
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    /**
     * Null unless the builder's bannerSize was called; no default such as BannerSize.BANNER is
     * applied.
     */
    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public int getCacheCount() {
        // Zero or negative counts, including the builder default of 0, are reported as 1; for
        // example, cacheCount(-3) gives 1 and cacheCount(4) gives 4.
        return cacheCount > 0 ? cacheCount : 1;
    }

    public String getExtendData() {
        return extendData;
    }

    public long getOpenAdTimeout() {
        return openAdTimeout;
    }

    @NonNull
    public String getSpaceId() {
        return spaceId;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    /**
     * Stores the raw value; getCacheCount still raises anything below 1 to 1.
     */
    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public static class Builder {
        private int cacheCount;
        private boolean cacheOnly;
        private BannerSize bannerSize;
        private long openAdTimeout;
        private String extendData;
        @NonNull
        private String spaceId;
        private int bannerPosition;

        /**
         * Position starts as BOTTOM (2); every other option keeps its Java default (0, false or
         * null) until its setter runs.
         */
        public Builder(@NonNull String spaceId) {
            this.spaceId = spaceId;
            bannerPosition=BannerPosition.BOTTOM;
        }

        /**
         * These static accessors let the MagnetRequest constructor read the builder's private
         * values.
         */
        public static String spaceIdOf(Builder builder) {
            return builder.spaceId;
        }

        public static int cacheCountOf(Builder builder) {
            return builder.cacheCount;
        }

        public static boolean cacheOnlyOf(Builder builder) {
            return builder.cacheOnly;
        }

        public static BannerSize bannerSizeOf(Builder builder) {
            return builder.bannerSize;
        }

        public static int bannerPositionOf(Builder builder) {
            return builder.bannerPosition;
        }

        public static long openAdTimeoutOf(Builder builder) {
            return builder.openAdTimeout;
        }

        public static String extendDataOf(Builder builder) {
            return builder.extendData;
        }

        public Builder bannerPosition(@BannerPosition int bannerPosition) {
            this.bannerPosition = bannerPosition;
            return this;
        }

        public Builder bannerSize(BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        /**
         * Each call creates a new request from the current values, so one builder can produce
         * several requests.
         */
        public MagnetRequest build() {
            return new MagnetRequest(this);
        }

        public Builder cacheCount(int cacheCount) {
            this.cacheCount = cacheCount;
            return this;
        }

        public Builder cacheOnly(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
            return this;
        }

        public Builder extendData(String extendData) {
            this.extendData = extendData;
            return this;
        }

        public Builder openAdTimeout(long openAdTimeout) {
            this.openAdTimeout = openAdTimeout;
            return this;
        }

        public Builder spaceId(@NonNull String spaceId) {
            this.spaceId = spaceId;
            return this;
        }
    }
}
