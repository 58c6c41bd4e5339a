/*
 * Narrows the generic entity saver to companies, adding no members.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.Company;

public interface ICompanySaver extends IEntitySaver<Company> {
}
