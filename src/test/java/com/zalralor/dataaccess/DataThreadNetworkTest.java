package com.zalralor.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalralor.constants.AppSections;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.StoreModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServer;

/** The model DataThreadNetwork builds for a feed's type, saved under its key and handed on. */
@RunWith(RobolectricTestRunner.class)
public class DataThreadNetworkTest {

	private LocalServer server;
	private Object data;
	private Exception error;

	/**
	 * The listener keeps only the last model or error the thread handed on.
	 */
	private final OnNetworkDataListener listener = new OnNetworkDataListener() {
		@Override
		public void onCacheReady(Object model, Integer key, String url, String type, Object arg) {
			data = model;
		}

		@Override
		public void onCacheError(Exception ex, Integer key, String url, String type, Object arg) {
			error = ex;
		}
	};

	@Before
	public void startServer() throws Exception {
		server = new LocalServer("content").start();
		server.route("/store", request -> LocalServer.Response.text(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<plist version=\"1.0\"><dict><key>link</key><string>http://shop.example/</string>"
				+ "<key>donation</key><string>1</string></dict></plist>"));
		server.route("/favorites", request -> LocalServer.Response.text(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<plist version=\"1.0\"><dict><key>favorites</key><array/></dict></plist>"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Both results are cleared first so an earlier fetch cannot satisfy the asserts. run() is
	 * called on the test thread, so the callbacks have fired before it returns.
	 */
	private void fetch(String path, String type) {
		data = null;
		error = null;
		String url = server.url() + path;
		new DataThreadNetwork(url, type, listener, url.hashCode(), null).run();
	}

	@Test
	public void typeChoosesTheModelWhichIsSavedUnderTheKey() {
		fetch("/store", AppSections.STORE);
		assertNull(error);
		StoreModel store = (StoreModel) data;
		assertEquals("http://shop.example/", store.getLink());
		assertTrue(store.isDonation());
		// The model is saved under the decimal text of the key, which is url.hashCode().
		assertNotNull(FileSystemAccessor.get().getReadFileToObject(String.valueOf((server.url() + "/store").hashCode())));
	}

	@Test
	public void emptyFeedAndUnknownTypeAreErrors() {
		// A favorites feed with an empty array is reported as the ZERO_RECORDS error, not as an
		// empty model.
		fetch("/favorites", AppSections.FAVORITES);
		assertNull(data);
		assertEquals(DataAccess.ZERO_RECORDS, error.getMessage());

		// A type with no model is an error even when the feed loads.
		fetch("/store", "NoSuchType");
		assertNull(data);
		assertNotNull(error);
	}
}
