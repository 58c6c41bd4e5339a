/*
 * Serves stored JavaScript actions as XML, and saves or deletes them, as a stateless local EJB
 * that manages its own transactions. Every business method follows the same order:
 * setupWebCenterContext, then getWebCenterContext to get the AppContext handed to
 * JavaScriptScriptDB, then releaseConnections in a finally block so connections are freed on both
 * success and failure. SQL failures are logged and rethrown as WebCenterRemoteException with the
 * SQL error tag. saveScript and deleteJsAction also map any other exception to the generic error
 * tag.
 */
package com.dorviza.webcenter.javascript;

import com.dorviza.webcenter.licensing.LicenseTMBeanWorker;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Implementation of TM JavaScriptTM bean. Provides methods to access the JavaScript Action
 *
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class JavaScriptTMWorkerBean {
  private static final Logger _logger = LogMgr.getLogger(LicenseTMBeanWorker.class);

  /**
   * Holds the context and its connections from setupWebCenterContext until releaseConnections, so
   * each method must pair these two calls within a single invocation.
   */
  private EjbSetup _setupUtil = new EjbSetup();
  private JavaScriptScriptDB scriptDB = new JavaScriptScriptDB();

  /**
   * Runs once per bean instance; a setup failure is logged and rethrown as a CreateException that
   * carries only the message of the cause.
   */
  @PostConstruct
  private void ejbCreate() throws CreateException {
    try
    {
      _setupUtil.setupEnvironment();
    }
    catch (Exception ex)
    {
     _logger.log(Level.SEVERE, "While creating Bean ", ex);
      throw new CreateException(ex.getMessage());
    }
  }

  public String getAllScriptsOverviewXml() {
    StringBuilder sb = new StringBuilder();   
    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      List<JavaScriptScript> scripts = scriptDB.loadJavaScriptBaseInfo(ctx);
      // Wraps the base-info XML of every script between jsactions begin and end tags; with no
      // scripts the result is just the two tags.
      sb.append(Xml.getBeginTag("jsactions"));
      for (JavaScriptScript script : scripts) {
        sb.append(script.getInXml());
      }
      sb.append(Xml.getEndTag("jsactions"));
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "JavaScriptTMWorkerBean: getAllScriptsOverviewXMl", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } finally {
      _setupUtil.releaseConnections();
    }
    return sb.toString();
  }

  public String getScriptXml(String id) {
    StringBuilder sb = new StringBuilder();
    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      JavaScriptScript script = new JavaScriptScript();
      // The fresh script object is filled in place by load; a script flagged as deleted produces
      // an empty string rather than an error.
      scriptDB.load(ctx, id, script);
      if (script != null && !script.isDeleted()) {
        sb.append(script.getInXml());
      }
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "JavaScriptTMWorkerBean:getScriptXml", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } finally {
      _setupUtil.releaseConnections();
    }
    return sb.toString();
  }

  public String getScriptXml(Collection<String> scriptIDs) {
    StringBuilder sb = new StringBuilder();
    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      // Same jsactions wrapper as the overview method, but limited to the given IDs and using
      // whatever script data loadByIds returns.
      List<JavaScriptScript> scripts = scriptDB.loadByIds(ctx, scriptIDs);
      sb.append(Xml.getBeginTag("jsactions"));
      for (JavaScriptScript script : scripts) {
        sb.append(script.getInXml());
      }
      sb.append(Xml.getEndTag("jsactions"));
      return sb.toString();
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "JavaScriptTMWorkerBean:getScriptXml", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  public void saveScript(String id, String name, String description, String scriptText) {
    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      JavaScriptScript script = new JavaScriptScript();
      script.setName(name);
      script.setDescription(description);
      script.setScript(scriptText);
      script.setModified(true);
      // A well-formed ID updates the existing row with that object ID. Any other value takes the
      // insert branch, where a fresh ID is drawn from the site's ID generator, so a caller
      // creating a script passes a value that isIDFormat rejects.
      if (IdGenerator.isIDFormat(id)) {
        script.setObjectID(id);
        scriptDB.update(ctx, script);
      } else {
        scriptDB.insert(ctx, ctx.getIdGenerator().getNextJavaScriptScriptID(ctx.getSiteID()), script);
      }
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "JavaScriptTMWorkerBean: saveScript", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "JavaScriptTMWorkerBean: saveScript", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } finally {
      _setupUtil.releaseConnections();
    }

  }

  public void deleteJsAction(String id) {
    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      // Only marks the row through markAsDeleted; getScriptXml(String) then returns an empty
      // string for it whenever the loaded script reports isDeleted.
      scriptDB.markAsDeleted(ctx, id);
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "JavaScriptTMWorkerBean: saveScript", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "JavaScriptTMWorkerBean: saveScript", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } finally {
      _setupUtil.releaseConnections();
    }
  }
}
