/*
 * Three typed outcome callbacks for a process: success, failure, abort.
 */
package udk.android.util;

public interface AbortableProcessCallback<E1, E2, E3> {
    public void onSuccess(E1 param);
    public void onFailure(E2 param);
    public void onAbort(E3 param);
}
