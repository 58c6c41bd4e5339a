/*
 * Checked exception that carries the id of the attribute it concerns; @ApplicationException makes
 * the EJB container pass it to clients unwrapped.
 */
package com.dorviza.webcenter.exceptions;

import jakarta.ejb.ApplicationException;

@ApplicationException
public class DocRefException extends Exception {

    private String _attrId = null;

    public DocRefException(final String attrId) {
        _attrId = attrId;
    }

    public String getAttributeId() {
        return _attrId;
    }

}
