/*
 * Lazily builds one shared SDK instance, with its log output routed to an slf4j logger. It also
 * builds a profile interactor, which may only be requested after that instance exists.
 * Initializing the class first loads the native core library.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.util.ILogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkFactory {
    private static final Logger logger = LoggerFactory.getLogger("Native");
    /**
     * Volatile so that the unlocked null check in getBinderSdk sees a fully built instance once it
     * is published.
     */
    private static volatile MxBinderSdk binderSdk;
    private static MyProfileInteractor myProfileInteractor;

    static {
        // Runs once, on class initialization, before either getter can execute. If the library
        // cannot be loaded, the error propagates and the class cannot be used.
        System.loadLibrary("mxisdkcore");
    }

    private SdkFactory() {
    }

    public static MxBinderSdk getBinderSdk() {
        if (binderSdk == null) {
            synchronized (MxBinderSdk.class) {
                if (binderSdk == null) {
                    // The instance is built in a local and assigned to the field only after
                    // setLogger, so no thread sees an instance without its logger.
                    MxBinderSdk sdk = new MxBinderSdkImpl();
                    sdk.setLogger(new ILogger() {
                        public void d(String tag, String message) {
                            logger.debug("{} - {}", tag, message);
                        }

                        public void w(String tag, String message) {
                            logger.warn("{} - {}", tag, message);
                        }

                        @Override
                        public void e(String tag, String message) {
                            logger.error("{} - {}", tag, message);
                        }
                    });
                    binderSdk = sdk;
                }
            }
        }

        return binderSdk;
    }

    public static MyProfileInteractor getMyProfileInteractor() {
        if (binderSdk == null) {
            // getBinderSdk must have been called earlier; otherwise this throws.
            throw new IllegalStateException("Binder SDK must be created first");
        }

        if (myProfileInteractor == null) {
            synchronized (MyProfileInteractorImpl.class) {
                if (myProfileInteractor == null) {
                    myProfileInteractor = new MyProfileInteractorImpl();
                }
            }
        }

        return myProfileInteractor;
    }
}
