/*
 * Contract for working on one binder page: reading, creating, changing and deleting its elements
 * and comments, plus page-level edits such as rotate, rename and the editor lock. Each operation
 * reports its result through its own Callback. Changes pushed for the page arrive on the
 * OnBinderPageCallback handed to init.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

public interface PageProfileInteractor extends Interactor {
    /**
     * Listener for pushed page changes; each list holds the elements or comments affected by one
     * change.
     */
    public interface OnBinderPageCallback {
        public void onPageElementsCreated(List<BinderPageElement> elements);

        public void onPageElementsUpdated(List<BinderPageElement> elements);

        public void onPageElementsDeleted(List<BinderPageElement> elements);

        public void onPageUpdated();

        public void onPageDeleted();

        public void onPageCommentsCreated(List<BinderComment> comments);

        public void onPageCommentsUpdated(List<BinderComment> comments);

        public void onPageCommentsDeleted(List<BinderComment> comments);
    }

    /**
     * None of the other methods takes a page, so they all act on the page given here, and init
     * must run first.
     */
    public void init(BinderPage page, OnBinderPageCallback callback);

    /**
     * Starts delivery of changes to the OnBinderPageCallback passed to init.
     */
    public void subscribe();

    public void retrieveElements(Callback<List<BinderPageElement>> callback);

    public void retrieveComments(Callback<List<BinderComment>> callback);

    public void deleteElement(@NonNull BinderPageElement element, Callback<Void> callback);

    public void deleteElements(@NonNull List<BinderPageElement> elements, Callback<Void> callback);

    public void createElement(String path, Callback<BinderPageElement> callback);

    /**
     * The createElement overloads differ only in what the new element is built from: a single
     * path, a thumbnail with a page number, added name and text, or paired path and name lists.
     */
    public void createElement(String thumbnail, int pageNumber, Callback<BinderPageElement> callback);

    public void createElement(String thumbnail, int pageNumber, String name, String text,
            Callback<BinderPageElement> callback);

    public void createElement(String thumbnail, int pageNumber, List<String> pathList,
            List<String> nameList, Callback<BinderPageElement> callback);

    public void updateElement(@NonNull BinderPageElement element, String text,
            Callback<BinderPageElement> callback);

    /**
     * The path and name lists are passed side by side, matching the createElement overload that
     * takes the same two lists.
     */
    public void updateElement(@NonNull BinderPageElement element, String name, List<String> pathList,
            List<String> nameList, Callback<BinderPageElement> callback);

    /**
     * A comment may carry text, a path and a length together in one call.
     */
    public void createComment(String text, String path, long length,
            Callback<BinderComment> callback);

    public void updateComment(@NonNull BinderComment comment, @NonNull String text,
            Callback<Void> callback);

    public void deleteComment(@NonNull BinderComment comment, Callback<Void> callback);

    public void rotate(long angle, Callback<Void> callback);

    public void updateVector(String vector, boolean completed, Callback<Void> callback);

    /**
     * requestPageEditor and removePageEditor form a pair; each reports its result through its own
     * callback.
     */
    public void requestPageEditor(Callback<Void> callback);

    public void removePageEditor(Callback<Void> callback);

    public void rename(@NonNull String newName, Callback<Void> callback);

    /**
     * Counterpart to init and subscribe.
     */
    public void cleanup();
}
