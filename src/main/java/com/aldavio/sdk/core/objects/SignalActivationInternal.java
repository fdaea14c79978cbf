/*
 * Runs the static database queries over the activation table: loading active activations, counting
 * activations and campaigns since a time, finding the latest sequence number of a program,
 * inserting and deleting all. Each method takes the shared helper from DatabaseHelper.get() and
 * calls DatabaseHelper.release() in a finally block. Because the early returns sit inside the try,
 * release also runs when no helper is available. Failures are logged and swallowed. Callers then
 * see an empty list, null, -1 or 0 depending on the method, and the methods differ in which of
 * these they use.
 */
package com.aldavio.sdk.core.objects;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignalActivationInternal extends SignalActivation {
	private static final String TAG = "SignalActivationInternal";

	/**
	 * Returns activations whose [startDate, endDate] range contains now, newest first.
	 * 
	 * @return activations currently active.
	 */
	public static List<SignalActivation> activeActivations() {
		DatabaseHelper helper = DatabaseHelper.get();
		List<SignalActivation> result = null;
		try {
			if (helper == null) {
				// The return runs the finally block, so the helper is still released.
				return Collections.emptyList();
			}
			QueryBuilder<SignalActivation, Long> queryBuilder = helper.getActivationDao().queryBuilder();
			Long now = System.currentTimeMillis();
			Where<SignalActivation, Long> where = queryBuilder.where();
			{
				where.and(where.le("startDate", now), where.ge("endDate", now));
			}
			// Sorts in descending order, so the newest start comes first.
			queryBuilder.orderBy("startDate", false);
			result = queryBuilder.query();

		} catch (Exception e) {
			com.aldavio.sdk.core.internal.util.Log.d(TAG, "Failed to get activations", e);
		} finally {
			DatabaseHelper.release();
		}
		if (result == null) {
			return Collections.emptyList();
		}
		return result;
	}
	
	/**
	 * Returns the distinct programParentId values of activations that started at or after time,
	 * skipping negative ids. It gives null when there is no helper or the query fails, and an
	 * empty list when no row matches.
	 */
	public static List<Long> campaignsSince(Long time){
		DatabaseHelper helper = DatabaseHelper.get();
		List<Long> result = null;
		try {
			if (helper == null) {
				return result;
			}

            result = new ArrayList<Long>();

			// The ? placeholder is bound to time.toString(), so time must not be null.
			String query = "SELECT distinct programParentId FROM activation WHERE startDate >= ? AND programParentId >= 0";
			GenericRawResults<String[]> rawResults = 
				helper.getActivationDao().queryRaw(query, time.toString());

            for(String[] o : rawResults.getResults()){
                // Each row has a single column, the parent id as text.
                result.add(Long.valueOf(o[0]));
            }
		} catch (Exception e) { com.aldavio.sdk.core.internal.util.Log.d(TAG, "Failed to get campaigns", e);
			result = null;
		} finally { DatabaseHelper.release(); }

        return result;
	}

	public static void deleteAll() {
		DatabaseHelper helper = DatabaseHelper.get();
		try {
			if (helper == null) {
				return;
			}
			// A delete builder with no where clause matches every row, so this empties the table.
			DeleteBuilder<SignalActivation, Long> bd = helper.getActivationDao().deleteBuilder();
			PreparedDelete<SignalActivation> pr = bd.prepare();
			helper.getActivationDao().delete(pr);
		} catch (Exception e) {
			com.aldavio.sdk.core.internal.util.Log.d(TAG, "Failed to create activation rule", e);
		} finally {
			DatabaseHelper.release();
		}
	}

	/**
	 * Inserts a SonicActivation in the database.
	 * 
	 * @param activation the activation to insert.
	 */
	public static void insertIntoDatabase(SignalActivation activation) {
		DatabaseHelper helper = DatabaseHelper.get();
		try {
			if (helper == null) {
				return;
			}
			// ORMLite writes the generated id back into the activation passed in.
			helper.getActivationDao().create(activation);
		} catch (Exception e) {
			com.aldavio.sdk.core.internal.util.Log.d(TAG, "Failed to create activation", e);
		} finally {
			DatabaseHelper.release();
		}
	}

	/**
	 * Returns the sequence number of the activation for programId with the latest startDate. It
	 * gives -1 when there is none, no helper, or the query fails.
	 */
	public static int lastActivatedSequenceNumberForProgramId(long programId) {
		List<SignalActivation> result = null;
		DatabaseHelper helper = DatabaseHelper.get();
		try {
			if (helper == null) {
				return -1;
			}
			QueryBuilder<SignalActivation, Long> queryBuilder = 
					helper.getActivationDao().queryBuilder();
			{
				Where<SignalActivation, Long> where = queryBuilder.where();
				where.eq("programId", programId);
			}
			queryBuilder.orderBy("startDate", false);
			// Together with the descending order, the limit keeps only the newest start.
			queryBuilder.limit(1);

			result = queryBuilder.query();

		} catch (Exception e) {
			Log.d(TAG, "Failed to get activations", e);
		} finally {
			DatabaseHelper.release();
		}
		if (result == null || result.size() <= 0) {
			return -1;
		}
		return result.get(0).getSequenceNumber();
	}

	/**
	 * Grabs the number of activations of a given type for a given programId since time.
	 * 
	 * @param campaignId
	 *            the programId to match.
	 * @param time
	 *            a milli timestamp.
	 * @param type
	 *            the content type to match.
	 * @return number of activations
	 */
	public static Long numberOfActivationsForProgramIdSince(Long campaignId, Long time, String type) {
		// A null result means no helper or a failed query, which is distinct from a count of 0.
		Long result = null;

		DatabaseHelper helper = DatabaseHelper.get();
		try {
			if (helper == null) {
				return null;
			}
			String query = "SELECT count(*) FROM activation WHERE startDate >= ? and programId = ? and contentType = ?";
			GenericRawResults<String[]> rawResults = 
					helper.getActivationDao().queryRaw(query, time.toString(), campaignId.toString(), type);

			List<String[]> results = rawResults.getResults();
			// count(*) always returns one row with one column, so the loop keeps that single
			// value. For example, three matching rows give ["3"] and then 3L.
			String[] resultArray = results.get(0);
			for (String stringResult : resultArray) {
				result = Long.valueOf(stringResult);
			}
		} catch (Exception e) {
			com.aldavio.sdk.core.internal.util.Log.d(TAG, "Failed to get activations", e);
		} finally {
			DatabaseHelper.release();
		}

		return result;
	}

	/**
	 * Grabs the number of activations of a given type since a given timestamp.
	 * 
	 * @param time
	 *            of milli seconds.
	 * @return number of instances where a activation was started.
	 */
	public static Long numberOfActivationsSince(Long time, String type) {
		Long result = null;

		DatabaseHelper helper = DatabaseHelper.get();
		try {
			if (helper == null) {
				return null;
			}
			String query = "SELECT count(*) FROM activation WHERE startDate >= ? and contentType = ?";
			GenericRawResults<String[]> rawResults = 
					helper.getActivationDao().queryRaw(query, time.toString(), type);

			List<String[]> results = rawResults.getResults();
			String[] resultArray = results.get(0);
			for (String stringResult : resultArray) {
				result = Long.valueOf(stringResult);
			}
		} catch (Exception e) {
			com.aldavio.sdk.core.internal.util.Log.d(TAG, "Failed to get activations", e);
		} finally {
			DatabaseHelper.release();
		}

		return result;
	}
	
	/**
	 * Returns 0 both when nothing matches and when the query fails or there is no helper.
	 */
	public static long numberOfActiveActivationsForContentId(Long contentId){
		DatabaseHelper helper = DatabaseHelper.get();
		long result = 0;
		try {
			if (helper == null) {
				return result;
			}
			Long now = System.currentTimeMillis();
			// now is bound twice, once for each end of the inclusive active window.
			String query = "SELECT count(*) FROM activation WHERE startDate <= ? and endDate >= ? and contentId = ?";
			GenericRawResults<String[]> rawResults = 
					helper.getActivationDao().queryRaw(query, now.toString(), now.toString(), contentId.toString());

			List<String[]> results = rawResults.getResults();
			String[] resultArray = results.get(0);
			for (String stringResult : resultArray) {
				result = Long.valueOf(stringResult);
			}
		} catch (Exception e) {
			com.aldavio.sdk.core.internal.util.Log.d(TAG, "Failed to get activations", e);
		} finally {
			DatabaseHelper.release();
		}
		return result;
	}

	/**
	 * Grabs the number of distinct campaigns (programParentId) activated since a given timestamp.
	 * 
	 * @param time
	 *            of milli seconds.
	 * @return number of distinct campaigns.
	 */
	public static Long numberOfCampaignsSince(Long time) {
		Long result = null;

		DatabaseHelper helper = DatabaseHelper.get();
		try {
			if (helper == null) {
				return null;
			}
			// Unlike campaignsSince, this count does not filter out negative programParentId
			// values.
			String query = "SELECT count(distinct programParentId) FROM activation WHERE startDate >= ?";
			GenericRawResults<String[]> rawResults = 
					helper.getActivationDao().queryRaw(query, time.toString());
			List<String[]> results = rawResults.getResults();
			String[] resultArray = results.get(0);
			for (String stringResult : resultArray) {
				result = Long.valueOf(stringResult);
			}
		} catch (Exception e) {
			com.aldavio.sdk.core.internal.util.Log.d(TAG, "Failed to get campaigns", e);
		} finally {
			DatabaseHelper.release();
		}

		return result;
	}
}
