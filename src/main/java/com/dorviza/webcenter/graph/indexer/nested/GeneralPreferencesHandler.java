/*
 * Indexes and, after import, remaps the entity references held in a profile's general preferences.
 * These cover a user template, two workspaces, a rejection-reasons list, key-based references for
 * automated artwork settings, and a query parameter embedded in two page URLs. ID fields are
 * linked only when in ID format, and key fields only when StringUtils.checkForValue accepts them.
 * Both the indexing path and the import path call fetchEntityTypeAndValueFromURL to split each
 * page URL into a parameter name and a decoded value. On import only a dashboardId parameter is
 * remapped, and the URL is then rebuilt as a dashboard link or cleared.
 */
package com.dorviza.webcenter.graph.indexer.nested;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralPreferencesHandler {
  /**
   * Matches only a pair that directly follows '?', with a name of word characters and a value
   * running up to the next '&'. For "home.jsp?dashboardId=a%20b&tab=2", group 1 is "dashboardId"
   * and group 2 is "a%20b". A pair after '&' is never taken on its own.
   */
  private static final Pattern URL_PATTERN = Pattern.compile("\\?(\\w+)=([^&]+)");
  private static final String SAVED_SEARCH_PARAM_NAME = "searchName";
  private static final String DASHBOARD_PARAM_NAME = "dashboardId";
  /**
   * Prefix for the rebuilt page URL; the imported dashboard ID is appended directly after the '='.
   */
  private static final String DASHBOARD_URI = "dashboard.jsp?dashboardId=";

  public GeneralPreferencesHandler() {}

  public void indexDependencies(ProfileDefault data, EntityReference ref,
      DependencyIndexer indexer) {
    if (IdGenerator.isIDFormat(data.getDefaultUserTemplateId())) {
      EntityTypes.user.linkTargetByID(ref, data.getDefaultUserTemplateId(), indexer);
    }
    if (IdGenerator.isIDFormat(data.getViewerWorkspace())) {
      EntityTypes.workspace.linkTargetByID(ref, data.getViewerWorkspace(), indexer);
    }
    if (IdGenerator.isIDFormat(data.getViewerWorkspaceUnregisteredUser())) {
      EntityTypes.workspace.linkTargetByID(ref, data.getViewerWorkspaceUnregisteredUser(), indexer);
    }
    if (IdGenerator.isIDFormat(data.getApprovalReasonsForRejectionListID())) {
      EntityTypes.list.linkTargetByID(ref, data.getApprovalReasonsForRejectionListID(), indexer);
    }
    // The three automated artwork settings are linked by key rather than by ID, so they are tested
    // with checkForValue instead of isIDFormat.
    if (StringUtils.checkForValue(data.getAutomatedArtworkBulkAction())) {
      EntityTypes.taskType.linkTargetByKey(ref, data.getAutomatedArtworkBulkAction(), indexer);
    }

    if (StringUtils.checkForValue(data.getAutomatedArtworkPCMAttribute())) {
      EntityTypes.attribute.linkTargetByKey(ref, data.getAutomatedArtworkPCMAttribute(), indexer);
    }

    if (StringUtils.checkForValue(data.getAutomatedArtworkPCMLibrary())) {
      EntityTypes.savedSearch.linkTargetByKey(ref, data.getAutomatedArtworkPCMLibrary(), indexer);
    }

    // Each page URL contributes at most one link, taken from its first '?' parameter.
    String[] profileHomepageData = fetchEntityTypeAndValueFromURL(data.getProfileHomepage());
    indexDependenciesWithURLExtracts(ref, indexer, profileHomepageData);

    String[] projectDefaultsPageData =
        fetchEntityTypeAndValueFromURL(data.getProjectDefaultsPage());
    indexDependenciesWithURLExtracts(ref, indexer, projectDefaultsPageData);
  }

  private void indexDependenciesWithURLExtracts(EntityReference ref, DependencyIndexer indexer,
      String[] generalPreferenceData) {
    // An empty array means the URL had no matching parameter, so nothing is linked. Any parameter
    // named dashboardId is linked as a dashboard ID; other parameter names are not linked.
    if (generalPreferenceData.length > 0) {
      if (generalPreferenceData[0].equals(SAVED_SEARCH_PARAM_NAME)) {
        // The URL-decoded value is used as the saved-search key, so "a%20b" is linked as "a b".
        EntityTypes.savedSearch.linkTargetByKey(ref, generalPreferenceData[1], indexer);
      } else if (generalPreferenceData[0].equals(DASHBOARD_PARAM_NAME)) {
        EntityTypes.dashboard.linkTargetByID(ref, generalPreferenceData[1], indexer);
      }
    }
  }

  /**
   * Returns either an empty array or exactly two elements, the parameter name and its value
   * decoded as UTF-8. With that decoding, "%20" and '+' both become a space.
   */
  private String[] fetchEntityTypeAndValueFromURL(String input) {
    Matcher matcher = URL_PATTERN.matcher(input);
    try {
      return matcher.find() ? new String[] {matcher.group(1),
          URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8.name())}
          : new String[] {};
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java platform must support, so this checked exception is only
      // wrapped to satisfy the decode signature.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    }
  }

  public void afterImportDependents(EntityReference sourceReference, ProfileDefault data,
      DependencyImporter importer) {
    // The user template goes through requireTargetIdentifier rather than convertTargetIdentifier,
    // and only when it is in ID format.
    if (IdGenerator.isIDFormat(data.getDefaultUserTemplateId())) {
      ImportUtils.requireTargetIdentifier(EntityTypes.user, data::getDefaultUserTemplateId,
          data::setDefaultUserTemplateId, importer, sourceReference);
    }
    // The literal value "Default" is kept as it is; any other viewer workspace value is passed on
    // for conversion.
    if (!data.getViewerWorkspace().equals("Default")) {
      ImportUtils.convertTargetIdentifier(EntityTypes.workspace, data::getViewerWorkspace,
          data::setViewerWorkspace, importer, "", sourceReference);
    }
    ImportUtils.convertTargetIdentifier(EntityTypes.workspace,
        data::getViewerWorkspaceUnregisteredUser, data::setViewerWorkspaceUnregisteredUser,
        importer, "", sourceReference);
    ImportUtils.convertTargetIdentifier(EntityTypes.list,
        data::getApprovalReasonsForRejectionListID, data::setApprovalReasonsForRejectionListID,
        importer, "", sourceReference);

    // Each URL is parsed from its imported value before the setter in convertIDsInURI can
    // overwrite it.
    String[] profileHomepageData = fetchEntityTypeAndValueFromURL(data.getProfileHomepage());
    convertIDsInURI(importer, profileHomepageData, data::setProfileHomepage);

    String[] projectDefaultsPageData =
        fetchEntityTypeAndValueFromURL(data.getProjectDefaultsPage());
    convertIDsInURI(importer, projectDefaultsPageData, data::setProjectDefaultsPage);
  }

  private void convertIDsInURI(DependencyImporter importer, String[] generalPreferenceData,
      Consumer<String> setter) {
    // Only a dashboardId parameter is rewritten. URLs with searchName or any other parameter are
    // left as stored, even though indexing links searchName values.
    if (generalPreferenceData.length > 0
        && generalPreferenceData[0].equals(DASHBOARD_PARAM_NAME)) {
      Optional<EntityReference> targetRef =
          importer.tryGetTargetById(EntityType.DASHBOARD, generalPreferenceData[1]);
      // The whole preference is replaced, not just the ID. For example,
      // "home.jsp?dashboardId=D1&tab=2", with D1 resolving to ID D9, becomes
      // "dashboard.jsp?dashboardId=D9". If D1 does not resolve, the preference becomes "".
      setter.accept(targetRef.map(ref -> DASHBOARD_URI + ref.getId()).orElse(""));
    }
  }
}
