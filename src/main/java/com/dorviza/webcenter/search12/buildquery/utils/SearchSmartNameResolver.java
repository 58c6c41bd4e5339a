/*
 * Turns a search string that may contain smart names into concrete values, using one
 * SmartNameResolver built per search execution context. The constructor reads the user id,
 * timezone, project id, document version id and static smart names from the context and assembles
 * the provider list once. Both resolving methods share that resolver. One returns every resolved
 * value as an array; the other first wraps each smart name in a SearchEscape smart name and joins
 * the results into a single Lucene OR expression. Both replace three smart-name error tags with
 * their search counterparts before rethrowing.
 */
package com.dorviza.webcenter.search12.buildquery.utils;

import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.smartnames.DocumentAttributeSmartNameProvider;
import com.dorviza.webcenter.smartnames.DocumentSmartNameProvider;
import com.dorviza.webcenter.smartnames.IgnoreSmartNameProvider;
import com.dorviza.webcenter.smartnames.OtherSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProjectAttributeSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProjectSmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameErrorTags;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.StaticSmartNameProvider;
import com.dorviza.webcenter.smartnames.UserSmartNameProvider;
import com.dorviza.webcenter.src.search.SearchEscapingSmartNameProvider;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/********************************************************************
@Description This class provides methods for parsing & transforming
user input Smart name strings. It also has a method that inserts the
result from the smartnames directly into the Lucene query syntax.
*******************************************************************/
public class SearchSmartNameResolver {

    /**
     * Set once in the constructor with the SAVEDSEARCH encoding and never reassigned, so every
     * call on this instance uses the providers chosen from the context it was created with.
     */
    private SmartNameResolver resolver;

    public SearchSmartNameResolver(SearchExecutionContext context) {
        String userId = context.getContextInfo(SearchExecutionContext.ContextType.userID);
        int timezone = context.getContextTimezone();
        String projectId = context.getContextInfo(SearchExecutionContext.ContextType.projectID);
        String docVersionId = context.getContextInfo(SearchExecutionContext.ContextType.docVerID);
        Map<String, Collection<String>> fixedSmartNames = context.getStaticSmartNames();

        // initialize list of smart name providers
        List<SmartNameProvider> smartNameProviders = new ArrayList<SmartNameProvider>();
        smartNameProviders.add(new IgnoreSmartNameProvider(Arrays.asList(new String[] { "@" })));
        smartNameProviders.add(new UserSmartNameProvider(userId, timezone));
        // The static provider is added only for a non-null, non-empty map; each string key is
        // wrapped in a SmartName and its value collection is put into the new map unchanged.
        if (fixedSmartNames != null && fixedSmartNames.size() > 0) {
            Map<SmartName, Collection<String>> fixedSmartNamesSN = new HashMap<SmartName, Collection<String>>();
            for (Map.Entry<String, Collection<String>> entry : fixedSmartNames.entrySet()) {
                fixedSmartNamesSN.put(new SmartName(entry.getKey()), entry.getValue());
            }
            smartNameProviders.add(new StaticSmartNameProvider(fixedSmartNamesSN));
        }
        // A document version id takes precedence: when it is non-empty only the document providers
        // are added and the project id is ignored. Project providers are added only without a
        // document version id, and neither pair is added when both ids are null or empty.
        if (docVersionId != null && docVersionId.length() > 0) {
            smartNameProviders.add(new DocumentSmartNameProvider(userId, docVersionId, timezone));
            smartNameProviders.add(new DocumentAttributeSmartNameProvider(userId, docVersionId, timezone));
        } else if (projectId != null && projectId.length() > 0) {
            smartNameProviders.add(new ProjectSmartNameProvider(userId, projectId, timezone));
            smartNameProviders.add(new ProjectAttributeSmartNameProvider(userId, projectId, timezone));
        }
        smartNameProviders.add(new OtherSmartNameProvider());
        SearchEscapingSmartNameProvider searchEscapingSmartNameProvider = new SearchEscapingSmartNameProvider();
        smartNameProviders.add(searchEscapingSmartNameProvider);
        // initialize smart name resolver
        this.resolver = new SmartNameResolver(SmartNameEncoding.SAVEDSEARCH, smartNameProviders
                .toArray(new SmartNameProvider[smartNameProviders.size()]));
    }

