/*
 * Takes objects one per call; BG_IPackable types pack into it.
 */
package com.barco.bg.core.server.bgtypes;

import java.io.IOException;

public interface BG_IOutputStream {
    void WriteObject(Object obj) throws IOException;
}
