/*
 * Records changes to a location's name, code, address and contact fields as dash lines in the
 * shared history builder. Each handler passes a label plus the old and new getters to
 * `HistoryUtil`. A caller can supply a name to report for the comparison. Without one, the new
 * location's own name is used.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.LocationComparator;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Location;

import java.util.Optional;
import java.util.function.Supplier;

public class LocationHistoryComparison extends HistoryComparison<Location> implements LocationComparator {

    /**
     * Optional source for the reported name; it may be null. It is read only when `getName` runs,
     * not at construction.
     */
    private final Supplier<String> nameSupplier;

    /**
     * `name` is stored as given, and a null value is allowed. The `isImport` flag is passed on to
     * the parent unchanged.
     */
    public LocationHistoryComparison(Supplier<String> name, Location oldValue, Location newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
        nameSupplier = name;
    }

    public void handleNameDifference(Location oldLocation, Location newLocation) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Name", oldLocation::getName, newLocation::getName));
    }

    public void handleShortNameDifference(Location oldLocation, Location newLocation) {
        // The short name field appears in the history under the label "Location Code".
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Location Code", oldLocation::getShortName, newLocation::getShortName));
    }

    public void handleAddress1Difference(Location oldLocation, Location newLocation) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Address1", oldLocation::getAddress1, newLocation::getAddress1));
    }

    public void handleAddress2Difference(Location oldLocation, Location newLocation) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Address2", oldLocation::getAddress2, newLocation::getAddress2));
    }

    public void handleCityDifference(Location oldLocation, Location newLocation) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("City", oldLocation::getCity, newLocation::getCity));
    }

    public void handleStateDifference(Location oldLocation, Location newLocation) {
        // The state field appears under the combined label "State/Province", and the postal code
        // below it under "Zip/Postal Code".
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("State/Province", oldLocation::getState, newLocation::getState));
    }

    public void handlePostalCodeDifference(Location oldLocation, Location newLocation) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Zip/Postal Code", oldLocation::getPostalCode, newLocation::getPostalCode));
    }

    public void handleCountryDifference(Location oldLocation, Location newLocation) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Country", oldLocation::getCountry, newLocation::getCountry));
    }

    public void handlePhoneDifference(Location oldLocation, Location newLocation) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Phone", oldLocation::getPhone, newLocation::getPhone));
    }

    public void handleFaxDifference(Location oldLocation, Location newLocation) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Fax", oldLocation::getFax, newLocation::getFax));
    }

    @Override
    protected Optional<String> getName() {
        if (nameSupplier == null) return Optional.ofNullable(newValue.getName());
        return Optional.ofNullable(nameSupplier.get());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
