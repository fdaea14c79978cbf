package com.zalralor.devpackage.polls;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zalralor.devpackage.SocialRig;
import com.zalralor.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Polls from the home screen's Polls tab, against the content server stand-in, which keeps the votes and counts
 * the results from them.
 */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

	@Test
	public void pollsListActiveThenPreviousUnderStickyHeadersBelowTheHeaderFlipper() {
		AppDriver app = SocialRig.startApp().click("Polls");
		RecyclerView list = (RecyclerView) app.find("recycler_view");
		// The sticky headers are read from RecyclerView's private mDecorations list. Index 0 holds
		// only while this is the first decoration added.
		StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration)
				ReflectionHelpers.<List<?>>getField(list, "mDecorations").get(0);
		String[] titles = {"Next single?", "Tell us", "Best show of 2023"};
		String[] sections = {"Active polls", "Active polls", "Previous polls"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(com.zalralor.devpackage.R.id.action_text)).getText().toString());
			// Headers are taken per position: rows 0 and 1 fall under "Active polls" and row 2
			// under "Previous polls".
			assertEquals(sections[i], ((TextView) headers.getHeaderView(list, i).findViewById(com.zalralor.devpackage.R.id.label)).getText().toString());
		}
		ViewFlipper flipper = (ViewFlipper) app.find("flipper");
		assertEquals(View.VISIBLE, flipper.getVisibility());
		assertEquals(3, flipper.getChildCount());

		// a previous poll opens on its results, as the server has them
		app.click("Best show of 2023");
		assertEquals(PollDetailActivity.class, app.current().getClass());
		assertEquals("60%", ((TextView) app.find("result_value")).getText().toString());
	}

	@Test
	public void aVoteNeedsAChoiceThenShowsTheCountedResultsAndThePointsAndTheListReloads() {
		AppDriver app = SocialRig.startApp().click("Polls").click("Next single?");
		// Loads before the vote are counted first, so only the reload caused by the vote is
		// measured, however many loads the start made.
		long listLoads = app.server().requests().stream().filter(r -> r.path.equals("/services/polls")).count();
		// SUBMIT with no answer picked sends no vote.
		app.click("SUBMIT");
		assertTrue(app.server().kept("votes").isEmpty());

		app.click("Night Lines").click("SUBMIT");
		Map<String, String> vote = app.server().kept("votes").get(0);
		assertEquals("poll1", vote.get("guid"));
		// "questions" is a JSON string and doubles as the failure message.
		assertTrue(vote.get("questions"), vote.get("questions").contains("\"answer_id\":\"a2\""));
		assertNotNull(app.find("Thanks for voting! You earned 10 points, and 5 more when you share."));
		View nightLines = app.find("Night Lines");
		// The result sits beside the answer's label in the same row. It reads 100% because this is
		// the only vote counted.
		assertEquals("100%", ((TextView) ((View) nightLines.getParent()).findViewById(com.zalralor.devpackage.R.id.result_value)).getText().toString());

		// the list heard 131 and loaded again
		assertEquals(1, app.server().requests().stream().filter(r -> r.path.equals("/services/polls")).count() - listLoads);
		app.back();
		assertEquals(PollsListActivity.class, app.current().getClass());
	}

	@Test
	public void aVoteTheServerCannotTakeCanBeSentAgain() {
		AppDriver app = SocialRig.startApp().click("Polls").click("Next single?");
		// The vote post fails from here on, while the poll itself still loads.
		app.server().down("/services/polls_post");
		app.click("Night Lines").click("SUBMIT");
		assertEquals("Something went wrong. Please try again.", app.toasts().get(app.toasts().size() - 1));
		assertEquals(PollDetailActivity.class, app.current().getClass());
		// The button stays enabled so the same vote can be sent again.
		assertTrue(app.find("SUBMIT").isEnabled());
		assertNull(app.find("Thanks for voting! You earned 10 points, and 5 more when you share."));
	}

	@Test
	public void aFreeTextAnswerIsSentAsItsResponse() {
		AppDriver app = SocialRig.startApp().click("Polls").click("Tell us");
		// An empty free-text answer sends nothing.
		app.click("submit_button");
		assertTrue(app.server().kept("votes").isEmpty());

		app.type("edit_text_answer", "Lisbon").click("submit_button");
		assertTrue(app.server().kept("votes").get(0).get("questions").contains("\"response\":\"Lisbon\""));
		// A free-text answer earns 5 points, against 10 for a picked choice.
		assertNotNull(app.find("Thanks for voting! You earned 5 points, and 5 more when you share."));
	}
}
