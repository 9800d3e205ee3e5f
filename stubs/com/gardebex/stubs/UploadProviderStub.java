package com.gardebex.stubs;

import android.content.ContentValues;

/**
 * Stand-in for the BFC plug-in's upload provider (authority bbk_uploads). It keeps the rows the
 * client writes and uploads nothing: a test does the host's part of a finished upload (status,
 * the files' remote addresses, output, the UPLOAD_COMPLETE broadcast).
 */
public class UploadProviderStub extends RowStoreProvider {
    @Override
    protected String[][] tables() {
        return new String[][] {{"all_uploads", "task_type INTEGER", "url TEXT", "title TEXT", "visibility INTEGER",
                "status INTEGER", "files TEXT", "extras TEXT", "overwrite INTEGER", "output TEXT"}};
    }

    @Override
    protected void defaults(ContentValues values) {
        values.put("status", 1);
    }
}
