package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;

/**
 * A value that is only worked out when the data is sent out, such as a translation or a
 * thumbnail url. The classes of the functionvalues package implement it; they are replaced by
 * plain values through {@link RFDataValue#resolve}.
 */
public interface FunctionValue extends Serializable {
}
