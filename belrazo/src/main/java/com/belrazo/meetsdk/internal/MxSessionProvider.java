/*
 * Extends the public session provider with role checks, host and presenter handover, reclaiming
 * host, and access to the session's live session interactor.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.meetsdk.SessionProvider;

public interface MxSessionProvider extends SessionProvider {

    public boolean isHost();
    public boolean isPresenter();
    public boolean isAttendee();

    public void setHostTo(MxParticipant part);
    public void setPresenterTo(MxParticipant part);

    public void reclaimHost();

    LiveSessionInteractor getLiveSessionInteractor();
}
