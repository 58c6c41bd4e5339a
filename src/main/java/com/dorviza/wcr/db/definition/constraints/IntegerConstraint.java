/*
 * A constraint over integer values. It is created by of, either from varargs with no id, which are
 * copied into a new ArrayList, or from an id and a list kept as given.
 */
package com.dorviza.wcr.db.definition.constraints;

import com.google.common.collect.Lists;

import java.util.List;

public class IntegerConstraint extends ColumnConstraint<Integer> {
    public IntegerConstraint() {
    }


    protected IntegerConstraint(String id, List<Integer> values) {
        super(id, values);
    }


    public static IntegerConstraint of(Integer... values) {
        return new IntegerConstraint(null, Lists.newArrayList(values));
    }

    public static IntegerConstraint of(String id, List<Integer> values) {
        return new IntegerConstraint(id, values);
    }


}
