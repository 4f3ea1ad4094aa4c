/*
 * Connects a live session to a WebRTC audio conference and reports voice events to one listener.
 * initWith supplies the SDK and session interactor that the other methods read, so it must run
 * first. joinVoip reads the conference settings from session properties, creates or reuses the
 * media model, binds a callback and starts joining. The bound callback moves mChannelState through
 * Joining, Joined, Left or None, answers the join's ApiCallback, and forwards speaker, network,
 * volume and QoS events. Joins, leaves and mute changes are also reported to the server as JSON
 * requests on the session object, sent through the SDK, and their responses are only logged.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.LiveSession;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.moxtra.MXAudioConfConfig;
import org.webrtc.moxtra.MXEdgeServerInfo;
import org.webrtc.moxtra.MXNetworkProxyInfo;
import org.webrtc.moxtra.MXRTCMediaModel;
import org.webrtc.moxtra.MXRTCMediaModelCallback;
import org.webrtc.moxtra.MXRosterNetwork;

/**
 * Implements VoipProvider through MxVoipProvider, which adds no members of its own.
 */
public class AudioProviderImpl implements MxVoipProvider {
    private static final String TAG = AudioProviderImpl.class.getSimpleName();
    private Context mAppContext = null;
    private LiveSession mLiveSession;
    private LiveSessionInteractor mLiveSessionInteractor;
    /*
    Audio conf cmd and status
     */
    private MXRTCMediaModel mRtcMode;
    /**
     * Reused across joins; queryAudioConfInfo overwrites its fields before each
     * joinAudioConference call.
     */
    private MXAudioConfConfig mAudioConfCfg = new MXAudioConfConfig();
    /**
     * Passed to joinAudioConference as created; nothing in this class sets its fields.
     */
    private MXNetworkProxyInfo mProxyInfo = new MXNetworkProxyInfo();
    // callback to report
    private OnVoipEventsListener mAudioEventsListener;
    /**
     * None until a join. It becomes Joining after joinVoip, Joined or Left from the model's
     * callbacks, Left after leaveVoip, and None again after a stream error.
     */
    private VoipChannelState mChannelState = VoipChannelState.None;
    /**
     * Kept from joinVoip until the Joined callback, so a join requested as muted can mute right
     * after connecting. It is cleared only in that muted case.
     */
    private VoipConfig mJoinCfg;


    private MxBinderSdk mSdk;


    public AudioProviderImpl(Context context) {
        this.mAppContext = context;
    }

    /**
     * Must run before joinVoip, mute and muteAllOthers, which dereference mSdk and mLiveSession.
     * The session object is taken from the interactor once here and cached.
     */
    public void initWith(MxBinderSdk sdk,final LiveSessionInteractor sessionInteractor) {
        Log.w(TAG,"initWith sessionInteractor="+sessionInteractor );
        mSdk = sdk;
        mLiveSessionInteractor = sessionInteractor;
        mLiveSession = mLiveSessionInteractor.getSessionObject();
    }

    /**
     * Leaves first so the LEAVE_AUDIO report can still use the session. Once the interactor is
     * cleared, a later joinVoip fails at once, and muteSelf and unmuteSelf do nothing.
     */
    public void cleanup() {
        Log.w(TAG,"cleanup" );
        leaveVoip();
        mLiveSessionInteractor = null;
    }

    @Override
    public void setEventListener(@NonNull OnVoipEventsListener listener) {
        mAudioEventsListener = listener;
    }

