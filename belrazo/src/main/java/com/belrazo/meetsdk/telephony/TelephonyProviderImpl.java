/*
 * Reports the local participant's dial-in telephony state and the session's dial-in numbers.
 * getNumbersInfo parses the session's telephone_numbers property; getState first checks whether
 * that list is empty, then consults the user's own roster entry, and isTelephonyJoined narrows the
 * state to joined or not. Nothing is cached, so each call re-reads and re-parses the property.
 */
package com.belrazo.meetsdk.telephony;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.LiveSession;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.meetsdk.TelephonyProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TelephonyProviderImpl implements TelephonyProvider {
    private static final String TAG = TelephonyProviderImpl.class.getSimpleName();

    private MxBinderSdk mSdk;
    private LiveSessionInteractor mSessionInteractor;
    private LiveSession mLiveSession;
    public TelephonyProviderImpl(@NonNull MxBinderSdk sdk, @NonNull LiveSessionInteractor sessionInteractor) {
        mSdk = sdk;
        mSessionInteractor = sessionInteractor;
        mLiveSession = mSessionInteractor.getSessionObject();
    }

    @Override
    public boolean isTelephonyJoined() {
        TelephonyState state = getState();
        // Joined means in the telephony session, whether muted or not.
        return state == TelephonyState.Mute || state == TelephonyState.Online;
    }

    @Override
    public TelephonyState getState() {
        // No numbers means telephony is unavailable, so None is returned before the roster is
        // checked.
        if (getNumbersInfo().size() <= 0) {
            Log.w(TAG, "getState: there isn't telephony numbers!");
            return TelephonyState.None;
        }

        MxParticipant myRoster = mSessionInteractor.getMyRoster();
        if (myRoster.isInTelephonySession()) {
            return myRoster.isTelephonyMuted() ? TelephonyState.Mute : TelephonyState.Online;
        } else {
            return TelephonyState.Offline;
        }

    }

    @Override
    public List<PhoneNumberInfo> getNumbersInfo() {
        String jsonStringPhoneNumbers;
        ArrayList<PhoneNumberInfo> lstNumbersInfo = new ArrayList<PhoneNumberInfo>();
        if (mLiveSession == null) {
            Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            return lstNumbersInfo;
        }

        // get numbers and locations from session
        jsonStringPhoneNumbers = mSdk.getPropertyStringValue(mLiveSession.getObjectId(), null, "telephone_numbers");
        // The property holds an array of two parallel arrays, numbers then locations:
        // [["n1","n2"],["l1","l2"]] yields two entries pairing n1 with l1 and n2 with l2.
        if (jsonStringPhoneNumbers.length() > 0) {
            // parse the json string and saved in the list
            try {
                JSONArray jsonNumbers = new JSONArray(jsonStringPhoneNumbers);
                // Fewer than two inner arrays, or arrays of different lengths, give an empty list.
                if (jsonNumbers.length() > 1) {
                    JSONArray jsonArrNumbers = (JSONArray)jsonNumbers.get(0);
                    JSONArray jsonArrLocatioins = (JSONArray)jsonNumbers.get(1);
                    if (jsonArrNumbers.length() == jsonArrLocatioins.length()) {
                        for (int i = 0; i < jsonArrNumbers.length(); i++) {
                            PhoneNumberInfo info = new PhoneNumberInfo();
                            info.number = jsonArrNumbers.getString(i);
                            info.location = jsonArrLocatioins.getString(i);
                            lstNumbersInfo.add(info);
                        }
                    }
                }
            } catch (JSONException e) {
                // Entries added before the exception stay in the returned list.
                e.printStackTrace();
                Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            }
        }

        return lstNumbersInfo;
    }
}
