/*
 * Base for work that is posted once after a delay on a Handler bound to the application's main
 * looper; subclasses supply runTask. schedule cancels any outstanding post first, so each instance
 * has at most one.
 */
package app.measurement2;

import app.task.TaskRunnable;
import handler.MeasurementHandler;

import android.os.Handler;

import com.google.android.gms.common.internal.Preconditions;

public abstract class DelayedTask
{
    public final MeasurementRuntime measurement;
    public final TaskRunnable postTask;
    public volatile long lastScheduledTime;
    public volatile static MeasurementHandler handler;

    public DelayedTask(final MeasurementRuntime measurement)
    {
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
        this.postTask = new TaskRunnable(12, this, measurement, false);
    }

    public final void cancel()
    {
        this.lastScheduledTime = 0L;
        getHandler().removeCallbacks(this.postTask);
    }

    public abstract void runTask();

    /**
     * The argument is the postDelayed delay in milliseconds, and a negative delay only cancels. A
     * false return from postDelayed is logged as an error.
     */
    public final void schedule(final long lastScheduledTime)
    {
        this.cancel();
        if (lastScheduledTime < 0L)
            return;

        this.lastScheduledTime = System.currentTimeMillis();
        if (!this.getHandler().postDelayed(this.postTask, lastScheduledTime))
            measurement.getLogger().error.log(lastScheduledTime, "Failed to schedule delayed post. time");
    }

    /**
     * All instances share one lazily built handler. The second null check under the class lock
     * keeps concurrent first calls from building two.
     */
    public final Handler getHandler()
    {
        if (handler != null)
            return handler;
        synchronized (DelayedTask.class) {
            if (handler == null)
                handler = new MeasurementHandler(this.measurement.getContext().getMainLooper(), 5);
            return handler;
        }
    }
}
