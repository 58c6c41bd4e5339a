/*
 * Finds the video view file of a document version and streams it to a remote client through the
 * inherited reader. Each lookup lists the version's view files inside an EjbSetup context and
 * keeps the last one that GraphicFileAssets.isVideo accepts. read returns null when no video was
 * found. openAndRead and getSize run the same lookup, with getSize reporting -1 when there is no
 * video.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@Stateful(name = "VideoTranscodingReader")
@StatefulTimeout(value = 300, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(VideoTranscodingReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class VideoTranscodingReaderBean extends GenericReaderBean implements VideoTranscodingReader {

    /**
     * Null before any lookup and whenever the latest lookup found no video view file.
     */
    private ViewFile videoTranscoding;

    @Override
    protected InputStream getInputStream() throws IOException, FileDoesNotExistException {
        if (videoTranscoding == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Video transcoding file could not be found");
        } else {
            return videoTranscoding.openInputStream();
        }
    }

    @Override
    public void open(String docVersionId) throws WebCenterRemoteException {
        // The base reader is closed before a new file is selected, so a stream from an earlier
        // open is not read on.
        super.close();
        EjbSetup.withContextNoReturn((ctx, setupUtil) -> open(ctx, docVersionId));
    }

    private void open(final AppContext ctx, final String docVersionId) {
        // Cleared first so a previous version's video is not kept when the new version has none.
        videoTranscoding = null;
        List<ViewFile> viewFiles = ctx.fileAPI().views(docVersionId).getViewFiles().collect(Collectors.toList());
        // The loop does not stop at the first match, so the last video wins; for views [video A,
        // image, video B] the selection is video B.
        for (ViewFile viewFile : viewFiles) {
            if (GraphicFileAssets.isVideo.test(viewFile)) {
                videoTranscoding = viewFile;
            }
        }
    }

    @Override
    public byte[] read(int bytes) {
        // Returning null signals that there is no video, instead of the illegal-state error
        // getInputStream would raise.
        if (videoTranscoding == null) {
            return null;
        }
        return super.read(bytes);
    }

    @Override
    public byte[] openAndRead(String docVersionId, int bytes) throws WebCenterRemoteException {
        // Resets the base reader, then looks up the file and reads the first block within one
        // context call.
        super.close();
        return EjbSetup.withContext(ctx -> {
            open(ctx, docVersionId);
            return read(bytes);
        });
    }

    @Override
    public byte[] continuesRead(int bytes) throws WebCenterRemoteException {
        // Continues from where the base reader stopped, with the same null result when no video is
        // selected.
        return read(bytes);
    }

    @Override
    @Remove
    public void close() throws WebCenterRemoteException {
        super.close();
    }

    @Override
    public long getSize(String docVersionId) throws WebCenterRemoteException {
        // This runs the same lookup as open, so it also replaces the selected file.
        return EjbSetup.withContext(ctx -> {
            open(ctx, docVersionId);
            // Returns -1 when no video view file exists, otherwise the file size in bytes.
            return videoTranscoding == null ? -1L : videoTranscoding.size();
        });
    }
}
