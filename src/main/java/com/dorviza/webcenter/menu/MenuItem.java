/*
 * Wraps one menu-item DOM element by sorting its direct element children once, in the constructor,
 * into lists for name, url, scope, roles and nested menu-item tags, plus a set of license tags.
 * Every later call only reads that state: name matching, a caller's URL predicate, the scope, role
 * and nested lists, and license checks. Text nodes, comment nodes and child tags that match
 * nothing are dropped.
 */
package com.dorviza.webcenter.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuItem {

    public static enum MenuScopeLicense {

        LICENSE("license"),
        ADVANCEDTASKLIC("advanced_task_license"),
        ADVANCEDTASKLICENSEORSIGNEDWF("advanced_task_license_or_signed_workflow"),
        CHILILICENSE("chili"),
        PCMLICENSE("pcm"),
        ADVANCEDCONNECTLICENSE("advancedconnect"),
        FORWARD_ACTION_LICENSE("forward_action_license"),
        NOTIFICATION_OPT_OUT("notification_opt_out"),
        ASSISTEDQA("assistedqa"),
        STRUCTUREDCONTENT("structuredcontent");
        
        /**
         * Filled once from values() in the static block and keyed by tag name, so getByNodeName is
         * an exact, case-sensitive map lookup.
         */
        private static Map<String, MenuScopeLicense> reverseMap = new HashMap<>();

        static {
            for (MenuScopeLicense val : values()) {
                reverseMap.put(val.nodeName, val);
            }
        }

        /**
         * An unknown name, null included, gives an empty Optional.
         */
        public static Optional<MenuScopeLicense> getByNodeName(String nodeName) {
            return Optional.ofNullable(reverseMap.get(nodeName));
        }
        
        private final String nodeName;
        
        private MenuScopeLicense(String nodeName) {
            this.nodeName = nodeName;
        }
    }

    /**
     * nodeNamesMatch ignores case, so a child tagged Name or NAME is sorted as NAME.
     */
    public static enum MenuScope {
        MENUITEM("menuitem"),
        NAME("name"),
        LABELTAG("labeltag"),
        SCOPE("scope"),
        THEADMIN("theadmin"),
        ADMINUSERS("admin_users"),
        PROJECTMANAGERS("project_managers"),
        CREATETASKTYPERIGHTS("create_task_type_rights"),
        CREATEUSERRIGHTS("create_user_rights"),
        PROJECTCREATORS("project_creators"),
        NORMALUSERS("normal_users"),
        ALLUSERS("all_users"),
        ALLPRIMARYUSERS("all_primary_users"),
        ROLES("roles"),
        GROUPNAME("group_name"),
        NON_ADMIN_MENU("NON_ADMIN"),
        ADMIN_MENU("ADMIN"),
        URL("url");

        private final String nodeName;

        private MenuScope(String nodeName) {
            this.nodeName = nodeName;
        }
        
        public String nodeName() {
            return this.nodeName;
        }
      
        public boolean nodeNamesMatch(Element element) {
            return this.nodeName.equalsIgnoreCase(element.getNodeName());
        }

    }

    private final List<Element> nameElements = new ArrayList<Element>();
    private final List<Element> urlElements = new ArrayList<Element>();
    private final List<Element> scopeElements = new ArrayList<Element>();
    private final List<Element> rolesElements = new ArrayList<Element>();
    private final List<Element> childMenuItems = new ArrayList<Element>();

    private final Set<MenuScopeLicense> licenses = new HashSet<MenuScopeLicense>();

    /**
     * Nested menu items are kept here as raw elements and are not parsed.
     */
    public MenuItem(Element menuItem) {
        NodeList children = menuItem.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element child = (Element) node;
                if (MenuScope.NAME.nodeNamesMatch(child)) {
                    nameElements.add(child);
                } else if (MenuScope.URL.nodeNamesMatch(child)) {
                    urlElements.add(child);
                } else if (MenuScope.SCOPE.nodeNamesMatch(child)) {
                    scopeElements.add(child);
                } else if (MenuScope.ROLES.nodeNamesMatch(child)) {
                    rolesElements.add(child);
                } else if (MenuScope.MENUITEM.nodeNamesMatch(child)) {
                    childMenuItems.add(child);
                } else {
                    // Reached only when none of the five menu tags matched, and the lookup is
                    // exact, so chili is recorded but Chili is ignored.
                    MenuScopeLicense.getByNodeName(child.getNodeName()).ifPresent(licenses::add);
                }
            }
        }
    }

    /**
     * Compares the argument, ignoring case, with the whole text content of each name element and
     * returns at the first match, so Home matches home; an item with no name elements gives false.
     */
    public boolean hasName(String nodeName) {
        boolean hasName = false;
        
        for (Element name : nameElements) {
            if (nodeName.equalsIgnoreCase(name.getTextContent())) {
                return true;
            }
        }
        
        return hasName;
    }

    /**
     * An item with no url elements gives false, since anyMatch on an empty stream is false.
     */
    public boolean isURLAllowed(Predicate<Element> checkURL) {
        return urlElements.stream().anyMatch(checkURL);
    }
    
    /**
     * Returns the internal list itself, so a caller's changes to it alter this item.
     */
    public List<Element> getScopes() {
        return scopeElements;
    }
    
    public List<Element> getRoles() {
        return rolesElements;
    }
    
    /**
     * Yields raw nested elements; reading one as a menu item needs a new MenuItem built from it.
     */
    public Stream<Element> getChildren() {
        return childMenuItems.stream();
    }
    
    /**
     * True only if the constructor saw this license's tag among the children.
     */
    public boolean requiresLicense(MenuScopeLicense menuLicense) {
        return licenses.contains(menuLicense);
    }
    
}
