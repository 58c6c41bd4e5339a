/*
 * DAM connection saver that takes all of its behaviour from NoPersistDBSaver.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.saver.IDAMConnectionSaver;
import com.dorviza.webcenter.src.dam.DAMConnection;

public class DAMConnectionDBSaver extends NoPersistDBSaver<DAMConnection> implements IDAMConnectionSaver {}
