/*
 * Drives the gift feature against the local service. It covers the gift() callback for players who
 * are logged out, new or on an unknown app id, the tabbed gift screen with its like, share and
 * invite rewards, the help icons, and the gift API tasks called directly. openGift logs a fresh
 * guest in, starts the screen from the intent the SDK launched and keeps its controller in screen;
 * tab and the like test's pause and resume use that controller, so openGift must come first.
 * Direct task calls go through run, which clears result and waits until record fills it.
 */
package com.talrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.facebook.share.widget.GameRequestDialog;
import com.google.gson.Gson;
import com.inthecheesefactory.lib.fblike.widget.FBLikeView;
import com.talrevik.sdk.activity.ActionDirectionActivity;
import com.talrevik.sdk.activity.GiftActivity;
import com.talrevik.sdk.activity.InviteGiftActivity;
import com.talrevik.sdk.activity.LikeGiftActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.ShareGiftActivity;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.GiftListBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

// a screen where both rows of each list show
@Config(qualifiers = "w600dp-h900dp")
public class GiftTest extends SdkTestCase {

    /**
     * Set by openGift; tab, and the pause and resume steps in the like test, read it, so it is
     * null until openGift has run in the current test.
     */
    private ActivityController<GiftActivity> screen;

    /** A new guest's game calls gift(); opens the gift screen it starts. */
    private GiftActivity openGift() {
        loginAsGuest();
        game.gift();
        waitForCallback("giftSuccess");
        // The giftSuccess callback does not by itself mean the screen's start is recorded, so this
        // waits for one; nextStarted answers null when nothing was started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        // The intent is the one the SDK built, extras included, and it is reused below to build
        // the real screen.
        assertEquals(GiftActivity.class.getName(), intent.getComponent().getClassName());
        // tabs start via ActivityThread, whose SDK-sandbox check Robolectric can't answer
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        // The fake wraps the default flag implementation and only turns off the sandbox-context
        // flag, so the tab host's child activities can start.
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // setup() runs create, start, postCreate, resume and visible; window focus is then given
        // so the screen acts as the foreground window for its dialogs and clicks.
        screen = Robolectric.buildActivity(GiftActivity.class, intent).setup().windowFocusChanged(true);
        return screen.get();
    }

    /** Clicks a tab button; the tab's activity. */
    private Activity tab(int button) {
        // Each tab button swaps the activity hosted inside the gift screen, so the answer comes
        // from the local activity manager, not from the started-intent queue.
        click(screen.get(), button);
        return screen.get().getLocalActivityManager().getCurrentActivity();
    }

    private static View row(ListView list, int position) {
        // Rows appear only after the list lays out, so this waits until position + 1 children
        // exist; children are the visible rows, which is why the large-screen qualifier keeps both
        // rows in view.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** A list row's texts, "|"-joined. */
    private static String texts(ListView list, int position, int... ids) {
        // Builds "|a|b|c" and drops the first character; for the like list's title, direction and
        // reach ids it gives e.g. "Like our page|100 gold|Not reached". At least one id is needed,
        // as substring(1) of an empty string throws.
        View row = row(list, position);
        String out = "";
        for (int id : ids) {
            out += "|" + ((TextView) row.findViewById(id)).getText();
        }
        return out.substring(1);
    }

    private static int count(String tag) {
        // The tests read this as the number of times the task with that tag ran, e.g. 1
        // FacebookGiftRewards after two clicks on the share button.
        return ShadowLog.getLogsForTag(tag).size();
    }

    /**
     * Written only by record's callbacks and cleared by run before each task, so a leftover value
     * from an earlier call cannot satisfy the wait.
     */
    private String result;
    private final TalreVikInnerCallback record = new TalreVikInnerCallback() {
        public void success(String message) { result = "success"; }
        public void fail(String message) { result = "fail " + message; }
    };

    /**
     * Executes the task with the given params and blocks until record answers; the result is
     * "success" or "fail " followed by the service's message.
     */
    private String run(SDKAPITasks.TaskInterface task, String... params) {
        result = null;
        task.execute(params);
        waitFor(() -> result != null);
        return result;
    }

    @Test
    public void getGiftReportsThePlayersStatus() {
        // Initialises without logging in, so the first gift() call is refused locally.
        startGame("1001", "key-1001-test");
        waitForCallback("initSucess");
        game.gift();
        assertEquals("giftError user is not logged in", waitForCallback("gift"));
        // No gift-info request is logged for a player who is not logged in; the error comes before
        // any call to the service.
        assertEquals(0, count("FacebookGiftInit"));

        click(open(LoginNewUserActivity.class), R.id.quickstart);
        waitForCallback("loginSuccess");
        game.gift();
        // A guest just created by quick start sees the feature enabled and has a new reward
        // waiting (isNew=1).
        assertEquals("giftSuccess enabled=1 isNew=1", waitForCallback("gift"));

        // An app id the service does not know makes the next gift request fail, and the callback
        // passes the service's message through.
        SDKUtils.getInstance().getInfo().setAppId("9999");
        game.gift();
        assertEquals("giftError invalid appid", waitForCallback("gift"));
    }

    @Test
    public void showGiftOpensTheTabs() {
        GiftActivity gift = openGift();
        // The like tab is the one shown when the screen opens.
        assertTrue(gift.getLocalActivityManager().getCurrentActivity() instanceof LikeGiftActivity);
        // its loading dialog was shown in its own window, not in the game's
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.getWindow().getAttributes().token == gift.getWindow().getAttributes().token));
        // a new guest has only the share reward to take
        assertEquals(View.GONE, gift.findViewById(R.id.img_new_like).getVisibility());
        assertEquals(View.VISIBLE, gift.findViewById(R.id.img_new_share).getVisibility());
        assertEquals(View.GONE, gift.findViewById(R.id.img_new_invite).getVisibility());

