package com.dorviza.webcenter.filestore;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public interface FileAPITM {
    String JNDI_NAME = "FileAPITM";

    /**
     * Retrieves the url, id and styleValue for the given file pointer ids
     *
     * @param sessionId
     *          The session ID
     * @param filePointerIds
     *          A list of file pointer ids
     * @return a collection of matching FilePointerDocDetails beans.
     */
    Collection<FilePointerDocDetails> loadFilePointerDocDetails(String sessionId, List<String> filePointerIds);

    /**
     * Finds a file location inside the requested Accessor.
     *
     * @param sessionId The session identifier
     * @param accessorId The accessor identifier whose locations need to be processed
     * @return Returns the location or null when no location is present for the provided accessor ID.
     */
    @Nullable
    FileAPILink findLocationInAccessor(String sessionId, String accessorId);
}
