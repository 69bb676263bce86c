package com.daltezo.hurtlocker.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class EventTest {

	@Test
	public void exceptColumnParsesToTheListTheEditScreenJoined() {
		// A new row's column is NULL; the edit screen writes "a,b,m"
		assertTrue(Event.getExceptFromString(null).isEmpty());
		assertTrue(Event.getExceptFromString("").isEmpty());
		assertEquals(Arrays.asList(1420070400000L, 1420156800000L),
				Event.getExceptFromString("1420070400000,1420156800000"));
	}
}
