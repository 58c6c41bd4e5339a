/*
 * Tests of JDFJobTicketAnalyzer: each ticket is written as a JDF file into a per-test temporary
 * folder, parsed with XmlUtil.getDocument into a JDFJobTicket and wrapped in the analyzer. The
 * tests check the job fields, the result URLs taken from the ReturnPool run list, and the status
 * messages built from audit comments, down through nested JDF nodes.
 */
package com.valvonex.jdf.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appx.util.xml.XmlUtil;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a returned JDF ticket from a hot folder file the way AppXBean does and analyzes it.
 */
class JDFJobTicketAnalyzerTest {

    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so the fixed file
     * names never collide.
     */
    @TempDir
    Path dir;

    private JDFJobTicketAnalyzer analyze(String status, String url) throws Exception {
	// Only the RunList with ID ReturnPool holds the result FileSpec; the RunList "other" adds no
	// URL, as the completed test expects exactly one.
	String jdf = "<JDF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" ID=\"j1\" JobID=\"job-7\""
		+ " JobPartID=\"v-42\" ProjectID=\"p-3\" DescriptiveName=\"Brochure\" Status=\"" + status + "\">"
		+ "<NodeInfo TempFile=\"/tmp/x\"/>"
		+ "<ResourcePool><RunList ID=\"other\"/>"
		+ "<RunList ID=\"ReturnPool\" Class=\"Parameter\" Status=\"Available\">"
		+ "<RunList Run=\"0\"><LayoutElement><FileSpec URL=\"" + url + "\"/></LayoutElement></RunList>"
		+ "</RunList></ResourcePool><ResourceLinkPool/>"
		+ "<AuditPool><Notification Class=\"Error\"><Comment>Preflight failed</Comment></Notification></AuditPool>"
		+ "</JDF>";
	File file = dir.resolve("t.jdf").toFile();
	Files.writeString(file.toPath(), jdf);
	// The ID check confirms the file was parsed as this root JDF before the analyzer is built.
	JDFJobTicket ticket = new JDFJobTicket(XmlUtil.getDocument(file), false);
	assertEquals("j1", ticket.getID());
	return new JDFJobTicketAnalyzer(ticket);
    }

    @Test
    void completedTicketYieldsJobDataAndResultUrls() throws Exception {
	JDFJobTicketAnalyzer analyzer = analyze("Completed", "file:///out/page1.pdf");
	assertEquals("job-7", analyzer.getJobID());
	assertEquals("v-42", analyzer.getJobPartID());
	assertEquals("p-3", analyzer.getProjectID());
	assertEquals("Brochure", analyzer.getJobName());
	assertEquals(List.of(URI.create("file:///out/page1.pdf").toURL()), analyzer.getResultURLs());
	assertEquals(1, analyzer.getOptionalInfoElements().size());
	assertEquals("Job completed successfully", analyzer.getMessage());
    }

    @Test
    void abortedTicketReportsAuditComments() throws Exception {
	String message = analyze("Aborted", "file:///out/page1.pdf").getMessage();
	// An aborted job's message starts with its name and status, then lists its Error comments,
	// each ending in a period.
	assertTrue(message.startsWith("[JDF INFO] Brochure Aborted! Message Details:"), message);
	assertTrue(message.endsWith("Preflight failed."), message);
    }

    @Test
    void nestedTicketReportsEachJobOnceWithItsOwnStatus() throws Exception {
	String jdf = "<JDF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" ID=\"j1\" DescriptiveName=\"Brochure\" Status=\"Aborted\">"
		+ "<ResourcePool/><AuditPool><Notification Class=\"Error\"><Comment/></Notification></AuditPool>"
		+ "<JDF ID=\"j2\" DescriptiveName=\"Cover\" Status=\"Waiting\"><AuditPool><Notification Class=\"Error\"><Comment>Cover missing</Comment></Notification></AuditPool>"
		+ "<JDF ID=\"j3\" DescriptiveName=\"Ink\" Status=\"Aborted\"><AuditPool><Notification Class=\"Error\"><Comment>Ink low</Comment></Notification></AuditPool></JDF>"
		+ "</JDF></JDF>";
	File file = dir.resolve("nested.jdf").toFile();
	Files.writeString(file.toPath(), jdf);
	// Each job node gives one block, and the blocks are joined by two line separators; the root's
	// empty Comment leaves a lone "." as its details.
	String n = System.lineSeparator() + System.lineSeparator();
	assertEquals("[JDF INFO] Brochure Aborted! Message Details:" + n + "." + n
		+ "[JDF INFO] Cover Waiting! Message Details:" + n + "Cover missing." + n
		+ "[JDF INFO] Ink Aborted! Message Details:" + n + "Ink low.",
		new JDFJobTicketAnalyzer(new JDFJobTicket(XmlUtil.getDocument(file), false)).getMessage());
    }

    @Test
    void malformedResultUrlRejectsTicket() {
	// The result URL "no-scheme" has no scheme, so building the ticket or its analyzer throws
	// before anything is returned.
	assertThrows(MalformedJDFJobTicketException.class, () -> analyze("Completed", "no-scheme"));
    }
}
