package com.gardebex.stubs;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

/**
 * Stand-in for how Android 4.4, which the app targets, starts and binds services by action: it
 * resolves the implicit intent to the installed service. Robolectric refuses implicit service
 * intents whatever the target, so tests hand the project this context.
 */
public class ImplicitServiceContext extends ContextWrapper {
    public ImplicitServiceContext(Context base) {
        super(base);
    }

    private Intent resolve(Intent intent) {
        if (intent.getComponent() != null) return intent;
        ResolveInfo info = getPackageManager().resolveService(intent, 0);
        return info == null ? intent
                : new Intent(intent).setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
    }

    /** On Android 4.4 the app's own context resolves the same way. */
    @Override
    public Context getApplicationContext() {
        // Android returns the Application object here, not the calling context; this stub returns
        // the wrapper itself, so later calls still resolve implicit intents.
        return this;
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(resolve(service));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(resolve(service), conn, flags);
    }
}
