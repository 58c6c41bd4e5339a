/*
 * Upsert: if the object's ID is in ID format, it tries update first and inserts when no row was
 * changed; otherwise it inserts directly.
 */
package com.dorviza.webcenter.core;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;

public interface StoreTrait<WCROBJECT extends BaseObject> extends IBaseObject<WCROBJECT> {

    default long store(WCROBJECT obj) {
        if (IdGenerator.isIDFormat(obj.getObjectID())) {
            long result = update(obj);
            // Zero affected rows means the ID is well formed but no stored row has it yet.
            if (result == 0) {
                return insert(obj);
            }
            return result;
        }
        return insert(obj);
    }
}
