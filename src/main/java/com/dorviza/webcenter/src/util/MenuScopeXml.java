/*
 * Filters and merges menu definitions held as XML strings, using one user's roles, group
 * memberships, flexible admin rights and license flags that are captured when an instance is built
 * by one of two factory methods. checkMenuXMLScope parses a menu and walks each top-level menu
 * item recursively through the scope, group and license checks. It removes or rewrites the items
 * that fail and serializes what remains. processMenuXMLAgainstProprietaryXML indexes the top-level
 * items of a second menu by name, swaps same-named items in the first menu for imported copies,
 * then places the leftovers. Both XML entry points parse their input afresh, and they log any
 * failure and rethrow it as an IllegalStateException.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.cache.AdvancedConnectLicenseCache;
import com.dorviza.webcenter.cache.AssistedQALicense;
import com.dorviza.webcenter.cache.ChiliLicense;
import com.dorviza.webcenter.cache.CloudColorLicense;
import com.dorviza.webcenter.cache.ForwardActionLicense;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.menu.MenuItem;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.UserInGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * All flags are final and set once in the constructor, so an instance reflects the user and the
 * license state at the moment a factory method built it; later license changes do not reach an
 * existing instance.
 */
public class MenuScopeXml {
    private static final Logger log = LogMgr.getLogger(MenuScopeXml.class);

    private final boolean isTheAdmin;
    private final boolean isAdmin;
    private final boolean isProjectManager;
    private final boolean isProjectCreator;
    private final boolean taskTypeCreateRights;
    private final boolean userCreateRights;
    /**
     * Group memberships whose names are compared case-insensitively with GROUPNAME values in
     * isInGroup.
     */
    private final List<UserInGroup> groups;
    /**
     * Rights checked against item URLs through FlexibleAdminRight.isURIAllowedForRights, and
     * passed to CollectionUtils.checkForValue before any URL check is made.
     */
    private final Set<FlexibleAdminRight> flexibleAdminRights;
    private final boolean hasTaskManagementLicense;
    private final boolean hasAdvancedTaskManagementLicense;
    private final boolean hasChiliLicense;
    private final boolean hasPCMLicense;
    private final boolean hasAdvancedConnectLicense;
    private final boolean hasCloudColorLicense;
    /**
     * Changes how isInScope walks a scope element: in delegation mode every entry is visited so
     * that an ALLPRIMARYUSERS entry can still force the result to false.
     */
    private final boolean isDelegationMode;
    private final boolean hasSignedWorkflows;
    private final boolean hasForwardActionLicense;
    private final boolean enableNotificationOptOut;
    private final boolean hasAssistedQALicense;
    private final boolean hasStructuredContentLicense;

    public static final String MENU_ROOT_ELEMENT_START = "<menus>";

    public static final String MENU_ROOT_ELEMENT_END = "</menus>";

    /**
     * The boolean parameters are positional and their order differs from the field declaration
     * order: taskTypeCreateRights and userCreateRights come before isProjectCreator, and
     * isDelegationMode comes before the license flags. Callers must match by parameter position,
     * not by field order.
     */
    private MenuScopeXml(final boolean isTheAdmin,
                         final boolean isAdmin,
                         final boolean isProjectManager,
                         final boolean taskTypeCreateRights,
                         final boolean userCreateRights,
                         final boolean isProjectCreator,
                         final List<UserInGroup> groups,
                         final Set<FlexibleAdminRight> flexibleAdminRights,
                         final boolean isDelegationMode,
                         final boolean hasTaskManagementLicense,
                         final boolean hasAdvancedTaskManagementLicense,
                         final boolean hasChiliLicense,
                         final boolean hasPCMLicense,
                         final boolean hasAdvancedConnectLicense,
                         final boolean hasCloudColorLicense,
                         final boolean hasSignedWorkflows,
                         final boolean hasForwardActionLicense,
                         final boolean enableNotificationOptOut,
                         final boolean hasAssistedQALicense,
                         final boolean hasStructuredContentLicense) {
        this.isTheAdmin = isTheAdmin;
        this.isAdmin = isAdmin;
        this.isProjectManager = isProjectManager;
        this.taskTypeCreateRights = taskTypeCreateRights;
        this.userCreateRights = userCreateRights;
        this.isProjectCreator = isProjectCreator;
        this.groups = groups;
        this.flexibleAdminRights = flexibleAdminRights;
        this.isDelegationMode = isDelegationMode;
        this.hasTaskManagementLicense = hasTaskManagementLicense;
        this.hasAdvancedTaskManagementLicense = hasAdvancedTaskManagementLicense;
        this.hasChiliLicense = hasChiliLicense;
        this.hasPCMLicense = hasPCMLicense;
        this.hasAdvancedConnectLicense = hasAdvancedConnectLicense;
        this.hasCloudColorLicense = hasCloudColorLicense;
        this.hasSignedWorkflows = hasSignedWorkflows;
        this.hasForwardActionLicense = hasForwardActionLicense;
        this.enableNotificationOptOut = enableNotificationOptOut;
        this.hasAssistedQALicense = hasAssistedQALicense;
        this.hasStructuredContentLicense = hasStructuredContentLicense;
    }

