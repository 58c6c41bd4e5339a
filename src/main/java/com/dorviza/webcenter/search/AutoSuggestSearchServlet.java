/*
 * Answers auto-suggest requests by running a text-content search from a named global saved search
 * and returning the matching document versions as JSON. doGet and doPost both hand off to doIt.
 * doIt loads the saved search for the logged-in user and rebuilds its criteria so that the only
 * text criterion is one on the language-specific text field. It then runs a scored list search of
 * ten results from the requested start index. writeSearchResposeJSON turns the result ids, and the
 * first value of that text field where present, into a JSON object holding numHits and hits.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps both the bare path and any subpath below it to this servlet.
 */
@WebServlet({ "/autosuggestsearch.wcr", "/autosuggestsearch.wcr/*" })
public class AutoSuggestSearchServlet extends HttpServlet {

	private static final long serialVersionUID = -5228981366717894857L;
	// Same string as the URL mapping above.
	public static final String NAME = "autosuggestsearch.wcr";

	private static final Logger log = LogMgr.getLogger(AutoSuggestSearchServlet.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see jakarta.servlet.http.HttpServlet#doGet(jakarta.servlet.http.HttpServletRequest, jakarta.servlet.http.HttpServletResponse)
	 */
	@Override
	protected final void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET and POST are handled identically, so parameters may arrive in the query string or
		// the form body.
		doIt(req, resp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jakarta.servlet.http.HttpServlet#doPost(jakarta.servlet.http.HttpServletRequest, jakarta.servlet.http.HttpServletResponse)
	 */
	@Override
	protected final void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doIt(req, resp);
	}

	/**
	 * Runs the auto-suggest search and writes the hits as JSON.
	 * 
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	private final void doIt(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		ServletOutputStream out = resp.getOutputStream();
		// Declares UTF-8, which matches the encoding writeSearchResposeJSON uses for the bytes it
		// writes.
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		try {
			// parameters

			String searchName = req.getParameter("searchname");
			String text = req.getParameter("text");
			String langCode = req.getParameter("langCode");
			req.getParameter("isMaster");
			String startIndexStr = req.getParameter("startIndex");

			// get the template with properties
			SavedSearchTM savedSearchTM = DBTMUtils.findBean(resp, req.getSession(), SavedSearchTM.class);
			if (savedSearchTM == null) {
				// message already sent to browser
				return;
			}

			// The lookup is scoped by the session's login id; an unknown name yields null.
			SavedSearch savedSearch = savedSearchTM.findGlobalSavedSearchByName(LoginMgr.getLoginMgr(req.getSession()).getLoginID(),
					searchName);
			if (savedSearch == null) {
				// could not find template, flag error
				log.log(Level.SEVERE, "Global saved search not found: " + searchName);
				// Nothing has been written yet, so the client receives an empty body.
				return;
			}

			// Searches of any other type also end with an empty response.
			if (!savedSearch.getType().equals("text_doc_type_search")) {
				// we could do something, but for now not...
				return;
			}

			// Infrastructure composed, go.
			SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(resp, req.getSession());

			// The provider uses the same type that was checked above, so the stored XML criteria
			// are parsed against matching field definitions.
			SearchInformationProvider info = factory.getSearchInformationProvider("text_doc_type_search");

			SearchSetupInformation setupInfo = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(info, savedSearch.getXmlCriteria());
			setupInfo.getDesignPanelItems().getList().clear(); // we want no design panel items
			setupInfo.getDisplayColumns().getList().clear(); // we want no extra display columns

			// searchcriterion for the langCode id.
			String id = getTextFieldId(langCode);
			// Removes every text-content criterion the saved search already holds, so only the
			// criterion built below filters on text; removing through the iterator avoids a
			// ConcurrentModificationException.
			Iterator<SearchCriterion> searchCriterionIterator = setupInfo.getCriteriaList().getList().iterator();
			while (searchCriterionIterator.hasNext()) {
				SearchCriterion searchCriterion = searchCriterionIterator.next();
				if (searchCriterion instanceof TextContentSearchCriterion) {
					searchCriterionIterator.remove();
				}
			}

			// setup criterion to add
			TextContentSearchCriterion textCriteria = new TextContentSearchCriterion(id);
			// The typed text becomes the criterion value, with fuzzy sentence mode on and the text
			// status set to any.
			textCriteria.setFuzzySentenceQueryMode(true);
			textCriteria.getTextContent().setValue(text, false);
			textCriteria.getTextStatus().setValue("any", false);
			setupInfo.getCriteriaList().addCriterion(textCriteria);
			// The display columns were cleared above, so this is the only column, and
			// writeSearchResposeJSON reads its cells back by the same id.
			setupInfo.getDisplayColumns().addByFieldId(id);// we want only the text field for now.

			setupInfo.getFeatures().setUseScoring(true);
			SearchConfiguration searchConfig = SearchConfiguration.make(factory, setupInfo);
			searchConfig.configureResultsStyle(req.getSession(), SearchDisplayStyleEnum.LIST);

			// set the start index
			searchConfig.setStartIndex(Integer.parseInt(startIndexStr));

			// set the pagesize to 10
			searchConfig.setResultsPerPage(10);

			SearchExecutionContext searchContext = SearchUtils.createSearchContext(req.getSession(), req, resp);

			// Visible columns come only from setupInfo, so they are limited to the text column
			// added above.
			SearchResultsData searchResultsReturnData = SearchUtils.doSearchWithResults(req.getSession(), resp, req.getServletContext(),
					searchConfig, searchContext, VisibleColumns.withoutAvailableColumnsSupport(setupInfo), false, false, false, true, SearchTimingInfo.NO_TIMINGS);

			writeSearchResposeJSON(out, searchResultsReturnData, id);

		} catch (WebCenterRemoteException e) {
			// Only WebCenterRemoteException is caught here; an error status is sent only if no
			// response bytes have been committed yet.
			log.log(Level.SEVERE, e.getMessage(), e);
			if (!resp.isCommitted()) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	private final String getTextFieldId(String langCode) {
		// Removes hyphens and lowercases the code, for example "pt-BR" gives
		// "textcontent_ptbr_Any"; a null langCode throws NullPointerException.
		return "textcontent_" + langCode.replace("-", "").toLowerCase() + "_Any";
	}

	/**
	 * 
	 * @param out
	 * @param results
	 * @param fieldid
	 * @throws IOException
	 */
	private final void writeSearchResposeJSON(ServletOutputStream out, SearchResultsData results, String fieldid) throws IOException {
		JSONObject resultsObj = new JSONObject();
		// numHits is read from the search results separately from the ids listed below.
		resultsObj.put("numHits", results.getSearchResults().getNumHits());
		JSONArray hits = new JSONArray();
		// Each document-version id becomes one hit object that always carries "id".
		for (String docVerId : results.getSearchResults().getResults(RFDataObjectTypeEnum.DOCVERSIONS)) {
			JSONObject hit = new JSONObject();
			hit.put("id", docVerId);

			// to store the text of the corresponding comment field.
			// With the assumption that there is only one entry in the list.
			if (results.getRowDisplayInformationList() != null) {
				// Row display information is keyed by the typed id, so a hit with no row entry
				// gets no "text" property.
				if (results.getRowDisplayInformationList().get(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVerId)) != null) {
					RFDataCell dataCell = results.getRowDisplayInformationList().get(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVerId))
							.getDataCell(fieldid);
					// Only the first value's "value" string is used; a null or empty value list
					// leaves "text" out.
					if (dataCell.getValues() != null && dataCell.getValues().size() > 0) {
						hit.put("text", dataCell.getValues().get(0).getString("value"));
					}
				}
			}
			hits.put(hit);
		}
		resultsObj.put("hits", hits);
		String jsonStr = resultsObj.toString();
		// The whole JSON document is encoded once and written in a single call.
		out.write(jsonStr.getBytes("UTF-8"));
	}
}
