package com.dorviza.webcenter.renderfw.displaydata;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.ResultDisplayAPI;
import com.dorviza.webcenter.renderfw.displaydata.general.DisplayDataFacetsBean;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * This bean is called when a RESULT is being added to the SearchResultsReturnData object. Like this, we can give the render engines additional
 * information which is been chosen to be only collected after/for those RESULTS and not for every record.
 * 
 * This can e.g. be thought of for a lot of additional information for the details screen where otherwise all values use to be
 * collected for every results and hence blowing up memory heavily.
 * 
 **/
@Stateless
@LocalBean()
@TransactionManagement(TransactionManagementType.BEAN)
public class SearchDisplayDataBean
{
  /**
   * Logger for this bean.
   */
  private static final Logger log = LogMgr.getLogger(SearchDisplayDataBean.class);

  /**
   * Injected by the EJB container; it stays null if the bean is constructed outside it.
   */
  @EJB()
  private DisplayDataFacetsBean facetsDataBean = null;

  /**
   * Collects a subset of infrastructural information about an item, that will be good to know / cache in a search results list.
   * Assures, that it only does, what is not already set in the search results return data by any plugin which is interested in this.
   * Better to collect that here not by the constructor SearchResultsReturnData.setInformation(String, Object), because this might be a default information that can change at any time
   * and the original setter in the render engine of the callback might cache the value in member variables, too, which might get outdated lateron.
   * But over all data should not be triggered to another plugin and another database call can be avoided, if only the default value is taken from here.
   * @param client
   * @param userSessionId
   * @param searchuser
   * @param info
   * @param columns
   * @param searchResultsReturnData
   */
  public void collectDisplayResultsInformation(AppContext client, String userSessionId, SearchUser searchuser,
      SearchInformationProvider info, VisibleColumns columns, SearchConditionalFormattingConfiguration conditionalFormattingConfiguration,
      SearchResultsData searchResultsReturnData, boolean doFullXmlDump, SearchTimingInfo timings,
      SearchExecutionContext searchExecutioncontext)
  {
    // The label must equal the one passed to stopTimer at the end. That stop runs only on normal
    // return, because every caught exception is rethrown.
    timings.startTimer("SearchDisplayDataBean.collectSearchResultsInformation(" + info.getInformationType().toString() + ")");

    // The user id is passed alongside the SearchUser to both collectors.
    String userID = searchuser.getUserId();

    // IllegalArgumentException must be caught before RuntimeException, its superclass, or its
    // handler is unreachable. Each type is wrapped in WebCenterRemoteException with its own error
    // tag.
    try
    {
      // The result display plugins run first; the facet step below runs after them in this call.
      ResultDisplayAPI resultsApi = ResultDisplayAPI.create();
      resultsApi.collectResultDisplayInformation(client, userSessionId, userID, searchuser, info, columns,
          conditionalFormattingConfiguration, searchResultsReturnData, doFullXmlDump, timings);

      // check, if it has been configured that we need to load the additional facet data
      if (searchResultsReturnData.getAdditionalFieldDataMap().containsKey("db_facet"))
      {
        // Facet data is loaded only when the db_facet key is present. Its timer is nested inside
        // the outer one and is stopped before the outer timer.
        timings.startTimer("load additional facet information");
        facetsDataBean.collectSearchFacetData(client, userSessionId, userID, info, searchResultsReturnData, searchExecutioncontext,
            timings);
        timings.stopTimer("load additional facet information");
      }
    } catch (IllegalArgumentException ex)
    {
      // rethrow.
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
          "Unknown exception in SearchDisplayDataBean.collectDisplayResultsInformation. Logged previously.", ex);
    } catch (IOException ex)
    {
      // rethrow.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
          "Unknown exception in SearchDisplayDataBean.collectDisplayResultsInformation. Logged previously.", ex);
    } catch (SQLException ex)
    {
      // SQL failures get their own error tag, separate from I/O and runtime failures.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
          "Unknown exception in SearchDisplayDataBean.collectDisplayResultsInformation. Logged previously.", ex);
    } catch (RuntimeException ex)
    {
      // rethrow.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Unknown exception in SearchDisplayDataBean.collectDisplayResultsInformation. Logged previously.", ex);
    }

    timings.stopTimer("SearchDisplayDataBean.collectSearchResultsInformation(" + info.getInformationType().toString() + ")");
  }
}
