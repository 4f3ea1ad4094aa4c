package com.belrazo.binder.model.interactor;

import static com.belrazo.binder.model.ModelTestSupport.ALICE;
import static com.belrazo.binder.model.ModelTestSupport.CAROL;
import static com.belrazo.binder.model.ModelTestSupport.find;
import static com.belrazo.binder.model.ModelTestSupport.ids;
import static com.belrazo.binder.model.ModelTestSupport.login;
import static com.belrazo.binder.model.ModelTestSupport.object;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.ModelTestSupport.Result;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchInteractorTest {

    /** Ids of the data items whose value of one of the keys holds the keyword, ignoring case. */
    private static List<String> matching(JSONArray items, String keyword, String... keys) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            for (String key : keys) {
                if (item.optString(key).toLowerCase().contains(keyword)) {
                    ids.add(item.optString("id"));
                    break;
                }
            }
        }
        return ids;
    }

    @Test
    public void searchBindersFindsTheUsersBindersByNamePagedAndCached() throws Exception {
        MxBinderSdk sdk = login(ALICE);
        JSONArray boards = object("users", sdk.getUserId()).getJSONArray("boards");
        GlobalSearchInteractor search = new GlobalSearchInteractorImpl();
        Result<List<UserBinder>> found = new Result<>();

        search.searchBinders("APOLLO", found);
        assertEquals(matching(boards, "apollo", "name"), ids(found.value));
        assertFalse(found.value.isEmpty());
        UserBinder first = found.value.get(0);
        search.searchBinders("", 1, 1, found);
        assertEquals(ids(boards).subList(1, 2), ids(found.value));
        search.searchBinders("", 0, 1, found);
        assertSame(first, found.value.get(0));

        search.searchBinders("", 0, 0, found);
        assertEquals(JsonResponse.ResponseCodeType.INVALID_REQUEST.code(), found.errorCode);
    }

    @Test
    public void contactsMatchAnyOfSevenFieldsAndTeamsOnlyByNameOfType10() throws Exception {
        MxBinderSdk sdk = login(ALICE);
        JSONArray contacts = object("users", sdk.getUserId()).getJSONArray("contacts");
        GlobalSearchInteractor search = new GlobalSearchInteractorImpl();
        Result<List<UserContact>> found = new Result<>();
        String[] fields = {"first_name", "last_name", "name", "email", "department", "division", "phone_number"};

        for (String keyword : new String[]{"FIELD", "example", "0102"}) {
            search.searchContacts(keyword, found);
            assertEquals(matching(contacts, keyword.toLowerCase(), fields), ids(found.value));
            assertFalse(found.value.isEmpty());
        }
        search.searchContacts("", found);
        assertTrue(found.value.isEmpty());

        Result<List<UserTeam>> teams = new Result<>();
        search.searchTeams("design", teams);
        List<String> expected = new ArrayList<>();
        for (String id : ids(object("users", sdk.getUserId()).getJSONArray("teams"))) {
            JSONObject team = object("teams", id);
            if (team.getInt("type") == 10 && team.getString("name").toLowerCase().contains("design")) {
                expected.add(id);
            }
        }
        assertEquals(expected, teamIds(teams.value));
        assertFalse(expected.isEmpty());
    }

    private static List<String> teamIds(List<UserTeam> teams) {
        List<String> ids = new ArrayList<>();
        for (UserTeam team : teams) {
            ids.add(team.getTeamId());
        }
        return ids;
    }

    @Test
    public void businessContactsAreTheMatchingMembersOfTheUsersOrgOnly() throws Exception {
        MxBinderSdk sdk = login(ALICE);
        JSONObject org = object("orgs", object("users", sdk.getUserId()).getString("org_id"));
        Result<List<BizGroupMember>> found = new Result<>();

        new GlobalSearchInteractorImpl().searchBusinessContacts("CHEN", found);
        assertEquals(matching(org.getJSONArray("members"), "chen", "first_name", "last_name", "name", "email"),
                ids(found.value));
        BizGroupMember member = found.value.get(0);
        assertEquals(find(org.getJSONArray("members"), member.getId()).getString("email"), member.getEmail());

        new BizGroupInteractorImpl().searchGroupMembers("O2", "", 0, 10, found);
        assertEquals(JsonResponse.ResponseCodeType.PERMISSION_DENIED.code(), found.errorCode);
        login(CAROL);
        new GlobalSearchInteractorImpl().searchBusinessContacts("", found);
        assertEquals(JsonResponse.ResponseCodeType.NOT_FOUND.code(), found.errorCode);
    }
}
