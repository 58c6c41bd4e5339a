package com.dorviza.webcenter.search.source;

import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;

/**
 * The result rows of a search or of a list of items, handed out one at a time (loaded page by page
 * as they are asked for): each row with its uid (a typed id), or, for an SDK dump, each item's XML.
 */
public interface ResultsSource {

	boolean hasNext() throws IOException, WebCenterRemoteException;

	Pair<String, RFDataRow> next() throws IOException, WebCenterRemoteException;

	/** The next item's id and XML of an SDK dump. */
	Pair<String, String> nextXmlDumpEntry() throws IOException, WebCenterRemoteException;

	/** Why the SDK dump of the page loaded last failed, or null. */
	Pair<SearchResultsData.SDKReturnType, String> getXmlDumpError() throws IOException, WebCenterRemoteException;

	/** The number of results; Integer.MAX_VALUE when it is not known. */
	int getResultsCount() throws IOException, WebCenterRemoteException;
}
