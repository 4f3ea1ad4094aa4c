package com.belrazo.binder.model.interactor;

import static com.belrazo.binder.model.ModelTestSupport.*;
import static org.junit.Assert.*;

import com.belrazo.binder.model.ModelTestSupport.Result;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTodoListInteractorTest {

    @Test
    public void todoListHoldsMyTodosOfBindersWithOpenTodosOnly() throws Exception {
        MxBinderSdk sdk = login(ALICE);
        MyTodoListInteractor interactor = new MyTodoListInteractorImpl();
        // init runs before retrieveTodoList.
        interactor.init();
        Result<List<BinderTodo>> todos = new Result<>();
        interactor.retrieveTodoList(todos);

        // Expected: the data's todos assigned to me, of my boards that have an open todo.
        Set<String> expected = new HashSet<>();
        JSONArray boards = object("users", sdk.getUserId()).getJSONArray("boards");
        for (int b = 0; b < boards.length(); b++) {
            JSONObject board = object("boards", boards.getJSONObject(b).getString("board_id"));
            JSONArray items = board.getJSONArray("todos");
            Set<String> mine = new HashSet<>();
            boolean open = false;
            for (int i = 0; i < items.length(); i++) {
                JSONObject todo = items.getJSONObject(i);
                open |= !todo.getBoolean("is_completed");
                // The assignee is looked up in the board's users array, and that entry's user_id
                // is compared with mine.
                if (sdk.getUserId().equals(find(board.getJSONArray("users"), todo.getString("assignee")).getString("user_id"))) {
                    mine.add(board.getString("id") + "/" + todo.getString("id"));
                }
            }
            expected.addAll(open ? mine : new HashSet<>());
        }
        Set<String> actual = new HashSet<>();
        todos.value.forEach(todo -> actual.add(todo.getObjectId() + "/" + todo.getId()));
        // A non-empty actual set stops the equality from passing with both sides empty.
        assertFalse(actual.isEmpty());
        assertEquals(expected, actual);
    }

    @Test
    public void conversationsAreLeftOutUnlessAsked() throws Exception {
        login(ALICE);
        Result<Collection<UserBinder>> all = new Result<>();
        Result<Collection<UserBinder>> some = new Result<>();
        new UserBindersInteractorImpl().retrieveBinders(true, all);
        new UserBindersInteractorImpl().retrieveBinders(false, some);
        int conversations = 0;
        for (UserBinder binder : all.value) {
            conversations += binder.isConversation() ? 1 : 0;
            // Each binder in the full list must appear in the filtered list exactly when it is not
            // a conversation.
            assertEquals(!binder.isConversation(), ids(some.value).contains(binder.getId()));
        }
        // At least one conversation must exist, so the filter is actually exercised.
        assertTrue(conversations > 0);
    }
}
