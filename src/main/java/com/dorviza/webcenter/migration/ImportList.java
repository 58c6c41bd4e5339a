package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.WcList;

import java.util.List;
import java.util.Optional;

/**
 * WebCenter list object to import content into, together with its source document and its log document. See
 * {@link #getSourceDocument()} and {@link #getLogDocument()}.
 *
 */
public class ImportList extends ImportObject {

  private static final long serialVersionUID = 1L;

  private WcList list;
  private ImportDocument sourceDocument;
  private ImportDocument logDocument;
  private List<ImportListCascadingConfig> cascadingConfigs;

  /**
   * Constructor.
   */
  public ImportList(WcList list, ImportDocument sourceDocument, ImportDocument logDocument) {
    // All three references are stored as given, with no null checks and no copying.
    this.list = list;
    this.sourceDocument = sourceDocument;
    this.logDocument = logDocument;
  }

  /**
   * @return the list
   */
  public WcList getList() {
    return list;
  }

  /**
   * @return the sourceDocument
   */
  public ImportDocument getSourceDocument() {
    return sourceDocument;
  }

  /**
   * @return the logDocument
   */
  public ImportDocument getLogDocument() {
    return logDocument;
  }

  /**
   * @return the cascading configurations of the list, when the import carries any
   */
  public Optional<List<ImportListCascadingConfig>> getCascadingConfigs() {
    return Optional.ofNullable(cascadingConfigs);
  }

}
