/*
 * Round-trips an InviteesVO through an Android Parcel under Robolectric and checks that each of
 * its five id lists comes back in its own field.
 */
package com.belrazo.binder.model.vo;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteesVOTest {

    @Test
    public void comesBackFromAParcelWithEachListInItsOwnField() {
        InviteesVO vo = new InviteesVO();
        // The lists differ in content and length (2, 1, 2, 1 and 3 entries), so writing and
        // reading them in mismatched orders would put a list in the wrong field and fail a check.
        vo.setEmails(Arrays.asList("a@x.org", "b@x.org"));
        vo.setUserIds(Arrays.asList("U1"));
        vo.setTeamIds(Arrays.asList("T1", "T2"));
        vo.setUniqueIds(Arrays.asList("unique-1"));
        vo.setFacebookIds(Arrays.asList("fb-1", "fb-2", "fb-3"));

        Parcel parcel = Parcel.obtain();
        vo.writeToParcel(parcel, 0);
        // Rewinds to the start of the written data; without this, createFromParcel would start
        // reading at the end.
        parcel.setDataPosition(0);
        InviteesVO back = (InviteesVO) InviteesVO.CREATOR.createFromParcel(parcel);

        assertEquals(vo.getEmails(), back.getEmails());
        assertEquals(vo.getUserIds(), back.getUserIds());
        assertEquals(vo.getTeamIds(), back.getTeamIds());
        assertEquals(vo.getUniqueIds(), back.getUniqueIds());
        assertEquals(vo.getFacebookIds(), back.getFacebookIds());
    }
}
