/*
 * Reads the device's free memory and kills the background processes of other running apps. doWork
 * builds the kill loop as one Runnable, so the same work runs either inline on the caller's thread
 * or on a new thread.
 */
package com.telbetor.supersdk;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class MemoryUtils {

    /**
     * Free memory of the device, in bytes.
     */
    public static long getFreeMemorySpace(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is the system-wide figure filled in by ActivityManager, not this app's own
        // heap.
        return mi.availMem;
    }

    /**
     * Kills the background processes of the other running apps; on the caller's thread when
     * immediateClean, else on a new thread.
     */
    public static void doWork(final Context ctx, boolean immediateClean) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                // getRunningAppProcesses may return null; then nothing is killed.
                if (processes == null) {
                    return;
                }
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // A process with no package list, or one whose list holds this app's own
                    // package, is skipped, so the app never kills its own process.
                    if (info.pkgList == null || Arrays.asList(info.pkgList).contains(ctx.getPackageName())) {
                        continue;
                    }
                    for (String pkg : info.pkgList) {
                        SdkLog.log("killBackgroundProcesses===>" + pkg);
                        // Every package sharing the process is killed in turn.
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        };
        if (immediateClean) {
            work.run();
        } else {
            // On this path the method returns before any kill has happened.
            new Thread(work).start();
        }
    }
}
