package com.dorviza.webcenter.core;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * Contract for writing base objects; both methods modify the object passed in.
 */
public interface IBaseObject<WCROBJECT extends BaseObject> {
    /**
     * The modTimeStamp of incoming obj param is overwritten!
     */
    long update(WCROBJECT obj);
    /**
     * If the incoming obj has no valid id, a new id is generated.
     */
    long insert(WCROBJECT obj);
}
