package com.CyroDor;

public final class R {
	public static final class drawable {
		public static final int crowdpix48x48=0x7f0200e0;
	}
	public static final class string {
		public static final int app_name=0x7f0802d9;
	}
}
