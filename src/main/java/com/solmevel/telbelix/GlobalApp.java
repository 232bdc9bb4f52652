/*
 * Sets up an Application subclass that holds a shared AppData, installs a process-wide uncaught
 * exception handler, and works out the name of the current process at startup. Only when that name
 * does not contain the checked substring does it reset the AppData fields, start a TaskRunner on a
 * new thread with that state and this application, and set compat.PlatformFlags.enabled on API 28
 * and above. The name is looked up with Application.getProcessName on API 28+, otherwise through
 * reflection on ActivityThread, and finally through the running-process list matched by pid.
 */
package com.solmevel.telbelix;

import app.ads.TaskRunner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.bin.Hook777;

import state.AppData;

import unnamed.CustomizedExceptionHandler;

public class GlobalApp extends Hook777
{
    /**
     * Final, so the same AppData instance is the one handed to TaskRunner.
     */
    public final AppData appState;

    public GlobalApp()
    {
        super(0);

        appState = new AppData();
        appState.owner = null;
        appState.status = 0;
        appState.callback = null;
        appState.listener = null;
        appState.request = null;
        appState.started = false;
        appState.finished = false;
        appState.result = null;
    }

    @Override
    public final void onCreate() {
        // Installed before super.onCreate so that exceptions thrown during the rest of startup
        // also reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
        super.onCreate();
        boolean isMetricaProcess = false;
        {
            String processName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                try {
                    // Passing false loads the class without running its static initializers.
                    Class<?> activityThread = Class.forName(
                            "android.app.ActivityThread",
                            false,
                            GlobalApp.class.getClassLoader()
                    );
                    java.lang.reflect.Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName");
                    currentProcessName.setAccessible(true);
                    Object result = currentProcessName.invoke(null);
                    if (result instanceof String) {
                        processName = (String) result;
                    }
                } catch (Throwable ignored) {
                }
                if (processName == null) {
                    int pid = android.os.Process.myPid();
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        java.util.List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                        // The list can be null or empty, in which case the name stays null.
                        if (processes != null && !processes.isEmpty()) {
                            for (ActivityManager.RunningAppProcessInfo proc : processes) {
                                if (proc.pid == pid) {
                                    processName = proc.processName;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // An unknown name is treated as not matching, so the startup work still runs.
            if (processName != null) {
                String processNameLower = processName.toLowerCase(java.util.Locale.ENGLISH);
                if (processNameLower.contains("metrica")) {
                    isMetricaProcess = true;
                }
            }
        }
        if (!isMetricaProcess) {
            AppData state = appState;
            state.callback = null;
            state.listener = null;
            state.request = null;
            state.started = false;
            state.finished = false;
            state.result = null;
            // The work runs on its own thread, so onCreate returns without waiting for it.
            new Thread(new TaskRunner(13, state, this)).start();
            // SDK_INT above O_MR1 means API 28 or higher.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && !compat.PlatformFlags.enabled) {
                compat.PlatformFlags.enabled = true;
            }
        }
    }
}