    @Override
    public void joinVoip(VoipConfig cfg, ApiCallback<Boolean> callback) {
        Log.w(TAG,"joinVoip cfg="+cfg+" callback="+callback);
        // Code 0 with an empty message is the failure for a provider that was never initialized or
        // has been cleaned up.
        if(mLiveSessionInteractor == null) {
            callback.onFailed(0,"");
            Log.e(TAG,"joinVoip mLiveSessionInteractor" );
            return;
        } else if(!mLiveSessionInteractor.isAudioConfReady()){
            Log.e(TAG,"joinVoip audio conference is not ready yet!" );
            callback.onFailed(MeetClient.ERR_AUDIO_CONF_ISNOT_READY, "Audio Conference isn't ready, something is wrong with backend mms server!");
            return;
        }
        // Filling the config first means joinAudioConference below sees this session's meet id,
        // token, ports and edge servers.
        queryAudioConfInfo();
        mJoinCfg = cfg;
        // The model is created once and reused until leaveVoip clears it. Each join binds its own
        // callback, so a join after a failed one is answered too.
        if (mRtcMode == null) {
            try {
                if (MXRTCMediaModel.createInst(mAppContext)) {
                    mRtcMode = MXRTCMediaModel.getInst();
                }
            } catch (MXRTCMediaModel.MXRTCExcpetion mxrtcExcpetion) {
                mxrtcExcpetion.printStackTrace();
            }
            if (mRtcMode == null) {
                callback.onFailed(MeetClient.ERR_INTERNAL_SDK_NOT_INIT, "Audio media model can't be created");
                return;
            }
        }
        // The callback is bound before joinAudioConference is called, so status events from this
        // join are routed to this call's ApiCallback.
        setMRTCMediaModelCallback(callback);
        mRtcMode.joinAudioConference(mAudioConfCfg, mProxyInfo, mAppContext.getPackageName());
        // report
        mChannelState = VoipChannelState.Joining;
    }

    @Override
    public void leaveVoip() {
        Log.w(TAG,"leaveVoip mRtcMode="+mRtcMode);
        // With no model, nothing is sent to the server, but the state still becomes Left and the
        // listener still hears onVoipLeft.
        if(mRtcMode != null) {
            // report leaving the audio conference
            updateVoipConfState(mRtcMode.getSSRC(),false,false);
            mRtcMode.leaveAudioConference();
            // Unbinding before dropping the reference keeps the old model's callbacks from
            // touching this provider; the next joinVoip creates a fresh model.
            mRtcMode.setCallback(null);
            mRtcMode = null;
        }
        mChannelState = VoipChannelState.Left;
        if (mAudioEventsListener != null){
            mAudioEventsListener.onVoipLeft();
            // The listener is dropped after one onVoipLeft, so a caller that joins again must call
            // setEventListener again to receive events.
            mAudioEventsListener = null;
        }
    }

    @Override
    public void muteSelf() {
        if(mLiveSessionInteractor != null) {
            mute(mLiveSessionInteractor.getMyRoster());
        }
    }

    @Override
    public void unmuteSelf() {
        if(mLiveSessionInteractor != null) {
            unmute(mLiveSessionInteractor.getMyRoster());
        }
    }

    @Override
    public void mute(MxParticipant participant) {
        if(participant == null) {
            return;
        }
        // Only the local participant's audio is muted in the media model; for others the server is
        // simply told, with the participant named by roster id.
        if(participant.isMyself()){
            if (mRtcMode != null) {
                mRtcMode.muteAudio();
            }
            updateVoipMuteState(true,null);
        } else {
            // Other participants must be SessionRoster instances, or this cast throws.
            updateVoipMuteState(true,((SessionRoster)participant).getId());
        }

    }

    @Override
    public void unmute(MxParticipant participant) {
        if(participant == null) {
            return;
        }
        if(participant.isMyself()) {
            if (mRtcMode != null) {
                mRtcMode.unmuteAudio();
            }
            updateVoipMuteState(false,null);
        } else {
            // Unmuting someone else is only a server request; no local media is touched.
            updateVoipMuteState(false,((SessionRoster)participant).getId());

        }
    }

