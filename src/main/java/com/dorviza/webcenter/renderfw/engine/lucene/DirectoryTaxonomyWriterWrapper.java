package com.dorviza.webcenter.renderfw.engine.lucene;

import java.io.IOException;

import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.Directory;

/**
 * Wraps the DirectoryTaxonomyWriter to return the Hotbackup IndexDeletionPolicy, see
 * {@link SELuceneHotBackupPolicy}. This class only wraps the
 * {@link #createIndexWriterConfig(OpenMode)} and keeps the created configuration in this class so
 * callers have access to the hot backup policy configuration.
 *
 */
public class DirectoryTaxonomyWriterWrapper extends DirectoryTaxonomyWriter {

  private IndexWriterConfig config;

  public DirectoryTaxonomyWriterWrapper(Directory directory, OpenMode openMode) throws IOException {
    super(directory, openMode);
  }


  @Override
  protected IndexWriterConfig createIndexWriterConfig(OpenMode openMode) {
    // Lucene calls this from the DirectoryTaxonomyWriter constructor, before this class's field
    // initializers run. The config field must therefore keep no initializer, or the value stored
    // here would be reset to null after super returns.
    IndexWriterConfig config = super.createIndexWriterConfig(openMode);
    config.setIndexDeletionPolicy(new SELuceneHotBackupPolicy(this.getDirectory()));
    this.config = config;
    return config;
  }

  /**
   * Returns the config the taxonomy index writer was opened with, including its
   * SELuceneHotBackupPolicy.
   */
  public IndexWriterConfig getConfig() {
    return this.config;
  }

}
