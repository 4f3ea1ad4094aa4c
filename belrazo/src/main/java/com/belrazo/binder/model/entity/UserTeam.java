/*
 * Represents a user's team, with basic fields read from stored properties. getMembers is
 * different: it empties a single reusable list, sends a request for the team's "group_users", and
 * returns that list at once, before the response arrives. On a successful response, each returned
 * user id becomes a TeamMember bound to the team id and is appended to that same list. The member
 * count comes from a stored property and is independent of the fetched list.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTeam extends  EntityBase {
    private static final Logger logger = LoggerFactory.getLogger(UserTeam.class);
    /**
     * This one list instance is shared by every getMembers call, so a later call clears the list
     * an earlier caller still holds.
     */
    private List<TeamMember> mMembers;

    public UserTeam() {
    }

    public UserTeam(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getTeamId() {
        return super.getProperty("id");
    }

    public String getName() {
        return super.getProperty("name");
    }

    // The list is filled asynchronously when the response arrives
    public List<TeamMember> getMembers() {
        // The list is created only on the first call and is emptied on every call, so stale
        // members never mix with a new fetch.
        if (mMembers == null)
            mMembers = new ArrayList<TeamMember>();
        mMembers.clear();
        String reqid = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(reqid);
        req.setObjectId(getTeamId());
        req.addDataItem("property", "group_users");
        logger.info("getMembers(), request={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                // A non-success response, or one with no "group_users" entries, leaves the list
                // empty, and no error is logged or reported.
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = jsonResponse.getDatas();
                    List<JsonResponseData> teamMembers = data.datasWithKey("group_users");
                    if (teamMembers != null) {
                        for (JsonResponseData item : teamMembers) {
                            String id = item.stringValueWithKey("id");
                            TeamMember member = new TeamMember();
                            member.setId(id);
                            // Each member is tied to the team id, not to this entity's object id.
                            member.setObjectId(getTeamId());
                            mMembers.add(member);
                        }
                    }
                }
            }
        });

        return mMembers;
    }

    /**
     * The count is read from "members_count" and narrowed from long to int, so it can differ from
     * the size of the fetched list.
     */
    public int getMemberCount() {
        return (int) super.getPropertyLongValue("members_count");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }
}
