package com.dorviza.webcenter.hotfixui.install;

/**
 * Thrown when an operation is cancelled.
 */
public class OperationCancelledThrowable extends RuntimeException {
}
