/*
 * The four edits that `EditConfiguration.applyAction` dispatches on.
 */
package com.dorviza.webcenter.configuration.diff;

public enum NamedConfigurationActionType
{
  ADD_REFERENCE,
  REMOVE_REFERENCE,
  ADD_BOUNDARY,
  REMOVE_BOUNDARY
}
