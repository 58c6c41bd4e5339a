/*
 * Builds the PDF download options of the global preferences from two sources. One is a blob looked
 * up under the PDF download options default name. The other is the approval stamp settings, copied
 * from a freshly loaded ProfileDefault into a ResolvedProfileDefault. Both go into a new
 * PDFDownloadOptions that is set on the caller's object.
 */
package com.dorviza.webcenter.graph.loader.db.preferences;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.data.ResolvedProfileDefault;
import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.PDFDownloadOptions;
import com.dorviza.webcenter.src.root.ProfileDefaultBlob;
import com.dorviza.webcenter.src.root.ProfileDefaultBlobDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;

public class PDFDownloadOptionsDBLoader extends GlobalPreferencesDBLoader {

  /**
   * Injected store for defaults kept as blobs, looked up by default name.
   */
  @Inject
  private ProfileDefaultBlobDB profileDefaultBlobDB;

  @Override
  public void load(GlobalPreferences globalPreferences) {
    try {
      ProfileDefaultBlob profileDefaultBlob = profileDefaultBlobDB.findByDefaultName(ctx, ProfileDefaultBlob.DefaultName.PDF_DOWNLOAD_OPTIONS);
      ProfileDefault profileDefault = new ProfileDefault();
      ResolvedProfileDefault approvalStampSettings = new ResolvedProfileDefault();
      profileDefaultDB.load(ctx, profileDefault);
      approvalStampSettings.setApprovalStampSettings(profileDefault);
      globalPreferences.setPdfDownloadOptions(new PDFDownloadOptions(approvalStampSettings, profileDefaultBlob));
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      // Wraps any other exception with the preference type name. The exception thrown by the SQL
      // branch passes through without being wrapped again.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
        String.format("Failed to load preferences of type %s", GlobalPreferenceType.PDF_DOWNLOAD_OPTIONS.getName()), ex);
    }
  }
}
