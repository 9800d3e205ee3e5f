/*
 * Sets up behavior collection and crash handling when the application process starts, and supplies
 * device and app attributes through IGetter. onCreate passes this object as the context, the
 * config and the getter into the static initApplication. initApplication binds BCColumns to the
 * package name, initializes the BehaviorCollector singleton with the getter, then initializes the
 * CrashHandler singleton and decides from its restart count whether to register it. The static
 * make methods let other code build the same attributes from any Context.
 */
package com.gardebex.bfc.component.behavior;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.gardebex.bfc.component.behavior.exception.CrashHandler;
import com.gardebex.bfc.component.behavior.exception.IAppConfig;
import com.gardebex.bfc.component.behavior.exception.LogUtils;
import com.gardebex.bfc.component.behavior.exception.StoreUtils;
import com.gardebex.bfc.component.behavior.share.ApplicationAttr;
import com.gardebex.bfc.component.behavior.share.BCColumns;
import com.gardebex.bfc.component.behavior.share.MachineAttr;
import com.gardebex.bfc.util.Utils;

/**
 * Behavior Collector Application, you can extend it
 *
 */
public abstract class BCApplication extends Application implements
        IAppConfig, IGetter {
    private final static String TAG = "BCApplication";
    private final static boolean DEBUG = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing this three times works because the class implements both IAppConfig and IGetter.
        // Being abstract, it leaves getUserAttr from IGetter to subclasses.
        initApplication(this, this, this);
    }

    @Override
    public MachineAttr getMachineAttr() {
        return makeMachinceAttr(this);
    }

    @Override
    public ApplicationAttr getApplicationAttr() throws Exception {
        return makeApplicationAttr(this);
    }

    /**
     * make the machine attribute
     *
     * @param context
     * @return
     */
    public static MachineAttr makeMachinceAttr(Context context) {

        // if bbk product, use {@link android.os.Build.SERIAL}. Otherwise, use
        // IMEI instead. See code below:
        if (Utils.isBBKProduct()) {
            // On these products Build.SERIAL identifies the device and the incremental build
            // string serves as the OS version. Other devices use the IMEI and the release version
            // string.
            return new MachineAttr().setSerial(Build.SERIAL)
                    .setOsVersion(Build.VERSION.INCREMENTAL).setDevName(Build.MODEL)
                    .setBrand(Build.MANUFACTURER);
        } else {
            // getDeviceId needs the READ_PHONE_STATE permission declared by the host app.
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = tm.getDeviceId();

            return new MachineAttr().setSerial(IMEI)
                    .setOsVersion(Build.VERSION.RELEASE).setDevName(Build.MODEL)
                    .setBrand(Build.MANUFACTURER);
        }
    }

    /**
     * make the application attribute
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static ApplicationAttr makeApplicationAttr(Context context) throws Exception {

        // Exceptions from the Utils lookups propagate unchanged to callers of getApplicationAttr.
        return new ApplicationAttr().setAppId(Utils.getAppId(context))
                .setAppVersion(Utils.getVersionName(context))
                .setModuleName(Utils.getModuleName(context)).setPackageName(context.getPackageName())
                .setDAVersion(VERSION.RELEASE);
    }

    @Override
    public boolean onNeedCrashExeception() {
        // Returning true turns crash handler registration on unless a subclass overrides it.
        return true;
    }

    /**
     * init Application
     *
     * @param context application; nothing is done if null
     */
    public static void initApplication(Application context,
                                       IAppConfig iAppConfig, IGetter iGetter) {

        // With a null context nothing is initialized: neither the collector nor the crash handler.
        if (context == null)
            return;

        BCColumns.initForPacketName(context.getPackageName());

        BehaviorCollector collector = BehaviorCollector.getInstance();

        // init and config the error-collector.
        collector.init(context);
        collector.setGetter(iGetter);

        // Crash handler.
        CrashHandler crashHandler = CrashHandler.getInstance();

        crashHandler.init(context);
        // The UI report flag is set only when a config is supplied.
        if (iAppConfig != null)
            CrashHandler.getInstance().setCrashNeedUIReport(
                    iAppConfig.onCrashNeedUIReport());

        if (crashHandler.isReStartTooMany()) {
            if (DEBUG)
                LogUtils.d(TAG,
                        "re-start is too many times we abandon crash handle !");

            long lastTime = crashHandler.readRestartTime();
            long curTime = System.currentTimeMillis();
            int range = 10;

            // The handler is registered only when compare2Sec holds for the last restart time, now
            // and a range of 10, and the config also asks for it.
            if (StoreUtils.compare2Sec(lastTime, curTime, range)
                    && iAppConfig.onNeedCrashExeception()) {
                crashHandler.registerCrashHandler();
            }

            // Clearing the count in both outcomes means the next launch starts counting restarts
            // from zero.
            crashHandler.cleanReStartCount();
        } else {
            if (DEBUG)
                LogUtils.d(TAG, "registerCrashHandler !");
            // all is well.
            if (iAppConfig.onNeedCrashExeception()) {
                // On the normal path the only condition for registering is the config's answer.
                crashHandler.registerCrashHandler();
            }
        }
    }
}
