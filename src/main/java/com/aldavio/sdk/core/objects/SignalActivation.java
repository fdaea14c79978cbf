/*
 * Stores one activation as a row of the ORMLite table "activation" and lets it travel between
 * Android components as a Parcelable. The annotated fields are both the database columns and, in
 * the same order, the parcel contents. The extra fields are kept as raw JSON text in fieldsString,
 * and getFieldsDictionary parses that text once through SignalActivationRule.parseFieldsDictionary
 * and keeps the result in fieldsDictionary. fieldsDictionary has no column annotation and is never
 * parceled, so after loading or unparceling it is rebuilt from fieldsString. The card helpers read
 * from that parsed dictionary, and getDisplayDictionary also asks SignalCacheInternal for a local
 * copy of the picture.
 */
package com.aldavio.sdk.core.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an Activation
 */
@DatabaseTable(tableName = SignalActivation.TABLE_NAME)
public class SignalActivation implements Parcelable{
	private static final String TAG = "SignalActivation";

	static final String TABLE_NAME = "activation";

	/**
	 * Android looks up this public static field, named CREATOR, to rebuild activations from a
	 * Parcel.
	 */
	public static final SignalActivationCreator CREATOR = new SignalActivationCreator();
	/**
	 * The database fills this in on insert, so it stays null until the activation has been
	 * created.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private long beaconCode;
	@DatabaseField(index = true)
	private long programId;
	@DatabaseField
	private long programParentId;
	@DatabaseField(index = true)
	private long contentId;

	@DatabaseField(canBeNull = true)
	private String contentType;

	@DatabaseField(index = true)
	private long startDate;
	@DatabaseField
	private long endDate;
	@DatabaseField
	private int sequenceNumber;
	@DatabaseField(canBeNull = true)
	private String fieldsString;
	
	private JSONObject fieldsDictionary;

	public SignalActivation() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, and any change to one side
	 * must be made to the other. fieldsDictionary is not read here; the first getFieldsDictionary
	 * call parses it again from fieldsString.
	 */
	public SignalActivation(Parcel in) {
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.beaconCode = in.readLong();
		this.programId = in.readLong();
		this.programParentId = in.readLong();
		this.contentId = in.readLong();
		this.contentType = in.readString();
		this.startDate = in.readLong();
		this.endDate = in.readLong();
		this.sequenceNumber = in.readInt();
		this.fieldsString = in.readString();
	}

	@Override
	public int describeContents() {
		// Parcelable expects flags here, such as CONTENTS_FILE_DESCRIPTOR; this object holds no
		// special contents.
		return 0;
	}

	public long getBeaconCode() {
		return beaconCode;
	}

