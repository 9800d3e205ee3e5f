/*
 * Groups the download component's permission name strings as constants in a nested class, reached
 * as Manifest.permission.NAME. Each value is the full permission string that declarations and
 * checks must match exactly.
 */
package com.gardebex.bfc.mobile.sdk.download;

/**
 * Permission names used by the download component.
 */
public final class Manifest {
    /**
     * Static nested, so its constants are reached without any Manifest instance.
     */
    public static final class permission {
    	
        public static final String ACCESS_BBK_DOWNLOAD_MANAGER = "com.gardebex.bfc.permission.ACCESS_BBK_DOWNLOAD_MANAGER";

        public static final String ACCESS_BBK_DOWNLOAD_MANAGER_ADVANCED = "com.gardebex.bfc.permission.ACCESS_BBK_DOWNLOAD_MANAGER_ADVANCED";
    	
        public static final String ACCESS_ALL_BBK_DOWNLOADS = "com.gardebex.bfc.permission.ACCESS_ALL_BBK_DOWNLOADS";
    	
        public static final String SEND_BBK_DOWNLOAD_COMPLETED_INTENTS = "com.gardebex.bfc.permission.SEND_BBK_DOWNLOAD_COMPLETED_INTENTS";

        public static final String BBK_DOWNLOAD_CACHE_NON_PURGEABLE = "com.gardebex.bfc.permission.BBK_DOWNLOAD_CACHE_NON_PURGEABLE";

        public static final String BBK_DOWNLOAD_WITHOUT_NOTIFICATION = "com.gardebex.bfc.permission.BBK_DOWNLOAD_WITHOUT_NOTIFICATION";
    }
}
