package com.belrazo.isdk.impl;

import static com.belrazo.isdk.impl.BinderServer.json;
import static com.belrazo.isdk.impl.BinderServer.put;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.INVALID_REQUEST;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.NOT_FOUND;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Part of the binder server stand-in: a board's pages as other clients change them. Pages are the
 * board's "pages" list, each with its "file" and its place "page_number"; files ("files") name their
 * "folder". Every change is pushed to the subscribers of the board's "pages" list.
 *
 * CREATE_PAGE data "file" (and page properties) appends a page, answers {"page_id"};
 * UPDATE_PAGE (item id) stores the data's properties; DELETE_PAGE (item id) deletes the page;
 * MOVE_PAGE (item id) data "index" moves it there among the board's pages and renumbers them.
 */
final class PageRequests {
    private PageRequests() {
    }

    static void register(BinderServer s) {
        s.on("CREATE_PAGE", c -> {
            JSONObject board = board(c);
            c.item(board, c.required("file"));
            JSONObject page = BinderServer.summary(c.data().toJson());
            put(page, "id", c.server().newId("P"));
            List<JSONObject> pages = BinderServer.items(board, "pages");
            put(page, "page_number", pages.isEmpty() ? 1 : pages.get(pages.size() - 1).optLong("page_number") + 1);
            BinderServer.list(board, "pages").put(page);
            c.pushList(board.optString("id"), "pages", page, "ADD");
            return json("page_id", page.optString("id"));
        });
        s.on("UPDATE_PAGE", c -> {
            JSONObject board = board(c);
            JSONObject page = page(c, board);
            JSONObject data = c.data().toJson();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("id") && !key.equals("page_number")) {
                    put(page, key, data.opt(key));
                }
            }
            put(page, "updated_time", System.currentTimeMillis());
            c.pushList(board.optString("id"), "pages", page, "UPDATE");
            return new JSONObject();
        });
        s.on("DELETE_PAGE", c -> {
            JSONObject board = board(c);
            JSONObject page = page(c, board);
            put(page, "is_deleted", true);
            c.pushList(board.optString("id"), "pages", page, "DELETE");
            return new JSONObject();
        });
        s.on("MOVE_PAGE", c -> {
            JSONObject board = board(c);
            JSONObject page = page(c, board);
            List<JSONObject> pages = BinderServer.items(board, "pages");
            long index = c.num("index");
            if (index < 0 || index >= pages.size()) {
                throw Call.fail(INVALID_REQUEST, "invalid index " + index);
            }
            pages.remove(page);
            pages.add((int) index, page);
            JSONArray list = new JSONArray();
            for (int i = 0; i < pages.size(); i++) {
                JSONObject p = pages.get(i);
                list.put(p);
                if (p.optLong("page_number") != i + 1) {
                    put(p, "page_number", i + 1);
                    c.pushList(board.optString("id"), "pages", p, "UPDATE");
                }
            }
            JSONArray old = BinderServer.list(board, "pages");
            for (int i = 0; i < old.length(); i++) {
                if (old.optJSONObject(i).optBoolean("is_deleted")) {
                    list.put(old.optJSONObject(i));
                }
            }
            put(board, "pages", list);
            return new JSONObject();
        });
        // A file's first page is its first page in board order.
        s.computed("first_page", (userId, object, item) -> {
            for (JSONObject page : item == null ? List.<JSONObject>of() : BinderServer.items(object, "pages")) {
                if (item.optString("id").equals(page.optString("file"))) {
                    return page.optString("id");
                }
            }
            return null;
        });
    }

    /** The request's board, of which the signed-in user must be a member. */
    private static JSONObject board(Call c) throws BinderServer.Failure {
        JSONObject board = c.object();
        BoardRequests.checkMember(board, c.userId());
        return board;
    }

    private static JSONObject page(Call c, JSONObject board) throws BinderServer.Failure {
        JSONObject page = c.item(board, c.request().getItemId());
        if (page.optBoolean("is_deleted")) {
            throw Call.fail(NOT_FOUND, "page deleted");
        }
        return page;
    }
}
