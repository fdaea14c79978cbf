package com.torreza.pc_indoormapoverlaylib.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A Directions reply as the outdoor route reads it: status, leg totals, and each step's encoded
 * polyline decoded to its points.
 */
public class DirectionTest {
	@Test
	public void readsAReplyAndDecodesStepPolylines() {
		// The test asserts the three points this encoded polyline must decode to. The leg's
		// duration and distance values are numbers here, but the test reads them as text.
		String json = "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"duration\":{\"text\":\"2 mins\",\"value\":95},"
				+ "\"distance\":{\"text\":\"0.4 km\",\"value\":412},\"steps\":[{\"html_instructions\":\"Head <b>north</b>\","
				+ "\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}";
		// Gson fills the model straight from the Directions field names, such as routes, legs,
		// steps and html_instructions.
		Direction direction = new Gson().fromJson(json, Direction.class);
		assertTrue(direction.isOK());
		Leg leg = direction.getRouteList().get(0).getLegList().get(0);
		// The numeric JSON values come back as the strings "95" and "412".
		assertEquals("95", leg.getDuration().getValue());
		assertEquals("412", leg.getDistance().getValue());
		Step step = leg.getStepList().get(0);
		assertEquals("Head <b>north</b>", step.getHtmlInstruction());
		List<LatLng> points = step.getPolyline().getPointList();
		// The three asserted points are checked in order, each to 1e-9 degrees.
		assertEquals(3, points.size());
		assertEquals(38.5, points.get(0).latitude, 1e-9);
		assertEquals(-120.2, points.get(0).longitude, 1e-9);
		assertEquals(40.7, points.get(1).latitude, 1e-9);
		assertEquals(-120.95, points.get(1).longitude, 1e-9);
		assertEquals(43.252, points.get(2).latitude, 1e-9);
		assertEquals(-126.453, points.get(2).longitude, 1e-9);
		// Only status "OK" counts as OK, so ZERO_RESULTS with an empty routes array fails isOK.
		assertTrue(!new Gson().fromJson("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}", Direction.class).isOK());
	}
}
