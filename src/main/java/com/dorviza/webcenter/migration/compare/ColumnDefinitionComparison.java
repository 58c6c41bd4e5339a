/*
 * Compares two column definitions on four settings. Changes to the list column or the column index
 * are marked as blocking, while input column and uniqueness differences keep the level
 * addDifference gives them.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ColumnDefinitionComparator;
import com.dorviza.webcenter.migration.compare.data.DifferenceLevel;
import com.dorviza.webcenter.src.root.lists.ColumnDefinition;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class ColumnDefinitionComparison extends ConfigComparison<ColumnDefinition> implements ColumnDefinitionComparator
{
    /**
     * Protected, so only code in this package and subclasses can create it.
     */
    protected ColumnDefinitionComparison(ColumnDefinition source, ColumnDefinition target)
    {
        super(source, target);
    }

    /*
        All fields that should be compared for the column definition
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[]{
            "INPUT_COLUMN",
            "LIST_COLUMN",
            "UNIQUE",
            "COLUMN_INDEX"
    });

    @Override
    public void handleInputColumnDifference(ColumnDefinition obj1, ColumnDefinition obj2)
    { addDifference("INPUT_COLUMN", ColumnDefinition::getInputColumn); }

    /**
     * withLevel is applied to the difference that addDifference returns, setting a list column
     * change to BLOCKING; COLUMN_INDEX below does the same.
     */
    @Override
    public void handleListColumnDifference(ColumnDefinition obj1, ColumnDefinition obj2)
    { addDifference("LIST_COLUMN", ColumnDefinition::getListColumn).withLevel(DifferenceLevel.BLOCKING); }

    @Override
    public void handleIsUniqueDifference(ColumnDefinition obj1, ColumnDefinition obj2)
    { addDifference("UNIQUE", ColumnDefinition::isUnique); }

    @Override
    public void handleColumnIndexDifference(ColumnDefinition obj1, ColumnDefinition obj2)
    { addDifference("COLUMN_INDEX", ColumnDefinition::getIndex).withLevel(DifferenceLevel.BLOCKING); }
}
