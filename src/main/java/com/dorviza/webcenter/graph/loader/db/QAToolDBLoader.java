/*
 * Loads QA tools by ID or name and strips their sensitive data before returning them. The name
 * lookup returns null when nothing matches, while the ID lookup always returns the object db.load
 * filled.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IQAToolLoader;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.qatools.QAToolDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class QAToolDBLoader extends AbstractDBLoader<QATool> implements IQAToolLoader {
    @Inject
    private QAToolDB db;

    @Override
    protected QATool loadById(String id) throws SQLException {
        QATool qaTool = new QATool();
        db.load(ctx, id, qaTool);
        qaTool.removeSensitiveData();

        return qaTool;
    }

    @Override
    protected QATool loadByKey(String key) throws SQLException {
        QATool qaTool = db.loadByName(ctx, key).orElse(null);

        // The strip call is guarded because an empty Optional became null above.
        if (qaTool != null) {
            qaTool.removeSensitiveData();
        }

        return qaTool;
    }
}
