/*
 * Sets up process-wide behaviour for the app. It starts ACRA crash reporting with a custom sender
 * and tunes the VM heap. It also keeps weak references to the activities that register through
 * addActivity. exit() finishes those activities, sends a logout for Config.id when one is set,
 * restarts the package and ends the process.
 */
package com.belrimex.seventeenload.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.util.Metheds;

import dalvik.system.VMRuntime;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.LinkedList;
import java.util.List;

import org.acra.ACRA;
import org.acra.CrashReportData;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * A crash report holds the brand, app version, Android version, phone model and logcat, and the
 * user is told with the crash_toast_text toast.
 */
@ReportsCrashes(customReportContent = {ReportField.BRAND, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.LOGCAT}, formKey = "", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class ExitApplication extends Application {
    // 6291456 bytes is 6 * 1024 * 1024, that is 6 MiB.
    private static final int MINIMUM_HEAP_SIZE = 6291456;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    private static ExitApplication instance;
    private List<WeakReference<Activity>> activityList = new LinkedList<>();

    @Override
    public void onCreate() {
        // ACRA is initialised before the ErrorReporter instance gets its sender, so that MySender
        // receives the reports.
        ACRA.init(this);
        MySender mySender = new MySender();
        ErrorReporter.getInstance().setReportSender(mySender);
        // Uses the hidden dalvik VMRuntime API to set the minimum heap size.
        VMRuntime.getRuntime().setMinimumHeapSize(MINIMUM_HEAP_SIZE);
        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
        super.onCreate();
        // Stored so that activities can reach this application object through getInstance().
        instance = this;
    }

    public static ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    // Activities are held weakly, so a closed screen can be freed; exit() finishes those still
    // held, which may include ones that have already finished.
    public void addActivity(Activity activity) {
        this.activityList.add(new WeakReference<>(activity));
    }

    public void onLowMemory(Activity activity) {
        super.onLowMemory();
    }

    public void exit() {
        for (WeakReference<Activity> ref : this.activityList) {
            Activity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
        // An id of -1 means there is nothing to log out. Otherwise the id is sent as a string
        // before the process is ended.
        if (Config.id != -1) {
            DataDispose.sendLogoutUserInfo(String.valueOf(Config.id));
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());
        // Ends the process after the registered activities have been asked to finish.
        System.exit(0);
    }

    public class MySender implements ReportSender {
        @Override
        public void send(CrashReportData arg0) throws ReportSenderException {
            String ip = Metheds.getLocalIpAddress();
            // The message combines the device brand and model, the Android release, the local
            // crash time and the report's text.
            String messages = "手机型号：" + Build.BRAND + "  " + Build.MODEL + "," + "android版本号：" + Build.VERSION.RELEASE + "," + "崩溃时间：" + new Date(System.currentTimeMillis()).toLocaleString() + "," + "反馈内容：" + arg0.toString();
            // The report is only sent when Config.isDataAnalysis is set. Otherwise the crash is
            // not forwarded.
            if (Config.isDataAnalysis) {
                DataDispose.sendFeedBack(Config.company_id, "2", "1", messages, ip, Config.mailAdr, Config.icq);
            }
        }
    }
}
