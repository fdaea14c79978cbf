package com.zalralor.devpackage.startup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.AdapterView;

import com.CyroDor.CyroDor;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.InAppPurchaseListActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.categories.CategoriesActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.moroconnect.MoroConnectGalleryActivity;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.host.AppDriver;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start jobs, from the launcher activity Main against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps decoded as on a device (the home popup's nine-patch button)
public class MainTest {

	private final ContentServer server = AppDriver.server();
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void startFetchesAndKeepsTheConfigAndShowsAHomeButtonPerTab() {
		int fetched = server.requests("GET", "/services/dynamic_config/95125/").size();
		AppDriver app = AppDriver.startApp();

		assertEquals(app.screen(), HomeActivity.class, app.current().getClass());
		assertEquals(fetched + 1, server.requests("GET", "/services/dynamic_config/95125/").size());
		assertNotNull(FileSystemAccessor.get().getReadFileToObject("dynamic_config"));
		for (DataRow tab : ConfigManager.get().getTabData()) {
			assertNotNull(tab.getValue(R.string.ICON_TEXT), app.find(tab.getValue(R.string.ICON_TEXT)));
		}
	}

	@Test
	public void offlineWithNoSavedConfigShowsUnableToConnectAndATapRetries() {
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		int fetched = server.requests("GET", "/services/dynamic_config/").size();
		AppDriver app = AppDriver.startApp();
		assertNotNull(app.screen(), app.find(context.getString(R.string.unable_connect)));
		assertEquals(fetched, server.requests("GET", "/services/dynamic_config/").size());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.click("splash_image").waitFor(3000);

		assertEquals(app.screen(), HomeActivity.class, app.current().getClass());
	}

	@Test
	public void key9OnTheNoConnectionScreenIsIgnored() {
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		AppDriver app = AppDriver.startApp();
		app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
		assertEquals(app.screen(), Main.class, app.settle().current().getClass());
		assertNotNull(app.screen(), app.find(context.getString(R.string.unable_connect)));
	}

	@Test
	public void aFailedConfigFetchShowsTheErrorAndQuits() {
		server.useConfig("none");
		AppDriver app = AppDriver.startApp();
		assertEquals(context.getString(R.string.error_try_again), app.toasts().get(0));

		app.waitFor(5000);

		assertTrue(app.screen(), app.exited());
	}

	@Test
	public void theDisclaimerDeclinedQuitsAndAcceptedIsNotAskedAgain() {
		AppDriver.buildString(R.string.use_disclaimer, "true");
		String disclaimer = context.getString(R.string.application_disclaimer_text);

		AppDriver declined = AppDriver.startApp();
		assertNotNull(declined.screen(), declined.find(disclaimer));
		assertTrue(declined.click(context.getString(R.string.cancel)).exited());

		AppDriver accepted = AppDriver.startApp();
		accepted.click(context.getString(R.string.ok));
		assertEquals(accepted.screen(), HomeActivity.class, accepted.current().getClass());

		AppDriver again = AppDriver.startApp();
		assertNull(again.find(disclaimer));
		assertEquals(again.screen(), HomeActivity.class, again.current().getClass());
	}

	@Test
	public void backOnTheDisclaimerLeavesItInFrontUntilItIsAnswered() {
		AppDriver.buildString(R.string.use_disclaimer, "true");
		AppDriver app = AppDriver.startApp().back();
		assertNotNull(app.screen(), app.find(context.getString(R.string.application_disclaimer_text)));

		app.click(context.getString(R.string.ok));
		assertEquals(app.screen(), HomeActivity.class, app.current().getClass());
	}

	@Test
	public void aNewerVersionIsOfferedAndAnApkNotSignedLikeTheAppIsRefused() {
		server.useConfig("update");
		int downloads = server.requests("GET", "/apk/update.apk").size();
		AppDriver app = AppDriver.startApp();
		assertNotNull(app.screen(), app.find(context.getString(R.string.application_download_text)));

		app.click(context.getString(R.string.yes));

		assertEquals(downloads + 1, server.requests("GET", "/apk/update.apk").size());
		assertTrue(app.toasts().contains(context.getString(R.string.error_try_again)));
		assertTrue(app.leftApp().isEmpty());
		assertEquals(app.screen(), HomeActivity.class, app.current().getClass());
	}

	@Test
	public void backOnTheUpdateOfferLeavesItInFrontUntilItIsAnswered() {
		server.useConfig("update");
		AppDriver app = AppDriver.startApp().back();
		app.click(context.getString(R.string.no_thanks));
		assertEquals(app.screen(), HomeActivity.class, app.current().getClass());
	}

	@Test
	public void homeButtonsOpenTheirSectionsAndALockedOneThePurchaseList() {
		AppDriver app = AppDriver.startApp();

		assertEquals(NewsActivity.class, app.click("News").current().getClass());
		assertEquals(CategoriesActivity.class, app.back().click("Topics").current().getClass());
		assertEquals("NewsCategoriesViewController", app.current().getIntent().getStringExtra("controller"));
		assertEquals(DirectoryListActivity.class, app.back().click("Books").current().getClass());
		assertEquals(CyroDor.class, app.back().click("Light Show").current().getClass());
		assertEquals(server.url() + "/show/", app.current().getIntent().getStringExtra("ShowContentServer"));
		assertEquals(InAppPurchaseListActivity.class, app.back().click("Backstage").current().getClass());
	}

	@Test
	public void comingBackToTheForegroundFetchesTheConfigAndAChangedOneOffersAReload() {
		AppDriver app = AppDriver.startApp();
		int fetched = server.requests("GET", "/services/dynamic_config/").size();
		server.useConfig("changed");

		app.background().foreground();

		assertEquals(fetched + 1, server.requests("GET", "/services/dynamic_config/").size());
		assertNotNull(app.screen(), app.find(context.getString(R.string.reload_content_title)));
		app.click(context.getString(R.string.yes));
		assertNotNull(app.screen(), app.find("Videos"));
	}

	@Test
	public void moroConnectRefusesWrongCredentialsAndRestartsWithThePickedApp() {
		AppDriver.buildString(R.string.app_id, "1219");
		AppDriver app = AppDriver.startApp();
		app.type("username", "demo@example.com").type("password", "wrong").click("login_button");
		assertNotNull(app.screen(), app.find(context.getString(R.string.moro_connect_invalid_credentials)));

		app.click(context.getString(R.string.ok)).type("password", "secret").click("login_button");
		assertEquals(app.screen(), MoroConnectGalleryActivity.class, app.current().getClass());
		AdapterView<?> gallery = (AdapterView<?>) app.find("gallery");
		gallery.setSelection(1);
		gallery.performItemClick(gallery.getSelectedView(), 1, gallery.getItemIdAtPosition(1));
		app.settle();

		assertEquals(app.screen(), HomeActivity.class, app.current().getClass());
		assertEquals("Demo Venue", ConfigManager.get().getAppName());
		assertFalse(server.requests("GET", "/services/dynamic_config/4242/").isEmpty());
	}

	@Test
	public void moroConnectKeepsTheEmailForTheNextLoginButNotThePassword() {
		AppDriver.buildString(R.string.app_id, "1219");
		AppDriver.startApp().type("username", "demo@example.com").type("password", "secret").click("login_button");

		assertEquals("demo@example.com", PreferenceManager.get().getString("moro_connect_username"));
		assertNull(PreferenceManager.get().getString("moro_connect_password"));
	}
}
