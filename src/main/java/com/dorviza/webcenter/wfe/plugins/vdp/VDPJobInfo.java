/*
 * Holds the settings of one VDP job: a fixed job type plus optional expansion parameters, range
 * filter and output folder id, each null until set.
 */
package com.dorviza.webcenter.wfe.plugins.vdp;

import com.dorviza.util.range.Range;
import com.dorviza.webcenter.vdp.dto.ExpansionParameters;
import com.dorviza.webcenter.vdp.dto.VDPJobType;

import java.util.List;

public class VDPJobInfo {
    private final VDPJobType          jobType;
    private ExpansionParameters expansionParameters;
    private List<Range>         rangeFilter;
    private String              outputFolderId;

    public VDPJobInfo(VDPJobType jobType) {
        this.jobType = jobType;
    }

    public VDPJobType getJobType() {
        return jobType;
    }

    public ExpansionParameters getExpansionParameters() {
        return expansionParameters;
    }

    /**
     * Creates the expansion parameters on first call so callers can fill them in place, and
     * returns that same instance afterwards; getExpansionParameters still returns null before this
     * call.
     */
    public ExpansionParameters getOrCreateExpansionParameters() {
        if (expansionParameters == null) {
            expansionParameters = new ExpansionParameters();
        }

        return expansionParameters;
    }

    public void setExpansionParameters(ExpansionParameters expansionParameters) {
        this.expansionParameters = expansionParameters;
    }

    public void setRangeFilter(List<Range> rangeFilter) {
        this.rangeFilter = rangeFilter;
    }

    public List<Range> getRangeFilter() {
        return rangeFilter;
    }

    public String getOutputFolderId() {
        return outputFolderId;
    }

    public void setOutputFolderId(String outputFolderId) {
        this.outputFolderId = outputFolderId;
    }
}
