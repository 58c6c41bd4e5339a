/*
 * Workflow task executer of type "namedconfig" that keeps all behaviour of WFEngineNewTaskExecuter
 * except specification-name resolution. That resolution is passed to the parent only when the name
 * passes IdGenerator's ID-format check; any other name is left untouched.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Map;

public class WFEngineForNamedConfigurationCompare extends WFEngineNewTaskExecuter {

    public static final String NAMED_CONFIG = "namedconfig";

    @Override
    public String getType() {
        return NAMED_CONFIG;
    }

    @Override
    public void resolveSpecificationNames(Map<String, Object> nodeParameters, String name,
                                          WF_TIteratorLogger logger) {
        if (IdGenerator.isIDFormat(name)) {
            super.resolveSpecificationNames(nodeParameters, name, logger);
        }
    }
}