        assertTrue(tab(R.id.btn_share) instanceof ShareGiftActivity);
        Activity invite = tab(R.id.btn_invite);
        assertTrue(invite instanceof InviteGiftActivity);
        // The selected tab's window is attached as the first child of the gift screen's container,
        // replacing the previous tab's view.
        assertEquals(invite.getWindow().getDecorView(), ((ViewGroup) gift.findViewById(R.id.gift_layout)).getChildAt(0));
        click(gift, R.id.btn_cancel);
        // The cancel button closes the whole gift screen, not only the current tab.
        assertTrue(gift.isFinishing());
    }

    @Test
    public void likingThePageOpensTheLikeRewards() {
        GiftActivity gift = openGift();
        LikeGiftActivity like = (LikeGiftActivity) gift.getLocalActivityManager().getCurrentActivity();
        ListView list = like.findViewById(R.id.like_listview);
        int[] ids = {R.id.tv_like_title, R.id.tv_like_direction, R.id.img_like_reach};
        // Before any like, both rows are unreached: one like for 100 gold, three for 300 gold.
        assertEquals("Like our page|100 gold|Not reached", texts(list, 0, ids));
        assertEquals("Like 3 times|300 gold|Not reached", texts(list, 1, ids));

        // the player likes the page
        FBLikeView likeView = like.findViewById(R.id.like_view);
        // Clicks the like button inside the like view's inner layout; performClick returns true
        // only when a click listener is attached.
        assertTrue(((LinearLayout) likeView.getLikeView().getChildAt(0)).getChildAt(0).performClick());
        // The row turns claimable only after the screen resumes, as when a player returns from the
        // like page.
        screen.pause().resume();
        waitFor(() -> texts(list, 0, ids).endsWith("|Claim"));
        // A second resume does not report the like again: the like task ran once in all.
        screen.pause().resume();
        assertEquals(1, count("FacebookPlayerLikeTask"));
        // One like does not reach the three-like row.
        assertEquals("Like 3 times|300 gold|Not reached", texts(list, 1, ids));

        assertTrue(row(list, 0).findViewById(R.id.img_like_reach).performClick());
        waitFor(() -> texts(list, 0, ids).endsWith("|Claimed"));
        // Asking the service for the same award a second time is refused with its message.
        assertEquals("fail award not available", run(new FacebookGiftAPITask.FacebookGiftRewards(like, 1, 1, record)));
    }

    @Test
    public void sharingClaimsTheShareRewardOnce() {
        openGift();
        ShareGiftActivity share = (ShareGiftActivity) tab(R.id.btn_share);
        // The same button shows "Share" before sharing and "Claimed" after, and its text is what
        // the test checks.
        TextView button = share.findViewById(R.id.img_gift_has_sended);
        ImageView image = share.findViewById(R.id.img_share_gift);
        assertEquals(View.VISIBLE, image.getVisibility());
        // the event's image, loaded from its URL
        waitFor(() -> image.getDrawable() != null);
        assertEquals("Share", button.getText().toString());
        assertTrue(button.performClick());
        waitFor(() -> "Claimed".equals(button.getText().toString()));
        assertEquals(1, count("FacebookGiftRewards"));
        assertTrue(button.performClick());
        // A click on a button already showing "Claimed" sends no second reward request.
        assertEquals(1, count("FacebookGiftRewards"));
        // nothing left to take
        game.gift();
        // With the share reward taken, nothing new is waiting, so isNew drops to 0.
        assertEquals("giftSuccess enabled=1 isNew=0", waitForCallback("gift"));
    }

    @Test
    public void invitingFriendsCountsDistinctOnes() {
        openGift();
        InviteGiftActivity invite = (InviteGiftActivity) tab(R.id.btn_invite);
        TextView text = invite.findViewById(R.id.tv_invite_friends);
        ListView list = invite.findViewById(R.id.invite_listview);
        int[] ids = {R.id.tv_people_count, R.id.tv_invite_comtent, R.id.img_invite};
        // The header counts distinct friends invited against the top goal of 3.
        assertEquals("Invite friends (0/3) to get rewards", text.getText().toString());
        assertEquals("Invite 1 friend|50 gems|Invite", texts(list, 0, ids));
        assertEquals("Invite 3 friends|200 gems|Invite", texts(list, 1, ids));

        // Sets the friends the next request dialog returns; the invite button of any row opens
        // that dialog.
        GameRequestDialog.pickRecipients("f1", "f2");
        assertTrue(row(list, 1).findViewById(R.id.img_invite).performClick());
        waitFor(() -> texts(list, 0, ids).endsWith("|Claim"));
        // Two friends meet the one-friend row's goal, so that row becomes claimable; the progress
        // bar shows the same count of 2.
        assertEquals("Invite friends (2/3) to get rewards", text.getText().toString());
        assertEquals(2, ((ProgressBar) invite.findViewById(R.id.invite_progressbar)).getProgress());
        // f2 was already invited, so {f1, f2} together with {f2, f3} counts 3 distinct friends,
        // not 4, which reaches the three-friend row.
        GameRequestDialog.pickRecipients("f2", "f3");
        assertTrue(row(list, 1).findViewById(R.id.img_invite).performClick());
        waitFor(() -> texts(list, 1, ids).endsWith("|Claim"));
        assertTrue(text.getText().toString().contains("(3/3)"));

        // Once that row is claimable, the same button claims it.
        assertTrue(row(list, 1).findViewById(R.id.img_invite).performClick());
        waitFor(() -> texts(list, 1, ids).endsWith("|Claimed"));
    }

    @Test
    public void helpIconsOpenTheirEventsHelp() {
        openGift();
        int[] tabs = {R.id.btn_like, R.id.btn_share, R.id.btn_invite};
        // Each tab's help text, in tab order; the HTML is passed unchanged in the intent's
        // "direction" extra.
        String[] help = {"<b>Like</b> our page to get rewards", "<b>Share</b> the game to get a reward", "<b>Invite</b> friends to get rewards"};
        for (int i = 0; i < 3; i++) {
            click(tab(tabs[i]), R.id.img_activite_direction);
            Intent intent = nextStarted();
            // Joins class name and extra so one assertion checks both the screen started and the
            // text it was given.
            assertEquals(ActionDirectionActivity.class.getName() + help[i], intent.getComponent().getClassName() + intent.getStringExtra("direction"));
        }
        // no help text: the icon does nothing
        SDKUtils.getInstance().getInfo().setGiftList(new Gson().fromJson("{likeEvent:{enabled:1,list:[]}}", GiftListBean.class));
        click(tab(R.id.btn_like), R.id.img_activite_direction);
        // Without help text the icon starts nothing, so the started-intent queue stays empty.
        assertNull(nextStarted());
    }

    @Test
    public void awardAndErrorRules() {
        // Only a login is needed here; the tasks are run without opening the gift screen.
        loginAsGuest();
        // the cached list lacks the item the service awards
        GiftListBean cached = new Gson().fromJson("{likeEvent:{list:[{id:2,status:0}]}}", GiftListBean.class);
        SDKUtils.getInstance().getInfo().setGiftList(cached);
        // Liking and awarding still succeed although the cached list has no entry the service can
        // update.
        assertEquals("success", run(new FacebookGiftAPITask.FacebookPlayerLikeTask(game, record)));
        assertEquals("success", run(new FacebookGiftAPITask.FacebookGiftRewards(game, 1, 1, record)));
        // The cached entry with id 2 keeps status 0, so an award for another item leaves it
        // untouched.
        assertEquals(0, cached.getLikeEvent().getList()[0].getStatus());
        // nor does a cached list without the invite or the like event
        assertEquals("success", run(new FacebookGiftAPITask.FacebookGiftInvite(game, record), "f1"));
        // A gift list with no events at all; a like report must still succeed against it.
        SDKUtils.getInstance().getInfo().setGiftList(new GiftListBean());
        assertEquals("success", run(new FacebookGiftAPITask.FacebookPlayerLikeTask(game, record)));

        // an error code passes the service's message
        SDKUtils.getInstance().getInfo().setAppId("9999");
        assertEquals("fail invalid appid", run(new FacebookGiftAPITask.FacebookGiftInfo(game, record)));
        assertEquals("fail invalid appid", run(new FacebookGiftAPITask.FacebookPlayerLikeTask(game, record)));
        assertEquals("fail invalid appid", run(new FacebookGiftAPITask.FacebookGiftInvite(game, record), "f9,"));
    }
}
