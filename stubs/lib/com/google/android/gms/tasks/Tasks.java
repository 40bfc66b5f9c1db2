// Stand-in for com.google.android.gms:play-services-tasks (Play services absent): makes the
// finished tasks the location stand-in returns.
package com.google.android.gms.tasks;

/**
 * Finished tasks.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
