package com.zalralor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;

import com.CyroDor.CyroDor;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.PreferenceManager;

import java.util.Arrays;

import net.manageapps.app_95125.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalServer;

/** ConfigManager and ThemeManager over a config fetched from a local server, as ConfigHelper saves it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * The flags are plist strings in mixed forms ("1", "false", "true"). Colours come either as an
	 * RGBA dict of strings or as a hex string. Only one colour key is given, so the others fall
	 * back to defaults.
	 */
	static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>artist_name</key><string>Sample</string>"
			+ "<key>cert_type</key><string>whitelabel</string>"
			+ "<key>comments_enabled</key><string>1</string>"
			+ "<key>sharing_enabled</key><string>false</string>"
			+ "<key>kSocialEnabled</key><string>true</string>"
			+ "<key>socialServices</key><array><string>facebook</string><string>twitter</string><string>foursquare</string></array>"
			+ "<key>tab_data</key><array>"
			+ "<dict><key>tab_controller</key><string>MusicCategoriesViewController</string></dict>"
			+ "<dict><key>tab_controller</key><string>BioViewController</string></dict></array>"
			+ "<key>theme_data</key><dict>"
			+ "<key>header_title_color</key><dict><key>red</key><string>255</string><key>green</key><string>0</string>"
			+ "<key>blue</key><string>0</string><key>alpha</key><string>255</string></dict>"
			+ "<key>content_title_color</key><string>#00FF00</string></dict>"
			+ "</dict></plist>";

	private LocalServer server;

	@Before
	public void saveConfig() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric starts without this permission; the test runs as if the user had granted
		// phone state.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = new LocalServer("content").start();
		server.route("/config", request -> LocalServer.Response.text(200, CONFIG));
		// ConfigManager reads its source URL from this saved file, so the config is fetched from
		// the local server.
		FileSystemAccessor.get().putObjectToFile("dynamic_config", new ConfigModel(server.url() + "/config"));
		// This drops any manager built by an earlier test, so get() rebuilds it from the file just
		// saved.
		ConfigManager.nullify();
	}

	@After
	public void stop() {
		server.stop();
		ConfigManager.nullify();
	}

	@Test
	public void noSavedConfigGivesNoManager() {
		// With the saved file gone and the manager dropped, get() returns null rather than
		// failing.
		App.get().deleteFile("dynamic_config");
		ConfigManager.nullify();
		assertNull(ConfigManager.get());
	}

	@Test
	public void valuesFlagsAndServicesComeFromTheConfig() {
		ConfigManager confMan = ConfigManager.get();
		assertEquals("Sample", confMan.getAppName());
		// A key the config lacks reads as "", or as the given default.
		assertEquals("", confMan.getValue(R.string.K_COPYRIGHT));
		assertEquals("none", confMan.getValue(R.string.K_OFFLINE_MODE, "none"));
		assertTrue(confMan.isCommentFeatureEnabled());
		assertFalse(confMan.isSharingFeatureEnabled());
		assertTrue(confMan.isSocialEnabled());
		assertTrue(confMan.isWhiteLabel());
		// The config's lowercase service names come back capitalised. Foursquare counts as a
		// check-in service, not a share service.
		assertEquals(Arrays.asList("Facebook", "Twitter"), confMan.getShareServices());
		assertEquals(Arrays.asList("Foursquare"), confMan.getCheckinServices());
		// written for the screens that read them
		assertEquals("whitelabel", PreferenceManager.get().getString("certType"));
		// This is set because tab_data holds MusicCategoriesViewController.
		assertTrue(PreferenceManager.get().getBoolean("has_music_section"));
	}

	@Test
	public void sectionUrlIsBaseAndPathWithAppDeviceAndArguments() {
		ConfigManager confMan = ConfigManager.get();
		// Query order is app_id, device_id, then the arguments. "a b" is form-encoded as "a+b".
		String expected = ConfigConsts.Urls.baseUrl + "/services/news_page?app_id=" + confMan.getAppId()
				+ "&device_id=" + confMan.getDeviceId() + "&page=2&category_id=a+b";
		assertEquals(expected, confMan.getNewsUrl(2, "a b"));
		// Favorites go over the SSL base URL. A null guid leaves the guid parameter out entirely.
		assertTrue(confMan.getFavoritesUrl("index", null).startsWith(ConfigConsts.Urls.baseSSLUrl + "/services/favorites?"));
		assertFalse(confMan.getFavoritesUrl("index", null).contains("guid="));
	}

	@Test
	public void controllersMapToTheirActivities() {
		ConfigManager confMan = ConfigManager.get();
		// ShowController maps to an activity even though it is absent from tab_data. An unknown
		// controller gives null.
		assertEquals(CyroDor.class, confMan.getActivityClassByController("ShowController"));
		assertEquals("com.zalralor.devpackage.TextActivity", confMan.getActivityClassByController("BioViewController").getName());
		assertNull(confMan.getActivityClassByController("NoSuchViewController"));
		// Category controllers map to their section controller; any other controller gives "".
		assertEquals("TourBusViewController", ConfigManager.getSectionForCategory("ShowsCategoriesViewController"));
		assertEquals("MusicViewController", ConfigManager.getSectionForCategory("MusicCategoriesViewController"));
		assertEquals("", ConfigManager.getSectionForCategory("BioViewController"));
		// The section counts as present through its category controller in tab_data.
		assertTrue(confMan.hasSection("MusicViewController"));
		assertFalse(confMan.hasSection("NewsViewController"));
	}

	@Test
	public void themeColoursAreParsedWithDefaultsForMissingOnes() {
		ThemeManager theme = ThemeManager.get();
		// The RGBA dict 255/0/0/255 reads as RED, and the hex "#00FF00" reads as GREEN.
		assertEquals(Color.RED, theme.getColor(R.string.K_HEADER_TITLE_COLOR));
		assertEquals(Color.GREEN, theme.getColor("content_title_color"));
		// The resource key name finds the same colour as the config key.
		assertEquals(Color.RED, theme.getColor("K_HEADER_TITLE_COLOR"));
		// A colour the config lacks defaults to WHITE.
		assertEquals(Color.WHITE, theme.getColor(R.string.K_CONTENT_BG_COLOR));
		assertNotNull(ThemeManager.FACTORY.newTextColorStates(R.string.K_HEADER_TITLE_COLOR));
	}
}
