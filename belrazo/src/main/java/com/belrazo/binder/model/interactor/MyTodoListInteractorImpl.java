package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTodoListInteractorImpl implements MyTodoListInteractor {
    private static final Logger logger = LoggerFactory.getLogger(MyTodoListInteractorImpl.class);

    private UserBindersInteractor mInteractor;

    @Override
    public void init() {
        mInteractor = new UserBindersInteractorImpl();
    }

    @Override
    public void retrieveTodoList(final Interactor.Callback<List<BinderTodo>> callback) {
        mInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                List<BinderTodo> todoList = new ArrayList<>();
                if (response != null) {
                    for (UserBinder userBinder : response) {
                        if (userBinder == null || userBinder.getOpenedTodoCount() <= 0) {
                            continue;
                        }
                        InnerBinder innerBinder = userBinder.getInnerBinder();
                        if (innerBinder == null) {
                            continue;
                        }
                        List<BinderTodo> myTodoList = innerBinder.getMyTodoList();
                        if (myTodoList == null || myTodoList.isEmpty()) {
                            continue;
                        }
                        // Example: binders with opened counts 2, 0 and 3 contribute the first and
                        // third lists, concatenated in that order.
                        todoList.addAll(myTodoList);
                    }
                }
                // The callback gets an empty list, not null, when the response is null or no
                // binder qualifies.
                if (callback != null) {
                    callback.onCompleted(todoList);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    // Errors from the binder load are passed through unchanged.
                    callback.onError(errorCode, message);
                }
            }
        });
    }
}
