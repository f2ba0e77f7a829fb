/*
 * Checks two deprecated helpers. Handler.handleMessage puts each report or reply model into the
 * shared Global queue for its type, and a value of any other type adds nothing to those three
 * queues. BinManager hands back the instance it first made for a class name and gives null for a
 * name that names no class.
 */
package com.ixlaren.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixlaren.model.MoModel;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;
import com.ixlaren.util.BinManager;
import com.ixlaren.util.Global;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The deprecated Handler and BinManager, which nothing in the SDK calls any more.
 */
@SuppressWarnings("deprecation")
public class DeprecatedPartsTest {

	@Test
	public void handlerRoutesEachMessageToTheQueueOfItsType() {
		SubmitReportModel submitReport = new SubmitReportModel();
		StatusReportModel statusReport = new StatusReportModel();
		MoModel moModel = new MoModel();
		// The three queues are static in Global, so the final size check counts on no earlier test
		// in this JVM leaving entries in them.
		Handler.handleMessage(submitReport);
		Handler.handleMessage(statusReport);
		Handler.handleMessage(moModel);
		Handler.handleMessage("unknown");
		assertSame(submitReport, Global.subQuene.poll());
		assertSame(statusReport, Global.rptQueue.poll());
		assertSame(moModel, Global.moQueue.poll());
		// After each queue has been polled once, a total of 0 shows "unknown" reached none of
		// them.
		assertEquals(0, Global.subQuene.size() + Global.rptQueue.size() + Global.moQueue.size());
	}

	@Test
	public void binManagerKeepsTheFirstInstanceOfEachClass() {
		BinManager binManager = BinManager.GetBinManager();
		Object first = binManager.GetOjbectInstance("java.util.ArrayList");
		// Registering a second ArrayList does not replace the one created by the first lookup, as
		// the next assertion requires.
		binManager.SetObjectInstance(new ArrayList<Object>());
		assertSame(first, binManager.GetOjbectInstance("java.util.ArrayList"));
		assertNull(binManager.GetOjbectInstance("no.such.Class"));
	}
}
