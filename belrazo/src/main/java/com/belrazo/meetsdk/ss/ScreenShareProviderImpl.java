/*
 * Drives screen sharing for a live session: startShare asks the server to create a sharing page,
 * and once the session reports a switch to that page the engine controller is started, for the
 * presenter only. init must be called first, because it subscribes the session-event handlers that
 * carry the flow on from page creation and that hand this provider to the listener when a share
 * conference starts. Target view and ignored views are cached in fields so they can be applied
 * whenever the engine exists. Conference settings are read fresh from session properties at each
 * start or join.
 */
package com.belrazo.meetsdk.ss;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.belrazo.binder.dsjava.DSDefines;
import com.belrazo.binder.dsjava.DSEngineController;
import com.belrazo.binder.model.entity.LiveSession;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.websocket.MXProxyInfo;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.ScreenShareProvider;

import java.util.ArrayList;
import java.util.UUID;

public class ScreenShareProviderImpl implements ScreenShareProvider{
    private static final String TAG = ScreenShareProviderImpl.class.getSimpleName();
    private Context mAppContext;
    private MxBinderSdk mBinderSdk;
    /**
     * Captured once at construction; its object id keys every property read and the start request,
     * while init asks the interactor again when it builds its event source.
     */
    private LiveSession mSessionObject;

    private OnScreenShareEventListener mEventListener;
    /**
     * Page id taken from a successful start-sharing response; it stays null until then.
     */
    private String mScreenSharePageId;

    private LiveSessionInteractor mLiveSessionInteractor;

    /**
     * Obtained lazily by checkToInitDSModel, which attaches its event sink on first fetch; every
     * public control method below does nothing while it is null.
     */
    private DSEngineController mDSModel;
    /**
     * Cached so startScreenShareComponent can apply it after the engine exists, even if it was set
     * before.
     */
    private View mTargetView;
    private ArrayList<View> mIgnoreViews;
    /**
     * Called only from startScreenShareComponent after StartDS succeeds; a failed start request
     * goes to the listener instead, and the field is not cleared, so a later successful start
     * calls it again.
     */
    private ApiCallback<ScreenShareProvider> mStartCallback;


