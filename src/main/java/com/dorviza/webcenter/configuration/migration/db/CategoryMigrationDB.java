/*
 * Reads every non-deleted row of the Categories view, sorted by CategoryName, and turns each into
 * a category built by makeItem. Only rows that loadData accepts are marked as updated and
 * returned. A SQLException is rethrown as WebCenterRemoteException.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.inject.Vetoed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Vetoed
public class CategoryMigrationDB extends CategoryDB {
    CategoryMigrationDB() {
    }

    @Override
    public Category makeItem() {
        // Any code that builds items through makeItem receives the instance that
        // EntityTypes.category produces, and loadAllCategories relies on this for every row.
        return EntityTypes.category.newInstance();
    }

    public List<Category> loadAllCategories(AppContext ctx) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the shared context, so it is cleared first to drop any view,
        // filter or ordering left over from an earlier query.
        formatter.clear();
        formatter.setView("Categories");
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addOrderByField("CategoryName", (short) 4);
        String statementString = formatter.getStatement();
        List<Category> results = new ArrayList<>();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {
            while (rs.next()) {
                Category result = makeItem();
                // Rows for which loadData returns false are dropped without notice; only accepted
                // rows are marked as successfully updated and added.
                if(loadData(rs, result)) {
                    result.successfulUpdate();
                    results.add(result);
                }
            }
        } catch (SQLException e) {
            throw WebCenterRemoteException.from("Failed to load all categories", e);
        }

        return results;
    }
}
