/*
 * Wraps one chat message in a live session as a ChatMessage. It reads the message text from the
 * SDK and resolves the sender once, at construction, through the session interactor.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.MxParticipant;

public class MxChatMessage extends EntityBase implements ChatMessage {

    public MxChatMessage(MxBinderSdk sdk, LiveSessionInteractor sessionInteractor, String objectId, String itemId) {
        super(sdk, objectId, itemId);
        // The interactor must be set before querySender, which uses it. The sender stays null
        // until the callback completes.
        this.mLiveSessionInteractor = sessionInteractor;
        querySender();
    }

    @Override
    public MxParticipant getSender() {
        return mSender;
    }

    @Override
    public String getMessage() {
        // A null SDK gives null instead of a lookup.
        if (this.mBinderSdk == null) {
            return null;
        }

        return this.getProperty("text");
    }

    MxParticipant mSender;
    private LiveSessionInteractor mLiveSessionInteractor;

    private void querySender() {
        String actorItemId = getProperty("actor");
        mLiveSessionInteractor.querySenderByChatId(actorItemId, new ApiCallback<MxParticipant>() {

            @Override
            public void onCompleted(MxParticipant sender) {
                mSender = sender;
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e("MxChatMessage", "onFailed code=" + code + " message=" + message);
                // On failure the sender is reset to null and the error is logged.
                mSender = null;
            }
        });
    }
}
