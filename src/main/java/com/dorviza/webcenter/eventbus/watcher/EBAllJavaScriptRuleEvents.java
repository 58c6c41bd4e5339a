/*
 * Declares one void callback per JavaScript rule event, each taking its event as the only
 * parameter, and an implementer must define all five.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleChangedEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleDeletedEvent;

public interface EBAllJavaScriptRuleEvents {

  void onJavaScriptRuleChangedEvent(JavaScriptRuleChangedEvent event);

  void onJavaScriptRuleCreatedEvent(JavaScriptRuleCreatedEvent event);

  void onJavaScriptRuleDeletedEvent(JavaScriptRuleDeletedEvent event);

  /**
   * Creation and change by import have their own methods, separate from the plain created and
   * changed methods, so handling both paths means implementing each.
   */
  void onJavaScriptRuleCreatedByImportEvent(JavaScriptRuleCreatedByImportEvent event);

  void onJavaScriptRuleChangedByImportEvent(JavaScriptRuleChangedByImportEvent event);

}
