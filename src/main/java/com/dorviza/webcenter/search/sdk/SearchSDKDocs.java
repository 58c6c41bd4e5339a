/*
 * Writes an HTML page that documents, for one search page, the fields the Search SDK can return as
 * columns. execute catches any IOException from write and only logs it, so a failed write still
 * ends the request quietly. write looks up the search by its base page name. It then writes one
 * table row for each field that has both a registered SDK renderer and a non-empty public name id.
 * Every text placed in the HTML goes through XMLUtils.encodeXml.
 */
package com.dorviza.webcenter.search.sdk;

import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.sdk.renderers.SearchSDKCellRenderer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.XMLUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The documentation page of the Search SDK (action=docs): for the search named by newsearch (all
 * documents by default), the fields a call can ask for as columns, with their public ids, labels
 * and the keys of their values.
 */
public class SearchSDKDocs {

	private static final Logger log = LogMgr.getLogger(SearchSDKDocs.class);

	public void execute(HttpServletRequest request, HttpServletResponse response) {
		try {
			write(request, response);
		} catch (IOException e) {
			log.log(Level.WARNING, "The Search SDK documentation could not be written", e);
		}
	}

	private void write(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Without a newsearch parameter, the page documents the "alldoc" search.
		String baseName = request.getParameter("newsearch") != null ? request.getParameter("newsearch") : "alldoc";
		SearchInformationProvider info = SearchPagesInfoCollection.getInstance(response, request.getSession()).getSearchInformationProviderByBasePageName(baseName);
		String langKey = LoginMgr.getLoginMgr(request.getSession()).getLangKey(request.getSession());
		// The content type and charset must be set before getWriter, so that the writer encodes in
		// UTF-8.
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.write("<html><body><h1>Search SDK: newsearch=" + XMLUtils.encodeXml(baseName) + "</h1><table>");
		out.write("<tr><th>id</th><th>label</th><th>values</th></tr>");
		for (SearchField field : info.getFields()) {
			// A field with no render plugin, or whose plugin is not registered, gets a null
			// renderer and is skipped below.
			SearchSDKCellRenderer renderer = field.getJavaPluginForRenderSDKResult() == null ? null : SearchSDK.renderers.get(field.getJavaPluginForRenderSDKResult());
			String publicId = info.getFields().lookupPublicFieldIdByFieldId(field.getFieldId(), SearchPublicFieldIdReverseLookupTypeEnum.NAME);
			// A field is listed only if the SDK can render it and callers can ask for it by a
			// public id.
			if (renderer == null || publicId == null || publicId.isEmpty()) {
				continue;
			}
			StringBuilder keys = new StringBuilder();
			// The renderer gives the field's value keys, each paired with its text, one per line
			// in the values cell.
			for (Pair<String, String> doc : renderer.document(field)) {
				keys.append(XMLUtils.encodeXml(doc.getLeft())).append(": ").append(XMLUtils.encodeXml(doc.getRight())).append("<br/>");
			}
			out.write("<tr><td>" + XMLUtils.encodeXml(publicId) + "</td><td>" + XMLUtils.encodeXml(SearchModelUtils.getTranslatedLabelFor(langKey, field))
					+ "</td><td>" + keys + "</td></tr>");
		}
		out.write("</table></body></html>");
		out.flush();
	}
}
