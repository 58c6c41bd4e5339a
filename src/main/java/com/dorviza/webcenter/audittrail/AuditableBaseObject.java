/*
 * Abstract base combining BaseObject with the audit-trail comparison contract, leaving
 * auditTrailEquals to each concrete subclass.
 */
package com.dorviza.webcenter.audittrail;

import com.dorviza.webcenter.src.root.BaseObject;

public abstract class AuditableBaseObject<T extends AuditableBaseObject<?>> extends BaseObject implements
		AuditableObject<T> {

	private static final long serialVersionUID = 1L;

}
