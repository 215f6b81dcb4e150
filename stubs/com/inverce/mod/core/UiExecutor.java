// Stand-in for Inverce Mod's main-thread executor (not served): runs tasks on the main looper.
package com.inverce.mod.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class UiExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void schedule(Runnable task, long delay, TimeUnit unit) {
        new Handler(Looper.getMainLooper()).postDelayed(task, unit.toMillis(delay));
    }
}
