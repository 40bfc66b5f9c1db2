// Stand-in for com.google.android.gms:play-services-tasks (Play services absent): listener of a
// Task's failure, as LocationService uses it.
package com.google.android.gms.tasks;

/**
 * Told the exception of a task that failed, on the main thread.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
