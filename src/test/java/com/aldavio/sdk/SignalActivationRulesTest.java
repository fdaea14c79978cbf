package com.aldavio.sdk;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalAudioCodeHeard;
import com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules from the server's configuration (and a few added here) as heard codes meet them, and what the app's
 * screens don't reach: an unknown API key, user data.
 */
public class SignalActivationRulesTest extends SignalTestBase {

	@Test
	public void anUnknownApiKeyIsRefusedAndTheSdkStaysDisabled() throws Exception {
		// The setup already started the SDK with the demo key, so its singletons are dropped
		// before a second start.
		resetSdk();
		// Only hooks from this start count, so the wait below can't match a call from the setup's
		// start.
		calls.clear();
		start("someone-elses-key");
		waitFor(() -> calls.contains("didUpdateConfiguration false"));
		// The refused key adds no device to the one registered at setup.
		assertEquals(1, server.devices().size());
		assertEquals("DISABLED", lastStatus());
		// A disabled SDK doesn't take codes, so hear returns false.
		assertFalse(hear(new SignalAudioCodeHeard(1001, 500L, null)));
	}

	@Test
	public void userDataIsPostedForTheRegisteredDevice() {
		Signal.get().updateUserData(java.util.Collections.singletonMap("favouriteTeam", "Harbour City"));
		waitFor(() -> calls.contains("didUpdateUserData true"));
		assertTrue(server.posted().get(0).matches("/userData .*\"deviceguid\":\"device-1\".*"));
	}

	@Test
	public void eachHearingGivesTheNextContentOfTheProgramButNotContentStillActive() {
		// Code 1001's program gives its contents in turn, 101 then 102, and wraps back to 101 on
		// the third hearing.
		assertEquals(101, heardAudio(1001).get(0).getContentId());
		endAll();
		assertEquals(102, heardAudio(1001).get(0).getContentId());
		endAll();
		assertEquals(101, heardAudio(1001).get(0).getContentId());
		assertEquals(201, heardAudio(1002).get(0).getContentId());
		// Content 201 is still active, so hearing 1002 again activates nothing.
		assertTrue(heardAudio(1002).isEmpty());
	}

	@Test
	public void datesLimitRulesAndTimeToLiveEndsActivations() {
		assertTrue(heardAudio(1005).isEmpty());
		SignalActivation card = heardAudio(1001).get(0);
		// The card lives one minute: 60000 ms between start and end.
		assertEquals(60000, card.getEndDate() - card.getStartDate());
		assertTrue(card.isActive());
		// isActive follows the end date, so an end before the start reads as ended.
		card.setEndDate(card.getStartDate() - 1);
		assertFalse(card.isActive());
		SignalActivation offer = heardAudio(1002).get(0);
		// The offer lives a day: 86400000 ms is 24 hours.
		assertEquals(86400000L, offer.getEndDate() - offer.getStartDate());
		Signal.get().deactivateActivation(offer);
		// Only the offer is deactivated; the card stays in the active list.
		assertEquals(1, Signal.get().getAllActiveContent().size());
	}

	@Test
	public void userTagsMatchCustomerTagsAndProximity() {
		assertTrue(heardAudio(1004).isEmpty());
		// The same code over Bluetooth at -90 is too weak to match the rule; at -50 it matches.
		assertTrue(heard(new SignalBluetoothCodeHeard(1004, -90)).isEmpty());
		assertEquals(401, heard(new SignalBluetoothCodeHeard(1004, -50)).get(0).getContentId());
		endAll();
		// Customer tags of silver no longer match the rule's tags.
		SignalInternal.getInternal().getPreferences().edit().putString("sonic.customer_tags", "{\"member\":\"silver\"}").commit();
		assertTrue(heard(new SignalBluetoothCodeHeard(1004, -50)).isEmpty());
	}

	@Test
	public void aTagGroupEndingInATokenWithoutAColonIsKept() {
		// The rule's tag list holds "member:gold" and a token with no colon.
		rule(2003, 72, "{\"TITLE\":\"Gold\",\"URL\":\"https://content.signal.example/c.html\",\"USER_TAGS\":\"[\\\"member:gold\\\",\\\"junk\\\"]\"}");
		// Content ids are the program id times ten, so program 72 gives 720.
		assertEquals(720, heardAudio(2003).get(0).getContentId());
		endAll();
		SignalInternal.getInternal().getPreferences().edit().putString("sonic.customer_tags", "{\"member\":\"silver\"}").commit();
		assertTrue(heardAudio(2003).isEmpty());
	}

	@Test
	public void programAndDayCapsStopActivations() {
		rule(2001, 70, "{\"TITLE\":\"Once an hour\",\"URL\":\"https://content.signal.example/a.html\",\"FREQ_CAP\":[1,3600]}");
		// Every day cap is zero, so no day allows an activation.
		rule(2002, 71, "{\"TITLE\":\"Never today\",\"URL\":\"https://content.signal.example/b.html\",\"DAY_CAPS\":[0,0,0,0,0,0,0]}");
		assertEquals(1, heardAudio(2001).size());
		endAll();
		assertTrue(heardAudio(2001).isEmpty());
		assertTrue(heardAudio(2002).isEmpty());
	}

	@Test
	public void deviceAndCampaignCapsStopActivations() {
		SignalInternal.getInternal().setDeviceFrequencyCap("[1,3600]");
		assertEquals(1, heardAudio(1002).size());
		assertTrue(heard(new SignalBluetoothCodeHeard(1004, -50)).isEmpty());
		assertEquals(1, heardAudio(1001).size());

		SignalInternal.getInternal().setDeviceFrequencyCap(null);
		SignalInternal.getInternal().setCampaignFrequencyCap("[2,3600]");
		endAll();
		assertTrue(heard(new SignalBluetoothCodeHeard(1004, -50)).isEmpty());
		assertEquals(1, heardAudio(1001).size());
	}

	private List<SignalActivation> heardAudio(long code) {
		return heard(new SignalAudioCodeHeard(code, 500L, null));
	}

	private List<SignalActivation> heard(com.aldavio.sdk.core.objects.SignalCodeHeard code) {
		// Only hooks called during this hearing decide whether it activated.
		int before = calls.size();
		assertTrue(hear(code));
		boolean activated = calls.subList(before, calls.size()).stream().anyMatch(c -> c.startsWith("didReceiveActivations"));
		List<SignalActivation> active = Signal.get().getAllActiveContent();
		// Takes the first of the active list as the new activation, and gives nothing when no
		// didReceiveActivations hook fired, even if older content is still active.
		return activated ? active.subList(0, 1) : java.util.Collections.<SignalActivation>emptyList();
	}

	private void endAll() {
		for (SignalActivation activation : Signal.get().getAllActiveContent()) {
			Signal.get().deactivateActivation(activation);
		}
		com.aldavio.sdk.ui.internal.SignalUIInternal.getInternal().didCloseCard();
	}

	/**
	 * Adds a rule beside the server's: content id is program id × 10, and dates from 1 to
	 * Long.MAX_VALUE never limit it.
	 */
	private static void rule(long code, long programId, String fields) {
		SignalActivationRule rule = new SignalActivationRule();
		rule.setBeaconCode(code);
		rule.setProgramId(programId);
		rule.setProgramParentId(programId);
		rule.setContentId(programId * 10);
		rule.setContentType(SignalActivationRule.TYPE_URL_CONTENT);
		rule.setStartDate(1);
		rule.setEndDate(Long.MAX_VALUE);
		rule.setFieldsString(fields);
		rule.insertIntoDatabase();
	}
}
