package com.dorviza.webcenter.audittrail;

/**
 * The bound on T limits auditTrailEquals to comparing against another auditable type.
 */
public interface AuditableObject<T extends AuditableObject<?>> {
	
	/**
	 * Compares the important fields (that trigger an audit trail event)
	 * between two objects.
	 * 
	 */
	public boolean auditTrailEquals(T o2);
}
