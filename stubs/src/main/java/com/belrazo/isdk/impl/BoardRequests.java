package com.belrazo.isdk.impl;

import static com.belrazo.isdk.impl.BinderServer.json;
import static com.belrazo.isdk.impl.BinderServer.put;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.INVALID_REQUEST;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.NOT_FOUND;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.PERMISSION_DENIED;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the binder server stand-in: boards' todos and comments, a user's board search and
 * unread badges.
 */
final class BoardRequests {
    private BoardRequests() {
    }

    static void register(BinderServer s) {
        s.on("UPDATE_TODO", BoardRequests::updateTodo);
        s.on("USER_CLEAR_USERBOARD_UNREAD_BADGE", c -> {
            String userId = c.userId();
            JSONObject user = c.object(c.request().getObjectId() != null ? c.request().getObjectId() : userId);
            if (!user.optString("id").equals(userId)) {
                throw Call.fail(PERMISSION_DENIED, "not your board list");
            }
            JSONObject userBoard = c.item(user, c.required("userboard_id"));
            put(userBoard, "feed_unread_count", 0);
            c.pushList(userId, "boards", userBoard, "UPDATE");
            return new JSONObject();
        });
        s.on("SEARCH_BOARD", BoardRequests::searchBoard);
        s.on("CREATE_COMMENT", c -> {
            String userId = c.userId();
            JSONObject board = c.object();
            checkMember(board, userId);
            String text = c.required("text");
            String itemId = c.request().getItemId();
            JSONObject owner = itemId != null && !itemId.isEmpty() ? c.item(board, itemId) : board;
            JSONObject comment = json("id", c.server().newId("C"), "text", text, "actor", userId,
                    "created_time", System.currentTimeMillis());
            BinderServer.list(owner, "comments").put(comment);
            c.pushList(board.optString("id"), "comments", comment, "ADD");
            return json("comment_id", comment.optString("id"));
        });
        s.on("DELETE_COMMENT", c -> {
            String userId = c.userId();
            JSONObject board = c.object();
            JSONObject comment = c.item(board, c.required("comment_id"));
            if (comment.optBoolean("is_deleted")) {
                throw Call.fail(NOT_FOUND, "comment already deleted");
            }
            if (!userId.equals(comment.optString("actor")) && !isOwner(board, userId)) {
                throw Call.fail(PERMISSION_DENIED, "not your comment");
            }
            put(comment, "is_deleted", true);
            c.pushList(board.optString("id"), "comments", comment, "DELETE");
            return new JSONObject();
        });
        // The asking user's member entry of a board.
        s.computed("self_member", (userId, object, item) -> {
            JSONObject member = item != null || userId == null ? null : member(object, userId);
            return item != null ? null : member == null ? "" : member.optString("id");
        });
        // Whether the asking user's member entry of a board (or of a user's board entry's board) is the owner.
        s.computed("is_owner", (userId, object, item) -> {
            JSONObject board = item != null ? s.object(item.optString("board_id", null)) : object.has("users") ? object : null;
            JSONObject member = board == null || userId == null ? null : member(board, userId);
            return board == null ? null : member != null && member.optBoolean("is_owner");
        });
        // A user's board entry counts its board's open todos.
        s.computed("total_open_todos", (userId, object, item) -> {
            JSONObject board = item == null ? null : s.object(item.optString("board_id", null));
            if (board == null) {
                return null;
            }
            long open = 0;
            for (JSONObject todo : BinderServer.items(board, "todos")) {
                open += todo.optBoolean("is_completed") ? 0 : 1;
            }
            return open;
        });
    }

    /** UPDATE_TODO fields map to the todo's properties; the rest are stored as sent. */
    private static JSONObject updateTodo(Call c) throws BinderServer.Failure {
        String userId = c.userId();
        JSONObject board = c.object();
        checkMember(board, userId);
        JSONObject todo = c.item(board, c.request().getItemId());
        JSONObject data = c.data().toJson();
        if (data.length() == 0) {
            throw Call.fail(INVALID_REQUEST, "nothing to update");
        }
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String property = "is_favorite".equals(key) ? "is_marked" : "is_complete".equals(key) ? "is_completed" : key;
            put(todo, property, data.opt(key));
        }
        put(todo, "updated_time", System.currentTimeMillis());
        c.pushList(board.optString("id"), "todos", todo, "UPDATE");
        return new JSONObject();
    }

    /** The user's boards whose name holds the keyword (any case), paged by from_index and size. */
    private static JSONObject searchBoard(Call c) throws BinderServer.Failure {
        String userId = c.userId();
        JSONObject user = c.object(userId);
        String keyword = c.str("keyword") == null ? "" : c.str("keyword").toLowerCase(Locale.ROOT);
        long from = c.num("from_index");
        long size = c.has("size") ? c.num("size") : Long.MAX_VALUE;
        if (from < 0 || size <= 0) {
            throw Call.fail(INVALID_REQUEST, "invalid range " + from + "/" + size);
        }
        JSONArray boards = new JSONArray();
        long index = 0;
        for (JSONObject userBoard : BinderServer.items(user, "boards")) {
            Object name = c.server().read(userId, userId, userBoard.optString("id"), "name");
            if (name != null && name.toString().toLowerCase(Locale.ROOT).contains(keyword)) {
                if (index >= from && index - from < size) {
                    boards.put(BinderServer.summary(userBoard));
                }
                index++;
            }
        }
        return json("boards", boards);
    }

    /** Whether the todo's assignee (a member item or a user id) is the user. */
    static boolean assignedTo(JSONObject board, JSONObject todo, String userId) {
        String assignee = todo.optString("assignee");
        if (assignee.equals(userId)) {
            return true;
        }
        JSONObject member = assignee.isEmpty() ? null : BinderServer.findItem(board, assignee);
        return member != null && userId.equals(member.optString("user_id"));
    }

    /** A board member's or a meet participant's entry of the user, or null. */
    static JSONObject member(JSONObject board, String userId) {
        for (String list : new String[]{"users", "rosters"}) {
            List<JSONObject> items = BinderServer.items(board, list);
            for (JSONObject item : items) {
                if (userId.equals(item.optString("user_id"))) {
                    return item;
                }
            }
        }
        return null;
    }

    static void checkMember(JSONObject board, String userId) throws BinderServer.Failure {
        if (member(board, userId) == null) {
            throw Call.fail(PERMISSION_DENIED, "not a member of " + board.optString("id"));
        }
    }

    /** The board's owner, or the meet's host. */
    static boolean isOwner(JSONObject board, String userId) {
        JSONObject member = member(board, userId);
        return member != null && (member.optBoolean("is_owner") || member.optBoolean("is_host"));
    }
}
