/*
 * Serves search results one at a time through a buffer that is refilled page by page. fill loads
 * the next page only when the buffer for the current mode is empty. It advances position by the
 * number of hits actually returned and marks the source exhausted on a short page. The first page
 * loaded is kept so that getResultsCount can report its hit count. In dump mode an error page
 * stops further iteration.
 */
package com.dorviza.webcenter.search.source;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Hands out the results from startindex (0-based) up to endindex, loading pageSize of them at a
 * time; the hits of a page in their order, each with its display row (or, for an SDK dump, its
 * XML). The number of results is the hit count of the first page.
 */
public abstract class AbstractPagedResultsSource implements ResultsSource {

	private final int pageSize;
	private final boolean loadSdkDump;
	private final int endindex;
	/**
	 * The index of the next result to load. Because it moves by the hits actually received, a
	 * short page is never asked for again.
	 */
	private int position;
	private boolean exhausted = false;
	private SearchResultsData firstPage;
	private final List<Pair<String, RFDataRow>> rows = new ArrayList<Pair<String, RFDataRow>>();
	private final List<Pair<String, String>> dumpEntries = new ArrayList<Pair<String, String>>();
	private Pair<SearchResultsData.SDKReturnType, String> dumpError;

	protected AbstractPagedResultsSource(int pageSize, boolean loadSdkDump) {
		this(pageSize, loadSdkDump, 0, Integer.MAX_VALUE);
	}

	protected AbstractPagedResultsSource(int pageSize, boolean loadSdkDump, int startindex, int endindex) {
		this.pageSize = pageSize;
		this.loadSdkDump = loadSdkDump;
		this.position = startindex;
		this.endindex = endindex;
	}

	/** The page of pagesize results from startindex (0-based). */
	protected abstract SearchResultsData load(int startindex, int pagesize) throws IOException, WebCenterRemoteException;

	/** Loads the next page when the one loaded is used up; false when no result is left. */
	private boolean fill() throws IOException, WebCenterRemoteException {
		// Only the buffer for the current mode is checked, because the other one is never filled.
		if (!(loadSdkDump ? dumpEntries : rows).isEmpty()) {
			return true;
		}
		if (exhausted || position >= endindex) {
			return false;
		}
		// With pageSize 50, startindex 0 and endindex 120, the loads are (0, 50), (50, 50) and
		// (100, 20), after which position reaches endindex.
		int size = Math.min(pageSize, endindex - position);
		SearchResultsData page = load(position, size);
		if (firstPage == null) {
			firstPage = page;
		}
		List<Pair<RFDataObjectTypeEnum, String>> hits = page == null || page.getSearchResults() == null ? List.of() : page.getSearchResults().getResults();
		position += hits.size();
		// Fewer hits than asked for means the results ran out, so no further load is attempted.
		if (hits.size() < size) {
			exhausted = true;
		}
		if (loadSdkDump) {
			Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> dump = page == null ? null : page.getSdkSearchResultsXmlBlob();
			// Once a dump error is stored, hasNext returns false for the rest of the iteration.
			if (dump != null && dump.getA() == SearchResultsData.SDKReturnType.ERROR) {
				dumpError = new Pair<SearchResultsData.SDKReturnType, String>(dump.getA(), dump.getB());
			} else if (dump != null && dump.getC() != null) {
				dumpEntries.addAll(dump.getC());
			}
		} else {
			for (Pair<RFDataObjectTypeEnum, String> hit : hits) {
				String uid = hit.getLeft().toTypedId(hit.getRight());
				// A hit without display information still gets an empty row, so every hit yields
				// exactly one entry.
				RFDataRow row = page.getRowDisplayInformationList().get(uid);
				rows.add(new Pair<String, RFDataRow>(uid, row != null ? row : new RFDataRow()));
			}
		}
		return !(loadSdkDump ? dumpEntries : rows).isEmpty();
	}

	@Override
	public boolean hasNext() throws IOException, WebCenterRemoteException {
		return dumpError == null && fill();
	}

	@Override
	public Pair<String, RFDataRow> next() throws IOException, WebCenterRemoteException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return rows.remove(0);
	}

	@Override
	public Pair<String, String> nextXmlDumpEntry() throws IOException, WebCenterRemoteException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return dumpEntries.remove(0);
	}

	@Override
	public Pair<SearchResultsData.SDKReturnType, String> getXmlDumpError() throws IOException, WebCenterRemoteException {
		// Calling fill first means an error on the first page is seen even before any entry is
		// asked for.
		fill();
		return dumpError;
	}

	@Override
	public int getResultsCount() throws IOException, WebCenterRemoteException {
		if (firstPage == null) {
			fill();
		}
		// The count comes from the first page's hit count, or 0 when nothing was loaded or the
		// page had no results.
		return firstPage == null || firstPage.getSearchResults() == null ? 0 : firstPage.getSearchResults().getNumHits();
	}
}
