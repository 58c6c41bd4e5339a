/*
 * Builds the task that copies one view file into another and passes it to the abstract
 * copy(Runnable). Implementations decide how the tasks run, and await waits for them.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

interface ViewFileCopier {
    static final Logger logger = LogMgr.getLogger(ViewFileCopier.class);


    default void copy(ViewFile source, ViewFile target, final AtomicInteger counter)
    {
        copy(() -> {
            try (final InputStream is = source.openInputStream()){
                target.copyFrom(is);
                // Counts only copies that finish without an exception. Failures are logged and
                // swallowed, so the counter shows how many copies succeeded.
                counter.getAndIncrement();
            }catch (IOException ioex){
                logger.log(Level.SEVERE, String.format("copyViewFiles > IO exception when copying a managed view file %s to %s", source, target));
            } catch (FileDoesNotExistException e) {
                logger.log(Level.SEVERE, String.format("copyViewFiles > Managed view file %s does not exists", source));
            }
        });
    }

    void copy(Runnable task);

    void await();
}
