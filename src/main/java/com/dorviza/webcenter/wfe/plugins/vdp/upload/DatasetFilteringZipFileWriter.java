package com.dorviza.webcenter.wfe.plugins.vdp.upload;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.csv.CSVModel;
import com.dorviza.util.csv.CSVModelOptions;
import com.dorviza.util.csv.CSVUtil;
import com.dorviza.util.range.Range;
import com.dorviza.webcenter.log.LogMgr;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

/**
 * Specific writer suited for filtering the attached dataset with the selected
 * variants.
 */
public class DatasetFilteringZipFileWriter implements IZipFileWriter
{

    /** The Constant logger. */
    private static final Logger logger = LogMgr.getLogger(DatasetFilteringZipFileWriter.class);

    /** The selected ranges. */
    private List<Range> selectedRanges;

    /**
     * Instantiates a new dataset filtering zip file writer.
     *
     * @param selectedRanges
     *            the selected ranges
     */
    public DatasetFilteringZipFileWriter(List<Range> selectedRanges)
    {
        // The list is kept by reference; ZipUploadEntity only creates this writer when the ranges
        // are non-empty.
        this.selectedRanges = selectedRanges;
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.wfe.plugins.vdp.upload.IZipFileWriter#write(java.io.InputStream, java.util.zip.ZipOutputStream)
     */
    @Override
    public void write(InputStream inputStream, ZipOutputStream zipOut) throws IOException
    {
        // The first CSV row is read as headers.
        CSVModel model = CSVUtil.parseModel(inputStream, CSVModelOptions.builder().parseHeaders().build());

        // keep only the rows within the selected ranges
        model.filterModel(CSVUtil.rangeFilter(this.selectedRanges));
        
        // An empty result is only logged; the dataset is still written and the upload continues.
        if(!CollectionUtils.checkForValue(model.getData()))
        {
            logger.warning("After filtering the vdp dataset has no variants listed");            
        }
        
        // close is a no-op so that writeModel closing its stream does not close the shared
        // ZipOutputStream, which still needs closeEntry and later entries.
        OutputStream wrapped = new FilterOutputStream(zipOut)
        {
            @Override
            public void close() throws IOException
            {
                // prevent closing of the writer by csv util.
            }
        };
            
        CSVUtil.writeModel(model, wrapped);
    }
}
