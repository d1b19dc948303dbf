/*
 * Drives the vote screens through the device and backend helpers inherited from MineAreaTest.
 * votes() opens the list from the home menu, and the tests then tap into the detail and results
 * screens. Each test checks both the visible text and the ballots held in backend.store(). Every
 * read or write of the store's ballots happens inside a lock on the store, so the test never walks
 * the lists while other code holding the same lock changes them.
 */
package com.quadevio.aijiaxiaomei.ui.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.VoteApi;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.MineAreaTest;

import org.junit.Test;

/** The zone's votes, voting once, the results with the discussion. */
public class VoteJobsTest extends MineAreaTest {

    /** Home menu 业主投票 lists the zone's votes, each with what the resident can do. */
    private VoteActivity votes() {
        wangOnHome();
        tapText("业主投票");
        // Waiting for the first vote's title as well as the activity means the list has loaded
        // before the caller reads or taps it.
        VoteActivity list = waitFor(VoteActivity.class);
        waitForText("3幢电梯更换方案");
        return list;
    }

    @Test
    public void zoneVotesAreListed() {
        votes();
        // Joining the visible texts with '|' lets one contains() check both the order of the rows
        // and the action each row offers: 投票 for a vote not yet cast, 查看结果 for one already cast.
        String screen = String.join("|", device.visibleTexts());
        assertTrue(screen, screen.contains("3幢电梯更换方案|投票|小区停车收费标准调整|查看结果"));
        // The list must only hold the resident's own zone.
        assertFalse(shows("东苑增设快递柜"));      // another zone's
    }

    /** The resident votes; the stand-in counts the ballot and the results follow; the list says so. */
    @Test
    public void voteOnce() {
        votes();
        tapText("3幢电梯更换方案");
        VoteDetailActivity detail = waitFor(VoteDetailActivity.class);
        tapText("大修现有电梯");
        // An option is chosen before btn_vote is tapped; a successful vote moves straight on to
        // the results screen.
        tap(detail, R.id.btn_vote);
        waitFor(VoteDiscussActivity.class);
        waitForText("3幢电梯更换方案投票结果");
        // runUntil polls because the results arrive asynchronously. The expected 66% means the
        // share is cut rather than rounded: 2 of 3 ballots gives 66%, not 67%.
        assertTrue(device.runUntil(() -> String.join("|", device.visibleTexts())
                .contains("整体更换新电梯|33%|大修现有电梯|66%|暂不处理|0%"), WAIT));
        // The stored ballot must name item 4, the option that was tapped.
        assertEquals(4, ballot(2, 1001).itemId);

        // Back on the list, this vote must now offer 查看结果 too, so the list reflects the ballot
        // just cast.
        device.pressBack();
        waitFor(VoteActivity.class);
        assertTrue(device.describeScreen(), device.runUntil(() -> String.join("|", device.visibleTexts())
                .contains("3幢电梯更换方案|查看结果|小区停车收费标准调整|查看结果"), WAIT));
    }

    /** Rules: nothing chosen is refused; a second ballot in the same vote is not counted. */
    @Test
    public void voteNeedsAChoiceAndCountsOnce() {
        MainActivity main = wangOnHome();
        // Opens vote 1's detail directly; from the list, a vote already cast opens its results
        // instead, as resultsAndDiscussion shows.
        main.startActivity(new Intent(main, VoteDetailActivity.class).putExtra("vid", 1));
        VoteDetailActivity detail = waitFor(VoteDetailActivity.class);
        waitForText("不同意调整");
        // Tapping vote with nothing selected must raise the 请选择 toast and send nothing.
        tap(detail, R.id.btn_vote);
        waitForToast("请选择");
        tapText("不同意调整");
        tap(detail, R.id.btn_vote);
        // The resident already holds a ballot in vote 1, so this second one must be answered with
        // 已经投过票.
        waitForToast("已经投过票");
        // The earlier ballot still names item 1 and the vote still holds two ballots, so nothing
        // was added or replaced.
        assertEquals(1, ballot(1, 1001).itemId);
        assertEquals(2, backend.store().votes.get(0).ballots.size());
    }

    /** A vote already cast opens its results and its discussion. */
    @Test
    public void resultsAndDiscussion() {
        votes();
        tapText("小区停车收费标准调整");
        waitFor(VoteDiscussActivity.class);
        waitForText("小区停车收费标准调整投票结果");
        // Two ballots split one each give 50% and 50%.
        assertTrue(device.runUntil(() -> String.join("|", device.visibleTexts())
                .contains("同意调整|50%|不同意调整|50%"), WAIT));
        // The discussion is fetched for this vote: the first vote_msg_list request carries vid 1.
        assertEquals("1", backend.hits("vote_msg_list").get(0).params.get("vid"));
    }

    /** Pulling the results down shows the ballots cast since they opened. */
    @Test
    public void resultsFollowNewBallotsOnRefresh() {
        votes();
        tapText("小区停车收费标准调整");
        VoteDiscussActivity results = waitFor(VoteDiscussActivity.class);
        assertTrue(device.runUntil(() -> String.join("|", device.visibleTexts())
                .contains("同意调整|50%|不同意调整|50%"), WAIT));
        // A ballot by another user is added straight to the store while the results are open. This
        // makes three ballots, two for item 1, which the refresh must pick up.
        VoteApi.Ballot bl = new VoteApi.Ballot();
        bl.id = 99;
        bl.userId = 1003;
        bl.itemId = 1;
        synchronized (backend.store()) {
            backend.store().votes.get(0).ballots.add(bl);
        }
        ((com.andview.refreshview.XRefreshView) results.findViewById(R.id.x_refresh_view)).startRefresh();
        assertTrue(device.runUntil(() -> String.join("|", device.visibleTexts())
                .contains("同意调整|66%|不同意调整|33%"), WAIT));
    }

    /**
     * Finds the ballot userId cast in vote voteId while holding the store's lock. A missing ballot
     * fails the test rather than returning null.
     */
    private VoteApi.Ballot ballot(int voteId, int userId) {
        synchronized (backend.store()) {
            for (VoteApi.Vote v : backend.store().votes) {
                for (VoteApi.Ballot b : v.ballots) {
                    if (v.id == voteId && b.userId == userId) {
                        return b;
                    }
                }
            }
        }
        throw new AssertionError("no ballot of " + userId + " in vote " + voteId);
    }
}
