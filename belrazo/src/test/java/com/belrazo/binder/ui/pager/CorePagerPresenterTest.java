/*
 * Tests CorePagerPresenterImpl against PagerView, a fake view that records each call as a string.
 * The presenter is initialized with a CorePagerVO of binder, folder and file, and onViewCreate
 * then drives progress, list and jump calls in a fixed order. Page events sent through
 * PageTestData reach the view only between onViewCreate and onViewDestroy. cleanup may be called
 * more than once. A file with no pages and a missing folder are covered separately.
 */
package com.belrazo.binder.ui.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.PageTestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CorePagerPresenterTest {
    /** Records each call as "name" or "name:ids". */
    static class PagerView implements CorePagerView {
        final List<String> calls = new ArrayList<>();
        List<EntityBase> items;

        private void record(String name, List<? extends EntityBase> items) {
            StringBuilder sb = new StringBuilder(name);
            for (EntityBase item : items) {
                // The first id follows ":" because the builder still holds only the name; later
                // ids follow ",". For example, pages a and b under "created" give "created:a,b",
                // and an empty list gives just the name.
                sb.append(sb.length() == name.length() ? ":" : ",").append(item.getId());
            }
            calls.add(sb.toString());
        }

        public void showProgress() { calls.add("showProgress"); }
        public void hideProgress() { calls.add("hideProgress"); }
        /**
         * The list is kept so that tests can check which pages the presenter handed over.
         */
        public void setListItems(List<EntityBase> items) { this.items = items; record("setListItems", items); }
        public void jumpTo(EntityBase item) { calls.add("jumpTo:" + item.getId()); }
        public void notifyItemsCreated(List<BinderPage> pages) { record("created", pages); }
        public void notifyItemsUpdated(List<BinderPage> pages) { record("updated", pages); }
        public void notifyItemsDeleted(List<? extends EntityBase> items) { record("deleted", items); }
        public void notifyItemsOrderUpdated() { calls.add("orderUpdated"); }
    }

    private BinderObject mBinder;

    @Before
    public void setUp() throws Exception {
        // Signs in before the presenter reads binder data through the SDK.
        PageTestData.signIn();
        mBinder = new BinderObject();
        // The same BOARD id is used below to read each file's "folder" property.
        mBinder.setObjectId(PageTestData.BOARD);
    }

    @Test
    public void opensAFileAtItsFirstPageAndForwardsPageChangesWhileAViewIsAttached() {
        BinderFolder folder = PageTestData.item(new BinderFolder(), "FD1");
        BinderFile file = PageTestData.item(new BinderFile(), "FL2");
        CorePagerPresenterImpl presenter = new CorePagerPresenterImpl();
        presenter.initialize(new CorePagerVO(mBinder, folder, file));
        PagerView view = new PagerView();
        presenter.onViewCreate(view);

        String firstPage = file.getFirstPage().getId();
        // The expected order is showProgress, hideProgress, setListItems at index 2, and jumpTo at
        // index 3.
        assertEquals("showProgress", view.calls.get(0));
        assertEquals("hideProgress", view.calls.get(1));
        assertEquals("jumpTo:" + firstPage, view.calls.get(3));
        assertTrue(view.items.contains(file.getFirstPage()));
        // The list holds pages from other files in the same folder, such as FL3's first page, and
        // not only the opened file's pages.
        assertTrue(view.items.contains(PageTestData.item(new BinderFile(), "FL3").getFirstPage()));
        for (EntityBase item : view.items) {
            String fileId = ((BinderPage) item).getFile().getId();
            // Every listed page belongs to a file whose "folder" property is the opened folder, so
            // nothing from outside the folder is shown.
            assertEquals(folder.getId(), SdkFactory.getBinderSdk().getPropertyStringValue(PageTestData.BOARD, fileId, "folder"));
        }

        // The log is cleared so that the indices below count only the forwarded page events.
        view.calls.clear();
        // The CREATE_PAGE response carries the new page's id under "page_id"; the following events
        // act on that page.
        String created = PageTestData.send("CREATE_PAGE", null, "file", file.getId()).stringValueWithKey("page_id");
        PageTestData.send("UPDATE_PAGE", created, "name", "Renamed");
        PageTestData.send("MOVE_PAGE", created, "index", 0);
        PageTestData.send("DELETE_PAGE", created);
        assertEquals("created:" + created, view.calls.get(0));
        assertEquals("updated:" + created, view.calls.get(1));
        assertEquals("orderUpdated", view.calls.get(2));
        // Deletion is checked as the last entry, since further calls may be recorded between the
        // order update and the delete.
        assertEquals("deleted:" + created, view.calls.get(view.calls.size() - 1));

        presenter.onViewDestroy();
        view.calls.clear();
        PageTestData.send("UPDATE_PAGE", firstPage, "name", "Again");
        // After onViewDestroy, page events must no longer reach the detached view.
        assertEquals(0, view.calls.size());
        presenter.cleanup();
        // A second cleanup is expected to complete without throwing.
        presenter.cleanup();
    }

    @Test
    public void aFileWithoutPagesStaysTheTargetAndNoFolderListsTheTopLevel() {
        BinderFile empty = PageTestData.item(new BinderFile(), "FL5");
        CorePagerPresenterImpl presenter = new CorePagerPresenterImpl();
        // A null folder means the top level of the binder.
        presenter.initialize(new CorePagerVO(mBinder, null, empty));
        PagerView view = new PagerView();
        presenter.onViewCreate(view);

        // With no first page to jump to, the file itself becomes the jump target.
        assertEquals("jumpTo:" + empty.getId(), view.calls.get(3));
        assertTrue(view.items.contains(PageTestData.item(new BinderFile(), "FL4").getFirstPage()));
        for (EntityBase item : view.items) {
            String fileId = ((BinderPage) item).getFile().getId();
            // Top-level files carry an empty "folder" property, so every listed page comes from
            // outside any folder.
            assertEquals("", SdkFactory.getBinderSdk().getPropertyStringValue(PageTestData.BOARD, fileId, "folder"));
        }
        presenter.cleanup();
    }
}
