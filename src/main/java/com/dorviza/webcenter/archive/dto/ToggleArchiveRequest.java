package com.dorviza.webcenter.archive.dto;

import java.io.Serializable;

/**
 * Request to enable or disable archiving.
 */
public class ToggleArchiveRequest implements Serializable {
    /**
     * The value 1L is fixed here; change it only when the serialized form of the request changes.
     */
    private static final long serialVersionUID = 1L;

    /** Enable (true) or disable (false) archiving. */
    private boolean enable;

    public boolean isEnable() { return enable; }

    /**
     * Factory method to create ToggleArchiveRequest instances.
     */
    public static ToggleArchiveRequest of(boolean enable) {
        ToggleArchiveRequest request = new ToggleArchiveRequest();
        // There is no setter, so this factory is the only place here that sets enable; a plain new
        // instance holds false.
        request.enable = enable;
        return request;
    }
}
