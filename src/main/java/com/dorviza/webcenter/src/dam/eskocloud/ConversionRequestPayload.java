/*
 * Contract for a cloud conversion request: an optional type, merged connection properties, a
 * failure error tag, and default Gson serialisation of the implementing object's fields.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.valvonex.wc.ejb.ErrorTag;
import com.google.gson.Gson;

import java.util.Optional;

public interface ConversionRequestPayload {
    Optional<String> getType();

    void appendConnectionProperties(final CloudConvertConnectionProperties connectionProps);

    default String toJson() {
        return new Gson().toJson(this);
    }

    ErrorTag getConversionFailedErrorTag();

}
