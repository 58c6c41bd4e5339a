package com.dorviza.webcenter.search.model.dataobjects.functionvalues;

import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;

/**
 * The display data (name, translation, colour) of a project status, by its id.
 */
public record FunctionValueProjectStatusData(String projectStatusId) implements FunctionValue {
}
