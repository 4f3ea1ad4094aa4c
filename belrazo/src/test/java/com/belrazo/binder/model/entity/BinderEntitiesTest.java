/*
 * Robolectric tests of the binder entities against the server's default data. Each test signs in,
 * takes the user's first binder and its board object from the data file, and then checks what the
 * entities report against the data. The checks include changes sent to the server and the errors
 * it returns. Results are read straight after each call through Result and Download, which record
 * callbacks without waiting.
 */
package com.belrazo.binder.model.entity;

import static com.belrazo.binder.model.ModelTestSupport.*;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.*;
import static org.junit.Assert.*;

import com.belrazo.binder.model.ModelTestSupport.Result;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.ui.PageTestData;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.BinderServer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderEntitiesTest {
    private MxBinderSdk mSdk;
    private UserBinder mBinder;
    private JSONObject mBoard;

    /** Signs in; mBinder is the user's first binder (with todos, pages and unread feeds in the data). */
    private void signIn() throws Exception {
        // login logs out first, so the user an earlier test left does not carry over.
        mSdk = login(ALICE);
        Result<Collection<UserBinder>> binders = new Result<>();
        new UserBindersInteractorImpl().retrieveBinders(true, binders);
        // next() throws if the user has no binders, and value stays null if the callback never
        // completed.
        mBinder = binders.value.iterator().next();
        // The board is looked up by the inner binder's object id, so mBoard holds the data behind
        // mBinder.
        mBoard = object("boards", mBinder.getInnerBinder().getObjectId());
    }

    @Test
    public void todoFlagAndCompletionChangeOnTheServerAndReferencesAreListed() throws Exception {
        signIn();
        BinderTodo todo = mBinder.getInnerBinder().getMyTodoList().get(0);
        JSONObject data = find(mBoard.getJSONArray("todos"), todo.getId());
        Result<Void> result = new Result<>();

        // Both calls invert the stored values and share one Result, so errorCode stays -1 only if
        // neither call failed.
        todo.setFlag(!data.getBoolean("is_marked"), result);
        todo.setComplete(!data.getBoolean("is_completed"), result);
        assertEquals(-1, result.errorCode);
        assertEquals(!data.getBoolean("is_marked"), todo.isMarked());
        assertEquals(!data.getBoolean("is_completed"), todo.isCompleted());
        // ids keep order, so the references must come back in the data's order.
        assertEquals(ids(data.getJSONArray("todo_references")), ids(todo.getReferences()));

        todo.setObjectId("B3");
        todo.setId("T5");
        todo.setFlag(true, result);
        assertEquals(PERMISSION_DENIED.code(), result.errorCode);
    }

    @Test
    public void userBinderFollowsItsIdsAndMarkAsReadClearsItsUnreadCount() throws Exception {
        signIn();
        JSONObject user = object("users", mSdk.getUserId());
        JSONObject entry = find(user.getJSONArray("boards"), mBinder.getId());

        // The user's board entry in the data links the binder to its inner board, category and
        // unread count.
        assertEquals(entry.getString("inner_board_id"), mBinder.getInnerBinder().getObjectId());
        assertEquals(find(user.getJSONArray("categories"), entry.getString("category")).getString("name"),
                mBinder.getCategory().getName());
        assertEquals(mBoard.getString("meet_record_resource"), mBinder.getMeetRecordResource().getId());
        assertEquals(entry.getInt("feed_unread_count"), mBinder.getUnreadFeedCount());
        // This guards the next step, since clearing a count that is already zero would prove
        // nothing.
        assertNotEquals(0, mBinder.getUnreadFeedCount());
        mBinder.markAsRead(null);
        assertEquals(0, mBinder.getUnreadFeedCount());
    }

    @Test
    public void bindersAndTeamsListTheirMembers() throws Exception {
        signIn();
        InnerBinder inner = mBinder.getInnerBinder();
        // The members must come back in the order of the board's users array.
        assertEquals(ids(mBoard.getJSONArray("users")), ids(inner.getMembers()));
        assertEquals(mBoard.getString("owner"), inner.getOwner().getId());
        assertEquals(mSdk.getUserId(), inner.getMyself().getUserId());
        assertEquals(mBoard.getString("last_feed"), inner.getLastFeed().getId());
        // The set drops repeated ids in B6's users array before counting, so each member is
        // counted once.
        inner.setObjectId("B6");
        assertEquals(new LinkedHashSet<>(ids(object("boards", "B6").getJSONArray("users"))).size(),
                inner.getMembers().size());

        Result<Collection<UserTeam>> teams = new Result<>();
        new UserTeamsInteractorImpl().retrieveTeams(teams);
        // A non-empty team list keeps the loop below from passing without checking anything.
        assertTrue(teams.value.size() > 0);
        for (UserTeam team : teams.value) {
            assertEquals(ids(object("teams", team.getTeamId()).getJSONArray("group_users")), ids(team.getMembers()));
        }

        // Alice owns B2, where Carol is a member only.
        for (String token : new String[]{ALICE, CAROL}) {
            // login switches the user, and the binders are fetched again under each token; isOwner
            // must hold only for the owner token.
            login(token);
            Result<Collection<UserBinder>> binders = new Result<>();
            new UserBindersInteractorImpl().retrieveBinders(true, binders);
            // get() fails the test if B2 is not among this user's binders.
            UserBinder b2 = binders.value.stream().filter(b -> "B2".equals(b.getInnerBinder().getObjectId())).findFirst().get();
            assertEquals(ALICE.equals(token), b2.isOwner());
            assertEquals(ALICE.equals(token), b2.getInnerBinder().isOwner());
        }
    }

    /** Records a download: progress, then the local path or an error. */
    private static class Download implements EntityBase.OnDownloadListener {
        /**
         * -1 marks that no progress was reported.
         */
        long done = -1;
        long total;
        String path;
        int errorCode = -1;

        public void onComplete(String path) {
            this.path = path;
        }

        public void onProgressUpdate(long done, long total) {
            this.done = done;
            this.total = total;
        }

        public void onError(int errorCode, String description) {
            this.errorCode = errorCode;
        }
    }

    /** The download reports progress up to the whole file, then a local copy of the data's file. */
    private static void checkDownload(Consumer<EntityBase.OnDownloadListener> call, String dataPath) throws Exception {
        Download download = new Download();
        call.accept(download);
        // Data paths in the file are relative to the SDK's resource package.
        try (InputStream in = BinderServer.class.getResourceAsStream("/com/belrazo/isdk/" + dataPath)) {
            byte[] expected = in.readAllBytes();
            assertEquals(expected.length, download.total);
            assertEquals(download.total, download.done);
            assertArrayEquals(expected, Files.readAllBytes(Paths.get(download.path)));
        }
    }

    @Test
    public void pagesAndResourcesDownloadWithProgressOrReportAMissingFile() throws Exception {
        signIn();
        JSONObject data = mBoard.getJSONArray("pages").getJSONObject(0);
        // A new page needs only its board id and page id to download its files.
        BinderPage page = new BinderPage();
        page.setObjectId(mBoard.getString("id"));
        page.setId(data.getString("id"));

        checkDownload(page::downloadBackgroundPath, data.getString("background_path"));
        checkDownload(page::downloadThumbnailPath, data.getString("thumbnail_path"));
        checkDownload(page::downloadVectorPath, data.getString("vector_path"));
        checkDownload(page::downloadOriginalImage, data.getString("original_image_path"));
        BinderResource resource = page.getOriginalResource();
        // The resource's content path is taken from the board's resources entry with the
        // resource's id.
        checkDownload(resource::download, find(mBoard.getJSONArray("resources"), resource.getId()).getString("content_path"));
        // the tags follow the stored ones, removed tags too
        BinderPage tagged = PageTestData.item(new BinderPage(), "P3");
        // Sending two tags, reading them, and then sending only b checks that the second read
        // drops a instead of keeping what the first read returned.
        PageTestData.send("UPDATE_PAGE", tagged.getId(), "page_tags", "{\"a\":\"1\",\"b\":\"2\"}");
        tagged.getPageTags();
        PageTestData.send("UPDATE_PAGE", tagged.getId(), "page_tags", "{\"b\":\"2\"}");
        assertEquals(Map.of("b", "2"), tagged.getPageTags());

        Download missing = new Download();
        // The meeting record resource has no file to download, so the test checks only that the
        // error code is NOT_FOUND.
        mBinder.getMeetRecordResource().download(missing);
        assertEquals(NOT_FOUND.code(), missing.errorCode);
    }
}
