/*
 * Stages of a VDP job, stored by name in the token; VDPStateHandler has no branch for RUNNING.
 */
package com.dorviza.webcenter.wfe.plugins.vdp;

public enum VDPWorkflowState {
        NONE,
        UPLOAD,
        RUN,
        RUNNING,
        OUTPUT,
        FINISHED
}
