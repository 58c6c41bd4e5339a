package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.StringUtils;

/**
 * Parameters of a cloud file type conversion: scale factor and unit, target format, whether
 * Ghostscript is used and the worker to use ("Aspose" for PDF output). Serialized into the request
 * payload, so the field names are JSON keys.
 */
public class ConversionParameters extends BaseConversionParameters {
    private int factor;
    private String format;
    private Scale scale;
    private boolean useGs;
    private String useWorker;

    public ConversionParameters(int factor, String format, Scale scale, boolean useGs, String useWorker) {
        this.factor = factor;
        this.format = format;
        this.scale = scale;
        this.useGs = useGs;
        this.useWorker = useWorker;
    }

    /**
     * The output name ends in the target format: a given output name gets the extension unless it
     * already has it; without one, the input name's last extension is replaced.
     */
    @Override
    public String getOutputDocumentName(String outputDocName, String inputDocName) {
        String outputExt = "." + format;
        if (StringUtils.checkForValue(outputDocName)) {
            return outputDocName.toLowerCase().endsWith(outputExt.toLowerCase()) ? outputDocName : outputDocName + outputExt;
        }
        int index = inputDocName.lastIndexOf(".");
        return (index == -1 ? inputDocName : inputDocName.substring(0, index)) + outputExt;
    }
}
