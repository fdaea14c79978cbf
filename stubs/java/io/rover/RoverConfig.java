// Stand-in for Rover's RoverConfig: the application token the messaging service is set up with.
package io.rover;

public final class RoverConfig {
	final String applicationToken;

	private RoverConfig(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	public static final class Builder {
		private String applicationToken;

		public Builder setApplicationToken(String applicationToken) {
			this.applicationToken = applicationToken;
			return this;
		}

		public RoverConfig build() {
			return new RoverConfig(applicationToken);
		}
	}
}
