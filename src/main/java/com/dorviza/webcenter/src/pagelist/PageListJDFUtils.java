package com.dorviza.webcenter.src.pagelist;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.filestore.interfaces.InputStreamProvider;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureJDFParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.node.JDFNode;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads page lists from JDF tickets (the JDF PageList resource) and page sizes from view ROMD XML.
 */
public final class PageListJDFUtils {

	private static final Logger log = LogMgr.getLogger(PageListJDFUtils.class);

	private PageListJDFUtils() {
	}

	/**
	 * The page list of a JDF ticket: element 0 the list's Properties ("comment": the ticket's
	 * first comment), element 1 a Vector of page Properties placed at each page's PageIndex, null
	 * where the list has no page. A page has "pagename" (PageLabel, else its 1-based position),
	 * "sourceID" (the PageData ID), "isBlank" (IsBlank), "fileSpec" (its FileSpec URL) and, from the
	 * partition it stands in, "sheetname" (SheetName) and "sheetside" (Side). Null when the file
	 * cannot be parsed or holds no JDF node.
	 */
	public static Vector<Object> parseJDF(File jdfFile) {
		JDFDoc doc;
		try (InputStream in = new FileInputStream(jdfFile)) {
			doc = new SecureJDFParser().parseStream(in);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Cannot parse the page list JDF " + jdfFile, e);
			return null;
		}
		JDFNode root = doc == null ? null : doc.getJDFRoot();
		if (root == null) {
			return null;
		}
		Properties listProperties = new Properties();
		if (root.getComment(0) != null && root.getComment(0).getText() != null) {
			listProperties.setProperty("comment", root.getComment(0).getText());
		}
		Vector<Properties> pages = new Vector<Properties>();
		KElement pageList = root.getChildByTagName("PageList", null, 0, null, false, true);
		VElement pageDatas = pageList == null ? new VElement() : pageList.getChildrenByTagName("PageData", null, null, false, true, 0);
		for (KElement pageData : pageDatas) {
			int index = parseIndex(pageData.getAttribute("PageIndex"), pages.size());
			Properties page = new Properties();
			String label = pageData.getAttribute("PageLabel");
			page.setProperty("pagename", label.isEmpty() ? String.valueOf(index + 1) : label);
			page.setProperty("sourceID", pageData.getAttribute("ID"));
			page.setProperty("isBlank", pageData.getAttribute("IsBlank"));
			KElement fileSpec = pageData.getChildByTagName("FileSpec", null, 0, null, false, true);
			if (fileSpec != null) {
				page.setProperty("fileSpec", fileSpec.getAttribute("URL"));
			}
			String sheetName = pageData.getInheritedAttribute("SheetName", null, null);
			if (sheetName != null && !sheetName.isEmpty()) {
				page.setProperty("sheetname", sheetName);
			}
			String side = pageData.getInheritedAttribute("Side", null, null);
			if (side != null && !side.isEmpty()) {
				page.setProperty("sheetside", side);
			}
			if (pages.size() <= index) {
				pages.setSize(index + 1);
			}
			pages.set(index, page);
		}
		Vector<Object> result = new Vector<Object>();
		result.add(listProperties);
		result.add(pages);
		return result;
	}

	/** The first index of a PageIndex range such as "3" or "3 5"; next when there is none. */
	private static int parseIndex(String pageIndex, int next) {
		try {
			return pageIndex.isEmpty() ? next : Integer.parseInt(pageIndex.trim().split("\\s+")[0]);
		} catch (NumberFormatException e) {
			return next;
		}
	}

	/** parseROMDXML of the ROMD XML file at xmlFile. */
	public static Properties parseROMDXML(String xmlFile, int pageno) {
		return parseROMDXML(() -> new FileInputStream(xmlFile), pageno);
	}

	/**
	 * The size of a page of the view's ROMD XML: "hsize" (width) and "vsize" (height) from the
	 * pageno-th (1-based) hsize and vsize elements, else the first ones; empty when the XML has none
	 * or cannot be read.
	 */
	public static Properties parseROMDXML(InputStreamProvider xml, int pageno) {
		Properties sizes = new Properties();
		try (InputStream in = xml.openInputStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactoryNoCache();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(in);
			for (String name : new String[] { "hsize", "vsize" }) {
				NodeList elements = document.getElementsByTagNameNS("*", name);
				if (elements.getLength() > 0) {
					int item = pageno >= 1 && pageno <= elements.getLength() ? pageno - 1 : 0;
					sizes.setProperty(name, elements.item(item).getTextContent().trim());
				}
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Cannot read the page sizes of the ROMD XML", e);
		}
		return sizes;
	}
}
