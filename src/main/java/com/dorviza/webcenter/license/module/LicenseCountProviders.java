/*
 * Supplies a usage counter for license checks. Only StructuredContentConcurrentModule gets one,
 * and it counts unique concurrent editors or reviewers from FontoEditorStatesMgr, depending on the
 * action.
 */
package com.dorviza.webcenter.license.module;

import com.dorviza.webcenter.structuredcontent.FontoEditorStatesMgr;

import java.util.Optional;

public class LicenseCountProviders implements LicenseCountProviderFactory {

  @Override
  public Optional<LicenseCountProvider> get(final LicenseModule licenseModule) {
    if (licenseModule instanceof StructuredContentConcurrentModule) {
      return Optional.of(SC_CONCURRENT_COUNT_PROVIDER);
    }

    return Optional.empty();
  }

  /**
   * Any action other than the two structured-content ones counts as 0.
   */
  private static final LicenseCountProvider SC_CONCURRENT_COUNT_PROVIDER = (aco, action) -> {
    FontoEditorStatesMgr fesMgr = FontoEditorStatesMgr.getInstance();
    if (ModuleActions.SC_EDIT_FONTO_DOC.equals(action)) {
      return fesMgr.countUniqueConcurrentEditors();
    }

    if (ModuleActions.SC_REVIEW_FONTO_DOC.equals(action)) {
      return fesMgr.countUniqueConcurrentReviewers();
    }

    return 0;
  };
}
