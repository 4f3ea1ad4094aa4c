/*
 * Declares the operations a live meeting needs: setup with the SDK and with listeners for session
 * and roster events, starting or joining a meeting with a callback that reports a conference id or
 * a failure, and leaving or ending it. It also covers moving presenter and host roles between
 * participants, and queries on audio, video and screen share readiness, the local user's roles,
 * recording state and participant lookup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.LiveSession;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.meetsdk.SessionProvider;

public interface LiveSessionInteractor extends Interactor
{
    /**
     * Outcome of startMeet and joinMeet: success carries a conference id, failure a code and
     * message.
     */
    interface OnSessionInitCallback
    {
        public void onSessionSuccess(String confId);

        public void onSessionFailed(int code, String message);

    }

    public void init(MxBinderSdk sdk, SessionProvider.OnSessionEventsListener sessionListener, SessionProvider.OnRosterEventsListener rosterListener);

    public void cleanup();

    public void startMeet(String meetId, OnSessionInitCallback callback);

    public void joinMeet(String meetId, OnSessionInitCallback callback);

    public void leaveMeet(ApiCallback<Boolean> callback);

    public void endMeet(ApiCallback<Boolean> callback);

    public void switchToPage();

    public void setPresenterTo(MxParticipant p, ApiCallback<Boolean> callback);

    public void setHostTo(MxParticipant p, ApiCallback<Boolean> callback);

    public void reclaimHost(ApiCallback<Boolean> callback);

    public LiveSession getSessionObject();

    public boolean isAudioConfReady();

    public boolean isVideoConfReady();

    public boolean isScreenShareConfReady();

    public boolean isPresenter();

    public boolean isHost();

    /**
     * Looks up a participant by its numeric ssrc value; getParticipantByRosterId is the
     * string-keyed alternative.
     */
    public MxParticipant getParticipantBySSRC(long ssrc);

    public MxParticipant getParticipantByRosterId(String rosterId);

    public void querySenderByChatId(String chatId, ApiCallback<MxParticipant> callback);

    public SharingPage getSharingPage();

    public int getRecordingState();

    public MxParticipant getMyRoster();

}
