/*
 * Imports dashboard scripts from a self-contained project by name and returns XML feedback with
 * one dashboardscript_migrated element per script. An existing script with the same name is
 * overwritten field by field and a change event is sent with a copy of its old state. Otherwise a
 * new script is inserted and a creation event is sent. Each script runs in its own
 * sub-transaction, so one failure does not undo the others.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.dal.dashboardscript.DashboardScriptDB;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptChangedEvent;
import com.dorviza.webcenter.eventbus.event.dashboardscript.DashboardScriptCreatedEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportDashboardScriptsBean extends GenericImportBean<ImportDashboardScript> {

  private static final Logger _logger = LogMgr.getLogger(ImportDashboardScriptsBean.class);
  /**
   * Tag wrapping each script's feedback, on both success and failure.
   */
  private static final String DS_MIGRATED = "dashboardscript_migrated";

  @EJB
  private EventBusBean eventbus;

  @Inject
  private DashboardScriptDB scriptDB;

  @Override
  protected Logger getLogger() {
    return _logger;
  }

  @Override
  protected List<ImportDashboardScript> getImportItems(ImportSelfContainedProject selfContainedProject) {
    return selfContainedProject.getDashboardScripts();
  }

  @Override
  protected String importItemsImpl(
      AppContext ctx,
      Operator operator,
      MigrationChangeComment comment,
      List<ImportDashboardScript> items,
      ImportSelfContainedProject selfContainedProject
  ) throws SQLException, NameConflictException, Exception {
    StringBuilder resultBuffer = new StringBuilder();
    for (ImportDashboardScript importDashboardScript : items) {
      SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());
      // Remembers where this script's feedback starts so a failure can discard the part already
      // written.
      int resultStart = resultBuffer.length();
      try {
        // The lookup is by the imported name only, so a script with the same name is always
        // treated as the one to overwrite.
        DashboardScript dashboardScript = scriptDB.loadByName(importDashboardScript.getScriptName()).orElse(null);

        resultBuffer.append(Xml.getBeginTag(DS_MIGRATED));

        if (dashboardScript != null) {
          //Deep copy of Dashboard Script for auditing
          DashboardScript oldDashboardScript = new DashboardScript();
          // The copy is taken before the setters run, so the change event receives the state from
          // before the import.
          oldDashboardScript.copy(dashboardScript);

          dashboardScript.setDescription(importDashboardScript.getScriptDescription());
          dashboardScript.setName(importDashboardScript.getScriptName());
          dashboardScript.setContext(importDashboardScript.getContext());
          dashboardScript.setType(importDashboardScript.getType());
          dashboardScript.setScript(importDashboardScript.getScript());
          scriptDB.update(dashboardScript);
          resultBuffer.append("<action>modified</action>");

          eventbus.submitEvent(new DashboardScriptChangedEvent(ctx, operator, comment, oldDashboardScript, dashboardScript, true));
        } else {
          // A new script is filled with the same five fields as the update path before it is
          // inserted.
          dashboardScript = new DashboardScript();
          dashboardScript.setDescription(importDashboardScript.getScriptDescription());
          dashboardScript.setName(importDashboardScript.getScriptName());
          dashboardScript.setContext(importDashboardScript.getContext());
          dashboardScript.setType(importDashboardScript.getType());
          dashboardScript.setScript(importDashboardScript.getScript());
          scriptDB.insert(dashboardScript);
          resultBuffer.append("<action>created</action>");

          eventbus.submitEvent(new DashboardScriptCreatedEvent(ctx, operator, comment, dashboardScript, true));
        }
        // The saved script's own XML follows the action element inside the wrapper.
        resultBuffer.append(dashboardScript.getInXml());
        resultBuffer.append(Xml.getEndTag(DS_MIGRATED));
        t.commit();
      } catch (Exception e) {
        // Truncating to the saved length removes any half-written wrapper, so the feedback for a
        // failed script holds only its name and error.
        resultBuffer.setLength(resultStart);
        resultBuffer.append(Xml.getBeginTag(DS_MIGRATED));
        resultBuffer.append(Xml.getFieldXml("name", importDashboardScript.getScriptName()));
        resultBuffer.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
        resultBuffer.append("<dashboard_script>error</dashboard_script>");
        resultBuffer.append(Xml.getEndTag(DS_MIGRATED));
        // A failing rollback is only logged, so the remaining scripts are still imported.
        try {
          t.rollback();
        } catch (Exception ex) {
          _logger.log(Level.SEVERE, "MigrationTMBean:saveDashboardScriptsToDatabase", ex);
        }
      } finally {
        t.close();
      }
    }

    return resultBuffer.toString();
  }
}
