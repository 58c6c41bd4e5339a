package com.dorviza.webcenter.queryhints;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Optional;

/**
 * This class represents information about query optimization hints by database type. As these
 * hints may need a database to be loaded, there is the boolean loaded which guarantees that these
 * values does represent a fully-initialized object. It is not valid to query these values without
 * loading them first via {@code #loadSupportHints} as this class assume a fluent object (the
 * objects once loaded, are consistent).
 */
public abstract class IQueryHints {

  /**
   * Never reset to false once set.
   */
  private boolean loaded = false;

  /**
   * Load the optimization hints by inspecting the database
   *
   * @param ctx context that provide access to database, cannot be null
   * @throws SQLException to notify the calling side that loading failed due a problem contacting
   *     the server
   */
  public final void loadSupportHints(final AppContext ctx) throws SQLException {
    this.loadSupportHintsImpl(ctx);
    // Set only after the implementation returns. If it throws, the object stays unloaded and
    // loading may be called again.
    loaded = true;
  }

  /**
   * The loaded state of hints
   *
   * @return true if loaded, otherwise false
   */
  public final boolean isLoaded() {
    return loaded;
  }

  /**
   * The concrete implementation to load hints
   *
   * @param ctx the context to load support hints
   * @throws SQLException to notify the calling side that loading failed due a problem contacting
   *     the server
   */
  protected abstract void loadSupportHintsImpl(AppContext ctx) throws SQLException;

  /**
   * Return the hint to get better performance when query reference of documents
   *
   * @return the database hint related to querying document references, or empty if there is none
   */
  public abstract Optional<String> documentReferenceHint();
}
