/*
 * Formats a plugin's results R for given project ids into a triple of return type, string and list
 * of string pairs, passing an extension formatter and its object through.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;

import java.util.List;

public interface DPXmlDumpFormatter<R> {
    <P> Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> formatSDKSearchResults(List<String> projectIds, R results, DPXmlDumpFormatterExtended<P> extendedFormatter, P extendedObject);
}
