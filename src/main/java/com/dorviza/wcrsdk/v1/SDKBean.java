/*
 * Base class giving SDK beans an injected lookup context and validator, plus conversion of SQL
 * timestamps to SDK timestamps.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.v1.data.Timestamp;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import jakarta.inject.Inject;

import java.util.Optional;

public abstract class SDKBean {

    @Inject
    protected LookupContext lookupContext;

    @Inject
    protected Validator validator;

    protected Optional<Timestamp> convertTimeStamp(java.sql.Timestamp sqlStamp) {
        // Null or the shared zero time yields empty; otherwise the value is milliseconds since the
        // epoch.
        if (sqlStamp != null && !BaseAttrValue.zeroTime.equals(sqlStamp)) {
            return Optional.of(Timestamp.builder().value(sqlStamp.getTime()).build());
        }
        return Optional.empty();
    }
}
