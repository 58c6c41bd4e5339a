package com.dorviza.webcenter.wfe.plugins.vdp.states;

import com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData;

/**
 * The Interface IVDPState.
 */
public interface IVDPState
{

    /**
     * Process the state.
     *
     * @param data
     *            the data
     */
    void process(VDPTokenData data);
}
