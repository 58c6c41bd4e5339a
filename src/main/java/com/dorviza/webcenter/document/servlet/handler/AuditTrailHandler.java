package com.dorviza.webcenter.document.servlet.handler;

/**
 * Injected into the download handlers to record their downloads in the audit trail; the handlers
 * that record through it are not in the tree.
 */
public class AuditTrailHandler {
}
