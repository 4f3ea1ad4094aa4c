/*
 * Completion callback for video operations: a result on success, or numeric module and code on
 * error.
 */
package com.belrazo.meetsdk.video;

public interface VideoCallback<T> {
    void onCompleted(T result);
    void onError(int module, int code);
}
