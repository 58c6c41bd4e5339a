/*
 * Sealed marker type that only WFExecutionOutput and WFTriggerBasedNodeOutput may implement.
 */
package com.dorviza.webcenter.wfe;

public sealed interface IExecutionOutput permits WFExecutionOutput, WFTriggerBasedNodeOutput {
}
