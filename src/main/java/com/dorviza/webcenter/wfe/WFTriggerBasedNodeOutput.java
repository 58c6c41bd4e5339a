/*
 * Output holding trigger names; the trigger registry makes each one a new dependent trigger of the
 * task.
 */
package com.dorviza.webcenter.wfe;

import java.util.Set;

public record WFTriggerBasedNodeOutput(Set<String> triggers) implements IExecutionOutput {
}
