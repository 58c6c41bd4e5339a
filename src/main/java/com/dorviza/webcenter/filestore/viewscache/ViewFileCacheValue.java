package com.dorviza.webcenter.filestore.viewscache;

import java.io.File;

/**
 * A cached view directory, with the time of its last use and the weight the cache last gave it.
 */
class ViewFileCacheValue {

    private final File file;
    private volatile long lastAccessTime = System.currentTimeMillis();
    private volatile int estimatedWeight = 0;

    ViewFileCacheValue(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    void updateAccess() {
        lastAccessTime = System.currentTimeMillis();
    }

    long getLastAccessTime() {
        return lastAccessTime;
    }

    int getEstimatedWeight() {
        return estimatedWeight;
    }

    void setEstimatedWeight(int estimatedWeight) {
        this.estimatedWeight = estimatedWeight;
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
