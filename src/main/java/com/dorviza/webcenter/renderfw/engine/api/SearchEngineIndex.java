/*
 * Contract for one search index: open it or rebuild it with recreate, then push batches of
 * IndexableItem for a key through update or updateNested. It can also be kicked, closed, backed up
 * for a day and restored from a backup file.
 */
package com.dorviza.webcenter.renderfw.engine.api;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;

public interface SearchEngineIndex {

  public void open() throws IOException;

  public void recreate() throws IOException;

  public void kick() throws InterruptedException;

  public void update(String key, IndexableItem[] items) throws InterruptedException;

  public void updateNested(String key, IndexableItem[] items);

  public void close();

  public void createBackup(Timestamp day);

  public void restoreBackup(File todaysBackup);

}
