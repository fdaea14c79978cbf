// Stand-in for the light show's show server (com.CyroDor): it sends the show's cues, one UDP
// datagram each, to the app's port (CyroDor.serverPort) on 127.0.0.1. The show is the cue file
// stubs/server/data/show/cues.txt: one cue a line, '#' lines left out.
package stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ShowServer {

	private final int appPort;
	private final List<String> cues = new ArrayList<>();

	/** @param contentUrl the show's content server, put in front of a snd: cue that holds a path */
	public ShowServer(int appPort, String contentUrl) throws IOException {
		this.appPort = appPort;
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/show/cues.txt"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				cues.add(line.startsWith("snd:/") ? "snd:" + contentUrl + line.substring(4) : line);
			}
		}
	}

	/** The show's cues, in order. */
	public List<String> cues() {
		return cues;
	}

	/** The first cue of the show that starts with the prefix. */
	public String cue(String prefix) {
		for (String cue : cues) {
			if (cue.startsWith(prefix)) {
				return cue;
			}
		}
		throw new IllegalArgumentException("no cue " + prefix);
	}

	public void send(String cue) throws IOException {
		byte[] data = cue.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), appPort));
		}
	}
}
