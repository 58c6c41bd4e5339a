/*
 * Stateless bean-managed-transaction EJB that saves, deletes and looks up cascading list
 * configurations. Each call runs inside an EjbSetup context and hands persistence to a
 * CascadingListConfigDB. Writes then submit created, changed or deleted events to the event bus.
 * Save chooses update or insert by whether the object already carries a generated ID, and the
 * change and delete events carry the state loaded before the write. Most methods are annotated
 * @WCRAdmin.
 */
package com.dorviza.webcenter.list;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigDeletedEvent;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfigDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeListDB;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.wildfly.common.annotation.Nullable;

@Stateless(name = "CascadingListConfigTM")
@LocalBean
@Remote(CascadingListConfigTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CascadingListConfigTMBean implements CascadingListConfigTM {

  private static final Logger _logger = LogMgr.getLogger(CascadingListConfigTMBean.class);
  @EJB
  EventBusBean eventBusBean;
  private CascadingListConfigDB listConfigDB = new CascadingListConfigDB();

  @Override
  @WCRAdmin
  public CascadingListConfig save(final String userIdentity, CascadingListConfig obj, HistoryVersionComment changeComment) {
    return EjbSetup.withContext(ctx -> {
      try {
        final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
        // An object whose ID is not in generator format, such as a new unsaved one, is inserted
        // instead of updated.
        if (IdGenerator.isIDFormat(obj.getObjectID())) {

          // The old state is loaded before the update so the change event can hold both versions.
          // If no row is found, the update still runs but no event is sent.
          final Optional<CascadingListConfig> existingConfig = listConfigDB.findByID(ctx, obj.getObjectID(), true);

          listConfigDB.update(ctx, obj);

          existingConfig.ifPresent(exConf -> eventBusBean.submitEvent(new ListConfigChangedEvent(ctx, operator, changeComment, obj, exConf)));
        } else {
          // The new ID comes from the generator scoped to the context's site.
          listConfigDB.insert(ctx, ctx.getIdGenerator().getNextCascadingListID(ctx.getSiteID()), obj);

          eventBusBean.submitEvent(new ListConfigCreatedEvent(ctx, operator, obj));
        }
        return obj;
      } catch (SQLException e) {
        _logger.log(Level.WARNING, "SQL Exception encountered when saving a CascadingListConfig object into the DB.");
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
      } catch (Exception e) {
        _logger.log(Level.WARNING, "Exception encountered when saving a CascadingListConfig object into the DB.");
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
      }
    });
  }

  @Override
  @WCRAdmin
  public void delete(final String userIdentity, final String configID, final HistoryVersionComment changeComment) {
    EjbSetup.withContextNoReturn(ctx -> {
      try {
        // The INVALIDPARAMETER exception thrown here is itself caught by the generic handler below
        // and wrapped as UNKNOWN_EXCEPTION.
        if (!IdGenerator.isIDFormat(configID)) {
          throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Valid Cascading List Configuration ID has to be supplied.");
        }

        // The config is loaded before deletion because the deleted event needs its last state.
        final Optional<CascadingListConfig> existingConfig = listConfigDB.findByID(ctx, configID, true);

        // The row is only marked as deleted, not removed. The event follows only if the config
        // existed before.
        listConfigDB.markAsDeleted(ctx, configID);

        // The operator is resolved only when an event is actually submitted.
        existingConfig.ifPresent(preDelObj -> eventBusBean.submitEvent(
                new ListConfigDeletedEvent(ctx, AccessControlMgr.getInstance().getOperator(userIdentity), changeComment, preDelObj)));
      } catch (SQLException e) {
        _logger.log(Level.WARNING, "SQL Exception encountered when marking a CascadingListConfig object as deleted in the DB.");
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                "SQL Exception encountered when marking a CascadingListConfig object as deleted in the DB.", e);
      } catch (Exception e) {
        _logger.log(Level.WARNING, "Exception encountered when marking a CascadingListConfig object as deleted in the DB.");
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                "Exception encountered when marking a CascadingListConfig object as deleted in the DB.", e);
      }
    });
  }

  @Override
  @WCRAdmin
  public @Nullable CascadingListConfig loadByID(final String userIdentity, final String id, final boolean loadColumnLinks) {
    // Returns null instead of an empty Optional when no config has this ID.
    return EjbSetup.withContext(ctx -> listConfigDB.findByID(ctx, id, loadColumnLinks).orElse(null));
  }

  @Override
  @WCRAdmin
  public boolean checkIfNameExists(final String userIdentity, final String name) {
    // Only whether a match is present matters here, so the loaded config is discarded.
    return EjbSetup.withContext(ctx -> listConfigDB.findByName(ctx, name, false).isPresent());
  }

  @WCRAdmin
  public String getNextPossibleName(final String userIdentity, final String listName) {
    // The name derivation is left entirely to the DB helper.
    return EjbSetup.withContext(ctx -> listConfigDB.getNextName(ctx, listName));
  }

  @Override
  @WCRAdmin
  public List<CascadingListConfig> loadByListIDs(final String userIdentity, final List<String> listIDs, final boolean loadColumnLinks) {
    return EjbSetup.withContext(ctx -> listConfigDB.loadByListIDs(ctx, listIDs, loadColumnLinks));
  }

  @Override
  public Map<String, List<Attribute>> loadUsedAttributesForConfigs(String userIdentity, Set<String> configIDs) {
    return EjbSetup.withContext(ctx -> new AttributeListDB().loadUsedAttributesForConfigs(ctx, configIDs));
  }
}
