/*
 * Checks ENOStatusBaseServices.getSynchroStatus against records read from
 * src/test/resources/synchro.txt. The context is opened once before any test runs and shared by
 * all of them. Each assertion passes an owner id and a target id through the status helper and
 * expects uptodate, notuptodate or notfound.
 */
package com.lanvebex.enosstatus.baseservices;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import matrix.db.Context;

public class ENOStatusBaseServicesTest {

	private static Context context;

	@BeforeClass
	public static void openContext() throws Exception {
		context = new Context("src/test/resources/synchro.txt");
	}

	/**
	 * Role O and semantics S are fixed here, so the "other role" and "other semantics" cases can
	 * only differ in the owner id passed.
	 */
	private static String status(String ownerPID, String targetPID) throws Exception {
		return ENOStatusBaseServices.getSynchroStatus(context, ownerPID, "O", "S", targetPID);
	}

	@Test
	public void businessObjectProxystampIsComparedWithUpdatestamp() throws Exception {
		assertEquals("uptodate", status("D1", "B1"));
		assertEquals("notuptodate", status("D2", "B2"));
		assertEquals("outdated element before a current one", "notuptodate", status("D14", "R6"));
	}

	@Test
	public void paddedProxystampIsComparedWithCUpdatestamp() throws Exception {
		assertEquals("uptodate", status("D3", "B3"));
		assertEquals("uptodate", status("D4", "B4"));
		assertEquals("notuptodate", status("D5", "B5"));
	}

	@Test
	public void relationshipElementFollowsTheSameRule() throws Exception {
		assertEquals("uptodate", status("D6", "R6"));
		assertEquals("uptodate", status("D7", "R7"));
		assertEquals("notuptodate", status("D8", "R8"));
	}

	@Test
	public void notFound() throws Exception {
		assertEquals("no path to the target", "notfound", status("D9", "B2"));
		assertEquals("other role", "notfound", status("D13", "B1"));
		assertEquals("other semantics", "notfound", status("D10", "B10"));
		assertEquals("no relevant element", "notfound", status("D11", "B11"));
		assertEquals("neither object nor relationship", "notfound", status("D12", "N12"));
	}
}
