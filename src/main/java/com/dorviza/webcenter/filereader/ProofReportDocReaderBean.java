package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SB extends the {@link com.dorviza.webcenter.filereader.DocReaderBean} to expose the input stream and close it
 * together with the reader.
 */
@Stateful
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProofReportDocReaderBean extends DocReaderBean
{

    /**
     * Holds the last stream handed out so close can release it together with the reader.
     */
    private InputStream inputStream;

    private final Logger log = LogMgr.getLogger(ProofReportDocReaderBean.class);

    /**
     * Opens the inputstream and returns it. The getInputStream in DocReader is set to protected, so does not have access
     * Remember to close the Reader since the stream is still opened
     *
     * @return the input stream of the file
     */
    public InputStream getPublicInputStream() throws IOException, FileDoesNotExistException {
        // Each call opens a new stream and overwrites the reference; only the latest one is closed
        // by close.
        inputStream = getInputStream();
        return inputStream;
    }

    /**
     * If an {@link #inputStream} exists, close it, then close the reader via {@link DocReaderBean#close()}.
     */
    @Override
    @Remove
    public void close()
    {
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                // The failure is logged without the exception and not rethrown. The reference
                // stays set, and super.close still runs.
                log.log(Level.SEVERE, "Unable to close the Input stream to the file");
            }
        }

        super.close();
    }
}
