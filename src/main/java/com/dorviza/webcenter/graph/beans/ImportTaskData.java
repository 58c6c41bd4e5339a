/*
 * Holds the state of one import, which the scheduling bean and the background task share. It
 * carries a random guid assigned at construction, an unbounded message queue the task fills and
 * the bean drains, and a running flag the bean clears to stop the task. It also holds the uploaded
 * file and its name, which callers set before scheduling. lastAccess starts at construction time
 * and is refreshed by each poll, and the cleanup timer compares it with the current time.
 */
package com.dorviza.webcenter.graph.beans;

import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.graph.importer.ImportMessage;
import com.dorviza.webcenter.graph.importer.ImportOptions;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImportTaskData  {

    private final String guid;
    private final AtomicBoolean running;
    private final BlockingQueue<ImportMessage> outputMessageQueue;
    /**
     * Read once by the ImportFileTask constructor, so setting it after scheduling does not affect
     * that task.
     */
    private TempFile file;
    /**
     * Its extension decides whether the upload is unpacked as a zip or parsed as JSON.
     */
    private String fileName;
    private ImportOptions options;
    private long lastAccess;

    public ImportTaskData(ImportOptions options) {
        this.options = options;
        this.outputMessageQueue = new LinkedBlockingQueue<>();
        this.guid = UUID.randomUUID().toString();
        this.running = new AtomicBoolean(true);
        this.lastAccess = System.currentTimeMillis();
    }

    public ImportOptions getOptions(){
        return options;
    }

    public String getGuid() {
        return guid;
    }

    public BlockingQueue<ImportMessage> getOutputMessageQueue() {
        return outputMessageQueue;
    }

    public AtomicBoolean getRunning() {
        return running;
    }

    public void setRunning(boolean state) {
        running.set(state);
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public TempFile getFile() {
        return file;
    }

    public void setFile(TempFile file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
