/*
 * Keeps a live list of chat messages for one session and passes chat changes to a listener. init
 * stores the listener and opens one subscribed RETRIEVE_LIST request on the session's comments,
 * using a request id fixed for this instance. Each batch that arrives goes through
 * onChatsOperated, which updates the id-to-message map and fires added, updated and deleted
 * groups. sendChat and deleteChat send single CREATE_COMMENT and DELETE_COMMENT requests and
 * report the result through their callbacks. cleanup drops the listener, interactor and SDK and
 * unregisters the subscription; after that, send and delete fail at once with the not-initialized
 * error.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.MeetClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChatProviderImpl implements ChatProvider {
    private static final String TAG = ChatProviderImpl.class.getSimpleName();

    /**
     * Set by init and cleared by cleanup; while it is null, incoming batches still update the map
     * but only log an error instead of notifying.
     */
    private ChatProvider.OnChatEventListener  mEventListener;

    private MxBinderSdk mBinderSdk;
    private LiveSessionInteractor mLiveSessionInteractor;

    /**
     * Created once per instance, so the same id both tags the subscription request and unregisters
     * its listener in cleanup.
     */
    private String mRequestId;

    /**
     * Keyed by the comment id of each received item; holds the current messages that getMessages
     * copies out.
     */
    private HashMap<String, ChatMessage> mMapChats = new HashMap<>();

    public ChatProviderImpl(MxBinderSdk binder, LiveSessionInteractor interactor) {
        mBinderSdk = binder;
        mLiveSessionInteractor = interactor;
        mRequestId = UUID.randomUUID().toString();
    }

    @Override
    public void init(ChatProvider.OnChatEventListener  listener) {
        mEventListener = listener;

        // The listener is assigned before subscribing, so batches that come back from the
        // subscription find it set.
        subscribeChatMessages();
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup, mEventLisener=" + mEventListener + " mLiveSessionInteractor=" + mLiveSessionInteractor
                + " mBinderSdk=" + mBinderSdk);
        mEventListener = null;
        mLiveSessionInteractor = null;
        if (mBinderSdk != null) {
            // Uses the same id that subscribeChatMessages registered the listener under.
            mBinderSdk.unregisterSubscribeListener(mRequestId);
            mBinderSdk = null;
        }
    }

    @Override
    public void sendChat(final String msg, final ApiCallback<Boolean> callback) {
        // cleanup is the only place that nulls the SDK, and it nulls the interactor at the same
        // time, so this one check also guards the interactor used below.
        if (mBinderSdk == null) {
            callback.onFailed(MeetClient.ERR_INTERNAL_SDK_NOT_INIT, "Internal SDK isn't initialized");
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_COMMENT");
        // Each send gets a fresh request id, unlike the subscription, because its single reply is
        // handled by the listener passed with it.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mLiveSessionInteractor.getSessionObject().getObjectId());
        request.addDataItem("text", msg);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    callback.onFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteChat(ChatMessage chat, final ApiCallback<Boolean> callback) {
        if (mBinderSdk == null) {
            callback.onFailed(MeetClient.ERR_INTERNAL_SDK_NOT_INIT, "Internal SDK isn't initialized");
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mLiveSessionInteractor.getSessionObject().getObjectId());
        // The cast needs a message built by this provider, since onChatsOperated creates
        // MxChatMessage instances; its id is the comment id sent to the server.
        request.addDataItem("comment_id", ((MxChatMessage)chat).getId());
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    callback.onFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public List<ChatMessage> getMessages() {
        // Returns a copy, so callers can change the list without touching the map; the order
        // follows the HashMap, not arrival.
        return new ArrayList<>(mMapChats.values());
    }

    private void subscribeChatMessages() {
        JsonRequest longRequest = new JsonRequest("RETRIEVE_LIST");
        longRequest.setRequestId(mRequestId);
        longRequest.setObjectId(mLiveSessionInteractor.getSessionObject().getObjectId());
        longRequest.setSubscribe(true);
        longRequest.addDataItem("property", "comments");
        // Both onExecute and onResponse send successful data to onChatsOperated, so the first list
        // and any later data are merged the same way.
        mBinderSdk.registerSubscribeListener(mRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    onChatsOperated(response.getDatas());
                } else {
                    Log.w(TAG, "onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    onChatsOperated(response.getDatas());
                } else {
                    Log.w(TAG, "onResponse invalid response!");
                }
            }
        });
        // The listener is registered before the request is sent, so any reply for mRequestId finds
        // it in place.
        mBinderSdk.sendLongRequest(longRequest);
    }

    private void onChatsOperated(JsonResponseData respData) {
        // Each item carries an id and an operation; the three lists collect this batch's changes
        // so each listener method runs at most once per batch.
        List<JsonResponseData> lstJsonChats = respData.datasWithKey("comments");
        List<ChatMessage> addedMessages = new ArrayList<>();
        List<ChatMessage> updatedMessages = new ArrayList<>();
        List<ChatMessage> deletedMessages = new ArrayList<>();

        String binderObjectId = mLiveSessionInteractor.getSessionObject().getObjectId();
        for(JsonResponseData data : lstJsonChats) {
            String chatItemId = data.stringValueWithKey("id");
            String operation = data.stringValueWithKey("operation");

            ChatMessage chat = mMapChats.get(chatItemId);
            // An id not yet in the map, or any ADD, builds a new MxChatMessage and replaces any
            // earlier entry. Example: an UPDATE for an unseen id 42 is reported as added, not
            // updated.
            if (chat == null || "ADD".equals(operation)) {
                chat = new MxChatMessage(mBinderSdk, mLiveSessionInteractor, binderObjectId, chatItemId);
                addedMessages.add(chat);
                mMapChats.put(chatItemId, chat);
            } else if ("DELETE".equals(operation)) {
                deletedMessages.add(chat);
                mMapChats.remove(chatItemId);
            } else if ("UPDATE".equals(operation)) {
                // The stored object is reported as it is; the map does not change.
                updatedMessages.add(chat);
            } else {
                Log.e(TAG, "onChatsOperated Invalid Chat!!!");
            }
        }

        if (mEventListener != null) {
            // Events always go out in a fixed order (added, then updated, then deleted), whatever
            // the order inside the batch.
            if (addedMessages.size() > 0) {
                mEventListener.onNewMessage(addedMessages);
            }
            if (updatedMessages.size() > 0) {
                mEventListener.onMessageUpdated(updatedMessages);
            }
            if (deletedMessages.size() > 0) {
                mEventListener.onMessageDeleted(deletedMessages);
            }
        } else {
            Log.e(TAG, "onChatsOperated NO Event Listener!");
        }
    }
}
