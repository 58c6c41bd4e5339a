package com.dorviza.webcenter.history.filter;

import com.dorviza.util.StringUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The orders a history can be listed in; the sort code of a request is the constant's name in
 * any case.
 */
public enum SortOrderOption {
    DATE_DESC,
    DATE_ASC,
    EVENT,
    OPERATOR;

    /**
     * The option with the given sort code; DATE_DESC when none is given.
     */
    public static SortOrderOption of(String sortCode) {
        if (!StringUtils.checkForValue(sortCode))
            return DATE_DESC;
        for (SortOrderOption option : values()) {
            if (option.name().equalsIgnoreCase(sortCode.trim()))
                return option;
        }
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown sort code");
    }
}