    /**
     * Derives every flag from the access control object, the license caches and the profile
     * defaults. aco and profileDefault are dereferenced directly, so neither may be null.
     */
    public static MenuScopeXml getMenuScopeXml(final boolean taskTypeCreateRights,
                                               final boolean userCreateRights,
                                               final List<UserInGroup> groups,
                                               final AccessControlObject aco,
                                               final Set<FlexibleAdminRight> flexibleAdminRights,
                                               final ProfileDefault profileDefault) {

        // isTheAdmin needs both the fixed user id and the admin flag, so a non-admin with that id
        // is not treated as the admin. Delegation mode is set when IdGenerator.isIDFormat accepts
        // the delegate id.
        return new MenuScopeXml("00001_0000000001".equals(aco.getUserId()) && aco.isAdmin(),
                                aco.isAdmin(),
                                aco.isMgr(),
                                taskTypeCreateRights,
                                userCreateRights,
                                aco.isProjectCreator(),
                                groups,
                                flexibleAdminRights,
                                IdGenerator.isIDFormat(aco.getDelegateID()),
                                TaskManagementLicense.hasTaskManagementLicense(),
                                TaskManagementLicense.hasAdvancedTaskManagementLicense(),
                                ChiliLicense.hasLicense(),
                                PCMLicense.hasLicense(),
                                AdvancedConnectLicenseCache.isLicensed(),
                                CloudColorLicense.hasBasicLicense(),
                                SignedWorkflowCache.hasSignedWorkflows(),
                                ForwardActionLicense.hasLicense(),
                                profileDefault.optOutOfEmailsIsAllowed(),
                                AssistedQALicense.hasLicense(),
                                StructuredContentLicense.hasLicense());
    }

    /**
     * Grants every role and every license flag, except that delegation mode and the structured
     * content license are false. Groups and flexible admin rights are empty, so group-restricted
     * items fail isInGroup unless their roles element has no child nodes.
     */
    public static MenuScopeXml getMenuScopeXmlForAdmin() {
        return new MenuScopeXml(true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                Collections.emptyList(),
                                Collections.emptySet(),
                                false,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                true,
                                false);
    }

    /**
     * Indexes the second menu first, because the replacement pass both reads and shrinks that
     * index.
     */
    public String processMenuXMLAgainstProprietaryXML(final String oldMenuXML, final String newMenuXML) {
        return processOldMenuWithNewMenuReplacements(oldMenuXML, getNewMenuElements(newMenuXML));
    }

