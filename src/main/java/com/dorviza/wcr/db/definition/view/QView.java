/*
 * Base for views defined by a query: a subclass supplies getQuery(), and selectDefinition renders
 * it as text. The typed helpers wrap a call to the procedure named by a ProcedureSpecification
 * into a QueryDSL string or number template. Each helper first checks that the procedure's
 * declared column type suits the Java type requested.
 */
package com.dorviza.wcr.db.definition.view;

import com.dorviza.wcr.db.definition.enums.IListDependencies;
import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.qdsl.core.enums.ColumnType;
import com.dorviza.wcr.qdsl.core.views.QDSLWebcenterView;
import com.dorviza.wcr.qdsl.core.views.expressions.ExpressionUtils;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberTemplate;
import com.querydsl.core.types.dsl.StringTemplate;

import java.util.Optional;

/**
 * Base class for views that are defined by a query.
 */
public abstract class QView extends QDSLWebcenterView implements IListDependencies {

    protected abstract WCRQuery<?> getQuery();

    /**
     * @return A string representing the QueryDSL query that defines the view.
     */
    public String selectDefinition() {
        return getQuery().toString();
    }

    protected StringTemplate stringFunction(ProcedureSpecification p, Object... args) {
        expectColumnType(p, ColumnType.STRING, ColumnType.TEXT, ColumnType.OBJECT_ID);
        // A null varargs array counts as zero arguments for buildFunction.
        return Expressions.stringTemplate(buildFunction(p.getProcedureName(), args==null?0:args.length), ExpressionUtils.asArguments(args));
    }

    protected NumberTemplate<Integer> intFunction(ProcedureSpecification p, Object... args) {
        expectColumnType(p, ColumnType.BOOLEAN, ColumnType.INT, ColumnType.SMALLINT);
        return Expressions.numberTemplate(Integer.class, buildFunction(p.getProcedureName(), args==null?0:args.length), ExpressionUtils.asArguments(args));
    }

    protected NumberTemplate<Short> shortFunction(ProcedureSpecification p, Object... args) {
        expectColumnType(p, ColumnType.BOOLEAN, ColumnType.INT, ColumnType.SMALLINT);
        return Expressions.numberTemplate(Short.class, buildFunction(p.getProcedureName(), args==null?0:args.length), ExpressionUtils.asArguments(args));
    }

    protected NumberTemplate<Double> doubleFunction(ProcedureSpecification p, Object... args) {
        // Double results also accept integer, small-integer and boolean procedures, unlike the int
        // and short helpers, which reject DOUBLE.
        expectColumnType(p, ColumnType.DOUBLE, ColumnType.BOOLEAN, ColumnType.INT, ColumnType.SMALLINT);
        return Expressions.numberTemplate(Double.class, buildFunction(p.getProcedureName(), args==null?0:args.length), ExpressionUtils.asArguments(args));
    }

    /**
     * Returns on the first listed type equal to the procedure's column type. A procedure with no
     * declared type, or for example a DOUBLE procedure passed to intFunction, gets
     * IllegalArgumentException.
     */
    private void expectColumnType(ProcedureSpecification p, ColumnType... types) {
        Optional<ColumnType> optType = p.definition().columnType();
        if (optType.isPresent()) {
            ColumnType type = optType.get();
            for (ColumnType t: types) {
                if (t == type)
                    return;
            }
        }
        throw new IllegalArgumentException("Selected procedure does not have a compatible return type");
    }

}
