/*
 * Callback that builds a master execution request bound to the given future.
 */
package com.dorviza.webcenter.wfe;

import com.google.common.util.concurrent.SettableFuture;

public interface MasterExecutionGenerator {
    MasterExecutionRequest generate(SettableFuture<Boolean> future);
}
