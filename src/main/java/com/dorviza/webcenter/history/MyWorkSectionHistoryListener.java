/*
 * Writes history entries for My Work sections, which are HomepageSection objects. Changes go
 * through HomepageSectionHistoryComparison via compareWithinTransaction. Creation, deletion and
 * role additions or removals build messages through the util passed to executewithinTransaction.
 * Wherever role groups are listed, getRoleGroupNames resolves their ids to group names using the
 * AppContext from that callback.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionRolesAddedEvent;
import com.dorviza.webcenter.eventbus.event.myworksection.MyWorkSectionRolesRemovedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllMyWorkSectionEvents;
import com.dorviza.webcenter.history.compare.HomepageSectionHistoryComparison;
import com.dorviza.webcenter.history.util.HomepageSectionHistoryWriterUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.root.HomepageSectionRole;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class MyWorkSectionHistoryListener extends EventBusWatcherAllMyWorkSectionEvents implements GenericHistoryListener<MyWorkSectionEvent, HomepageSection> {

    /**
     * Only getRoleGroupNames writes to this logger, when resolving group names fails.
     */
    private static final Logger _logger = LogMgr.getLogger(MyWorkSectionHistoryListener.class);

    @Override
    public String getHistoryTypeLabel(MyWorkSectionEvent event) {
        return "My Work Section";
    }

    @Override
    public void onMyWorkSectionChangedEvent(MyWorkSectionChangedEvent event) {
        HomepageSection newSection = event.getNewSection();
        HomepageSection oldSection = event.getOldSection();
        // The comparison flag is false here; no import variant of this event is handled.
        compareWithinTransaction(event, ctx -> new HomepageSectionHistoryComparison(oldSection, newSection, false));
    }

    @Override
    public void onMyWorkSectionCreatedEvent(MyWorkSectionCreatedEvent event) {
        HomepageSection section = event.getSection();
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(section.getName(), hsb -> {
            // URL and scope lines are always written; the scope value is rendered through
            // HomepageSectionHistoryWriterUtil.getScopeString.
            hsb.addNewLine().append("With URL: ").append(section.getURL());
            hsb.addNewLine().append("With Scope: ").append(HomepageSectionHistoryWriterUtil.getScopeString(section.getScope()));
            hsb.addNewLine().append("My Work Section is visible to ");
            // A section without role groups, by CollectionUtils.checkForValue, is reported as
            // visible to all users instead of listing an empty group set.
            if (CollectionUtils.checkForValue(section.getRoleGroups())) {
                hsb.append("Group(s): ").append(getRoleGroupNames(ctx, section.getRoleGroups()));
            } else {
                hsb.append("all Users");
            }
        }));
    }

    @Override
    public void onMyWorkSectionDeletedEvent(MyWorkSectionDeletedEvent event) {
        executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getSection().getName()));
    }

    @Override
    public void onMyWorkSectionRolesAddedEvent(MyWorkSectionRolesAddedEvent event) {
        executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(
                hsb -> {
                    // The added and removed handlers share this header and differ only in the verb
                    // of the dash line.
                    hsb.append("The visibility list of My Work Section \"").append(event.getSection().getName()).append("\" was changed:");
                    hsb.addNewLineWithDash().append("The following Groups were added to the list: ").append(getRoleGroupNames(ctx, event.getHomepageSectionRoles()));
                }
        ));
    }

    @Override
    public void onMyWorkSectionRolesRemovedEvent(MyWorkSectionRolesRemovedEvent event) {
        executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(
                hsb -> {
                    hsb.append("The visibility list of My Work Section \"").append(event.getSection().getName()).append("\" was changed:");
                    hsb.addNewLineWithDash().append("The following Groups were removed from the list: ").append(getRoleGroupNames(ctx, event.getHomepageSectionRoles()));
                }
        ));
    }

    /**
     * Collects the role-group ids, loads the matching groups through GroupMgrDB and joins their
     * names with ", ". For ids "g1" and "g2" naming groups Admins and Editors, the result is
     * "Admins, Editors", in the order groupList was filled.
     */
    private String getRoleGroupNames(AppContext ctx, List<HomepageSectionRole> hpsRoles) {
        List<Group> groupList = new ArrayList<>();
        List<String> idList = hpsRoles.stream().map(HomepageSectionRole::getRoleGroupID).collect(Collectors.toList());
        try {
            new GroupMgrDB().loadSpecifiedGroupList(ctx, idList, groupList);
            return groupList.stream().map(Group::getName).collect(Collectors.joining(", "));
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "MyWorkSectionHistoryListener::getRoleGroupNames", e);
            return idList.stream().collect(Collectors.joining(", "));
        }
    }
}