    @Override
    public void muteAllOthers() {
        // The request carries only the session object id and a fresh request id. The response is
        // only logged, and local audio is not changed.
        JsonRequest req = new JsonRequest("MUTE_ALL");
        req.setObjectId(mLiveSession.getObjectId());
        req.setRequestId(UUID.randomUUID().toString());
        mSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    Log.d(TAG, "muteAllOthers muteAllOthers successfully!");
                } else if (response.isRequestDone()) {
                    Log.e(TAG, "onResponse, fail to muteAllOthers...");
                }
            }
        });
    }

    @Override
    public VoipChannelState getChannelState() {
        return mChannelState;
    }


    /*
    Private methods
     */
    private void queryAudioConfInfo(){
        // Every setting comes from a session property keyed by the live session's object id. The
        // ports are read as longs and narrowed to int.
        mAudioConfCfg.meetId = mSdk.getPropertyStringValue(mLiveSession.getObjectId(), "", "audio_conf_id");
        mAudioConfCfg.token = mSdk.getPropertyStringValue(mLiveSession.getObjectId(), "", "audio_conf_token");
        mAudioConfCfg.serverAddr = mSdk.getPropertyStringValue(mLiveSession.getObjectId(), "", "audio_conf_address");
        // Identifies this client in the conference by the local roster's participant id.
        mAudioConfCfg.rosterId = mLiveSessionInteractor.getMyRoster().getParticipantId();
        mAudioConfCfg.udpPort = (int)mSdk.getPropertyLongValue(mLiveSession.getObjectId(), "", "audio_udp_port");
        mAudioConfCfg.tcpPort = (int) mSdk.getPropertyLongValue(mLiveSession.getObjectId(), "", "audio_tcp_port");
        String edgeServersInfo = mSdk.getPropertyStringValue(mLiveSession.getObjectId(), "", "audio_edge_servers");
        // Each array entry becomes one edge server. On a JSONException, parsing stops there:
        // entries added before the bad one stay in the config, and the join still goes ahead.
        try {
            JSONArray jsonEdges = new JSONArray(edgeServersInfo);
            for(int i =0;i<jsonEdges.length();i++) {
                JSONObject jsonEdge = jsonEdges.getJSONObject(i);
                MXEdgeServerInfo edgeServerInfo = new MXEdgeServerInfo();
                edgeServerInfo.avaiabilityZone = jsonEdge.getString("availability_Zone");
                edgeServerInfo.serverAddr = jsonEdge.getString("server_addr");
                edgeServerInfo.udpPort = jsonEdge.getInt("port");
                edgeServerInfo.tcpPort = jsonEdge.getInt("tcp_port");
                mAudioConfCfg.addEdgeServer(edgeServerInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"queryAudioConfInfo edgeServersInfo="+edgeServersInfo+" meetId="+mAudioConfCfg.meetId);
    }

    private void setMRTCMediaModelCallback(final ApiCallback<Boolean> callback) {
        // With no callback the model is left unbound, so status events from this join are not
        // handled here.
        if(mRtcMode == null || callback == null) {
            return;
        }
        mRtcMode.setCallback(new MXRTCMediaModelCallback() {
            @Override
            public void onACStreamActivedSpeakers(long[] ssrcs) {
                Log.d(TAG, "");
                // Each SSRC is mapped to a participant through the interactor, keeping the model's
                // order. An empty array or a missing listener sends nothing.
                if(ssrcs != null && ssrcs.length!=0 && mAudioEventsListener != null) {
                    MxParticipant[] activeSpeakers = new MxParticipant[ssrcs.length];
                    for(int i =0;i<ssrcs.length;i++) {
                        activeSpeakers[i] = mLiveSessionInteractor.getParticipantBySSRC(ssrcs[i]);
                    }
                    mAudioEventsListener.onActiveSpeakers(activeSpeakers);
                }
            }

            @Override
            public void onACStreamStatusJoined() {
                // The join callback is answered before any muted-join handling runs.
                mChannelState = VoipChannelState.Joined;
                callback.onCompleted(true);
                // Example: joinVoip with isMuted true leads to muteAudio here and to JOIN_AUDIO
                // with mute=true and this client's SSRC; otherwise JOIN_AUDIO goes out with
                // mute=false.
                if (mJoinCfg != null && mJoinCfg.isMuted) {
                    mRtcMode.muteAudio();
                    mJoinCfg = null;
                    updateVoipConfState(mRtcMode.getSSRC(),true,true);

                } else {
                    updateVoipConfState(mRtcMode.getSSRC(),true,false);
                }
                Log.d(TAG, "onACStreamStatusJoined");
            }

            @Override
            public void onACStreamStatusJoining() {
                Log.d(TAG, "onACStreamStatusJoining");
                mChannelState = VoipChannelState.Joining;
            }

            @Override
            public void onACStreamStatusLeft() {
                // A normal end of the stream keeps the listener registered, unlike leaveVoip.
                mChannelState = VoipChannelState.Left;
                Log.d(TAG, "onACStreamStatusLeft");
                if (mAudioEventsListener != null) {
                    mAudioEventsListener.onVoipLeft();
                }
            }

            // An error resets the state to None rather than Left, but the listener hears the same
            // onVoipLeft. An error while joining also fails the join callback.
            @Override
            public void onACStreamStatusError(int code, int codeType) {
                Log.d(TAG, "onACStreamStatusError code=" + code + " codeType=" + codeType);
                if (mChannelState == VoipChannelState.Joining) {
                    callback.onFailed(code, "Fail to join the audio conference");
                }
                mChannelState = VoipChannelState.None;
                if(mAudioEventsListener != null) {
                    mAudioEventsListener.onVoipLeft();
                }
            }
            @Override
            public void onACNetworkIndication(int connType, int latency, int lossRate) {
                Log.d(TAG, "onACNetworkIndication connType= " + connType + " latency=" + latency + " lossRate=" + lossRate);
                if (mAudioEventsListener != null) {
                    mAudioEventsListener.onVoipNetworkIndicator(connType, latency, lossRate);
                }
            }

            @Override
            public void onACDeviceVolumeLevel(long speaker, long micphone) {
                Log.d(TAG, "onACDeviceVolumeLevel speaker= " + speaker + " micphone=" + micphone);
                if (mAudioEventsListener != null) {
                    mAudioEventsListener.onVoiceDeviceVolumeLevel(speaker, micphone);
                }
            }

            @Override
            public void onACRostersNetwork(MXRosterNetwork[] mxRosterNetworks) {
                Log.d(TAG, "onACNetworkIndication mxRosterNetworks size= " + (mxRosterNetworks == null ? 0 : mxRosterNetworks.length));
                if(mxRosterNetworks == null || mxRosterNetworks.length<=0) {
                    return;
                }
                ArrayList<ParticipantVoipQoS> lstParticipantsAudioQoS = new ArrayList<ParticipantVoipQoS>();
                // Entries whose SSRC maps to no participant are dropped. For example, three
                // entries with one unknown SSRC give a list of two, and if all are unknown the
                // listener still gets an empty list.
                for(int i =0;i<mxRosterNetworks.length;i++) {
                    ParticipantVoipQoS qos = new ParticipantVoipQoS();
                    MxParticipant participant = mLiveSessionInteractor.getParticipantBySSRC(mxRosterNetworks[i].ssrc);
                    if(participant != null) {
                        qos.participant = participant;
                        qos.jitter = mxRosterNetworks[i].jitter;
                        qos.tcpLatency = mxRosterNetworks[i].tcpLatency;
                        qos.udpLossRate = mxRosterNetworks[i].udpLossRate;
                        // The engine's quality code is converted to the SDK's VoipQuality by its
                        // numeric value.
                        qos.quality = VoipQuality.valueOf(mxRosterNetworks[i].quality.getValue());
                        lstParticipantsAudioQoS.add(qos);
                    }else {
                        Log.e(TAG,"onACRostersNetwork can't find the participant! ssrc="+mxRosterNetworks[i].ssrc);
                    }

                }
                if (mAudioEventsListener != null) {
                    mAudioEventsListener.onParticipantQoSUpdate(lstParticipantsAudioQoS);
                }

            }
        });
    }

    /**
     * A null rosterId means the request is about the local user; otherwise roster_id names the
     * target. Example: mute(self) sends MUTE with no data item, and unmute(other) sends UNMUTE
     * with roster_id set.
     */
    private void updateVoipMuteState(final boolean isMuted, String rosterId) {
        JsonRequest req = new JsonRequest("UNMUTE");
        if(isMuted) {
            req.setType("MUTE");
        }
        req.setObjectId(mLiveSession.getObjectId());
        req.setRequestId(UUID.randomUUID().toString());
        if(rosterId != null) {
            req.addDataItem("roster_id", rosterId);
        }
        mSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A response that is neither a success nor done is ignored.
                if (response.isRequestSuccess()) {
                    Log.d(TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                } else if (response.isRequestDone()) {
                    Log.e(TAG, "onResponse, fail to updateWithEmail my Voip state");
                }
            }
        });
    }

    /**
     * Example: a muted join sends JOIN_AUDIO with mute=true and the SSRC. leaveVoip sends
     * LEAVE_AUDIO with only the object id, and the SSRC it passes goes unused.
     */
    private void updateVoipConfState(final long ssrc, final boolean isJoin, final boolean isMuted) {
        JsonRequest req = new JsonRequest("JOIN_AUDIO");
        if(!isJoin) {
            req.setType("LEAVE_AUDIO");
        }
        req.setObjectId(mLiveSession.getObjectId());
        req.setRequestId(UUID.randomUUID().toString());
        if(isJoin) {
            req.addDataItem("mute",isMuted);
            req.addDataItem("ssrc",ssrc);
        }
        mSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    Log.d(TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                } else if (response.isRequestDone()) {
                    Log.e(TAG, "onResponse, fail to updateWithEmail my Voip state");
                }
            }
        });
    }
}
