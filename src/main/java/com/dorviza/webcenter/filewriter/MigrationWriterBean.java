/*
 * Receives a migration zip from an admin upload. open creates an empty temp zip in a defaults
 * folder under the configured migration directory, and the inherited write fills it. close unpacks
 * its entries into that same folder and then deletes the zip. Extraction happens in persistData,
 * inside the base class's transaction, and freeResources deletes the archive whether extraction
 * succeeds or fails.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

@Stateful(name = "MigrationWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(MigrationWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class MigrationWriterBean extends GenericWriterBean implements MigrationWriter
{
    public static final Logger logger = LogMgr.getLogger(MigrationWriterBean.class);

    private File migrationZip;

    @WCRAdmin
    public void open(String userIdentity)
    {
        String migrationDir = AppConfig.getInstance().getMigrationDir();
        File dir = new File(migrationDir, "defaults");
        // Creates the defaults folder, with any missing parents, before the temp file is placed in
        // it.
        if(!dir.exists())
            dir.mkdirs();
        try
        {
            // The name is the migration prefix, random characters and .zip, and the file is new,
            // so concurrent uploads do not share a file.
            migrationZip = File.createTempFile("migration", ".zip", dir);
        }
        catch(IOException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException
    {
        return new FileOutputStream(migrationZip);
    }

    @Override
    protected void onPersistFailure(AppContext ctx)
    {
        // nothing
    }

    @Override
    protected void persistData(AppContext ctx)
    {
        String zipFileAbsolutePath = migrationZip.getAbsolutePath();
        // Entries are extracted next to the zip, into the defaults folder itself.
        String zipFilePath = migrationZip.getParent();

        try(ZipFile archive = new ZipFile(zipFileAbsolutePath))
        {
            Enumeration<? extends ZipEntry> entries = archive.entries();

            while(entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                String zipEntryName = entry.getName();
                File zipEntryFile = new File(zipFilePath, zipEntryName);

                // skip entries that would end up outside the target directory
                if (!zipEntryFile.getCanonicalPath().startsWith(new File(zipFilePath).getCanonicalPath() + File.separator))
                {
                    logger.log(Level.WARNING, "Skipping zip entry outside target directory: " + zipEntryName);
                    continue;
                }

                // Directory entries only create the directory; the files inside them come as their
                // own entries.
                if (entry.isDirectory())
                {
                    zipEntryFile.mkdirs();
                    continue;
                }
                // Parents are created for file entries too, since an archive need not list a
                // directory entry before the files in it.
                zipEntryFile.getParentFile().mkdirs();

                // An existing file of the same name is deleted and recreated, so the entry
                // replaces it.
                if (!zipEntryFile.createNewFile())
                {
                    zipEntryFile.delete();
                    zipEntryFile.createNewFile();
                }

                try(InputStream in = archive.getInputStream(entry);
                    OutputStream out = new FileOutputStream(zipEntryFile))
                {
                    IOUtils.copyLarge(in, out);
                }
            }
        }
        catch(IOException e)
        {
            // Read or extract errors are logged and reported to the caller. freeResources still
            // deletes the zip.
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    protected void freeResources()
    {
        // Runs in the base close's finally block, so the uploaded zip is removed after every
        // close; the pre-destroy hook also runs it if close never ran.
        migrationZip.delete();
    }

    @Override
    @Remove
    public void close()
    {
        // Delegates to the base close, which extracts the zip; the override adds @Remove so the
        // session ends afterwards.
        super.close();
    }

}
