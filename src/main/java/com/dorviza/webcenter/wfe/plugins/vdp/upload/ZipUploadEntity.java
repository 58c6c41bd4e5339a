package com.dorviza.webcenter.wfe.plugins.vdp.upload;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.range.Range;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.vdp.VDPGraph;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Entity class for uploading the vdp content as a zip stream.
 */
public class ZipUploadEntity extends AbstractHttpEntity
{

    /** The graph. */
    private final VDPGraph graph;

    /** The zip writer. */
    private final IVDPZipWriter zipWriter;

    /** The selected ranges. */
    private List<Range> selectedRanges;

    /** The dataset version. */
    private final EntityReference datasetVersion;

    /**
     * Instantiates a new zip upload entity.
     *
     * @param artworkVersionId
     *            the artwork version id
     * @param graph
     *            the vdp graph
     * @param zipWriter
     *            the zip writer
     */
    public ZipUploadEntity(String artworkVersionId, VDPGraph graph, IVDPZipWriter zipWriter)
    {
        // Both checks run at construction, so invalid graph data fails with vdp.invalidgraphdata
        // before any upload begins.
        super();
        this.graph = graph;
        // validate the graph data
        graph.graph().getNode(EntityType.DOCUMENT_VERSION, artworkVersionId).orElseThrow(() -> new WFEngineNodeExecutionException("vdp.invalidgraphdata"));
        // Its id is compared against each document version in writeTo to decide which version gets
        // the filtering writer.
        this.datasetVersion = graph.findDataset(artworkVersionId).orElseThrow(() -> new WFEngineNodeExecutionException("vdp.invalidgraphdata"));

        this.zipWriter = zipWriter;
    }

    /**
     * Sets the selected ranges.
     *
     * @param selectedRanges
     *            the new selected ranges
     */
    public void setSelectedRanges(List<Range> selectedRanges)
    {
        // Null or empty ranges leave the dataset unfiltered.
        this.selectedRanges = selectedRanges;
    }

    /**
     * Return -1L as we cannot know the length of the zip in advance.
     *
     * @return the content length
     */
    @Override
    public long getContentLength()
    {
        // A negative length tells HttpClient the size is unknown, so the body is sent chunked.
        return -1L;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.http.HttpEntity#getContent()
     */
    public InputStream getContent() throws IOException, UnsupportedOperationException
    {
        // Content is only produced by writeTo; there is no stream to hand out.
        throw new UnsupportedOperationException();
    }

    /**
     * Write all document versions of the graph to the stream as a zip.
     *
     * @param outStream
     *            the out stream
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void writeTo(OutputStream outStream) throws IOException
    {
        // create new zip for this task.
        IZipFileWriter defaultWriter = new DefaultZipFileWriter();
        // Closing zipOut finishes the archive and closes bout and outStream as well.
        try (BufferedOutputStream bout = new BufferedOutputStream(outStream); ZipOutputStream zipOut = new ZipOutputStream(bout))
        {
            // retrieve all document versions
            List<DocVersion> allversions = this.graph.getObjects(EntityTypes.documentVersion).collect(Collectors.toList());
            for (DocVersion docversion : allversions)
            {
                // get the document that points to this doc version
                Optional<Document> doc = this.graph.getObjectByID(EntityTypes.document, docversion.getDocumentID());
                // Document versions whose document is not in the graph are skipped without an
                // entry.
                if (doc.isPresent())
                {
                    // Only the dataset version gets the filtering writer, and only when ranges
                    // were set; a new writer is made for it.
                    if (docversion.getObjectID().equals(this.datasetVersion.getId()) && CollectionUtils.checkForValue(this.selectedRanges))
                    {
                        this.zipWriter.writeFile(docversion, doc.get(), zipOut, new DatasetFilteringZipFileWriter(this.selectedRanges));
                    }
                    else
                    {
                        this.zipWriter.writeFile(docversion, doc.get(), zipOut, defaultWriter);
                    }
                }
            }

            // The final flush happens before close; close still writes the zip central directory.
            zipOut.flush();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.http.HttpEntity#isRepeatable()
     */
    @Override
    public boolean isRepeatable()
    {
        // The zip is built while streaming and writeTo closes the output stream, so a retry cannot
        // resend it.
        return false; // we cannot currently handle multiple data writes
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.http.HttpEntity#isStreaming()
     */
    @Override
    public boolean isStreaming()
    {
        // No underlying stream is held; all content is generated inside writeTo.
        return false;
    }

}
