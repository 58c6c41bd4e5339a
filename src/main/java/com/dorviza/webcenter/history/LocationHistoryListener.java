/*
 * Turns location events from the event bus into history entries. Info changes hand a
 * LocationHistoryComparison factory to the inherited compareWithinTransaction; merges, creation
 * and deletion hand a message-building lambda to executewithinTransaction, which supplies the
 * AppContext and the writer util. Info-change and deletion entries take the company name from the
 * event when it carries a Company. Otherwise, and always for merges and creation, the name is
 * looked up by company id through CompanyHistoryWriterUtil with the supplied context.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.location.LocationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.location.LocationsMergedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllLocationEvents;
import com.dorviza.webcenter.history.compare.LocationHistoryComparison;
import com.dorviza.webcenter.history.util.CompanyHistoryWriterUtil;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Bean-managed transaction demarcation means the container does not open a transaction around
 * these handlers.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class LocationHistoryListener extends EventBusWatcherAllLocationEvents implements GenericHistoryListener<LocationEvent, Location> {

    @Override
    public String getHistoryTypeLabel(LocationEvent event) {
        return "Location";
    }

    @Override
    public void onLocationInfoChangedEvent(LocationInfoChangedEvent event) {
        Location oldLocation = event.getOldLocation();
        Location newLocation = event.getNewLocation();
        Optional<Company> optCompany = event.getCompany();
        // The name supplier only runs when the comparison asks for it, so any company lookup
        // happens inside the transactional callback. The format leaves the outer quotes open. For
        // a location "Main" of company "Acme" it yields Main" of Company "Acme, which reads as
        // "Main" of Company "Acme" once the caller wraps it in quotes. The trailing false is the
        // same flag slot the other listeners fill with false for non-import changes.
        compareWithinTransaction(event, ctx -> new LocationHistoryComparison(
                () -> String.format("%s\" of Company \"%s", newLocation.getName(),
                        optCompany.isPresent() ? optCompany.get().getName() : CompanyHistoryWriterUtil.get().getCompanyName(ctx, newLocation.getCompanyId())),
                oldLocation,
                newLocation,
                false
        ));
    }

    @Override
    public void onLocationsMergedEvent(LocationsMergedEvent event) {
        Location location = event.getLocation();
        List<Location> sourceLocations = event.getSourceLocations();
        executewithinTransaction(event, (ctx, util) -> {
            // The company name is looked up once, before the message is built, and reused in both
            // branches below.
            String companyName = CompanyHistoryWriterUtil.get().getCompanyName(ctx, location.getCompanyId());
            return util.getCustomMessage(hsb -> {
                // A merge whose only source has the target's own object id changed nothing, so it
                // gets a single sentence instead of a list.
                if (sourceLocations.size() == 1 && Objects.equals(sourceLocations.get(0).getObjectID(), location.getObjectID())) {
                    hsb.append("The Location \"").append(location.getName()).append("\" of Company \"").append(companyName)
                            .append("\" was merged with Location \"").append(location.getName()).append("\" of Company \"").append(companyName)
                            .append("\" without making changes");
                } else {
                    // Every other case ends up here, including an empty source list, which
                    // produces just the header line ending in a colon.
                    hsb.append("The following Locations were merged to Location \"").append(location.getName())
                            .append("\" of Company \"").append(companyName).append("\":");
                    for (Location source : sourceLocations) {
                        // Each source gets its own dash line, labelled with companyName, the
                        // target's company looked up above, not with a per-source lookup.
                        hsb.addNewLineWithDash().append(source.getName()).append(" of Company \"").append(companyName).append("\"");
                    }
                }
            });
        });
    }

    @Override
    public void onLocationCreatedEvent(LocationCreatedEvent event) {
        Location location = event.getLocation();
        // The company clause is appended directly after the generic created text on the same line;
        // only the optional fields below start new lines.
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(location.getName(), hsb -> {
            hsb.append(" for Company \"").append(CompanyHistoryWriterUtil.get().getCompanyName(ctx, location.getCompanyId())).append("\"");
            // Each optional field gets a line only when StringUtils.checkForValue accepts it,
            // always in this fixed order. A location with only City and Phone set yields exactly
            // two extra lines, City first.
            if (StringUtils.checkForValue(location.getShortName())) {
                hsb.addNewLine().append("With Location Code: ").append(location.getShortName());
            }
            if (StringUtils.checkForValue(location.getAddress1())) {
                hsb.addNewLine().append("With Address1: ").append(location.getAddress1());
            }
            if (StringUtils.checkForValue(location.getAddress2())) {
                hsb.addNewLine().append("With Address2: ").append(location.getAddress2());
            }
            if (StringUtils.checkForValue(location.getCity())) {
                hsb.addNewLine().append("With City: ").append(location.getCity());
            }
            if (StringUtils.checkForValue(location.getState())) {
                hsb.addNewLine().append("With State/Province: ").append(location.getState());
            }
            if (StringUtils.checkForValue(location.getPostalCode())) {
                hsb.addNewLine().append("With Zip/Postal Code: ").append(location.getPostalCode());
            }
            if (StringUtils.checkForValue(location.getCountry())) {
                hsb.addNewLine().append("With Country: ").append(location.getCountry());
            }
            if (StringUtils.checkForValue(location.getPhone())) {
                hsb.addNewLine().append("With Phone: ").append(location.getPhone());
            }
            if (StringUtils.checkForValue(location.getFax())) {
                hsb.addNewLine().append("With Fax: ").append(location.getFax());
            }
        }));
    }

    @Override
    public void onLocationDeletedEvent(LocationDeletedEvent event) {
        Location location = event.getLocation();
        executewithinTransaction(event, (ctx, util) -> {
            // The name embeds inner quotes in the same way as the info-change supplier, so the
            // deleted string reads "Main" of Company "Acme" after the util quotes it.
            String name = location.getName() + "\" of Company \"" + (event.getCompany().isPresent() ? event.getCompany().get().getName() :
                    CompanyHistoryWriterUtil.get().getCompanyName(ctx, location.getCompanyId()));
            return util.getGenericDeletedString(name);
        });
    }
}
