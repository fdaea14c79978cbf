// Stand-in for Rover's inbox Message.
package io.rover.model;

public final class Message {
	private final String title;
	private final boolean read;

	public Message(String title, boolean read) {
		this.title = title;
		this.read = read;
	}

	public String getTitle() {
		return title;
	}

	public boolean isRead() {
		return read;
	}
}
