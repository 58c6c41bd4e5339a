/*
 * Receives a configuration upload in chunks on a stateful session and hands the finished file to
 * the dependency importer. open binds a new ImportTaskData built from the options and a temp
 * document version file, and returns its GUID. write appends to that file, and close finishes the
 * stream and schedules the import. If the bean is destroyed with the stream still open, the
 * pre-destroy hook closes it and deletes the temp files. Calls must go open, then write any number
 * of times, then close.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.graph.beans.DependencyImporterTMBean;
import com.dorviza.webcenter.graph.beans.ImportTaskData;
import com.dorviza.webcenter.graph.importer.ImportOptions;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PreDestroy;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A session idle for 240 seconds is discarded by the container, and bean-managed transactions mean
 * the container starts none around these methods.
 */
@Stateful(name = "ConfigurationWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS,value = 240L)
@LocalBean
@Remote(ConfigurationWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ConfigurationWriterBean implements ConfigurationWriter {
    private final static Logger logger = LogMgr.getLogger (ConfigurationWriterBean.class);
    protected OutputStream outputStream;
    protected ImportTaskData taskData;

    @Inject
    private DependencyImporterTMBean importBean;


    @WCRAdmin
    public String open(String userIdentity, String fileName, ImportOptions options) throws WebCenterRemoteException {
        // One upload per bean: a second open on the same session is rejected and does not replace
        // the bound task.
        if (taskData != null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "TaskData has already been bound");
        }
        taskData = new ImportTaskData(options);
        taskData.setFileName(fileName);
        EjbSetup.withContextNoReturn(ctx -> taskData.setFile(ctx.fileAPI().createTempDocVersionFile(fileName)));
        return taskData.getGuid();
    }

    public void write(byte[] bytesToWrite) {
        try {
            // The stream is opened lazily on the first write, so open must already have bound
            // taskData; the flush after each chunk pushes that call's bytes to the file.
            if (outputStream == null){
                outputStream = taskData.getFile().openOutputStream();
            }
            outputStream.write(bytesToWrite);
            outputStream.flush();
        }
        catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Remove
    public void close() {
        // If nothing was written, the stream was never opened, so close does nothing and no import
        // is scheduled.
        if (outputStream != null) {
            try {
                outputStream.close();
                // Clearing the field before scheduling marks the upload as finished for the
                // pre-destroy hook. If closing the stream throws, the field stays set, so that
                // hook closes it again and deletes the temp file.
                outputStream = null;
                importBean.scheduleImport(taskData);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "ConfigurationWriter::close", e);
            }
        }
    }

    /**
     * close() clears the stream once the import is scheduled. A stream still open here belongs to
     * an upload that failed or was given up, so it is closed and its temp file removed.
     */
    @PreDestroy
    private void releaseIfNotClosed() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "ConfigurationWriter::releaseIfNotClosed", e);
            }
            taskData.getFile().deleteTempFolderAndFiles();
        }
    }
}
