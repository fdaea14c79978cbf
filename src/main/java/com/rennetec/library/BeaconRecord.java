package com.rennetec.library;

/**
 * The identity and 1 m power read from one advertisement. Eddystone frames also carry their
 * namespace and instance.
 */
class BeaconRecord {
	final String uuid;
	final int major;
	final int minor;
	int rssi1m;
	/**
	 * namespace and instanceId stay null unless set, as for a record not built from an Eddystone
	 * frame.
	 */
	byte[] namespace;
	byte[] instanceId;

	BeaconRecord(String uuid, int major, int minor, int power) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.rssi1m = power;
	}

	void setRssi1m(int rssi1m) {
		this.rssi1m = rssi1m;
	}

	void setNamespace(byte[] namespace) {
		this.namespace = namespace;
	}

	void setInstanceId(byte[] instanceId) {
		this.instanceId = instanceId;
	}
}
