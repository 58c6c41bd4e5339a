/*
 * Handles imported locations only through NoPersistDBSaver, so they are never written.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.saver.ILocationSaver;
import com.dorviza.webcenter.src.root.Location;

public class LocationDBSaver extends NoPersistDBSaver<Location> implements ILocationSaver {

}
