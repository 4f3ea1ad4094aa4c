package com.belrazo.binder.dsjava;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.belrazo.isdk.impl.BinderServer;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the native desktop-share engine (one per process). It connects to nothing: it keeps
 * the share state (inited, started as presenter or joined as viewer, paused, stopped), the config,
 * target view and ignored views it was given, and reports through IDSProviderSink as the engine
 * would: connected on start or join, the presenter's monitor shared with its captured pixels,
 * unshared and disconnected on stop. When the presenter stops, it ends the share on the binder
 * server stand-in, as the share server would: its meet then has no share in progress. The proxy
 * info is the SDK's MXProxyInfo (in the module above this one, hence Object here); the stand-in
 * does not use it.
 */
public class DSEngineController {

    public enum State { IDLE, PRESENTING, VIEWING, PAUSED, STOPPED }

    public interface IDSProviderSink {
        void OnConnected();
        void OnMointorShared(DSDefines.MX_MONITOR monitor, int[] pMonitorBuf);
        void OnMonitorUnshared(DSDefines.MX_MONITOR monitor);
        void OnMointorUpdatedWithBuf(DSDefines.MX_MONITOR monitor, Rect rcUpdated, int[] pMonitorBuf);
        void OnMouseUpdate(DSDefines.MX_MOUSEINFO mouseInfo);
        void OnDisconnected();
        void OnProxyFailed();
    }

    private static DSEngineController sInstance;

    private IDSProviderSink mSink;
    private State mState = State.IDLE;
    private DSDefines.MX_DESKTOPSHARINGCONFIG mConfig;
    private View mTargetView;
    private ArrayList<View> mIgnoredViews;
    private DSDefines.MX_MONITOR mMonitor;

    public static synchronized DSEngineController getDSEngineInst() {
        if (sInstance == null) {
            sInstance = new DSEngineController();
        }
        return sInstance;
    }

    public void setSink(IDSProviderSink sink) {
        mSink = sink;
    }

    /** True from a successful start or join until the share is stopped. */
    public boolean isInited() {
        return mState != State.IDLE && mState != State.STOPPED;
    }

    public boolean StartDS(DSDefines.MX_DESKTOPSHARINGCONFIG config, Object proxyInfo) {
        if (!connect(config)) {
            return false;
        }
        mState = State.PRESENTING;
        mMonitor = new DSDefines.MX_MONITOR();
        if (mSink != null) {
            mSink.OnMointorShared(mMonitor, capture());
        }
        return true;
    }

    public boolean JoinDS(DSDefines.MX_DESKTOPSHARINGCONFIG config, Object proxyInfo) {
        if (!connect(config)) {
            return false;
        }
        mState = State.VIEWING;
        return true;
    }

    public void StopDS() {
        if (!isInited()) {
            return;
        }
        if (mState != State.VIEWING) {
            BinderServer server = BinderServer.get();
            synchronized (server) {
                for (JSONObject meet : server.all("boards")) {
                    if (mConfig.DSId.equals(meet.optString("desktop_share_conf_id"))) {
                        BinderServer.put(meet, "desktop_share_is_in_progress", false);
                    }
                }
            }
        }
        mState = State.STOPPED;
        if (mSink != null) {
            if (mMonitor != null) {
                mSink.OnMonitorUnshared(mMonitor);
            }
            mSink.OnDisconnected();
        }
        mMonitor = null;
    }

    public void PauseDS() {
        if (mState == State.PRESENTING) {
            mState = State.PAUSED;
        }
    }

    public void ResumeDS() {
        if (mState == State.PAUSED) {
            mState = State.PRESENTING;
        }
    }

    public void setTargetView(View view) {
        mTargetView = view;
    }

    /** Captures the target view now and reports the frame while presenting. */
    public void StartCapture(View view) {
        mTargetView = view;
        if (mState == State.PRESENTING && mSink != null) {
            int[] buf = capture();
            mSink.OnMointorUpdatedWithBuf(mMonitor, new Rect(0, 0, mMonitor.Width, mMonitor.Height), buf);
        }
    }

    public void setIgnoredViews(ArrayList<View> views) {
        mIgnoredViews = views;
    }

    public State getState() {
        return mState;
    }

    public DSDefines.MX_DESKTOPSHARINGCONFIG getConfig() {
        return mConfig;
    }

    public View getTargetView() {
        return mTargetView;
    }

    public ArrayList<View> getIgnoredViews() {
        return mIgnoredViews;
    }

    private boolean connect(DSDefines.MX_DESKTOPSHARINGCONFIG config) {
        // The engine needs a conference to connect to, and runs one share at a time.
        if (config == null || config.DSId == null || config.DSId.isEmpty() || isInited()) {
            return false;
        }
        mConfig = config;
        if (mSink != null) {
            mSink.OnConnected();
        }
        return true;
    }

    /** The target view's pixels with the ignored views left out (hidden while drawing). */
    private int[] capture() {
        View view = mTargetView;
        int w = view == null ? 0 : view.getWidth();
        int h = view == null ? 0 : view.getHeight();
        mMonitor.Width = w;
        mMonitor.Height = h;
        int[] buf = new int[w * h];
        if (w > 0 && h > 0) {
            ArrayList<View> hidden = new ArrayList<>();
            if (mIgnoredViews != null) {
                for (View v : mIgnoredViews) {
                    if (v.getVisibility() == View.VISIBLE) {
                        v.setVisibility(View.INVISIBLE);
                        hidden.add(v);
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            bitmap.getPixels(buf, 0, w, 0, 0, w, h);
            bitmap.recycle();
            for (View v : hidden) {
                v.setVisibility(View.VISIBLE);
            }
        }
        return buf;
    }
}
