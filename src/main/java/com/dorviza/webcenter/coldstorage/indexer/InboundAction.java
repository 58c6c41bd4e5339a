/*
 * Callback that handles one inbound link and reports whether it was handled.
 */
package com.dorviza.webcenter.coldstorage.indexer;

import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

@FunctionalInterface
public interface InboundAction {

    boolean handle(InboundEntry link, IndexState state);
}
