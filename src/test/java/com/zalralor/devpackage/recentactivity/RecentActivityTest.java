package com.zalralor.devpackage.recentactivity;

import com.zalralor.devpackage.SocialRig;
import com.zalralor.devpackage.fanwall.FanWallActivity;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Recent activity from the home screen's activity icon, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

	@Test
	public void officialAndUserCardsShowTheirContentAndATapFollowsItsLink() {
		// The activity icon is found by its view id, since it has no text.
		AppDriver app = SocialRig.startApp().click("recent_activities_icon_layout");
		assertEquals(RecentActivitiesListActivity.class, app.current().getClass());
		assertNotNull(app.find("The new album is in stores today."));
		// The card's action button shows with its label.
		assertNotNull(app.find("LISTEN"));

		app.click("Night Lines is out now");
		assertEquals(NewsDetailActivity.class, app.current().getClass());
		// the audio card, below the fold, shows with its type's icon and opens its link
		app.back().click("Slow River");
		assertEquals(MusicActivity.class, app.current().getClass());

		// The USER tab switches from the official cards to fans' cards.
		app.back().click("USER");
		assertNotNull(app.find("anna posted a photo"));
		app.click("Front row tonight!");
		assertEquals(FanWallActivity.class, app.current().getClass());
	}

	@Test
	public void helpOffersInvitesAndMyProfile() {
		AppDriver app = SocialRig.startApp().click("recent_activities_icon_layout").click("icon_toolbar_button");
		assertEquals(RecentActivityHelpActivity.class, app.current().getClass());

		app.click("Invite friends");
		// Inviting opens a dialog offering the share targets.
		assertNotNull(app.dialog());
		assertNotNull(app.find("Facebook"));
		assertNotNull(app.find("Twitter"));
		app.back().click("My profile");
		// My profile goes through the age gate first.
		assertEquals(AgeGateActivity.class, app.current().getClass());
	}
}
