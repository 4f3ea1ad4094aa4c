package com.belrazo.binder.model.interactor;

/**
 * Base of the interactors. Results of their requests come back through a Callback.
 */
public interface Interactor {
    public interface Callback<T> {
        public void onCompleted(T response);

        public void onError(int errorCode, String errorMessage);
    }
}
