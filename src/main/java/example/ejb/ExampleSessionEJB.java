package example.ejb;

import jakarta.ejb.EJBException;

/**
 * Example EJB business interface.
 */
public interface ExampleSessionEJB {

  /**
   * JNDI name under which this EJB is looked up.
   */
  public static final String JNDI_NAME = 
    "webcenter/ejb/ExampleSessionEJB"; 

  /**
   * Your business method(s).
   */
  public void replaceWithRealBusinessMethod() throws EJBException;
}
