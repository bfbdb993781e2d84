/*
 * Wraps a Runnable so callers can tell whether it is idle, running or done, and can skip its body
 * after cancel. Any Exception it throws is kept from escaping, and its trace is printed only when
 * the release log setting is on. As an uncaught exception handler it just logs the thread id and
 * error.
 */
package com.obvirio.sdk.adater.networkInit;

import androidx.annotation.NonNull;

import com.obvirio.sdk.tool.GlobalSettings;
import com.obvirio.sdk.util.LogHelper;

/**
 * @apiNote 运行体包装器
 */
public class RunWrapper implements Runnable, Thread.UncaughtExceptionHandler {

    final byte RUN_IDEL = -1;
    final byte RUN_DOING = 1;
    final byte RUN_DONE = 0;

    Runnable exeRun;
    private volatile boolean running = true;

    byte status = RUN_IDEL;

    public RunWrapper(Runnable run) {
        exeRun = run;
    }

    public RunWrapper() {
    }

    public void setExeRun(Runnable run) {
        exeRun = run;
    }

    public void resetStatus() {
        status = RUN_IDEL;
    }

    @Override
    public void run() {
        // Status moves to doing even after cancel, so a cancelled wrapper still ends as done once
        // run is called.
        status = RUN_DOING;
        try {
            if (running) {
                exeRun.run();
            }
        } catch (Exception e) {
            if (GlobalSettings.getInstance().getADS_RELEASE_LOG()) {
                e.printStackTrace();
            }
        } finally {
            status = RUN_DONE;
        }
    }

    public boolean isRunnig() {
        return status == RUN_DOING;
    }

    public boolean isDone() {
        return status == RUN_DONE;
    }

    public boolean isIDEL() {
        return status == RUN_IDEL;
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        LogHelper.e(t.getId() + " error : " + e);
    }

    public void cancel() {
        running = false;
    }
}
