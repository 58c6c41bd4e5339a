package com.dorviza.webcenter.tstools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.wfe.WFEngineTSTool;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: the troubleshooting checks answer
 * with their texts (strings.properties), and the licence check refuses, as no licence is here.
 */
class TroubleshootingToolsIT {

	@Test
	void theChecksAnswerWithTheirTexts() throws Exception {
		TSToolTM tools = RemoteBeanFinder.findException(TSToolTM.class);
		WFEngineTSTool workflowTools = RemoteBeanFinder.findException(WFEngineTSTool.class);

		Result database = tools.execWCR121_TST_200();
		assertEquals(ResultValue.OK, database.getValue());
		assertEquals("The database connection pool works.", database.getMessage());

		Result tokens = workflowTools.execWCR14_WFEngineTS_100();
		assertEquals(ResultValue.OK, tokens.getValue());
		assertEquals("0 workflows with problems.", tokens.getMessage());

		Result licence = tools.execWCR121_TST_700();
		assertEquals(ResultValue.FAILED, licence.getValue());
		assertTrue(licence.getMessage().startsWith("No valid licence: 0 licences for version "), licence.getMessage());
	}
}
