/*
 * Logs each incoming message and hands it to the shared Global queue that matches its runtime
 * type: submit reports go to subQuene, MO messages to moQueue and status reports to rptQueue. When
 * offer returns false, that queue is cleared and the current message is not added. Objects of any
 * other type are only logged as a warning.
 */
package com.ixlaren.message;

import com.ixlaren.model.MoModel;
import com.ixlaren.model.StatusReportModel;
import com.ixlaren.model.SubmitReportModel;
import com.ixlaren.util.Global;

import org.apache.log4j.Logger;

@Deprecated
public class Handler {

	private static final Logger logger = Logger.getLogger(Handler.class);

	public static void handleMessage(Object msg) {

		if (msg instanceof SubmitReportModel) {

			SubmitReportModel submitReportModel = (SubmitReportModel) msg;

			logger.info(submitReportModel.toString());

			if (!Global.subQuene.offer(submitReportModel)) {
				Global.subQuene.clear();
			}

		} else if (msg instanceof MoModel) {

			MoModel moModel = (MoModel) msg;

			logger.info(moModel.toString());

			if (!Global.moQueue.offer(moModel)) {
				Global.moQueue.clear();
			}

		} else if (msg instanceof StatusReportModel) {

			StatusReportModel statusReport = (StatusReportModel) msg;

			logger.info(statusReport.toString());

			if (!Global.rptQueue.offer(statusReport)) {
				Global.rptQueue.clear();
			}

		} else {
			logger.warn(String.format("未知数据结构！%s", msg));
		}
	}
}
