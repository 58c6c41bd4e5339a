/*
 * Tracks in-progress work items in a concurrent queue and answers whether a project has any item
 * whose node type counts as blocking. The blocking types are static and shared by all managers,
 * starting with HandleOutputCondition and growing through addBlockingType.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class WIPManager {

    /**
     * Static, so a type added through any call applies to every WIPManager instance.
     */
    private static final Set<String> BLOCKING_TYPES = new HashSet<>(Collections.singleton("HandleOutputCondition"));
    static void addBlockingType(IWIPNodeTrait node) {
        BLOCKING_TYPES.add(node.getType());
    }


    private final ConcurrentLinkedQueue<WIP> WIP = new ConcurrentLinkedQueue<>();

    public void add(WIP wip) {
        this.WIP.add(wip);
    }

    public void remove(WIP wip) {
        this.WIP.remove(wip);
    }

    /**
     * Returns the live queue, whose iterators are weakly consistent while items are added or
     * removed.
     */
    public Collection<WIP> getWIP() {
        return this.WIP;
    }

    /**
     * Project IDs compare case-insensitively and the search stops at the first match; for example,
     * any HandleOutputCondition item of project ABC makes hasBlockingWIP("abc") true.
     */
    public boolean hasBlockingWIP(String projectID) {
        Optional<WIP> blockingWIP = this.WIP.stream()
                .filter(w -> w.getProjectID().equalsIgnoreCase(projectID))
                .filter(w -> BLOCKING_TYPES.contains(w.getNodeType()))
                .findAny();

        return blockingWIP.isPresent();
    }
}
