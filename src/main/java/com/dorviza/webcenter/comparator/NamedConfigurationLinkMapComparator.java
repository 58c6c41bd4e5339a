/*
 * Compares two entity-type-to-link-set entries by passing only their value sets to
 * CollectionUtils.compareCollections, keyed by each link's target ID, with compareValues as the
 * callback; the entries' keys are never compared.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.graph.EntityType;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface NamedConfigurationLinkMapComparator extends ConfigurationComparator<Map.Entry<EntityType, Set<NamedConfigurationLink>>> {

  @Override
  default void compare(final Map.Entry<EntityType, Set<NamedConfigurationLink>> item1,
      final Map.Entry<EntityType, Set<NamedConfigurationLink>> item2) {

    CollectionUtils.compareCollections(item1.getValue(), item2.getValue(), NamedConfigurationLink::getTargetID, this::compareValues);
  }

  /**
   * Both arguments are Optional, so an implementation should cope with either side being empty.
   */
  void compareValues(final Optional<NamedConfigurationLink> optionalItem1, final Optional<NamedConfigurationLink> optionalItem2);
}
