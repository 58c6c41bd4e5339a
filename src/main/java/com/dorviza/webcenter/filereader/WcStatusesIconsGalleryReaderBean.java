/*
 * Stateful bean that serves icon files from the statuses directory of the file API. A file name is
 * checked to stay inside that directory, opened, read in chunks through the inherited read, and
 * returned as Base64 text. The icon field set by open is the state that getInputStream turns into
 * a stream. getImagesFromFileStore lists the file names IconsUtils finds, and close ends the bean
 * instance.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IconsUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.commons.codec.binary.Base64;

/**
 * The container may remove an instance left idle for 240 seconds, losing the icon opened on it;
 * with bean-managed transactions the container starts none for these calls.
 */
@Stateful(name= "WcStatusesIconsGalleryReader")
@StatefulTimeout( unit= TimeUnit.SECONDS, value= 240L )
@LocalBean
@Remote( WcStatusesIconsGalleryReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class WcStatusesIconsGalleryReaderBean extends GenericReaderBean implements WcStatusesIconsGalleryReader {
    private static final Logger log = LogMgr.getLogger( WcStatusesIconsGalleryReaderBean.class );
    /**
     * Null until open succeeds.
     */
    private File icon;

    @Override
    public void open( String fileName ) throws WebCenterRemoteException {
        // Checked before the File is built, so a name that climbs out is refused rather than
        // resolved outside the statuses directory.
        checkRelativeName( fileName );
        icon = EjbSetup.withContext( ctx -> new File( ctx.fileAPI().getWcStatusesDir(), fileName ));
    }

    /**
     * normalize drops "." and resolvable ".." segments first, so "a/../x.png" becomes "x.png" and
     * passes, while "a/../../x.png" becomes "../x.png" and is refused; each refusal reads like a
     * missing file.
     */
    private static void checkRelativeName( final String fileName ) throws WebCenterRemoteException {
        final Path relative;
        try {
            relative = Paths.get( fileName ).normalize();
        } catch( InvalidPathException ipEx ) {
            throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Icon file cannot be found" );
        }
        // getRoot also catches paths that have a root but are not absolute, such as "\x.png" on
        // Windows.
        if( relative.isAbsolute() || (relative.getRoot() != null) || relative.startsWith( ".." ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Icon file cannot be found" );
        }
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        // A null icon means open never ran on this instance; an existing file is returned as an
        // open stream.
        if( (icon != null) && icon.exists() ) {
            return new FileInputStream( icon );
        }
        throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Icon file cannot be found" );
    }

    @Override
    public String getBase64EncodedIcon( final String iconURL, final int bufferSize ) throws WebCenterRemoteException {

        // If StringUtils.checkForValue rejects the URL, null is returned and no file is opened.
        if(  !StringUtils.checkForValue( iconURL )) {
            return null;
        }
        // The URL is taken as a file name relative to the statuses directory and passes the same
        // check as any open.
        open( iconURL );
        try ( ByteArrayOutputStream baos = new ByteArrayOutputStream() ){
            byte[] bytes = null;
            // bufferSize is handed to read on each pass; the loop ends when read returns null.
            while( ( bytes = read( bufferSize )) != null ){
                baos.write( bytes );
            }
            // Closed before encoding, so the file is released once its bytes are in memory.
            close();

            // Base64 turns each 3 bytes into 4 ASCII characters, so a 300-byte icon gives 400
            // characters, which decode from UTF-8 unchanged.
            byte[] encoded = Base64.encodeBase64( baos.toByteArray() );
            return new String( encoded, "UTF-8" );

        } catch( IOException ioEx ) {
            log.log( Level.SEVERE, "WcStatusesIconGalleryReaderBean:getBase64EncodedIcon");

            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ioEx );
        }
    }

    @Override
    public Set<String> getImagesFromFileStore() throws WebCenterRemoteException {
        // An array that CollectionUtils.checkForValue rejects gives an empty set; names carry no
        // directory and duplicates collapse in the set.
        return EjbSetup.withContext( ctx -> {
            File[] files = IconsUtils.getFilesInFileStore( ctx );
            if (CollectionUtils.checkForValue( files )) {
                return Arrays.stream( files )
                        .map( f -> f.getName() )
                        .collect( Collectors.toSet() );
            }
            return new HashSet<String>();
        });
    }

    @Remove
    @Override
    public void close() throws WebCenterRemoteException {
        // Overridden to carry @Remove, so a client calling close ends the instance after the
        // superclass close.
        super.close();
    }

}
