package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/**
 * The todos assigned to the signed-in user across their binders. init must run first.
 */
public interface MyTodoListInteractor extends Interactor {
    public void init();

    public void retrieveTodoList(Callback<List<BinderTodo>> callback);
}
