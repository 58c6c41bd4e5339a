package com.dorviza.webcenter.chili.proxy;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.IOException;

/**
 * One proxy instance carries one request: submitRequest starts it, continueSubmit sends more body
 * chunks while moreChunks is true, and responseBodyChunk reads further response parts. close is
 * redeclared without throws, so try-with-resources needs no catch of Exception.
 */
@NoCache
public interface ChiliProxy extends AutoCloseable {

    /**
     * The bound name is CHILIProxy, not ChiliProxy, so lookups must use this constant.
     */
    public static final String JNDI_NAME = "webcenter/ejb/CHILIProxy";

    /**
     * submit request into the chili proxy via ERH client
     *
     * @param chiliProxyRequest the chilli proxy request
     * @param chunk the very first part from chili proxy request body
     * @param moreChunks - True in case more chunks to be received later
     * @return tuple with chili proxy response and very first part from chili proxy response body with more chunks flag
     * @throws java.io.IOException
     */
    Pair<ChiliProxyResponse, Pair<byte[], Boolean>> submitRequest(ChiliProxyRequest chiliProxyRequest,
            byte[] chunk, boolean moreChunks) throws IOException, ChiliProxyAccessException;

    /**
     * continue sending chili proxy request body with more data.
     *
     * @param chunk the chunck of data from chili proxy request body
     * @param moreChunks - True in case more chunks to be received later
     * @return next part from chili proxy response body with more data flag
     * @throws java.io.IOException
     */
    Pair<ChiliProxyResponse, Pair<byte[], Boolean>> continueSubmit(byte[] chunk, boolean moreChunks) throws IOException;

    /**
     * retrieve next chunk of chili proxy response body
     * @return next part from chili proxy response body with more data flag
     * @throws java.io.IOException
     */
    Pair<byte[], Boolean> responseBodyChunk() throws IOException;

     /**
     * closes the chili request
     */    
    @Override
    public void close();
    
}
