/*
 * Company saver that takes all of its behaviour from NoPersistDBSaver.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.saver.ICompanySaver;
import com.dorviza.webcenter.src.root.Company;

public class CompanyDBSaver extends NoPersistDBSaver<Company> implements ICompanySaver {}
