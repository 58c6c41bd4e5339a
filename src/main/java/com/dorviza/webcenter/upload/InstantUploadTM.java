package com.dorviza.webcenter.upload;

public interface InstantUploadTM {
    public static final String JNDI_NAME = "InstantUploadTM";

    /**
     * Get a random identifier that is not used in the given folder.
     *
     * @param userId user id
     * @param originalFileName Filename of the original incoming file.
     * @return Unique in folder identifier based on original file and a random number
     */
    String getUniqueUploadID(String userId, String originalFileName);

    /**
     * Reset upload for a specific folder and filename
     *
     * @param folderId   folder id
     * @param identifier unique identifier
     */
    public void resetUpload(String folderId, String identifier);

    /**
     * verifies a single upload chunk for a specific folder
     *
     * @param folderId folder id
     * @param chunk    chunk to receive
     * @return true if the chunk exists
     */
    boolean uploadChunkExists(String folderId, InstantUploadChunk chunk);

    /**
     * Receive a single upload chunk for a specific folder
     *
     * @param folderId           folder id
     * @param instantUploadChunk chunk to receive
     */
    public void uploadChunk(String folderId, InstantUploadChunk instantUploadChunk);

    /**
     * Insert an uploaded document based on the identifier itself
     *
     * @param folderId        folder id
     * @param uploadCompleted last and final chunk to receive
     * @return name of the uploaded file
     */
    String uploadCompleted(String folderId, InstantUploadCompleted uploadCompleted);

    /**
     * deletes the file temporarily used for the chunks.
     *
     * @param folderId folder id
     * @param identifier   identification key of the self uploaded file
     */
    void cleanupUploadedFile(String folderId, String identifier);
}
