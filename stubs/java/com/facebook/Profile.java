// Stand-in for the Facebook SDK's Profile: the signed-in user, if any; ProfileTrackers hear of each change.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Profile {
	static final List<ProfileTracker> trackers = new ArrayList<>();
	private static Profile currentProfile;

	private final String id;
	private final String name;
	final Uri pictureUri;

	public Profile(String id, String name, Uri pictureUri) {
		this.id = id;
		this.name = name;
		this.pictureUri = pictureUri;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = currentProfile;
		currentProfile = profile;
		if (old != profile) {
			for (ProfileTracker tracker : new ArrayList<>(trackers)) {
				tracker.onCurrentProfileChanged(old, profile);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The picture address the profile was made with, asking for the given size. */
	public Uri getProfilePictureUri(int width, int height) {
		return pictureUri.buildUpon()
				.appendQueryParameter("width", String.valueOf(width))
				.appendQueryParameter("height", String.valueOf(height))
				.build();
	}
}
