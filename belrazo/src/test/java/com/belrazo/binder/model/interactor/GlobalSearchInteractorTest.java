/*
 * Checks global search over the signed-in user's binders, contacts, teams and organisation
 * members. Each search's result ids are compared, in order, with ids worked out directly from the
 * JSON test data. The helper matching builds that expected list with a case-insensitive substring
 * test on the given keys, keeping the data's order. Results arrive in a reused Result holder, so
 * each assertion reads whatever the latest callback stored. Some steps depend on earlier ones: the
 * cache check needs the first search, and the error checks come after a logout or a change of
 * user.
 */
package com.belrazo.binder.model.interactor;

import static com.belrazo.binder.model.ModelTestSupport.*;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.*;
import static org.junit.Assert.*;

import com.belrazo.binder.model.ModelTestSupport.Result;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchInteractorTest {

    /** Ids of the data items (or the objects they name) with a key holding the keyword; teams of type 10 only. */
    private static List<String> matching(JSONArray items, String array, String keyword, String... keys) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String id : ids(items)) {
            JSONObject item = array == null ? find(items, id) : object(array, id);
            for (String key : keys) {
                // optString gives "" for a missing key, so such a key never matches a non-empty
                // keyword. The type test applies to every item, and an item with no type counts as
                // 10.
                if (item.optString(key).toLowerCase().contains(keyword) && item.optInt("type", 10) == 10) {
                    ids.add(id);
                    // The break stops a second matching key from adding the same id twice.
                    break;
                }
            }
        }
        // Fails on an empty expectation, so a keyword that matches nothing in the data cannot make
        // the comparison pass with both lists empty.
        assertFalse(ids.isEmpty());
        return ids;
    }

    @Test
    public void searchBindersFindsTheUsersBindersByNamePagedAndCached() throws Exception {
        MxBinderSdk sdk = login(ALICE);
        JSONArray boards = object("users", sdk.getUserId()).getJSONArray("boards");
        GlobalSearchInteractor search = new GlobalSearchInteractorImpl();
        Result<List<UserBinder>> found = new Result<>();

        // The keyword is upper-case while the expectation uses lower-case, which checks that the
        // search ignores case.
        search.searchBinders("APOLLO", found);
        assertEquals(matching(boards, null, "apollo", "name"), ids(found.value));
        UserBinder first = found.value.get(0);
        // An empty keyword with arguments 1, 1 must give exactly the board at index 1 of the data.
        search.searchBinders("", 1, 1, found);
        assertEquals(ids(boards).subList(1, 2), ids(found.value));
        search.searchBinders("", 0, 1, found);
        // assertSame needs the very object returned by the earlier search, so binder entities are
        // reused between searches. It also needs the first APOLLO match to be the first board.
        assertSame(first, found.value.get(0));
        // A zero last argument is rejected with INVALID_REQUEST rather than answered with an empty
        // list.
        search.searchBinders("", 0, 0, found);
        assertEquals(INVALID_REQUEST.code(), found.errorCode);
    }

    @Test
    public void contactsMatchAnyOfSevenFieldsAndTeamsOnlyByNameOfType10() throws Exception {
        JSONObject user = object("users", login(ALICE).getUserId());
        GlobalSearchInteractor search = new GlobalSearchInteractorImpl();
        Result<List<UserContact>> found = new Result<>();
        // Each keyword is checked against all seven keys, and the expectation uses its lower-case
        // form.
        for (String keyword : new String[]{"FIELD", "example", "0102"}) {
            search.searchContacts(keyword, found);
            assertEquals(matching(user.getJSONArray("contacts"), null, keyword.toLowerCase(), "first_name",
                    "last_name", "name", "email", "department", "division", "phone_number"), ids(found.value));
        }
        // Unlike the binder search, an empty keyword yields no contacts at all.
        search.searchContacts("", found);
        assertTrue(found.value.isEmpty());

        Result<List<UserTeam>> teams = new Result<>();
        search.searchTeams("design", teams);
        // Team ids are looked up in the teams collection, so the name and type tested come from
        // the team record, not from the user's team entry.
        assertEquals(matching(user.getJSONArray("teams"), "teams", "design", "name"),
                teams.value.stream().map(UserTeam::getTeamId).collect(Collectors.toList()));

        // a failed retrieval reaches the search callbacks
        SdkFactory.getBinderSdk().sendRequest(new JsonRequest("LOGOUT"), null);
        // After the logout, both searches must report an errorCode other than -1 through their
        // callbacks.
        search.searchContacts("design", found);
        search.searchTeams("design", teams);
        assertNotEquals(-1, found.errorCode);
        assertNotEquals(-1, teams.errorCode);
    }

    @Test
    public void businessContactsAreTheMatchingMembersOfTheUsersOrgOnly() throws Exception {
        MxBinderSdk sdk = login(ALICE);
        JSONArray members = object("orgs", object("users", sdk.getUserId()).getString("org_id")).getJSONArray("members");
        Result<List<BizGroupMember>> found = new Result<>();

        // Only four keys count for organisation members.
        new GlobalSearchInteractorImpl().searchBusinessContacts("CHEN", found);
        assertEquals(matching(members, null, "chen", "first_name", "last_name", "name", "email"), ids(found.value));
        BizGroupMember member = found.value.get(0);
        // Uses the email to check that entity fields are filled from the same data entry that
        // matched.
        assertEquals(find(members, member.getId()).getString("email"), member.getEmail());

        // Searching the members of another organisation, O2, is refused with PERMISSION_DENIED;
        // the outcome lands in the reused found.
        new BizGroupInteractorImpl().searchGroupMembers("O2", "", 0, 10, found);
        assertEquals(PERMISSION_DENIED.code(), found.errorCode);
        login(CAROL);
        // After switching to CAROL, the business search reports NOT_FOUND even with an empty
        // keyword.
        new GlobalSearchInteractorImpl().searchBusinessContacts("", found);
        assertEquals(NOT_FOUND.code(), found.errorCode);
    }
}
