/*
 * Mirrors ProjectDBLoader for templates: both lookups fill a ResolvedTemplate through TemplateDB
 * and return it only when isTemplate is true, so a row that is not a template resolves to null.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.loader.ITemplateLoader;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.TemplateDB;

import java.sql.SQLException;

public class TemplateDBLoader extends AbstractDBLoader<Template> implements ITemplateLoader {

    private final TemplateDB db;

    public TemplateDBLoader() {
        db = new TemplateDB();
    }

    @Override
    protected Template loadById(String objectId) throws SQLException {
        // The isTemplate check reads the loaded object, so it has to follow the load call.
        Template result = new ResolvedTemplate();
        db.load(ctx, objectId, result);
        return result.isTemplate() ? result : null;
    }

    @Override
    protected Template loadByKey(String key) throws SQLException {
        Template result = new ResolvedTemplate();
        // The name lookup fills the object in the same way and applies the same template check as
        // the ID path.
        db.findByName(ctx, key, result);
        return result.isTemplate() ? result : null;
    }
}
