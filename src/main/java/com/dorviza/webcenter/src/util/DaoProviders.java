/*
 * Maps DAO interfaces to suppliers that look up their implementation beans, all held by one shared
 * instance whose table the static block fills. Callers pass an interface class to get and receive
 * the bean that LocalBeanFinder finds for the registered implementation class.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.dao.interfaces.DBDao;
import com.dorviza.webcenter.dao.interfaces.WorkflowDefinitionDao;
import com.dorviza.webcenter.dao.interfaces.WorkflowReportDao;
import com.dorviza.webcenter.dao.interfaces.WorkflowXMLMigrationDao;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.root.tasks.WorkflowDefinitionXMLDao;
import com.dorviza.webcenter.src.root.tasks.WorkflowReportXMLDao;
import com.dorviza.webcenter.src.root.tasks.WorkflowXMLMigrationDaoBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Resolves DoaMgrs and provides their mappings to implementations that can be CDI resolved
 */
public class DaoProviders {
    private static final DaoProviders SINGLETON = new DaoProviders();

    public static DaoProviders getInstance() {
        return SINGLETON;
    }

    static {
        // Runs after SINGLETON is built, because that field is declared first, and binds three
        // workflow DAO interfaces to their implementation classes.
        SINGLETON.add(WorkflowDefinitionDao.class, new DoaProvider<>(WorkflowDefinitionXMLDao.class));
        SINGLETON.add(WorkflowReportDao.class, new DoaProvider<>(WorkflowReportXMLDao.class));
        SINGLETON.add(WorkflowXMLMigrationDao.class, new DoaProvider<>(WorkflowXMLMigrationDaoBean.class));
    }

    final Map<Class<?>, Supplier<?>> interfaceToImplementation = new HashMap<>();

    private DaoProviders() {
    }

    private <T extends DBDao> void add(Class<T> interfaceClass, Supplier<T> mapping) {
        interfaceToImplementation.put(interfaceClass, mapping);
    }

    /**
     * An interface with no registration throws a WebCenterRemoteException with the
     * illegal-argument tag. Otherwise the unchecked cast holds because add only pairs a Class<T>
     * with a Supplier<T>.
     */
    public <T extends DBDao> T get(Class<T> interfaceClass) {
        Supplier<?> mapping = interfaceToImplementation.get(interfaceClass);
        if(mapping == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No such data access object defined " + interfaceClass + ", have you contacted the core team?");
        }
        return (T) mapping.get();
    }

    static class DoaProvider<T extends DBDao> implements Supplier<T> {
        private final Class<? extends T> implementationClass;

        public DoaProvider(Class<? extends T> implementationClass) {
            this.implementationClass = implementationClass;
        }

        @Override
        public T get() {
            // Each call does a new lookup; this supplier keeps no bean between calls.
            return LocalBeanFinder.find(implementationClass);
        }
    }
}
