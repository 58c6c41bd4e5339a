/*
 * Gets ADMIN's fixture and the report bean, then makes four calls: two custom definition saves, an
 * output setup save, and a run of that setup. Each call goes through assertNoLicence, which passes
 * only when the call throws a WebCenterRemoteException tagged with the no-licence error.
 */
package com.dorviza.webcenter.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.webcenter.exceptions.WCReportErrorTag;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportMgrTM;
import com.dorviza.webcenter.src.root.WcReportOutputSetup;
import com.dorviza.webcenter.src.root.WcReportTM;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: two custom report
 * definitions, an output setup of a custom report and the run of it all reach the reporting
 * licence check, which stays in force (no licence library here).
 */
class WcReportIT {

	/**
	 * The %s takes the report name, and the root element carries only its page sizes.
	 */
	private static final String JRXML = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"%s\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\"/>";

	@Test
	void customReportsReachTheReportingLicenceCheck() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		WcReportTM reports = RemoteBeanFinder.findException(WcReportTM.class);
		for (String name : new String[] { "Open tasks", "Late documents" }) {
			WcReport report = new WcReport();
			// The nanoTime suffix keeps report names distinct from run to run.
			report.setName(name + " " + System.nanoTime());
			report.setDescription("custom report " + name);
			report.setDefinition(String.format(JRXML, name).getBytes(StandardCharsets.UTF_8));
			report.setModifiedDefinition(true);
			assertNoLicence(() -> reports.save(admin.key, report));
		}

		WcReportOutputSetup setup = new WcReportOutputSetup();
		setup.setName("Weekly");
		// A literal report id is used because the saves above are expected to be refused and so
		// give no id.
		setup.setReportID("00002_0000000001");
		setup.setFileName("weekly.pdf");
		assertNoLicence(() -> reports.saveReportOutputSetup(admin.key, setup));
		String projectId = admin.project("Reported");
		// The run gets the admin key, the setup, a null argument, the web context path and the new
		// project's id.
		assertNoLicence(() -> RemoteBeanFinder.findException(WcReportMgrTM.class).runReport(admin.key, setup, null, "/wcr-ear", projectId));
	}

	private static void assertNoLicence(org.junit.jupiter.api.function.Executable call) {
		// assertThrows returns the thrown exception, so its tag can be checked next.
		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class, call);
		// The exception's text is the failure message, which shows what came back when the tag
		// differs.
		assertEquals(WCReportErrorTag.WCREPORT_EXCEPTION_NO_LIC, refused.getTag(), refused.toString());
	}
}
