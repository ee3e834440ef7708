/*
 * Base class for work run off the caller's thread. `execute` stores the params in the worker and
 * hands the future, wrapped in an ExecuteRunnable, to one static executor that every task shares.
 * Results and progress are not returned to the caller. Each one is wrapped with its task in a
 * TaskResult and posted to one static handler, tagged MESSAGE_POST_RESULT or
 * MESSAGE_POST_PROGRESS. The cancelled and finished flags are package-visible so the static
 * helpers can read them.
 */
package com.sdk.base.framework.async.task;

import com.sdk.base.framework.config.Defaults;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Message codes that tell the shared handler whether a posted TaskResult holds a final result
     * or progress values.
     */
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;

    private static final InternalHandler internalHandler = new InternalHandler((byte) 0);
    /**
     * Static, so every task instance submits to the same executor object.
     */
    private static Executor defaultExecutor = new SerialExecutor();

    protected Boolean defaultOption = Defaults.option;
    /**
     * Set by the first `execute` call so that a second call on the same instance throws; the
     * worker and future are built once per instance.
     */
    private volatile boolean executed = false;
    final AtomicBoolean cancelled = new AtomicBoolean();
    final AtomicBoolean finished = new AtomicBoolean();
    private final WorkerRunnable<Params, Result> worker = new WorkerCallable(this);
    private final FutureTask<Result> future = new TaskFuture(this, this.worker);

    public BackgroundTask() {
    }

    static Object sendResult(BackgroundTask task, Object result) {
        return task.postResult(result);
    }

    /**
     * Skips posting once `finished` is true, so a result already delivered is not posted a second
     * time.
     */
    static void postResultIfNotInvoked(BackgroundTask task, Object result) {
        if (!task.finished.get()) {
            task.postResult(result);
        }
    }

    static void finish(BackgroundTask task, Object result) {
        // Only reads the cancellation state; no callback follows
        task.cancelled.get();
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values){

    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    /**
     * Sets the cancelled flag before cancelling the future, so `publishProgress` stops posting
     * even when the future has already completed and `cancel` returns false.
     */
    public final boolean cancelTask(boolean mayInterruptIfRunning) {
        this.cancelled.set(true);
        return this.future.cancel(true);
    }

    /**
     * Params are stored in the worker before the future is submitted, so they are in place when it
     * runs; the method returns this task for chaining.
     */
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        Executor exec = defaultExecutor;
        if (this.executed) {
            throw new IllegalStateException("Cannot execute task: the task is already executed.");
        } else {
            this.executed = true;
            this.worker.params = params;
            exec.execute(new ExecuteRunnable(0, this.future));
            return this;
        }
    }

    /**
     * Returns its argument unchanged, which lets `sendResult` pass the value straight back.
     */
    private Result postResult(Result result) {
        BackgroundTask.internalHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult(this, result)).sendToTarget();
        return result;
    }

    /**
     * After cancellation the values are dropped without any message being posted.
     */
    protected final void publishProgress(Progress... values) {
        if (!this.cancelled.get()) {
            BackgroundTask.internalHandler.obtainMessage(MESSAGE_POST_PROGRESS, new TaskResult(this, values)).sendToTarget();
        }

    }

    public void cancel(){
        cancelTask(true);
    }
}
