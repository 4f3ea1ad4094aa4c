/*
 * Drives the profile interactor for the signed-in test user and checks where its changes land: in
 * the user object, in the server-side data and in subscribed callbacks. Update calls report back
 * through a Result whose completed field counts callbacks, while profile notifications are counted
 * separately with an AtomicInteger. The last test works through organisation invitations in a
 * fixed order (join, decline, then join the declined one) before updating the device token and
 * logging out twice.
 */
package com.belrazo.binder.model.interactor;

import static com.belrazo.binder.model.ModelTestSupport.*;
import static org.junit.Assert.*;

import com.belrazo.binder.model.ModelTestSupport.Result;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileInteractorTest {

    @Test
    public void profileUpdatesReachTheServerAndTheSubscribedCallback() throws Exception {
        login(ALICE);
        MyProfileInteractor profile = SdkFactory.getMyProfileInteractor();
        AtomicInteger updates = new AtomicInteger();
        // The callback is registered before subscribe and the count is read after it, so any
        // notification sent by subscribe itself is left out of the later sum.
        profile.addMyProfileCallback(updates::incrementAndGet);
        profile.subscribe();
        int subscribed = updates.get();
        Result<Void> result = new Result<>();

        profile.updateUserName("Alicia", "Stone", result);
        profile.updatePhoneNum("+1 555 0199", result);
        profile.updateUserEmail("alicia@example.net", result);
        // me is fetched once, after three updates; the later picture checks on this same object
        // show that later changes reach it too.
        UserObject me = profile.getCurrentUser();
        assertEquals("Alicia Stone", me.getName());
        assertEquals("+1 555 0199", me.getPhoneNum());
        assertEquals("alicia@example.net", me.getEmail());
        profile.updateUserProfilePicture("a.png", "a2.png", "a4.png", result);
        assertEquals("a4.png", me.getPicture4x());
        profile.clearUserProfilePicture(result);
        assertEquals("", me.getPicture());
        profile.resendEmailConfirmation(result);
        // Six calls report completion but only five notifications arrive, so one of the six calls
        // completes without notifying subscribers.
        assertEquals(6, result.completed);
        assertEquals(subscribed + 5, updates.get());
        try {
            // An empty email must throw IllegalArgumentException, and the catch block checks that
            // the stored email is unchanged.
            profile.updateUserEmail("", result);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("alicia@example.net", me.getEmail());
        }
    }

    @Test
    public void orgAndCapsReadTheUsersData() throws Exception {
        MxBinderSdk sdk = login(ALICE);
        MyProfileInteractor profile = new MyProfileInteractorImpl();
        JSONObject user = object("users", sdk.getUserId());
        JSONObject org = object("orgs", user.getString("org_id"));
        assertEquals(org.getString("id"), profile.getOrgId());
        assertEquals(org.getString("name"), profile.getOrgName());
        assertEquals(org.getString("type"), profile.getOrgType());
        // isOrgOwner must equal whether the org's owner field is the user id, whether that is true
        // or false.
        assertEquals(org.getString("owner").equals(sdk.getUserId()), profile.isOrgOwner());
        assertEquals(user.getInt("level_type"), profile.getUserLevelType());
        assertEquals(user.getInt("bandwidth_cap"), profile.getBandwidthCap());
        assertEquals(user.getInt("cloud_size_max"), profile.getCloudSizeMax());
        assertEquals(user.getInt("user_cap"), profile.getUserCap());
    }

    @Test
    public void invitationsAreJoinedOrDeclinedOnTheServerAndLogoutNeedsAUser() throws Exception {
        MxBinderSdk sdk = login(CAROL);
        MyProfileInteractor profile = new MyProfileInteractorImpl();
        // This user starts outside any org and has at least two invitations in the data.
        assertFalse(profile.isOrgMember());
        JSONArray invitations = object("users", sdk.getUserId()).getJSONArray("org_invitations");
        JSONObject org = object("orgs", invitations.getJSONObject(0).getString("id"));
        String declined = invitations.getJSONObject(1).getString("id");

        assertEquals(0, profile.joinOrg(org.getString("id")));
        assertEquals(0, profile.declineOrg(declined));
        // Joins the invitation that was just declined; its return value is ignored, and the next
        // assertions expect the org to stay the one joined first.
        profile.joinOrg(declined);
        assertEquals(org.getString("id"), profile.getOrgId());
        assertEquals(org.getString("name"), profile.getOrgName());
        assertTrue(profile.isOrgMember());
        assertEquals(0, profile.updateDeviceToken("push-token-1"));
        // The token is read back as the user's device_token property, using an empty second key.
        assertEquals("push-token-1", sdk.getPropertyStringValue(sdk.getUserId(), "", "device_token"));

        Result<Void> result = new Result<>();
        assertEquals(0, profile.logout(result));
        assertEquals(1, result.completed);
        assertEquals(MxBinderSdk.UserState.NONE, sdk.getUserState());
        // A second logout, with no user signed in, returns -1.
        assertEquals(-1, profile.logout(result));
    }
}