    /**
     * newMenuElements is consumed: matched entries are removed during the first pass, so whatever
     * is left afterwards is the set of unmatched items.
     */
    private String processOldMenuWithNewMenuReplacements(final String oldMenuXML,
                                                         final Map<String, Element> newMenuElements) {
        /* Menu is build up in two steps.
        First we go through the old menu and replace in there the already
         existing menu items with the same name from the proprietary menu.
        Second for all the left over items in the proprietary menu an entry are added in the commonly known custom menu
         */
        try (ByteArrayInputStream bais = new ByteArrayInputStream(oldMenuXML.getBytes(StandardCharsets.UTF_8))) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // Parsing goes through SecureXmlProcessingFactoryProvider, so these parser
                // settings apply to both menus.
                final var doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(new InputSource(bais));

                final var root = doc.getDocumentElement();
                NodeList paragraphs = root.getChildNodes();

                // replaceChild puts the new node at the same position, so the live child list
                // keeps its length and indexes while items are swapped.
                for (int i = 0; i < paragraphs.getLength(); i++) {
                    final Node node = paragraphs.item(i);
                    if (node instanceof Element) {
                        final Element paragraph = (Element)node;
                        if (MenuItem.MenuScope.MENUITEM.nodeNamesMatch(paragraph)) {
                            // root is passed as the parent because only direct children of the
                            // root are visited, and replaceChild needs the actual parent.
                            checkAndReplaceMenuItem(newMenuElements, paragraph, root, doc);
                        }
                    }
                }

                // Holds elements that still belong to the second menu's document; they are
                // imported only when they are appended below.
                HashSet<Element> remainingCustomMenuItemElements = new HashSet<>();

                if (!newMenuElements.isEmpty()) {
                    // left over items with a label are attached to the non-admin menu,
                    // the others are appended to the root afterwards
                    paragraphs = root.getChildNodes();

                    // Looks for top-level items whose first text under a NAME child equals
                    // NON_ADMIN_MENU's node name, ignoring case. Leftovers are placed only from
                    // inside this loop, so without such an item they are added nowhere.
                    for (int paraNR = 0; paraNR < paragraphs.getLength(); paraNR++) {
                        final Node node = paragraphs.item(paraNR);
                        if (node instanceof Element) {
                            final Element paragraph = (Element)node;
                            if (MenuItem.MenuScope.MENUITEM.nodeNamesMatch(paragraph)) {
                                NodeList children = paragraph.getChildNodes();
                                for (int nodeNR = 0; nodeNR < children.getLength(); nodeNR++) {
                                    final Node childNode = children.item(nodeNR);
                                    if (childNode instanceof Element) {
                                        final Element child = (Element)childNode;
                                        // The value is read before the name check because only
                                        // NAME children are compared; values of other children are
                                        // ignored.
                                        Optional<String> elementValue = getElementValue(child);
                                        if (MenuItem.MenuScope.NAME.nodeNamesMatch(child)) {
                                            if (elementValue.isPresent()) {
                                                if (elementValue.get().equalsIgnoreCase(MenuItem.MenuScope.NON_ADMIN_MENU.nodeName()) ) {
                                                    addLeftOverNonAdminMenuElements(newMenuElements, doc, remainingCustomMenuItemElements, paragraph);
                                                }
                                            }
                                        }
                                    }

                                }

                            }
                        }
                    }
                }

                // importNode copies each element into this document, which appendChild requires
                // because the originals belong to the other parsed document. Appending after both
                // passes puts these items last under the root.
                for( Element customElem : remainingCustomMenuItemElements ) {
                    root.appendChild(doc.importNode(customElem, true));
                }

                // Serializes the modified document with the shared output properties through the
                // surrogate-character workaround helper.
                XMLUtils.transformWithSurrogateCharactersWorkaround(new DOMSource(doc), new StreamResult(baos), XMLUtils.getXMLOutputProperties());
                return baos.toString(StandardCharsets.UTF_8.toString());
            }
        } catch (final Exception e) {
        	log.log(Level.SEVERE, "something went wrong processing the old menu xml", e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Builds a name-to-element index of the top-level menu items of the second menu. The elements
     * stay attached to that parsed document, which is why callers must import them before
     * inserting them anywhere else.
     */
    private Map<String, Element> getNewMenuElements(final String newMenuXML){
        try (ByteArrayInputStream bais = new ByteArrayInputStream(newMenuXML.getBytes(StandardCharsets.UTF_8))) {
            final Map<String, Element> newMenuElements = new HashMap<>();

            final org.w3c.dom.Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(new InputSource(bais));

            final Element root = doc.getDocumentElement();
            final NodeList paragraphs = root.getChildNodes();
            for (int i = 0; i < paragraphs.getLength(); i++) {
                final Node node = paragraphs.item(i);
                if (node instanceof Element) {
                    final Element paragraph = (Element)node;
                    if (MenuItem.MenuScope.MENUITEM.nodeNamesMatch(paragraph)) {
                        // Only direct children of the root are indexed; nested menu items inside
                        // an indexed item travel with it as part of its subtree.
                        addMenuItem(newMenuElements, paragraph);
                    }
                }
            }

            return newMenuElements;
        } catch (final Exception e) {
        	log.log(Level.SEVERE, "something went wrong processing the new menu xml", e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Splits leftovers by whether they carry a usable label. An item counts as labelled when a
     * LABELTAG child's first text node is non-blank after trimming. Labelled items are deep-copied
     * into the given non-admin menu item, and the others are collected for the root. For example,
     * a label of three spaces trims to length 0, so that item goes to the collected set.
     */
    private static void addLeftOverNonAdminMenuElements(Map<String, Element> newMenuElements, Document doc, HashSet<Element> remainingCustomMenuItemElements, Element paragraph) {
        for (Element menuItem : newMenuElements.values()) {
            boolean hasLabel = false;
            NodeList portElements = menuItem.getChildNodes();
            for (int nr = 0; nr < portElements.getLength(); nr++) {
                Node portElement = portElements.item(nr);
                if (portElement instanceof Element) {
                    Optional<String> portElementValue = getElementValue((Element)portElement);
                    // The value is read for each element child, but only a LABELTAG child can set
                    // hasLabel, and the loop stops at the first one that qualifies.
                    if (MenuItem.MenuScope.LABELTAG.nodeNamesMatch((Element)portElement) && portElementValue.isPresent() && portElementValue.get().trim().length() > 0) {
                        hasLabel = true;
                        break;
                    }
                }
            }
            if( hasLabel ) {
                // importNode creates a deep copy owned by the target document; the original entry
                // in the map stays unchanged.
                paragraph.appendChild(doc.importNode(menuItem, true));
            } else {
                remainingCustomMenuItemElements.add(menuItem);
            }
        }
    }

    /**
     * Keys the item by the first text of its first NAME child. When that NAME has no text node,
     * the item is not indexed at all.
     */
    private void addMenuItem( Map<String, Element> menuItemObjects, Element menuItemElement ) {
        NodeList children = menuItemElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node node = children.item(i);
            if (node instanceof Element) {
                final Element child = (Element)node;
                if (MenuItem.MenuScope.NAME.nodeNamesMatch(child)) {
                    Optional<String> punchout = getElementValue(child);
                    punchout.ifPresent(menuName -> {
                        // put overwrites the map entry, so with two items both named "A" the later
                        // one in document order is the one kept.
                        final Element prev = menuItemObjects.put(menuName, menuItemElement);
                    });
                    return; // only the first name element is used
                }
            }
        }
    }

    /**
     * node is the parent of menuItemElement, which is the root when this is called. A match swaps
     * the old item for a deep copy of the new one at the same position.
     */
    private void checkAndReplaceMenuItem( Map<String, Element> menuItemObjects, Element menuItemElement, Element node, Document doc ) {
        NodeList children = menuItemElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node childElement = children.item(i);
            if (childElement instanceof Element) {
                final Element child = (Element)childElement;
                if (MenuItem.MenuScope.NAME.nodeNamesMatch(child)) {
                    getElementValue(child).ifPresent(elementName -> {
                        final Element newMenuItem = menuItemObjects.get(elementName);
                        if (newMenuItem != null) {
                            node.replaceChild(doc.importNode(newMenuItem, true), menuItemElement);
                            // Removing the key means a second old item with the same name keeps
                            // its original content, and the map ends up holding only unmatched
                            // items.
                            menuItemObjects.remove(elementName);
                        }
                    });
                    // Only the first NAME child decides; a NAME without text leaves the item
                    // unchanged.
                    break;
                }
            }
        }
    }

    /**
     * Filters a menu against this instance's flags: items that fail are removed, or rewritten for
     * flexible admin access, and the result is serialized back to a UTF-8 string.
     */
    public String checkMenuXMLScope(final String menuXML) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(menuXML.getBytes(StandardCharsets.UTF_8))) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                final org.w3c.dom.Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(new InputSource(bais));

                final Element root = doc.getDocumentElement();
                NodeList paragraphs = root.getChildNodes();

                for (int i = 0; i < paragraphs.getLength(); i++) {
                    final Node node = paragraphs.item(i);
                    if (node instanceof Element) {
                        final Element paragraph = (Element)node;
                        if (MenuItem.MenuScope.MENUITEM.nodeNamesMatch(paragraph)) {

                            // Admin-menu status is decided once per top-level item and handed
                            // unchanged to every descendant during the recursion.
                            evaluateMenuItemObject( paragraph, root, isAdminMenu(paragraph) );
                        }
                    }
                }

                // Output uses the same serialization path and properties as the merge method.
                XMLUtils.transformWithSurrogateCharactersWorkaround(new DOMSource(doc), new StreamResult(baos), XMLUtils.getXMLOutputProperties());
                return baos.toString(StandardCharsets.UTF_8.name());
            }
        } catch (final Exception ex) {
            log.log(Level.SEVERE, "something went wrong", ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Compares the whole text content of every child node, text nodes included, with ADMIN_MENU's
     * node name, ignoring case. A NAME element holding exactly that value therefore marks the item
     * as an admin menu.
     */
    private static boolean isAdminMenu(final Element paragraph) {
        NodeList children = paragraph.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
            final Node childNode = children.item(j);
            if( MenuItem.MenuScope.ADMIN_MENU.nodeName().equalsIgnoreCase( childNode.getTextContent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the checks in order, each feeding the next: flexible admin rights, scope, group and
     * license. It then either recurses into the children or removes or rewrites the item.
     */
    private void evaluateMenuItemObject( Element menuItemElement, Element parentElement, boolean isAdminMenu  ) {

        MenuItem menuItem = new MenuItem( menuItemElement );

        // isInFlexAdmin must come first because isInScope lets it satisfy an ADMINUSERS entry.
        boolean isInFlexAdmin = hasFlexibleAdminRightsForMenu(menuItem);
        boolean isInScope = isInScope(menuItem, isInFlexAdmin, isAdminMenu);
        boolean isInGroup = isInGroup(menuItem, isInScope);
        boolean hasValidLicense = hasValidLicense(isInScope, isInGroup, menuItem);

        if(isInScope && isInGroup && hasValidLicense){
            // Children are evaluated before the removal decision below, so
            // handleFlexAllowedChildMenus later sees only the child items that survived their own
            // checks.
            menuItem.getChildren().forEach(child -> evaluateMenuItemObject(child, menuItemElement, isAdminMenu));
        }

        // The item is dropped when any check fails, or when it is an admin-menu item for a user
        // who is neither admin nor flexible admin. In that admin-menu case it is handed to
        // handleFlexAllowedChildMenus instead of being removed outright.
        if (verifyRemoveNode(isAdminMenu, isInFlexAdmin, isInScope, isInGroup, hasValidLicense)) {
            if (verifyFlexAdminMenuElement(isAdminMenu, isInFlexAdmin)) {
                handleFlexAllowedChildMenus(menuItemElement, parentElement);
            } else {
                parentElement.removeChild(menuItemElement);
            }
        }
    }

    /**
     * Keeps the item only if a MENUITEM child remains, and points the item's URL at that child;
     * with no child items left, the item is removed from its parent.
     */
    private void handleFlexAllowedChildMenus(Element menuItemElement, Element parentElement){
        Optional<Element> optChildMenuElement = getFirstElementOfMenuScope(menuItemElement, MenuItem.MenuScope.MENUITEM);
        if (optChildMenuElement.isPresent()) {
            // Example: parent URL "a" and first surviving child URL "b" leave the parent with URL
            // "b" and the child still in place.
            flexReplaceParentUrl(menuItemElement, optChildMenuElement.get());
        } else {
            parentElement.removeChild(menuItemElement);
        }
    }

    /**
     * Copies the text of the child's first URL element into the parent's first URL element.
     */
    private void flexReplaceParentUrl(Element parentMenuElement, Element childMenuElement){
        Optional<Element> optParentUrlElement = getFirstElementOfMenuScope(parentMenuElement, MenuItem.MenuScope.URL);
        Optional<Element> optChildUrlElement = getFirstElementOfMenuScope(childMenuElement, MenuItem.MenuScope.URL);

        if (optParentUrlElement.isPresent() && optChildUrlElement.isPresent()) {
             optParentUrlElement.get().setTextContent(optChildUrlElement.get().getTextContent());
        } else {
            // When either URL is missing, only a warning is logged; the parent keeps its own URL
            // and is not removed.
            log.log(Level.WARNING, "Unable to replace parent url with child url");
        }
    }

    /**
     * True for an admin-menu item when the user is not an admin and the item is not granted
     * through flexible admin rights.
     */
    private boolean verifyFlexAdminMenuElement(boolean isAdminMenu, boolean isInFlexAdmin){
        return isAdminMenu && !isAdmin && !isInFlexAdmin;
    }

    /**
     * Searches only direct element children, in document order, and returns the first whose name
     * matches the scope.
     */
    private Optional<Element> getFirstElementOfMenuScope(Element menuItemElement, MenuItem.MenuScope menuScope) {
        NodeList children = menuItemElement.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
            final Node childNode = children.item(j);
            if (childNode instanceof Element) {
                final Element child = (Element) childNode;
                if (menuScope.nodeNamesMatch(child)) {
                    return Optional.of(child);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The ADMIN_MENU root item counts as allowed without a URL check; any other item needs a URL
     * accepted for the held rights. Both cases first require CollectionUtils.checkForValue to
     * accept the rights set.
     */
    private boolean hasFlexibleAdminRightsForMenu(MenuItem menuItem) {

        return CollectionUtils.checkForValue(flexibleAdminRights) &&
                (isAdminMenuRoot(menuItem) || isURIAllowedForRights(menuItem));
    }

    private static boolean isAdminMenuRoot(MenuItem menuItem) {
        return menuItem.hasName(MenuItem.MenuScope.ADMIN_MENU.nodeName());
    }

    private boolean isURIAllowedForRights(MenuItem menuItem) {
        return menuItem.isURLAllowed(ele -> FlexibleAdminRight.isURIAllowedForRights(ele.getTextContent(), flexibleAdminRights));
    }

    /**
     * Returns true when any scope element of the item grants access for this user.
     */
    private boolean isInScope(MenuItem menuItem, boolean isInFlexAdmin, boolean isAdminMenu) {

        List<Element> scopes = menuItem.getScopes();
        if( scopes.isEmpty()) {
            // if no scope is specified, than assume this is acceptable
            return true;
        }
        return menuItem.getScopes().stream().anyMatch(menuItemContentElement -> {
            boolean isInScope = false;
            NodeList scopeContents = menuItemContentElement.getChildNodes();
            // Outside delegation mode the loop stops at the first entry that grants access. In
            // delegation mode it visits every entry. Example: with ALLUSERS followed by
            // ALLPRIMARYUSERS, a normal session returns true after ALLUSERS, while a delegated
            // session sets true and then hits ALLPRIMARYUSERS, which resets the result to false
            // and breaks.
            for (int h = 0; h < scopeContents.getLength() && (isDelegationMode || !isInScope); h++) {
                final Node scopeContent = scopeContents.item(h);
                if (scopeContent instanceof Element) {
                    final Element scopeContentElement = (Element) scopeContent;
                    if (MenuItem.MenuScope.THEADMIN.nodeNamesMatch(scopeContentElement)) {
                        if (isTheAdmin) {
                            isInScope = true;
                        }
                    } else if (MenuItem.MenuScope.ADMINUSERS.nodeNamesMatch(scopeContentElement)) {
                        // A flexible admin grant satisfies this entry exactly as the admin flag
                        // does.
                        if (isAdmin || isInFlexAdmin) {
                            isInScope = true;
                        }
                        // This runs after the grant above, so for a non-admin outside an admin
                        // menu it overrides even a flexible admin grant.
                        if(!isAdmin && !isAdminMenu && menuItem.hasName("CREATE_USER")){
                            // If the menu element is a child of the flex admin root menu and has the name CREATE_USER
                            // It only belong in the admin menu if the user is actually an admin. Hence, flex admin should never be allowed.
                            isInScope = false;
                        }
                    } else if (MenuItem.MenuScope.PROJECTMANAGERS.nodeNamesMatch(scopeContentElement)) {
                        if (isProjectManager) {
                            isInScope = true;
                        }
                    } else if (MenuItem.MenuScope.CREATETASKTYPERIGHTS.nodeNamesMatch(scopeContentElement)) {
                        if (isProjectManager && taskTypeCreateRights) {
                            isInScope = true;
                        }
                    } else if (MenuItem.MenuScope.CREATEUSERRIGHTS.nodeNamesMatch(scopeContentElement)) {
                        // Admins are excluded here, so this entry grants only to project managers
                        // who are not admins and who hold user-create rights.
                        if (!isAdmin && isProjectManager && userCreateRights) {
                            isInScope = true;
                        }
                    } else if (MenuItem.MenuScope.PROJECTCREATORS.nodeNamesMatch(scopeContentElement)) {
                        if (isProjectCreator) {
                            isInScope = true;
                        }
                    } else if (MenuItem.MenuScope.NORMALUSERS.nodeNamesMatch(scopeContentElement)) {
                        // Grants only to users who hold none of the admin, project manager or
                        // project creator flags.
                        if (!isAdmin && !isProjectManager && !isProjectCreator) {
                            isInScope = true;
                        }
                    } else if (MenuItem.MenuScope.ALLUSERS.nodeNamesMatch(scopeContentElement)) {
                        isInScope = true;
                    } else if (MenuItem.MenuScope.ALLPRIMARYUSERS.nodeNamesMatch(scopeContentElement)) {
                        // This is the only early exit from the loop; in delegation mode it makes
                        // the whole scope element deny, whatever entries came before it.
                        if (isDelegationMode) {
                            isInScope = false;
                            break;
                        }
                        // The count includes this ALLPRIMARYUSERS element itself, so the grant
                        // applies only when it is the sole element entry. Example: THEADMIN plus
                        // ALLPRIMARYUSERS gives a count of 2 and no grant from this entry.
                        int amountOfScopeElements = 0;
                        for (int i = 0; i < scopeContents.getLength(); i++) {
                            if (scopeContents.item(i).getNodeType() == Node.ELEMENT_NODE) {
                                amountOfScopeElements++;
                            }
                        }
                        if (amountOfScopeElements == 1) {
                            isInScope = true;
                        }
                    }
                }
            }
            return isInScope;
        });

    }

    /**
     * Any roles element can admit the user. A roles element with no child nodes admits everyone;
     * otherwise one of its GROUPNAME values must equal a group name, ignoring case.
     */
    private boolean isInGroup(MenuItem menuItem, boolean isInScope) {
        if (isInScope && !menuItem.getRoles().isEmpty()) {
            return menuItem.getRoles().stream().anyMatch(menuItemContentElement -> {
                boolean isInGroup = true;
                final NodeList rolesContents = menuItemContentElement.getChildNodes();
                // Whitespace text between tags counts as a child node, so a roles element holding
                // only a line break still requires a matching GROUPNAME.
                if (rolesContents.getLength() > 0) {
                    isInGroup = false;
                }
                for (int h = 0; h < rolesContents.getLength() && !isInGroup; h++) {
                    final Node rolesContent = rolesContents.item(h);
                    if (rolesContent instanceof Element) {
                        final Element rolesContentElement = (Element) rolesContent;
                        if (MenuItem.MenuScope.GROUPNAME.nodeNamesMatch(rolesContentElement)) {
                            Optional<String> groupname = getElementValue(rolesContentElement);
                            if (groupname.isPresent()) {
                                for (final UserInGroup group : groups) {
                                    if (groupname.get().equalsIgnoreCase(group.getGroupName())) {
                                        isInGroup = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                return isInGroup;
            });
        }
        // Items that are out of scope, or that have no roles, report true; out-of-scope items are
        // removed through isInScope anyway.
        return true;
    }

    /**
     * Also true for admin-menu items lacking admin or flexible admin access, which
     * evaluateMenuItemObject then routes to the flexible admin handling instead of plain removal.
     */
    private boolean verifyRemoveNode(boolean isAdminMenu, boolean isInFlexAdmin, boolean isInScope, boolean isInGroup, boolean hasValidLicense){
        return !isInScope || !isInGroup || !hasValidLicense || verifyFlexAdminMenuElement(isAdminMenu, isInFlexAdmin);
    }

    /**
     * Every license rule is checked independently, and any single failure makes the result false.
     * When the item is out of scope or out of group, no rule can fail, so this returns true.
     */
    private boolean hasValidLicense(boolean isInScope, boolean isInGroup, MenuItem menuItem) {
        boolean hasValidLicense = true;

        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.LICENSE, hasTaskManagementLicense)) {
            hasValidLicense = false;
        }
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.ADVANCEDTASKLIC, hasAdvancedTaskManagementLicense)) {
            hasValidLicense = false;
        }
        // Either the advanced task management license or the signed workflows flag satisfies this
        // rule.
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.ADVANCEDTASKLICENSEORSIGNEDWF, hasAdvancedTaskManagementLicense, hasSignedWorkflows)) {
            hasValidLicense = false;
        }
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.CHILILICENSE, hasChiliLicense)) {
            hasValidLicense = false;
        }
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.PCMLICENSE, hasPCMLicense)) {
            hasValidLicense = false;
        }
        // Either the advanced connect license or the basic cloud color license satisfies this
        // rule.
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.ADVANCEDCONNECTLICENSE, hasAdvancedConnectLicense, hasCloudColorLicense)) {
            hasValidLicense = false;
        }
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.FORWARD_ACTION_LICENSE, hasForwardActionLicense)) {
            hasValidLicense = false;
        }
        // This rule depends on the profile setting that allows opting out of emails, not on a
        // license cache.
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.NOTIFICATION_OPT_OUT, enableNotificationOptOut)) {
            hasValidLicense = false;
        }
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.ASSISTEDQA, hasAssistedQALicense)) {
            hasValidLicense = false;
        }
        if (hasInvalidLicense(isInScope, isInGroup, menuItem, MenuItem.MenuScopeLicense.STRUCTUREDCONTENT, hasStructuredContentLicense)) {
            hasValidLicense = false;
        }

        return hasValidLicense;
    }

    /**
     * True only when the item is in scope and in group, requires this license, and every flag
     * listed is false. Example: with advanced connect false and cloud color true, allMatch fails,
     * so the rule passes.
     */
    private static boolean hasInvalidLicense(
            final boolean isInScope,
            final boolean isInGroup,
            final MenuItem menuItem,
            final MenuItem.MenuScopeLicense menuScopeString,
            final Boolean... requiredLicenses) {
        return isInScope && isInGroup && menuItem.requiresLicense(menuScopeString) && Arrays.stream(requiredLicenses).allMatch(Boolean.FALSE::equals);
    }


    /**
     * Returns the value of the first child of type TEXT_NODE, which may be whitespace only; other
     * child types are skipped, and an element with no text child yields empty.
     */
    private static Optional<String> getElementValue(Element element) {
        NodeList nodeValues = element.getChildNodes();
        for (int k = 0; k < nodeValues.getLength(); k++) {
            final Node nodeValue = nodeValues.item(k);
            if (nodeValue.getNodeType() == Node.TEXT_NODE) {
                return Optional.of(nodeValue.getNodeValue());
            }
        }
        return Optional.empty();
    }
}
