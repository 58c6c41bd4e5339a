/*
 * Ties the QA tool saver interface to NoPersistDBSaver without adding any behaviour.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.saver.IQAToolSaver;
import com.dorviza.webcenter.src.qatools.QATool;

public class QAToolDBSaver extends NoPersistDBSaver<QATool> implements IQAToolSaver {


}
