package com.dorviza.webcenter.queryhint;

import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

/** Query hints for Oracle; no hints are provided. */
public final class OracleQueryHints extends IQueryHints {

  /**
   * There is nothing to inspect, so loading never touches the database or throws.
   */
  @Override
  protected void loadSupportHintsImpl(final AppContext ctx) {
    // do nothing
  }

  @Override
  public Optional<String> documentReferenceHint() {
    return Optional.empty();
  }
}
