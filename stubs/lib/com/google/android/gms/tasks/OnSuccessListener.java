// Stand-in for com.google.android.gms:play-services-tasks (Play services absent): listener of a
// Task's result, as LocationService uses it.
package com.google.android.gms.tasks;

/**
 * Told the result of a task that succeeded, on the main thread.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
