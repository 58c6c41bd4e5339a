/*
 * Loads JavaScript scripts either by id or by name. An id lookup creates a new instance and lets
 * the script table fill it in place. A name lookup goes through the table's finder.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IJavascriptRuleLoader;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class JavascriptRuleDBLoader extends AbstractDBLoader<JavaScriptScript> implements IJavascriptRuleLoader {

    @Inject
    private JavaScriptScriptDB db;

    @Override
    protected JavaScriptScript loadById(String id) throws SQLException {
        JavaScriptScript result = new JavaScriptScript();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    protected JavaScriptScript loadByKey(final String key) throws SQLException {
        return db.findByName(ctx, key, true);
    }
}