    public ScreenShareProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor liveSessionInteractor,
                                   final OnScreenShareEventListener eventListener) {
        mAppContext = context;
        mBinderSdk = binderSdk;
        mLiveSessionInteractor = liveSessionInteractor;
        mEventListener = eventListener;

        mSessionObject = mLiveSessionInteractor.getSessionObject();
    }

    public void setEventListener(OnScreenShareEventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public void init() {
        // Without this subscription no page-switch event reaches onSwitchToScreenSharePage, so
        // startShare alone never starts the engine.
        LiveSessionEvents sessionEvents = new LiveSessionEvents(mBinderSdk, mLiveSessionInteractor.getSessionObject());
        sessionEvents.setOnScreenShareEventCallback(new LiveSessionEvents.OnScreenShareEventListener(){
            @Override
            public void onScreenShareConfStarted() {
                // The app gets the provider here, to start or join the share with.
                mEventListener.onScreenShareStarted(ScreenShareProviderImpl.this);
            }

            @Override
            public void onScreenShareConfUpdated() {

            }

            @Override
            public void onScreenShareConfEnded() {

            }
            @Override
            public void onScreenShareStatusUpdated(long curState){

            }
        });
        sessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener(){

            @Override
            public void onPageSharingSwitched() {
                onSwitchToScreenSharePage();
            }

            @Override
            public void onPageSharingStopped() {

            }

        });
        sessionEvents.subscribeEvents();
    }

    @Override
    public void startShare(View targetView, boolean startWithPause, ApiCallback<ScreenShareProvider> result) {
        mTargetView = targetView;
        mStartCallback = result;
        // When the session property says a share is already in progress, no page is requested; the
        // view and callback are still stored and the callback fires only if a later page switch
        // starts the engine.
        if (!isShareInProgress()) {
            createDesktopSharePage();
        }
    }

    @Override
    public void joinShare(ApiCallback<Boolean> result) {
        // Lazily obtains the engine, then joins with the current conference settings; reports
        // not-ready when the engine can't be prepared or JoinDS returns false.
        boolean joined = joinScreenShareConference();
        if (result != null) {
            if (joined) {
                result.onCompleted(true);
            } else {
                result.onFailed(MeetClient.ERR_SCREENSHARE_CONF_ISNOT_READY, "Screen Share isn't joined");
            }
        }
    }

    @Override
    public void updateTargetView(View targetView) {
        mTargetView = targetView;
        if (mDSModel != null) {
            mDSModel.setTargetView(targetView);
        }
    }

    @Override
    public void stopShare(ApiCallback<Void> result) {
        if (mDSModel != null) {
            mDSModel.StopDS();
        }
        // Completion is reported even when no engine exists and nothing was stopped.
        if (result != null) {
            result.onCompleted(null);
        }
    }

    @Override
    public void startCapture(View targetView) {
        mTargetView = targetView;
        if (mDSModel != null) {
            mDSModel.StartCapture(targetView);
        }
    }

    @Override
    public void setIgnoreViews(ArrayList<View> views) {
        // The reference is kept so the list can be applied once the engine starts.
        mIgnoreViews = views;
        if (mDSModel != null) {
            mDSModel.setIgnoredViews(views);
        }
    }

    @Override
    public void pauseShare() {
        if (mDSModel != null) {
            mDSModel.PauseDS();
        }
    }

    @Override
    public void resumeShare() {
        if (mDSModel != null) {
            mDSModel.ResumeDS();
        }
    }

    private void createDesktopSharePage() {
        JsonRequest request = new JsonRequest("START_DESKTOP_SHARING");
        // Each request gets a fresh random id, and the object id ties it to this session.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mSessionObject.getObjectId());

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    onScreenSharePageCreated(response);
                } else {
                    mEventListener.onScreenShareFailed(0, "");
                }
            }
        });
    }

    private void onScreenSharePageCreated(JsonResponse response) {
        mScreenSharePageId = response.getDatas().stringValueWithKey("page_id");
        // Startup continues in startScreenShareComponent, reached through the page-switch callback
        // registered in init.
        mLiveSessionInteractor.switchToPage();
    }

    private void onSwitchToScreenSharePage() {
        startScreenShareComponent();
    }

    private boolean isShareInProgress() {
        return mBinderSdk.getPropertyBoolValue(mSessionObject.getObjectId(), "", "desktop_share_is_in_progress");
    }

    private int getShareStatus() {
        return mBinderSdk.getPropertyIntValue(mSessionObject.getObjectId(), "", "desktop_share_status");
    }

    private void startScreenShareComponent() {
        // Non-presenters do nothing here. The target view is set before StartDS, while ignored
        // views, the callback and the listener follow only when StartDS returns true.
        if (mLiveSessionInteractor.isPresenter() && checkToInitDSModel()) {
            MXProxyInfo proxyInfo = null;
            mDSModel.setTargetView(mTargetView);
            boolean bStartDS = mDSModel.StartDS(getScreenShareConfInfo(null), proxyInfo);
            if (bStartDS) {
                mDSModel.setIgnoredViews(mIgnoreViews);
                if (mStartCallback != null) {
                    mStartCallback.onCompleted(this);
                }
                mEventListener.onScreenShareStarted(this);
            }
        }
    }

    private void checkScreenShareState() {
        SharingPage page = mLiveSessionInteractor.getSharingPage();
        if (page == null) {
            return;
        }
        if (page.getPageType() == SharingPage.TYPE_SCREENSHARE) {
            if (mLiveSessionInteractor.isPresenter()) {
                startScreenShareConference();
            } else {
                if (isShareInProgress()) {
                    joinScreenShareConference();
                }
            }
        }
    }


    private void startScreenShareConference() {
        if (checkToInitDSModel()) {
            DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = getScreenShareConfInfo(null);
            mDSModel.StartDS(dsConfInfo, null);
        }
    }

    private boolean joinScreenShareConference() {
        if (checkToInitDSModel()) {
            DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = getScreenShareConfInfo(null);
            return mDSModel.JoinDS(dsConfInfo, null);
        }
        return false;
    }


    private DSDefines.MX_DESKTOPSHARINGCONFIG getScreenShareConfInfo(final SharingPage page){
        String KEY_SESSION_ID = "sessionid=";
        DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = new DSDefines.MX_DESKTOPSHARINGCONFIG();
        String confToken = mBinderSdk.getPropertyStringValue(mSessionObject.getObjectId(), "", "desktop_share_conf_token");
        String serverIp = mBinderSdk.getPropertyStringValue(mSessionObject.getObjectId(), "", "desktop_share_conf_ip");
        dsConfInfo.Port = mBinderSdk.getPropertyIntValue(mSessionObject.getObjectId(), "", "desktop_share_conf_port");
        dsConfInfo.DSId = mBinderSdk.getPropertyStringValue(mSessionObject.getObjectId(), "", "desktop_share_conf_id");

        dsConfInfo.ServerAddr =  String.format("wss://%s:%d/ds", serverIp, dsConfInfo.Port);
        dsConfInfo.IsPresenter = mLiveSessionInteractor.isPresenter();
        // A conference id of abc and token t1 give MDSabc:t1.
        dsConfInfo.Token =  "MDS"+dsConfInfo.DSId+":"+confToken;
        dsConfInfo.RosterId = KEY_SESSION_ID+mSessionObject.getMyParticipantId();
        return dsConfInfo;
    }

    /**
     * Returns true only when an engine instance was obtained and its isInited() returns false;
     * otherwise it logs a warning and returns false. The sink forwards monitor shared, unshared
     * and mouse updates to the listener.
     */
    private boolean checkToInitDSModel() {
        // DS Model Init
        if (mDSModel == null) {
            mDSModel = DSEngineController.getDSEngineInst();
            if (mDSModel != null) {
                mDSModel.setSink(new DSEngineController.IDSProviderSink() {
                    @Override
                    public void OnConnected() {

                    }

                    @Override
                    public void OnMointorShared(DSDefines.MX_MONITOR monitor, int[] pMonitorBuf) {
                        mEventListener.onMonitorShared();
                    }

                    @Override
                    public void OnMonitorUnshared(DSDefines.MX_MONITOR monitor) {
                        mEventListener.onMonitorUnShared();
                    }

                    @Override
                    public void OnMointorUpdatedWithBuf(DSDefines.MX_MONITOR monitor, Rect rcUpdated, int[] pMonitorBuf) {

                    }

                    @Override
                    public void OnMouseUpdate(DSDefines.MX_MOUSEINFO mouseInfo) {
                        mEventListener.onMouseUpdate();
                    }

                    @Override
                    public void OnDisconnected() {

                    }
                    @Override
                    public void OnProxyFailed() {

                    }
                });
            }
        }

        if (mDSModel == null || mDSModel.isInited()) {
            Log.w(TAG, "startScreenShareComponent");
            return false;
        }
        return true;
    }

}
