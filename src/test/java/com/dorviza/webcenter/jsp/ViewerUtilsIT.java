package com.dorviza.webcenter.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.document.ProjectDocuments;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.viewer.ViewServerTMProxy;

import java.util.HashSet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, in a web session ADMIN logged in
 * to: the viewer's document XML of an uploaded document names its project and document; the
 * viewer's page list drops a version id that no document has.
 */
class ViewerUtilsIT {

	@Test
	void theViewerDescribesAnUploadedDocumentAndDropsAMadeUpVersion() throws Exception {
		WebTier web = WebTier.asAdmin();
		String key = LoginMgr.getLoginMgr(web.session).getLoginID();
		Project project = ProjectDocuments.project(key, "viewer xml");
		DocVersionPair label = ProjectDocuments.upload(key, project.getObjectID(), "label.pdf", "%PDF-1.4".getBytes());
		HttpServletRequest request = web.request();
		HttpServletResponse response = web.response();

		String xml = ViewerUtils.getDocumentXML(key, label.getVersionID(), null, null, null, new ViewServerTMProxy(response, web.session), null, null, null,
				request, response, false, new HashSet<>());
		assertTrue(xml.contains("<projectid>" + project.getObjectID() + "</projectid>"), xml);
		assertTrue(xml.contains("<docid>" + label.getDocID() + "</docid>"), xml);
		assertTrue(xml.contains("<docversionid>" + label.getVersionID() + "</docversionid>"), xml);

		assertEquals("<pagelist><reload>1</reload></pagelist>", ViewerUtils.GetProjectPageXMLString(key, project.getObjectID(), null, null,
				new String[] { "00001_9999999999" }, null, request, response, null));
	}
}
