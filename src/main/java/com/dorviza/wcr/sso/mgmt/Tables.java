/*
 * Holds the shared WEBCENTER schema and one instance of each SSO table, and the schema's getTables
 * returns both.
 */
package com.dorviza.wcr.sso.mgmt;

import java.util.Arrays;
import java.util.List;

import org.jooq.Schema;
import org.jooq.Table;
import org.jooq.impl.SchemaImpl;

public class Tables {
    
    public static final Schema SCHEMA = new SchemaImpl("WEBCENTER") {
        
      private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    @Override
    public final List<Table<?>> getTables() {
          return Arrays.asList(
              SSO_INSTANCE_CONFIG,
              SSO_USER_CONFIG);
        }
      };

    /**
     * Created before SSO_USER_CONFIG because that table's foreign key reads this field while it
     * initializes.
     */
    public static final SSOInstanceConfigTable SSO_INSTANCE_CONFIG              = new SSOInstanceConfigTable(SCHEMA);
    public static final SSOUserConfigTable SSO_USER_CONFIG              = new SSOUserConfigTable(SCHEMA);

    

}