    /**
     * Returns every value the resolver produces for the whole string, in the collection's
     * iteration order, as an array of the same size.
     */
    public String[] resolveSmartnamableString(AppContext appContext, SmartnameableString val)
    {
	    try {
		    // resolve smart names contained in string
		    Collection<String> values = resolver.resolveContainingSmartNames(appContext, val.getValue(true));
		    return values.toArray(new String[values.size()]);
	    }
	    catch (WebCenterRemoteException wcre)	{
	        // need to replace smartname tags with search tags
	        if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED)) {
	            // The original tag's parameters are carried over so the search error holds the
	            // same details; an exception with any other tag is rethrown unchanged.
	            Object[] info = wcre.getTag().getParameters();
	            throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_NOT_RESOLVED.parameterize(info));
	        }
	        else if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUE_EMPTY)) {
	            Object[] info = wcre.getTag().getParameters();
	            throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_VALUE_EMPTY.parameterize(info));
	        }
	        else if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUES_EMPTY)) {
        	    Object[] info = wcre.getTag().getParameters();
        	    throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_VALUES_EMPTY.parameterize(info));
            }
	        else
	            throw wcre;
	    }
    }

	/**
	 * The result is a single string: one resolved value comes back bare, several become an OR
	 * expression, and an empty collection gives the empty string.
	 */
	public String resolveSmartnamesInFieldWithLuceneSyntax(AppContext appContext, SmartnameableString val) {

		try {
            // resolve smart names contained in string
            String value = val.getValue(true);

            // Leaves plain text untouched and replaces every smart name with a SearchEscape smart
            // name whose only parameter is the original full name.
            SmartNameEncoding.ModificationFunction wrapSmartNamesToEscapeSpecialCharacters = new SmartNameEncoding.ModificationFunction() {
                @Override public String modifyText(String text) {
                    return text;
                }

                @Override public SmartName modifySmartName(SmartName smartName) {
                    return new SmartName("SearchEscape", new String[]{smartName.getFullName()});
                }
            };
            value = SmartNameEncoding.SAVEDSEARCH.modifySmartNameEncodedString(value, wrapSmartNamesToEscapeSpecialCharacters);

            // Resolves the rewritten string, not the raw input, so every smart name reaches the
            // resolver wrapped in SearchEscape.
            Collection<String> values = resolver.resolveContainingSmartNames(appContext, value);
			String totalValue = ""; // Will be translated to lucene query:(val1 OR val2 OR val3)
            for (String valresult : values) {
				if (totalValue.length() > 0) {
					totalValue = totalValue + " OR ";
				}
				// Parentheses are added only when there is more than one value. With values a and
				// b, the first pass gives " ( a ) ", and the second appends " OR " and then " ( b
				// ) ", yielding " ( a )  OR  ( b ) ".
				if (values.size() > 1) {
					totalValue = totalValue + " ( " + valresult + " ) ";
				} else {
					totalValue = totalValue + valresult;
				}

			}
			return totalValue;
		} catch (WebCenterRemoteException wcre) {
			// need to replace smartname tags with search tags
			if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED)) {
				// Same tag mapping as in resolveSmartnamableString, keeping the tag parameters.
				Object[] info = wcre.getTag().getParameters();
				throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_NOT_RESOLVED.parameterize(info));
			} else if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUE_EMPTY)) {
				Object[] info = wcre.getTag().getParameters();
				throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_VALUE_EMPTY.parameterize(info));
			} else if (wcre.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUES_EMPTY)) {
				Object[] info = wcre.getTag().getParameters();
				throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SMARTNAME_VALUES_EMPTY.parameterize(info));
			} else
				throw wcre;
		}
	}

}
