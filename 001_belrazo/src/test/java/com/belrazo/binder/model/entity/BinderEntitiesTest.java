package com.belrazo.binder.model.entity;

import static com.belrazo.binder.model.ModelTestSupport.ALICE;
import static com.belrazo.binder.model.ModelTestSupport.find;
import static com.belrazo.binder.model.ModelTestSupport.ids;
import static com.belrazo.binder.model.ModelTestSupport.login;
import static com.belrazo.binder.model.ModelTestSupport.object;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.ModelTestSupport.Result;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.BinderServer;
import com.belrazo.isdk.protocol.JsonResponse;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderEntitiesTest {
    private MxBinderSdk mSdk;

    /** The signed-in user's first binder (one with todos, pages and unread feeds in the data). */
    private UserBinder firstBinder() throws Exception {
        mSdk = login(ALICE);
        Result<Collection<UserBinder>> binders = new Result<>();
        new UserBindersInteractorImpl().retrieveBinders(true, binders);
        return binders.value.iterator().next();
    }

    private JSONObject board(UserBinder binder) throws Exception {
        return object("boards", binder.getInnerBinder().getObjectId());
    }

    @Test
    public void todoFlagAndCompletionChangeOnTheServerAndReferencesAreListed() throws Exception {
        UserBinder binder = firstBinder();
        BinderTodo todo = binder.getInnerBinder().getMyTodoList().get(0);
        JSONObject data = find(board(binder).getJSONArray("todos"), todo.getId());
        Result<Void> result = new Result<>();

        todo.setFlag(!data.getBoolean("is_marked"), result);
        todo.setComplete(!data.getBoolean("is_completed"), result);
        assertEquals(-1, result.errorCode);
        assertEquals(!data.getBoolean("is_marked"), todo.isMarked());
        assertEquals(!data.getBoolean("is_completed"), todo.isCompleted());
        assertEquals(ids(data.getJSONArray("todo_references")), ids(todo.getReferences()));

        BinderTodo notMine = new BinderTodo();
        notMine.setObjectId("B3");
        notMine.setId("T5");
        notMine.setFlag(true, result);
        assertEquals(JsonResponse.ResponseCodeType.PERMISSION_DENIED.code(), result.errorCode);
    }

    @Test
    public void userBinderFollowsItsIdsAndMarkAsReadClearsItsUnreadCount() throws Exception {
        UserBinder binder = firstBinder();
        JSONObject user = object("users", mSdk.getUserId());
        JSONObject entry = find(user.getJSONArray("boards"), binder.getId());

        assertEquals(entry.getString("inner_board_id"), binder.getInnerBinder().getObjectId());
        assertEquals(find(user.getJSONArray("categories"), entry.getString("category")).getString("name"),
                binder.getCategory().getName());
        assertEquals(board(binder).getString("meet_record_resource"), binder.getMeetRecordResource().getId());
        assertEquals(entry.getInt("feed_unread_count"), binder.getUnreadFeedCount());
        assertTrue(binder.getUnreadFeedCount() > 0);
        binder.markAsRead(null);
        assertEquals(0, binder.getUnreadFeedCount());
    }

    @Test
    public void bindersAndTeamsListTheirMembers() throws Exception {
        UserBinder binder = firstBinder();
        InnerBinder inner = binder.getInnerBinder();
        JSONObject board = board(binder);

        assertEquals(ids(board.getJSONArray("users")), ids(inner.getMembers()));
        assertEquals(board.getString("owner"), inner.getOwner().getId());
        assertEquals(mSdk.getUserId(), inner.getMyself().getUserId());
        assertEquals(board.getString("last_feed"), inner.getLastFeed().getId());

        Result<Collection<UserTeam>> teams = new Result<>();
        new UserTeamsInteractorImpl().retrieveTeams(teams);
        assertTrue(teams.value.size() > 0);
        for (UserTeam team : teams.value) {
            assertEquals(ids(object("teams", team.getTeamId()).getJSONArray("group_users")), ids(team.getMembers()));
        }
    }

    /** Records what a download reports. */
    private static class Download implements EntityBase.OnDownloadListener {
        final List<Long> done = new ArrayList<>();
        long total;
        String path;
        int errorCode = -1;

        @Override
        public void onComplete(String path) {
            this.path = path;
        }

        @Override
        public void onProgressUpdate(long done, long total) {
            this.done.add(done);
            this.total = total;
        }

        @Override
        public void onError(int errorCode, String description) {
            this.errorCode = errorCode;
        }

        /** Progress up to the whole file, then a local copy of the data file's file. */
        void check(String dataPath) throws Exception {
            byte[] expected;
            try (InputStream in = BinderServer.class.getResourceAsStream("/com/belrazo/isdk/" + dataPath)) {
                expected = in.readAllBytes();
            }
            assertEquals(expected.length, total);
            assertEquals(Long.valueOf(total), done.get(done.size() - 1));
            assertArrayEquals(expected, Files.readAllBytes(Paths.get(path)));
        }
    }

    @Test
    public void pagesAndResourcesDownloadWithProgressOrReportAMissingFile() throws Exception {
        UserBinder binder = firstBinder();
        JSONObject data = board(binder).getJSONArray("pages").getJSONObject(0);
        BinderPage page = new BinderPage();
        page.setObjectId(binder.getInnerBinder().getObjectId());
        page.setId(data.getString("id"));

        Download background = new Download();
        page.downloadBackgroundPath(background);
        background.check(data.getString("background_path"));
        Download thumbnail = new Download();
        page.downloadThumbnailPath(thumbnail);
        thumbnail.check(data.getString("thumbnail_path"));
        Download vector = new Download();
        page.downloadVectorPath(vector);
        vector.check(data.getString("vector_path"));
        Download original = new Download();
        page.downloadOriginalImage(original);
        original.check(data.getString("original_image_path"));
        BinderResource resource = page.getOriginalResource();
        Download content = new Download();
        resource.download(content);
        content.check(find(board(binder).getJSONArray("resources"), resource.getId()).getString("content_path"));

        Download missing = new Download();
        binder.getMeetRecordResource().download(missing);
        assertEquals(JsonResponse.ResponseCodeType.NOT_FOUND.code(), missing.errorCode);
        assertNull(missing.path);
    }
}
