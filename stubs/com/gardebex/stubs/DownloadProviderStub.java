package com.gardebex.stubs;

import android.content.ContentValues;

/**
 * Stand-in for the BFC plug-in's download provider (authority bbk_downloads). It keeps the rows
 * the client writes and downloads nothing: a test does the host's part of a download.
 */
public class DownloadProviderStub extends RowStoreProvider {
    @Override
    protected String[][] tables() {
        return new String[][] {{"all_downloads", "uri TEXT", "hint TEXT", "_data TEXT", "title TEXT", "mimetype TEXT",
                "visibility INTEGER", "is_visible_in_downloads_ui INTEGER", "allowed_network_types INTEGER",
                "priority INTEGER", "fill_extension TEXT", "file_size INTEGER", "total_size INTEGER",
                "bytes_so_far INTEGER", "current_speed TEXT", "status INTEGER", "allow_adjust_save_path INTEGER",
                "need_queue INTEGER", "md5 TEXT", "no_integrity INTEGER", "reserve TEXT", "extras TEXT",
                "notificationpackage TEXT", "notificationclass TEXT", "last_modified_timestamp INTEGER"}};
    }

    @Override
    protected void defaults(ContentValues values) {
        values.put("status", 190);
        values.put("total_size", -1);
        values.put("bytes_so_far", 0);
        values.put("current_speed", "0");
        values.put("last_modified_timestamp", System.currentTimeMillis());
    }
}
