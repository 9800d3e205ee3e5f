package com.gardebex.bfc.component.download.downloadmanager;

import android.content.Context;

import com.gardebex.bfc.component.download.share.Impl;

/**
 * Static helpers that act directly on the download provider's content URI.
 */
public final class Downloads {
    /**
     * This class cannot be instantiated
     */
    private Downloads() {
    }

    /**
     * Selects downloads by notification package and notification class.
     */
    private static final String QUERY_WHERE_CLAUSE =
            "notificationpackage=? AND notificationclass=?";
    /**
     * Deletes all downloads registered for the given notification package and class.
     */
    public static void removeAllDownloadsByPackage(
            Context context, String notification_package, String notification_class) {
        // Deletes every row whose notification package and class both match. Rows with the same
        // class under another package are kept.
        context.getContentResolver().delete(
            Impl.CONTENT_URI,
            QUERY_WHERE_CLAUSE,
            new String[] { notification_package, notification_class });
    }
}
