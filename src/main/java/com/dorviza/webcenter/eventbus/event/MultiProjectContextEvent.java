/*
 * Base for events that touch more than one project; each subclass must supply
 * getCtxDocVersionToProjectsMap, a map from string keys to sets of strings, and passes context,
 * operator and event ID to EBEvent.
 */
package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;
import java.util.Set;

public abstract class MultiProjectContextEvent extends EBEvent {

  private static final long serialVersionUID = 1L;

  public MultiProjectContextEvent(AppContext context, Operator operator, String eventID) {
    super(context, operator, eventID);
  }

  public abstract Map<String, Set<String>> getCtxDocVersionToProjectsMap();
}
