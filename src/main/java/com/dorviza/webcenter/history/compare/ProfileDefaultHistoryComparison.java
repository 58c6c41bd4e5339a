/*
 * Turns the differences between two ProfileDefault snapshots into readable history lines. Each
 * handle method takes the old and new settings and appends one dash-prefixed line to the inherited
 * builder hsb. The line is built in one of two ways. Value-style settings are first converted to
 * display text, either by the static ProfileDefaultHumanReadableUtil or by the
 * ProfileDefaultHistoryWriterUtil singleton together with the AppContext, and then passed to
 * HistoryUtil.getGenericFieldChangeString. Flag-style settings are written as a single sentence
 * taken from the new value alone. For the three site-host settings, the inherited isImport flag
 * turns that handler into a no-op.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.GeneralPreferencesComparator;
import com.dorviza.webcenter.history.util.ProfileDefaultHistoryWriterUtil;
import com.dorviza.webcenter.history.util.ProfileDefaultHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

/**
 * Extends HistoryComparison for ProfileDefault and implements GeneralPreferencesComparator. Its
 * handlers share only the ctx field, the inherited builder hsb and the inherited isImport flag, so
 * the order of calls decides the order of lines in the output.
 */
public class ProfileDefaultHistoryComparison extends HistoryComparison<ProfileDefault> implements GeneralPreferencesComparator {

    /**
     * AppContext passed to every ProfileDefaultHistoryWriterUtil lookup, such as pages,
     * dashboards, viewer workspaces, rejection lists and user templates, so that stored ids can be
     * resolved into display names.
     */
    private final AppContext ctx;

    /**
     * Hands both snapshots and the import flag to HistoryComparison and keeps ctx for the later
     * lookups. Judging by the parameter names used in every handler, value1 is the old snapshot
     * and value2 the new one.
     */
    public ProfileDefaultHistoryComparison(final AppContext ctx, final ProfileDefault value1,
            final ProfileDefault value2, final boolean isImport) {
        super(value1, value2, isImport);
        this.ctx = ctx;
    }

    /**
     * Fetches the shared writer utility through its static get() on each call rather than holding
     * it in a field, which leaves this method as the single point to override when a subclass
     * needs a different lookup source.
     */
    protected ProfileDefaultHistoryWriterUtil profileDefaultUtil() {
        return ProfileDefaultHistoryWriterUtil.get();
    }

