package com.belrazo.binder.model.interactor;

import static com.belrazo.binder.model.ModelTestSupport.ALICE;
import static com.belrazo.binder.model.ModelTestSupport.find;
import static com.belrazo.binder.model.ModelTestSupport.ids;
import static com.belrazo.binder.model.ModelTestSupport.login;
import static com.belrazo.binder.model.ModelTestSupport.object;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        interactor.init();
        Result<List<BinderTodo>> todos = new Result<>();
        interactor.retrieveTodoList(todos);

        Set<String> withOpenTodos = new HashSet<>();
        Set<String> withMyTodos = new HashSet<>();
        JSONArray boards = object("users", sdk.getUserId()).getJSONArray("boards");
        for (int i = 0; i < boards.length(); i++) {
            JSONObject board = object("boards", boards.getJSONObject(i).getString("board_id"));
            JSONArray items = board.getJSONArray("todos");
            for (int j = 0; j < items.length(); j++) {
                JSONObject todo = items.getJSONObject(j);
                if (!todo.optBoolean("is_completed")) {
                    withOpenTodos.add(board.getString("id"));
                }
                JSONObject assignee = find(board.getJSONArray("users"), todo.getString("assignee"));
                if (sdk.getUserId().equals(assignee.getString("user_id"))) {
                    withMyTodos.add(board.getString("id"));
                }
            }
        }
        withMyTodos.retainAll(withOpenTodos);
        Set<String> binders = new HashSet<>();
        for (BinderTodo todo : todos.value) {
            assertEquals(sdk.getUserId(), todo.getAssignee().getUserId());
            binders.add(todo.getObjectId());
        }
        assertFalse(binders.isEmpty());
        assertEquals(withMyTodos, binders);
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
            assertEquals(!binder.isConversation(), ids(some.value).contains(binder.getId()));
        }
        assertTrue(conversations > 0);
        assertEquals(all.value.size() - conversations, some.value.size());
    }
}
