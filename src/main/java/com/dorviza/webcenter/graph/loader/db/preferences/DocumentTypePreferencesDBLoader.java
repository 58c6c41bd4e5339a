/*
 * Fills the document-type part of the shared global preferences from the database. It fetches the
 * doc type list through the injected bean, fills a fresh system config through the inherited
 * profile-default store, and hands both to a new DocumentTypeSettings that is set on the caller's
 * object. A SQLException becomes an unchecked WebCenterRemoteException with the unknown-SQL tag,
 * the preference type name and the original cause.
 */
package com.dorviza.webcenter.graph.loader.db.preferences;

import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.DocTypeTMBean;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * Loader class to load Document Type preference information from DB into {@link GlobalPreferences} object
 * @see GlobalPreferences
 * @see GlobalPreferencesDBLoader
 */
public class DocumentTypePreferencesDBLoader extends GlobalPreferencesDBLoader {
  @Inject
  private DocTypeTMBean doctypeBean;

  /**
   * {@inheritDoc}
   */
  @Override
  public void load(GlobalPreferences globalPreferences) {
    try {
      List<DocTypeWrapper> docTypes = this.doctypeBean.getDocTypeConfiguration(ctx);
      DocTypeSystemConfig systemConfig = new DocTypeSystemConfig();
      // The config starts empty and is filled in place by this call, so it must run before the
      // config is wrapped on the next line.
      profileDefaultDB.load(ctx, systemConfig);
      globalPreferences.setDocTypes(new DocumentTypeSettings(systemConfig, docTypes));
    } catch (SQLException sqlException) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
        String.format("Failed to load preferences of type %s", GlobalPreferenceType.DOC_TYPES.getName()), sqlException);
    }
  }
}
