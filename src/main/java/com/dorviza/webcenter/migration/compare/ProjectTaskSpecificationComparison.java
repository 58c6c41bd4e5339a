/*
 * Compares one pair of task specification values, the nested comparison that ProjectTaskComparison
 * creates for specifications it has matched by attribute ID. The attribute, XML flag and string
 * value are passed as BaseAttrValue getters, while the value type is passed as explicit values.
 * The owner and project callbacks are empty, so they add no entries.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ProjectTaskSpecificationComparator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class ProjectTaskSpecificationComparison extends ConfigComparison<ProjectWcTaskSpecification>
        implements ProjectTaskSpecificationComparator {
    /**
     * These keys are the columns of the SPECIFICATIONS sub-list in ProjectTaskComparison.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[] { "ATTRIBUTE_VALUE_TYPE",
            "SPECIFICATION", "USES_XML", "STRING_VALUE" });

    public ProjectTaskSpecificationComparison(
            ProjectWcTaskSpecification source,
            ProjectWcTaskSpecification target) {
        super(source, target);
    }

    @Override
    public void handleAttributeDifference(
            ProjectWcTaskSpecification obj1,
            ProjectWcTaskSpecification obj2) {
        addDifference("SPECIFICATION", BaseAttrValue::getAttributeID);
    }

    @Override
    public void handleAttributeValueTypeDifference(
            ProjectWcTaskSpecification obj1,
            ProjectWcTaskSpecification obj2) {
        // Unlike its neighbours, this handler passes the two values read here instead of a getter.
        addDifference("ATTRIBUTE_VALUE_TYPE", obj1.getAttrValueType(), obj2.getAttrValueType());
    }

    @Override
    public void handleUsesXmlValueDifference(
            ProjectWcTaskSpecification obj1,
            ProjectWcTaskSpecification obj2) {
        addDifference("USES_XML", BaseAttrValue::getUsesXmlValue);
    }

    @Override
    public void handleStringValueDifference(
            ProjectWcTaskSpecification obj1,
            ProjectWcTaskSpecification obj2) {
        // The string form of the value goes through addTextDifference, a separate path from the
        // plain value comparison used for the other keys.
        addTextDifference("STRING_VALUE", BaseAttrValue::getValueAsString);
    }

    @Override
    public void handleOwnerDifference(
            ProjectWcTaskSpecification obj1,
            ProjectWcTaskSpecification obj2) {

    }

    @Override
    public void handleProjectDifference(
            ProjectWcTaskSpecification obj1,
            ProjectWcTaskSpecification obj2) {

    }

}
