/*
 * Indexes and imports the dependencies held by the global general preferences: a default user
 * template, two viewer workspaces, an approval rejection list, a task type, an attribute, a saved
 * search, and a saved search or dashboard named in the profile homepage and project defaults page
 * URLs. indexDependencies links each value that is present to the graph. afterImportDependents
 * later passes the ID-based values through the importer's target identifier helpers. Both sides
 * read the URLs through the same first-parameter parser, so a searchName or dashboardId is seen
 * only when it is the first query parameter.
 */
package com.dorviza.webcenter.graph.indexer.preferences;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedProfileDefault;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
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

public class GeneralPreferencesIndexer extends PreferencesIndexer {

    /**
     * Matches a "?" followed by a word-character name, "=" and a value up to the next "&". For
     * "home.jsp?searchName=My%20Search&x=1" it yields "searchName" and "My%20Search". A parameter
     * after "&" is never matched because of the leading "?", so "home.jsp?x=1&searchName=a" yields
     * only "x".
     */
    private static final Pattern URL_PATTERN = Pattern.compile("\\?(\\w+)=([^&]+)");
    private static final String SAVED_SEARCH_PARAM_NAME = "searchName";
    private static final String DASHBOARD_PARAM_NAME = "dashboardId";
    /**
     * Prefix used to rebuild a dashboard URL around the converted dashboard ID.
     */
    private static final String DASHBOARD_URI = "dashboard.jsp?dashboardId=";

    @Override
    public void indexDependencies(GlobalPreferences globalPreferences, EntityReference ref, DependencyIndexer indexer) {
        // Without general preferences, there is nothing to index.
        ResolvedProfileDefault data = globalPreferences.getGeneralPreferences();
        if (data == null) {
            return;
        }
        // ID-valued settings are linked only when in ID format; the key-valued ones below only
        // need StringUtils to find a value, and are linked by key.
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
        if (StringUtils.checkForValue(data.getAutomatedArtworkBulkAction())) {
            EntityTypes.taskType.linkTargetByKey(ref, data.getAutomatedArtworkBulkAction(), indexer);
        }
        if (StringUtils.checkForValue(data.getAutomatedArtworkPCMAttribute())) {
            EntityTypes.attribute.linkTargetByKey(ref, data.getAutomatedArtworkPCMAttribute(), indexer);
        }
        if (StringUtils.checkForValue(data.getAutomatedArtworkPCMLibrary())) {
            EntityTypes.savedSearch.linkTargetByKey(ref, data.getAutomatedArtworkPCMLibrary(), indexer);
        }
        // Each URL yields at most one link, taken from its first query parameter.
        String[] profileHomepageData = fetchEntityTypeAndValueFromURL(data.getProfileHomepage());
        indexDependenciesWithURLExtracts(ref, indexer, profileHomepageData);

        String[] projectDefaultsPageData = fetchEntityTypeAndValueFromURL(data.getProjectDefaultsPage());
        indexDependenciesWithURLExtracts(ref, indexer, projectDefaultsPageData);

        // Hands the approval list ID, wrapped in a LIST reference with no name, to the inherited
        // updateFailedLookupSource.
        updateFailedLookupSource(EntityType.LIST, ref, new EntityReference(null, EntityType.LIST, globalPreferences.getGeneralPreferences().getApprovalReasonsForRejectionListID()), indexer);
    }

    private void indexDependenciesWithURLExtracts(EntityReference ref, DependencyIndexer indexer, String[] generalPreferenceData) {
        // An empty array means no parameter was found. Only searchName and dashboardId are linked;
        // any other name, such as "?foo=bar", is ignored.
        if (generalPreferenceData.length > 0) {
            if (generalPreferenceData[0].equals(SAVED_SEARCH_PARAM_NAME)) {
                // Saved searches are linked by key, dashboards by ID.
                EntityTypes.savedSearch.linkTargetByKey(ref, generalPreferenceData[1], indexer);
            } else if (generalPreferenceData[0].equals(DASHBOARD_PARAM_NAME)) {
                EntityTypes.dashboard.linkTargetByID(ref, generalPreferenceData[1], indexer);
            }
        }
    }

    private String[] fetchEntityTypeAndValueFromURL(String input) {
        // Only the first match is read.
        Matcher matcher = URL_PATTERN.matcher(input);
        try {
            // Returns [name, decoded value] or an empty array when nothing matches. For example,
            // "?dashboardId=a%2Fb" gives ["dashboardId", "a/b"]; URLDecoder also turns "+" into a
            // space.
            return matcher.find() ? new String[] { matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8.name()) } : new String[] {};

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset that every JVM supports, so this branch only satisfies
            // the checked exception.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
    /**
     * Rewrites the ID-based settings after import; the key-valued settings and saved search URLs
     * keep their text.
     */
    @Override
    public void afterImportDependents(EntityReference sourceReference, GlobalPreferences globalPreferences, DependencyImporter importer) {
        ProfileDefault data = globalPreferences.getGeneralPreferences();
        if (data == null) {
            return;
        }
        // The default user template goes through requireTargetIdentifier, unlike the other IDs,
        // and only when it is in ID format.
        if (IdGenerator.isIDFormat(data.getDefaultUserTemplateId())) {
            ImportUtils.requireTargetIdentifier(
                    EntityTypes.user,
                    data::getDefaultUserTemplateId,
                    data::setDefaultUserTemplateId,
                    importer,
                    sourceReference
            );
        }
        // The literal "Default" viewer workspace is kept as is; any other value is converted.
        if (!data.getViewerWorkspace().equals("Default")) {
            ImportUtils.convertTargetIdentifier(
                    EntityTypes.workspace,
                    data::getViewerWorkspace,
                    data::setViewerWorkspace,
                    importer,
                    "",
                    sourceReference
            );
        }

        ImportUtils.convertTargetIdentifier(
                EntityTypes.workspace,
                data::getViewerWorkspaceUnregisteredUser,
                data::setViewerWorkspaceUnregisteredUser,
                importer,
                "",
                sourceReference
        );
        ImportUtils.convertTargetIdentifier(EntityTypes.list,
                data::getApprovalReasonsForRejectionListID,
                data::setApprovalReasonsForRejectionListID,
                importer,
                "",
                sourceReference
        );

        String[] profileHomepageData = fetchEntityTypeAndValueFromURL(data.getProfileHomepage());
        // Only dashboard URLs are rewritten; saved search URLs and URLs with no match keep their
        // text.
        convertIDsInURI(importer, profileHomepageData, data::setProfileHomepage);

        String[] projectDefaultsPageData = fetchEntityTypeAndValueFromURL(data.getProjectDefaultsPage());
        convertIDsInURI(importer, projectDefaultsPageData, data::setProjectDefaultsPage);

    }

    private void convertIDsInURI(DependencyImporter importer, String[] generalPreferenceData, Consumer<String> setter) {
        if (generalPreferenceData.length > 0 && generalPreferenceData[0].equals(DASHBOARD_PARAM_NAME)) {
            // Looks up the dashboard's target reference by its source ID.
            Optional<EntityReference> targetRef = importer.tryGetTargetById(EntityType.DASHBOARD, generalPreferenceData[1]);
            // The whole URL is replaced, so "other.jsp?dashboardId=A1&tab=2" with target ID B2
            // becomes "dashboard.jsp?dashboardId=B2". The URL becomes empty when the dashboard has
            // no target.
            setter.accept(targetRef.map(ref -> DASHBOARD_URI + ref.getId()).orElse(""));
        }
    }

}
