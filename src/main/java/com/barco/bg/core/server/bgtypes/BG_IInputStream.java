package com.barco.bg.core.server.bgtypes;

import java.io.IOException;

public interface BG_IInputStream {
    /**
     * @return the next object of the stream, or null at its end
     */
    Object ReadObject() throws IOException;
}
