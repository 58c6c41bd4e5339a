/*
 * Base for stateful upload writers: bytes are streamed through write into a stream the subclass
 * supplies, and close then ends the stream and saves the upload in one database transaction.
 * Subclasses provide the stream, the save step, the rollback cleanup, an optional post-save step
 * and resource release. close runs them in that order: stream close, persistData inside the
 * transaction, the listeners, and finally freeResources. A bean destroyed without close only has
 * its stream closed and its resources freed, and nothing is persisted.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PreDestroy;

abstract class GenericWriterBean implements GenericFileWriter
{
    private static final Logger logger = LogMgr.getLogger(GenericWriterBean.class);

    protected OutputStream outputStream;

    /**
     * Set by close, so that the pre-destroy hook does not release resources a second time.
     */
    private boolean closed;

    @TrackLog(value = "FINER")
    public void write(byte[] bytesToWrite)
    {
        try
        {
            // The stream is opened lazily on the first write, so a writer that never receives
            // bytes never opens one.
            if(outputStream == null)
                outputStream = getOutputStream();

            outputStream.write(bytesToWrite);
            // Each chunk is flushed before write returns.
            outputStream.flush();

        }
        catch (IOException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "GenericWriterBean::write", e);
        }
    }

    protected abstract OutputStream getOutputStream() throws FileNotFoundException;

    public void close()
    {
        closed = true;
        closeOutputStream("GenericWriterBean::close");
        try
        {
            EjbSetup.withContextNoReturn(ctx -> TransactionUtil.withTransaction(logger, ctx.getConnection(), t ->
            {
                // Registered before persistData, so a rollback caused by a failure inside it still
                // reaches onPersistFailure; only events whose info.real() is true count.
                t.addListener(new TransactionEventListener()
                {
                    @Override
                    public void commitEvent(CommitInfo info)
                    {
                        if(info.real())
                            onPersistFailure(ctx);
                    }

                    public Type[] interest()
                    {
                        return new Type[] {Type.ROLLBACK};
                    }
                });

                persistData(ctx);

                // Added only once persistData has returned normally, so afterPersist is never
                // wired up for a save that threw.
                t.addListener(info->
                {
                    if(info.real())
                        afterPersist(ctx);
                });

                return null;
            }));
        }
        finally
        {
            // Runs even when persisting throws, so subclass resources are released on every close.
            freeResources();
        }
    }

    @PreDestroy
    private void releaseIfNotClosed()
    {
        if(closed)
            return;
        closeOutputStream("GenericWriterBean::releaseIfNotClosed");
        freeResources();
    }

    /** Closes the output stream if there is one; a failure is only logged, with where as the message. */
    private void closeOutputStream(String where)
    {
        if(outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch(IOException e)
            {
                logger.log(Level.SEVERE, where, e);
            }
        }
    }

    protected abstract void onPersistFailure(AppContext ctx);

    protected abstract void persistData(AppContext ctx);

    protected void afterPersist(AppContext ctx)
    {}

    protected abstract void freeResources();
}
