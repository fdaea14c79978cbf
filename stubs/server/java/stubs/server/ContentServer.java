// Stand-in for the app's content server: serves the config and every section's data from stubs/server/data/content/
// and keeps what the app posts.
package stubs.server;

import java.io.IOException;

public class ContentServer extends LocalServer {

	public ContentServer() throws IOException {
		super("content");
	}
}
