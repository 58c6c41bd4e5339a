/*
 * Stateless event-bus watcher that reacts to general preference changes. It compares the site host
 * URL before and after the change and, only when the two differ, asks the injected
 * OAuthRegistryBean to handle the host name change. The bridge registration therefore follows the
 * host URL.
 */
package com.dorviza.webcenter.oauth;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.GeneralPreferencesChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;
import com.dorviza.webcenter.log.LogMgr;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listener for hostname change events, if they happen we want to update the bridge with this new hostname.
 */
@Stateless(name = HostUrlChangeListenerForBridge.JNDI_NAME) @LocalBean @TransactionManagement(value = TransactionManagementType.BEAN)
public class HostUrlChangeListenerForBridge extends EventBusWatcherSpecificEvents
{
  @Inject OAuthRegistryBean oAuthRegistryBean;

  public final static String JNDI_NAME = "HostUrlChangeListenerForBridge";

  private static final Logger logger = LogMgr.getLogger(HostUrlChangeListenerForBridge.class);

  @Override
  public void onGeneralPreferencesChangedEvent(GeneralPreferencesChangedEvent event)
  {
    String old = event.getOldDefault().getSiteHostURL();
    String newURL = event.getNewDefault().getSiteHostURL();
    // Preference changes that leave the host URL as it was trigger nothing, so re-registration
    // happens only on a real host change.
    if (!StringUtils.equals(old, newURL))
    {
      logger.log(Level.INFO, "Detected change in Host URL. Triggering Bridge registration.");
      oAuthRegistryBean.onHostNameChange();
    }
  }
}
