/*
 * Builds two String parameters and sets one of them by name through ReportParameterUtil. It then
 * checks that the value lands on that same parameter object and that the XML output holds only the
 * parameter that was set.
 */
package com.dorviza.webcenter.reports.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The report workflow node fills a report's parameters by name before the report runs. */
class ReportParameterValueXmlTest {

	@Test
	void valuesSetByNameReachTheReportsParameters() throws Exception {
		ReportParameter project = new ReportParameter("projectId", "java.lang.String", null, null);
		ReportParameter docVersion = new ReportParameter("documentVerId", "java.lang.String", null, null);
		ReportParameterValueXml values = new ReportParameterValueXml(List.of(project, docVersion));

		// The by-name lookup returns the object held in the list, so setting through it changes
		// project itself.
		ReportParameterUtil.setParamValueFromString(values.getReportParameterValue("projectId"), "00001_0000000123");

		assertEquals("00001_0000000123", project.getValue());
		assertEquals(project, values.getReportParameterValue(project));
		String xml = new String(values.transformReportParametersToXml(), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<param name=\"projectId\"><type>java.lang.String</type><value>00001_0000000123</value></param>"), xml);
		// documentVerId was never given a value and must not appear in the XML.
		assertFalse(xml.contains("documentVerId"), xml);
	}
}
