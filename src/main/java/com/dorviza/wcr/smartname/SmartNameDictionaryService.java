/*
 * Service contract, found under JNDI_NAME, for reading the smart names of one dictionary section
 * and for listing dictionary sections for a user.
 */
package com.dorviza.wcr.smartname;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;

import java.util.List;

public interface SmartNameDictionaryService {
    String JNDI_NAME = "webcenter/ejb/SmartNameDictionaryService";

    List<SmartName> getSmartNamesForSection(String sdId, String section);

    /**
     * Returns list of (smartname dictionary id, section key) pairs.
     */
    List<Pair<String, String>> getAllSmartNameDictionarySections(String userId);
}