    /**
     * Passes the two getter calls as suppliers, so the language values are read only when
     * getGenericFieldChangeString invokes them; no translation step is applied to the raw value.
     */
    public void handleLanguageDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default language", () -> oldDefault.getProfileLanguage(),
                        () -> newDefault.getProfileLanguage()));
    }

    /**
     * Both page ids are resolved to names before the line is written. Because the results are held
     * in locals, the lambdas capture effectively-final values, as Java requires.
     */
    public void handleHomePageDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = profileDefaultUtil().getPage(ctx, oldDefault.getProfileHomepage());
        final String newOption = profileDefaultUtil().getPage(ctx, newDefault.getProfileHomepage());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default Start page", () -> oldOption, () -> newOption));
    }

    /**
     * Uses the same getPage lookup as the start page, but on the project defaults page id; only
     * the label differs.
     */
    public void handleProjectPageDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = profileDefaultUtil().getPage(ctx, oldDefault.getProjectDefaultsPage());
        final String newOption = profileDefaultUtil().getPage(ctx, newDefault.getProjectDefaultsPage());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default Projects page", () -> oldOption, () -> newOption));
    }

    /**
     * Same pattern as the projects page, applied to the document defaults page id.
     */
    public void handleDocumentPageDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = profileDefaultUtil().getPage(ctx, oldDefault.getDocumentDefaultsPage());
        final String newOption = profileDefaultUtil().getPage(ctx, newDefault.getDocumentDefaultsPage());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default Document page", () -> oldOption, () -> newOption));
    }

    /**
     * Uses getDashboardName rather than getPage, because this setting holds a dashboard reference
     * and not a page id.
     */
    public void handleDocumentLandingDashboardDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = profileDefaultUtil().getDashboardName(ctx, oldDefault.getDocumentLandingDashboard());
        final String newOption = profileDefaultUtil().getDashboardName(ctx, newDefault.getDocumentLandingDashboard());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Document Landing Dashboard", () -> oldOption, () -> newOption));
    }

    /**
     * This is the only handler that passes true as a fourth argument, which selects a different
     * overload of getGenericFieldChangeString from the one the other value-style handlers use.
     */
    public void handleUnitDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getUnits(oldDefault.getProfileUnit());
        final String newOption = ProfileDefaultHumanReadableUtil.getUnits(newDefault.getProfileUnit());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default units", () -> oldOption, () -> newOption, true));
    }

    /**
     * Looks at the new value only; oldDefault is ignored. Any string other than "0" counts as on.
     * For example, "0" yields "Thumbnails are not shown", while "1" yields "Thumbnails are shown".
     * The getter must return a non-null value, because equals is called on it.
     */
    public void handleShowThumbnailDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Thumbnails are");

        // The leading space in " not" and " shown" is what separates the words, because each
        // fragment is appended directly after the previous one.
        if (newDefault.getProfileShowThumbnail().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" shown");
    }

    /**
     * Same flag pattern as the thumbnail handler. A new value of "0" gives "Cart is not cleared on
     * logout", and any other non-null value drops the " not".
     */
    public void handleClearCartOnLogoutDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Cart is");

        if (newDefault.getProfileClearCartOnLogout().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" cleared on logout");
    }

    /**
     * The row counts are passed straight through as suppliers, with no conversion step, unlike the
     * int-based autoname and week settings further down.
     */
    public void handleProjectLayoutListRowsDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The default number of rows of Project Lists",
                () -> oldDefault.getProfileProjectLayoutListRows(),
                () -> newDefault.getProfileProjectLayoutListRows()));
    }

    /**
     * Maps the document-list grid flag through getSearchLayoutOption, the same mapper used later
     * by the document and project search layout handlers, so all three share one vocabulary.
     */
    public void handleProfileDocShowGridDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getSearchLayoutOption(oldDefault.getProfileDocShowGrid());
        final String newOption = ProfileDefaultHumanReadableUtil.getSearchLayoutOption(newDefault.getProfileDocShowGrid());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default Document Lists layout", () -> oldOption, () -> newOption));
    }

    /**
     * One of five pass-through count handlers (grid rows, grid columns, list rows, search list
     * rows, cards). They differ only in their label and the getter they call.
     */
    public void handleProfileDocLayoutGridRowsDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The default number of rows in a Document Grid layout",
                () -> oldDefault.getProfileDocLayoutGridRows(),
                () -> newDefault.getProfileDocLayoutGridRows()));
    }

    /**
     * Pass-through count handler; only the label and getter differ from the grid-rows handler
     * above.
     */
    public void handleProfileDocLayoutGridColsDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The default number of columns in a Document Grid layout",
                () -> oldDefault.getProfileDocLayoutGridCols(),
                () -> newDefault.getProfileDocLayoutGridCols()));
    }

    /**
     * Pass-through count handler for list rows in the document list layout.
     */
    public void handleProfileDocLayoutListRowsDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The default number of rows in a Document List layout",
                () -> oldDefault.getProfileDocLayoutListRows(),
                () -> newDefault.getProfileDocLayoutListRows()));
    }

    /**
     * Pass-through count handler for the Search List layout rows.
     */
    public void handleProfileListRowsDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The default number of rows in a Search List layout",
                () -> oldDefault.getProfileListRows(),
                () -> newDefault.getProfileListRows()));
    }

    /**
     * Pass-through count handler for the number of cards in the Search Card layout.
     */
    public void handleProfileDocLayoutCardsDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The default number of cards in a Search Card layout",
                () -> oldDefault.getProfileDocLayoutCards(),
                () -> newDefault.getProfileDocLayoutCards()));
    }

    /**
     * Unlike the other flag handlers, this one picks between two complete sentences instead of
     * inserting " not". A new value of "0" selects the date-only sentence, and every other
     * non-null value selects the date-and-time sentence.
     */
    public void handleProfileSearchDateAttrsShowTimeDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        if (newDefault.getProfileSearchDateAttrsShowTime().equals("0")) {
            hsb.addNewLineWithDash().append("Only the date is shown for Date Attributes/Specifications in Search");
        } else {
            hsb.addNewLineWithDash().append("Both Date and Time are shown for Date Attributes/Specifications in Search");
        }
    }

    /**
     * Uses the same getSearchLayoutOption mapper as the document-list layout, but on the
     * search-results document grid flag.
     */
    public void handleProfileShowGridDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getSearchLayoutOption(oldDefault.getProfileSearchResultsShowDocGrid());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getSearchLayoutOption(newDefault.getProfileSearchResultsShowDocGrid());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The default Document Search layout", () -> oldOption, () -> newOption));
    }

    /**
     * Passes the item count of the document search grid through unchanged.
     */
    public void handleProfileSearchResultCountGridDocsDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The number of items in a Document Search Grid layout",
                () -> oldDefault.getProfileSearchResultCountGridDocs(),
                () -> newDefault.getProfileSearchResultCountGridDocs()));
    }

    /**
     * Converts the grid type value with getThumbnailPositionOption, so the line describes where
     * the thumbnail sits. The project counterpart further down uses the same mapper.
     */
    public void handleProfileSearchResultTypeGridDocsDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getThumbnailPositionOption(oldDefault.getProfileSearchResultTypeGridDocs());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getThumbnailPositionOption(newDefault.getProfileSearchResultTypeGridDocs());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Document Search Grid layout thumbnail position",
                        () -> oldOption, () -> newOption));
    }

    /**
     * The project search layout flag goes through the same getSearchLayoutOption mapper as the
     * document search layout, which keeps the wording of the two consistent.
     */
    public void handleProfileShowProjectGridDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getSearchLayoutOption(oldDefault.getProfileSearchResultShowProjectGrid());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getSearchLayoutOption(newDefault.getProfileSearchResultShowProjectGrid());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default Project Search layout", () -> oldOption, () -> newOption));
    }

    /**
     * Pass-through count handler for the project search grid, mirroring the document grid count
     * handler.
     */
    public void handleProfileSearchResultCountGridProjsDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The number of items in a Project Search Grid layout",
                () -> oldDefault.getProfileSearchResultCountGridProjs(),
                () -> newDefault.getProfileSearchResultCountGridProjs()));
    }

    /**
     * Project version of the document thumbnail-position handler; it uses the same mapper on the
     * project grid type.
     */
    public void handleProfileSearchResultTypeGridProjsDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getThumbnailPositionOption(oldDefault.getProfileSearchResultTypeGridProjs());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getThumbnailPositionOption(newDefault.getProfileSearchResultTypeGridProjs());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Project Search Grid layout thumbnail position",
                        () -> oldOption, () -> newOption));
    }

    /**
     * Flag pattern read from the new value only. "0" gives "Groups are not invited by default",
     * and any other non-null value gives "Groups are invited by default".
     */
    public void handleRoleAssignInviteGroupDefaultDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Groups are");

        if (newDefault.getRoleAssignInviteGroupDefault().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" invited by default");
    }

    /**
     * Writes the whole sentence in one chained expression. "0" appends "off", and any other
     * non-null value appends "on"; for example, "1" yields "The Bill of Materials is switched on".
     */
    public void handleBomDefaultDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("The Bill of Materials is switched ")
                .append(newDefault.getBomDefault().equals("0") ? "off" : "on");
    }

    /**
     * Uses getMyWorkFilterOption, the same mapper as the task assignee filter handler below, so
     * approvals and tasks describe their filters with the same words.
     */
    public void handleHomepageApprovalAssigneeFilterDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getMyWorkFilterOption(oldDefault.getHomepageApprovalAssigneeFilter());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getMyWorkFilterOption(newDefault.getHomepageApprovalAssigneeFilter());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The default My Approvals Assignee Filter on My Work", () -> oldOption,
                        () -> newOption));
    }

    /**
     * Flag pattern read from the new value. "0" inserts " not" before " shown on My Work".
     */
    public void handleHomepageShowForwardedApprovalsDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Forwarded Approvals are");

        if (newDefault.getHomepageShowForwardedApprovals().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" shown on My Work");
    }

    /**
     * Counterpart of the approval assignee filter handler, applied to the task assignee filter.
     */
    public void handleHomepageTaskAssigneeFilterDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getMyWorkFilterOption(oldDefault.getHomepageTaskAssigneeFilter());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getMyWorkFilterOption(newDefault.getHomepageTaskAssigneeFilter());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The default My Tasks Assignee Filter on My Work", () -> oldOption,
                        () -> newOption));
    }

    /**
     * Flag pattern. A new value of "0" gives "Non started Tasks are not shown on My Work".
     */
    public void handleProfileShowNonStartedTasksDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Non started Tasks are");

        if (newDefault.getProfileShowNonStartedTasks().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" shown on My Work");
    }

    /**
     * The viewer type, applet and style handlers all follow the same shape: each has its own
     * ProfileDefaultHumanReadableUtil mapper and a fixed label.
     */
    public void handleViewerTypeDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getViewerTypeOption(oldDefault.getViewerType());
        final String newOption = ProfileDefaultHumanReadableUtil.getViewerTypeOption(newDefault.getViewerType());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default Viewer Type", () -> oldOption, () -> newOption));
    }

    /**
     * Maps the viewer applet setting with getViewerAppletOption before the comparison line is
     * written.
     */
    public void handleViewerAppletDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getViewerAppletOption(oldDefault.getViewerApplet());
        final String newOption = ProfileDefaultHumanReadableUtil.getViewerAppletOption(newDefault.getViewerApplet());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default Viewer Applet", () -> oldOption, () -> newOption));
    }

    /**
     * Maps the viewer style setting with getViewerStyleOption before the comparison line is
     * written.
     */
    public void handleViewerStyleDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getViewerStyleOption(oldDefault.getViewerStyle());
        final String newOption = ProfileDefaultHumanReadableUtil.getViewerStyleOption(newDefault.getViewerStyle());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The default Viewer Style", () -> oldOption, () -> newOption));
    }

    /**
     * Unlike most lookups in this class, the workspace lookup runs inside the suppliers. It
     * therefore happens only if and when getGenericFieldChangeString invokes them, and it goes
     * through profileDefaultUtil() each time it does.
     */
    public void handleViewerWorkspaceDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The default Viewer Workspace",
                () -> profileDefaultUtil().getViewerWorkspaceOption(ctx, oldDefault.getViewerWorkspace()),
                () -> profileDefaultUtil().getViewerWorkspaceOption(ctx, newDefault.getViewerWorkspace())));
    }

    /**
     * Same lazy supplier form as the default workspace handler, but it reads the workspace field
     * used for unregistered users.
     */
    public void handleViewerWorkspaceUnregisteredUserDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The Unregistered User Viewer Workspace",
                () -> profileDefaultUtil().getViewerWorkspaceOption(ctx, oldDefault.getViewerWorkspaceUnregisteredUser()),
                () -> profileDefaultUtil().getViewerWorkspaceOption(ctx, newDefault.getViewerWorkspaceUnregisteredUser())));
    }

    /**
     * Converts the colour value with getViewerAnnotationColor, so the line shows readable colour
     * text and not the stored value.
     */
    public void handleViewerAnnotationColorDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getViewerAnnotationColor(oldDefault.getViewerAnnotationColor());
        final String newOption = ProfileDefaultHumanReadableUtil.getViewerAnnotationColor(newDefault.getViewerAnnotationColor());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The default Viewer Annotation color", () -> oldOption, () -> newOption));
    }

    /**
     * Maps the annotate setting for approved documents. The neighbouring handler covers documents
     * that are still under approval.
     */
    public void handleViewerAnnotateDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getViewerAnnotateOption(oldDefault.getViewerAnnotate());
        final String newOption = ProfileDefaultHumanReadableUtil.getViewerAnnotateOption(newDefault.getViewerAnnotate());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Annotate Approved Documents option", () -> oldOption,
                        () -> newOption));
    }

    /**
     * Reads getViewerAnnotateAllowUsers but maps it with getViewerAnnotateUnderApprovalOption, and
     * labels it as the under-approval option; the getter name and the label differ here.
     */
    public void handleViewerAnnotateAllowUsersDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getViewerAnnotateUnderApprovalOption(oldDefault.getViewerAnnotateAllowUsers());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getViewerAnnotateUnderApprovalOption(newDefault.getViewerAnnotateAllowUsers());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Annotate Documents under Approval option", () -> oldOption,
                        () -> newOption));
    }

    /**
     * Maps the viewer quality setting with getViewerQualityOption before comparing.
     */
    public void handleViewerQualityDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getViewerQualityOption(oldDefault.getViewerQuality());
        final String newOption = ProfileDefaultHumanReadableUtil.getViewerQualityOption(newDefault.getViewerQuality());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The Viewer Quality", () -> oldOption, () -> newOption));
    }

    /**
     * Flag pattern. "0" yields "Users in the Viewer are not logged out when inactive".
     */
    public void handleViewerLogoutIfInactiveDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Users in the Viewer are");

        if (newDefault.getViewerLogoutIfInactive().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" logged out when inactive");
    }

    /**
     * Flag pattern, read from the new value. "0" inserts " not" before the proxy streaming phrase.
     */
    public void handleDAMUseProxyServletDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Video is ");

        if (newDefault.getDAMUseProxyServlet().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" streamed through WebCenter proxy");
    }

    /**
     * Flag pattern. "0" inserts " not" before " shown in the Viewer".
     */
    public void handleShowDiscussionsInViewerDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Discussions are ");

        if (newDefault.getShowDiscussionsInViewer().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" shown in the Viewer");
    }

    /**
     * The three automated artwork settings are compared as raw strings, with no mapper and no ctx
     * lookup, so the history shows the stored values as they are.
     */
    public void handleAutomatedArtworkBulkActionDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = oldDefault.getAutomatedArtworkBulkAction();
        final String newOption = newDefault.getAutomatedArtworkBulkAction();

        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Task Type for Bulk Text Replace",
                () -> oldOption, () -> newOption));
    }

    /**
     * Raw string comparison of the saved-search setting; no id lookup is made.
     */
    public void handleAutomatedArtworkPCMLibraryDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = oldDefault.getAutomatedArtworkPCMLibrary();
        final String newOption = newDefault.getAutomatedArtworkPCMLibrary();

        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The Saved Search containing the Statements for Text Replace", () -> oldOption, () -> newOption));
    }

    /**
     * Raw string comparison of the attribute reference setting.
     */
    public void handleAutomatedArtworkPCMAttributeDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = oldDefault.getAutomatedArtworkPCMAttribute();
        final String newOption = newDefault.getAutomatedArtworkPCMAttribute();

        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "The Document Reference Attribute for linking Text Statements", () -> oldOption, () -> newOption));
    }

    /**
     * Prefix and suffix are plain strings and are passed through. Only the counter length in
     * between needs a conversion.
     */
    public void handleProjectAutoNamePrefixDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = oldDefault.getProjectAutoNamePrefix();
        final String newOption = newDefault.getProjectAutoNamePrefix();

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Project autoname prefix", () -> oldOption, () -> newOption));
    }

    /**
     * The counter length is an int, so Integer.toString turns it into the String the suppliers
     * return; for example, 5 becomes "5".
     */
    public void handleProjectAutoNameCounterLengthDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = Integer.toString(oldDefault.getProjectAutoNameCounterLength());
        final String newOption = Integer.toString(newDefault.getProjectAutoNameCounterLength());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Project autoname counter length", () -> oldOption,
                        () -> newOption));
    }

    /**
     * Plain string pass-through, matching the prefix handler.
     */
    public void handleProjectAutoNameSuffixDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = oldDefault.getProjectAutoNameSuffix();
        final String newOption = newDefault.getProjectAutoNameSuffix();

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Project autoname suffix", () -> oldOption, () -> newOption));
    }

    /**
     * This flag is numeric, so it is tested with == 0 rather than equals("0"). A value of 0 gives
     * "... is not enabled", and any other int gives "... is enabled".
     */
    public void handleProjectAutoNameOptionDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Automatic naming for creation of blank Projects is");

        if (newDefault.getProjectAutoNameOption() == 0) {
            hsb.append(" not");
        }

        hsb.append(" enabled");
    }

    /**
     * Maps the restart-on-upload option with getApprovalRestartOnUploadOption before the
     * comparison line is written.
     */
    public void handleApprovalRestartUponUploadOptionDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getApprovalRestartOnUploadOption(oldDefault.getApprovalRestartUponUploadOption());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getApprovalRestartOnUploadOption(newDefault.getApprovalRestartUponUploadOption());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Start Approval when uploading new Document or Version option",
                        () -> oldOption, () -> newOption));
    }

    /**
     * Flag pattern. "0" gives "The uploader is not allowed to override the Approval cycle start
     * option".
     */
    public void handleApprovalRestartUploaderCanOverruleDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("The uploader is");

        if (newDefault.getApprovalRestartUploaderCanOverrule().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" allowed to override the Approval cycle start option");
    }

    /**
     * Chooses between two full endings. For "0", the appended text also notes the exception for
     * project-level start/stop permission. Any other non-null value gives the plain "allowed"
     * ending.
     */
    public void handleApprovalAllowDocOwnerAlwaysStartStopApprovalDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("The document owner is ");

        if (newDefault.getApprovalAllowDocOwnerAlwaysStartStopApproval().equals("0")) {
            hsb.append(
                    "not allowed to start/stop the approval cycle (unless the user is granted start/stop approval permission on project level)");
        } else {
            hsb.append("allowed to start/stop the approval cycle");
        }
    }

    /**
     * Maps the approval comment type with getViewerApprovalCommentTypesOption, so the stored type
     * appears as option text.
     */
    public void handleViewerApprovalCommentTypeDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getViewerApprovalCommentTypesOption(oldDefault.getViewerApprovalCommentType());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getViewerApprovalCommentTypesOption(newDefault.getViewerApprovalCommentType());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Require Approval Comments on Viewable Documents option",
                        () -> oldOption, () -> newOption));
    }

    /**
     * Flag pattern. "0" inserts " not" before " blocked".
     */
    public void handleApprovalBlockWhenAnnotatedDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Approval when an annotation was set/changed on the current version is");

        if (newDefault.getApprovalBlockWhenAnnotated().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" blocked");
    }

    /**
     * The rejection list is stored as an id and resolved to a display value through ctx before
     * comparing. Both lookups run eagerly, before the line is appended.
     */
    public void handleApprovalReasonsForRejectionListIDDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = profileDefaultUtil().getReasonsForRejectionList(ctx,
                oldDefault.getApprovalReasonsForRejectionListID());
        final String newOption = profileDefaultUtil().getReasonsForRejectionList(ctx,
                newDefault.getApprovalReasonsForRejectionListID());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Reason(s) for Rejection list", () -> oldOption, () -> newOption));
    }

    /**
     * Maps the ArtiosCAD open type with getACADOpenTypeOption.
     */
    public void handleACADOpenTypeDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil.getACADOpenTypeOption(oldDefault.getACADOpenType());
        final String newOption = ProfileDefaultHumanReadableUtil.getACADOpenTypeOption(newDefault.getACADOpenType());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Open ArtiosCAD Documents with option", () -> oldOption,
                        () -> newOption));
    }

    /**
     * Flag pattern read from the new value. "0" gives "... is not enabled".
     */
    public void handleEnableDocVersionUploadRaiseRevision(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Allow raising Document Revision when uploading a new Document Version is");

        if (newDefault.getEnableDocVersionUploadRaiseRevision().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" enabled");
    }

    /**
     * Flag pattern. "0" inserts " not" before " enabled".
     */
    public void handleAllowInstantUploadDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Allow instant uploading when selecting Documents is");

        if (newDefault.getAllowInstantUpload().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" enabled");
    }

    /**
     * Resolves the default user template id through ctx for both snapshots, then compares the
     * resulting names.
     */
    public void handleUserTemplateIdDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        final String oldOption = profileDefaultUtil().getUserTemplate(ctx, oldDefault.getDefaultUserTemplateId());
        final String newOption = profileDefaultUtil().getUserTemplate(ctx, newDefault.getDefaultUserTemplateId());

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The User creation User template", () -> oldOption,
                        () -> newOption));
    }

    /**
     * Maps the delegation restriction with getDelegationRestrictionOption before comparing.
     */
    public void handleDelegationRestrictionDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getDelegationRestrictionOption(oldDefault.getDelegationRestriction());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getDelegationRestrictionOption(newDefault.getDelegationRestriction());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("Delegation restriction", () -> oldOption, () -> newOption));
    }

    /**
     * Uses " no" instead of " not" to suit the sentence. "0" yields "Delegator receives no e-mail
     * notifications during delegation period".
     */
    public void handleDelegatorReceivesEmailDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Delegator receives");

        if (newDefault.getDelegatorReceivesEmail().equals("0")) {
            hsb.append(" no");
        }

        hsb.append(" e-mail notifications during delegation period");
    }

    /**
     * Flag pattern. "0" inserts " not" before " included in the Discussion counter".
     */
    public void handleIncludeIndirectDiscussionsDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("Indirecty visible private Discussions for PM/Admin are");

        if (newDefault.getIncludeIndirectDiscussions().equals("0")) {
            hsb.append(" not");
        }

        hsb.append(" included in the Discussion counter");
    }

    /**
     * Here "0" selects the "everyone with access" wording, and every other non-null value selects
     * "no participants". The mapping therefore runs the other way from the " not" flags, where "0"
     * means off.
     */
    public void handleDiscussionDefaultParticipantsDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        hsb.addNewLineWithDash().append("The default participants in Discussions are");

        if (newDefault.getDiscussionDefaultParticipants().equals("0")) {
            hsb.append(" everyone with access to the current Project/Document/Task");
        } else {
            hsb.append(" no participants");
        }
    }

    /**
     * Converts the stored first day with getWeekDays before comparing.
     */
    public void handleWeekNumbersFirstDayOfWeekDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = ProfileDefaultHumanReadableUtil
                .getWeekDays(oldDefault.getWeekNumbersFirstDayOfWeek());
        final String newOption = ProfileDefaultHumanReadableUtil
                .getWeekDays(newDefault.getWeekNumbersFirstDayOfWeek());

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The first day of the week", () -> oldOption, () -> newOption));
    }

    /**
     * The minimum number of days is an int, so it is converted with Integer.toString; for example,
     * 4 becomes "4".
     */
    public void handleWeekNumbersMinDaysFirstWeekDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        final String oldOption = Integer.toString(oldDefault.getWeekNumbersMinDaysFirstWeek());
        final String newOption = Integer.toString(newDefault.getWeekNumbersMinDaysFirstWeek());

        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The minimum days in the first week",
                () -> oldOption, () -> newOption));
    }

    /**
     * When isImport is set, the handler returns before writing anything, so an import records no
     * host URL line at all. The same guard appears in the internal URL and trusted domain
     * handlers.
     */
    public void handleSiteHostURLDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        if (isImport) {
            return;
        }

        final String oldOption = oldDefault.getSiteHostURL();
        final String newOption = newDefault.getSiteHostURL();

        hsb.addNewLineWithDash()
                .append(HistoryUtil.getGenericFieldChangeString("The host URL", () -> oldOption, () -> newOption));
    }

    /**
     * Same isImport guard as the host URL handler; otherwise it writes a raw string comparison.
     */
    public void handleSiteHostInternalURLDifference(final ProfileDefault oldDefault,
            final ProfileDefault newDefault) {
        if (isImport) {
            return;
        }

        final String oldOption = oldDefault.getSiteHostInternalURL();
        final String newOption = newDefault.getSiteHostInternalURL();

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The internal host URL", () -> oldOption, () -> newOption));
    }

    /**
     * Same isImport guard; the trusted domain string is compared as stored.
     */
    public void handleTrustedDomainsDifference(final ProfileDefault oldDefault, final ProfileDefault newDefault) {
        if (isImport) {
            return;
        }

        final String oldOption = oldDefault.getTrustedDomains();
        final String newOption = newDefault.getTrustedDomains();

        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The trusted domains", () -> oldOption, () -> newOption));
    }

    /**
     * Reads a boolean getter from the new snapshot. false inserts " not", and true leaves the
     * sentence affirmative. The parameters are named oldOption and newOption here, but they are
     * ProfileDefault objects.
     */
    public void handleProjectManagerIsQualityManagerDifference(final ProfileDefault oldOption,
            final ProfileDefault newOption) {
        hsb.addNewLineWithDash().append("Project manager can");

        if (!newOption.isProjectManagerQualityManager()) {
            hsb.append(" not");
        }

        hsb.append("  launch quality inspections and view results across all roles");
    }

    /**
     * Same boolean pattern. A false result from canLaunchQualityInspectionsFromViewer gives
     * "Quality inspections can not be launched from within the viewer".
     */
    public void handleCanLaunchQualityInspectionsFromViewerDifference(final ProfileDefault oldOption,
            final ProfileDefault newOption) {
        hsb.addNewLineWithDash().append("Quality inspections can");

        if (!newOption.canLaunchQualityInspectionsFromViewer()) {
            hsb.append(" not");
        }

        hsb.append(" be launched from within the viewer");
    }

    public void hasAutomatedArtworkLicenseDifference(final boolean hasAutomatedArtworkLicense1,
            final boolean hasAutomatedArtworkLicense2) {

    }

    /**
     * Overrides the HistoryComparison hook by supplying no name, as an empty Optional.
     */
    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    /**
     * Reports the compared subject as plural to the HistoryComparison superclass.
     */
    @Override
    protected boolean isPlural() {
        return true;
    }
}