	public long getContentId() {
		return contentId;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Gets the picture (the cached file if one exists) - PICTURE <br/>
	 * button 1 url - B1_URL <br/>
	 * button 2 url - B2_URL <br/>
	 * 
	 * If isCardView is false, it will return an empty dictionary.
	 * 
	 * @return the display fields of a card.
	 */
	public JSONObject getDisplayDictionary() {
		// Returns an empty object when the activation is not a card or its fields cannot be
		// parsed. A JSONException partway through leaves the keys already copied in the result.
		JSONObject result = new JSONObject();
		if (isCardView()) {
			JSONObject fieldsDictionary = getFieldsDictionary();
			if (fieldsDictionary != null) {
				try {
					if (fieldsDictionary.has("PICTURE")) {
						String picture = fieldsDictionary.getString("PICTURE");
						// When the picture value is in the cache, the local cache file path
						// replaces it; otherwise the raw value is copied unchanged.
						boolean hasCache = SignalCacheInternal.getInternal().cacheFileExists(picture);
						if (hasCache) {
							picture = SignalCacheInternal.getInternal().getCacheFile(picture, null).toString();
						}
						result.put("PICTURE", picture);
					}
					if (fieldsDictionary.has("B1_URL")) {
						result.put("B1_URL", fieldsDictionary.getString("B1_URL"));
					}
					if (fieldsDictionary.has("B2_URL")) {
						result.put("B2_URL", fieldsDictionary.getString("B2_URL"));
					}
				} catch (JSONException e) {
				}
			}
		}
		return result;
	}

	public long getEndDate() {
		return endDate;
	}

	public String getField(String key) {
		// Returns null when the key is absent, because getString then throws JSONException and it
		// is caught here, and also when the fields cannot be parsed.
		String result = null;
		try {
			if (getFieldsDictionary() != null) {
				result = getFieldsDictionary().getString(key);
			}
		} catch (JSONException e) {
		}
		return result;
	}

	public JSONObject getFieldsDictionary() {
		// The parsed dictionary is computed once and reused, so later reads do not parse the
		// string again.
		if (fieldsDictionary != null) {
			return fieldsDictionary;
		}
		fieldsDictionary = SignalActivationRule.parseFieldsDictionary(this.fieldsString);
		return fieldsDictionary;
	}

	public String getFieldsString() {
		return fieldsString;
	}

	public Integer getId() {
		return id;
	}

	public long getProgramId() {
		return programId;
	}

	public long getProgramParentId() {
		return programParentId;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public long getStartDate() {
		return startDate;
	}

	public boolean isActive() {
		// True between startDate and endDate, both inclusive.
		long now = System.currentTimeMillis();
		return startDate <= now && now <= endDate;
	}

	/**
	 * Is this a card view?
	 * 
	 * @return true if the contentType is CARD_CONTENT.
	 */
	public boolean isCardView() {
		// Returns false when contentType is null, which the column allows.
		return "CARD_CONTENT".equals(this.contentType);
	}

	/**
	 * whether or not this activation is a delayed activation.
	 * 
	 * @return true if the activation uses a delay.
	 */
	public boolean isDelayed() {
		// Returns false when DELAY is missing, not a number, zero or negative, or when the fields
		// are null; each failure is caught. For example, "30" gives true and "0" gives false.
		boolean result = false;
		try {
			Long delay = Long.valueOf(getFieldsDictionary().getString("DELAY"));
			if (delay > 0) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public boolean isListView() {
		return this.contentType.equals("URL_CONTENT");
	}

	public void setBeaconCode(long beaconCode) {
		this.beaconCode = beaconCode;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/**
	 * Keeps both forms in step, since only fieldsString is stored in the database and written to
	 * the parcel.
	 */
	public void setFieldsDictionary(JSONObject fieldsDictionary) {
		this.fieldsDictionary = fieldsDictionary;
		this.fieldsString = fieldsDictionary.toString();
	}

	public void setFieldsString(String fieldsString) {
		this.fieldsString = fieldsString;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setProgramId(long programId) {
		this.programId = programId;
	}

	public void setProgramParentId(long programParentId) {
		this.programParentId = programParentId;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SonicActivation [beacon: ");
		builder.append(this.beaconCode);
		builder.append(" contentId: ");
		builder.append(this.contentId);
		builder.append(" programId: ");
		builder.append(this.programId);
		builder.append(" sequenceNumber: ");
		builder.append(this.sequenceNumber);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// Writes id as a value, so an activation not yet saved keeps its null generated id.
		out.writeValue(this.id);
		// The order from here on must match the Parcel constructor.
		out.writeLong(this.beaconCode);
		out.writeLong(this.programId);
		out.writeLong(this.programParentId);
		out.writeLong(this.contentId);

		out.writeString(this.contentType);
		out.writeLong(this.startDate);
		out.writeLong(this.endDate);
		out.writeInt(this.sequenceNumber);
		out.writeString(this.fieldsString);
	}

	/**
	 * Builds activations through the Parcel constructor and sizes the arrays Android requests.
	 */
	public static class SignalActivationCreator implements Parcelable.Creator<SignalActivation> {
		@Override
		public SignalActivation createFromParcel(Parcel source) {
			return new SignalActivation(source);
		}

		@Override
		public SignalActivation[] newArray(int size) {
			return new SignalActivation[size];
		}
	}
}
