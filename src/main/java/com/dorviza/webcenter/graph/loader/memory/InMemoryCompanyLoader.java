/*
 * Loads and saves Company objects in the in-memory model and also finds a company's locations by
 * following its links in the graph.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.Location;

import java.util.List;
import java.util.stream.Collectors;
import com.dorviza.webcenter.graph.loader.ICompanyLoader;
import com.dorviza.webcenter.graph.saver.ICompanySaver;

/**
 * Loads Company objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryCompanyLoader extends InMemorySaver<Company> implements ICompanyLoader, ICompanySaver {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.COMPANY;
    }

    /**
     * The locations linked from the company in the graph.
     */
    @Override
    public List<Location> loadLocations(Company company) {
        // Follows the company's outgoing graph links, keeps only LOCATION ones and resolves each
        // one through the model. A link the model cannot resolve throws noSuchEntityException and
        // is not skipped, so one missing location fails the whole call.
        return datamodel.getGraph()
                .outgoing(EntityTypes.company.reference(company))
                .filter(EntityType.LOCATION)
                .map(l -> (Location) datamodel.getReference(l).orElseThrow(() -> IndexUtils.noSuchEntityException(l)))
                .collect(Collectors.toList());
    }

    @Override
    protected void copy(Company source, Company target) {
        // State is copied from source onto target, so the target object keeps its identity.
        target.copy(source);
    }
}
