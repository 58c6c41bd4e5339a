/*
 * Declares lookups keyed by DAM id: an OpenID DAM connection, a node id built from a DAM path, and
 * a client registration for a client id; DAMConnectionIdentifiers picks the connection by id, by
 * name or by neither.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.oauth.ClientRegistration;
import com.dorviza.webcenter.src.dam.DAMConnection;

import jakarta.annotation.Nullable;

import java.io.Serializable;
import java.util.Optional;

public interface S2BridgeIntegrationTM {

   public static final String JNDI_NAME = "CloudViewerTM";

   @Nullable
   public DAMConnection getOpenIDDAMConnection(String damId);

   @Nullable
   public String constructNodeId(String damId, String damPath);

   @Nullable
   public String constructNodeId(String damId, String damPath, @Nullable DAMConnectionIdentifiers damConnectionIdentifiers);

   /**
    * Both parts may be null: fromId and fromName set exactly one and empty sets neither, while the
    * canonical constructor also allows both.
    */
   public record DAMConnectionIdentifiers(@Nullable String id, @Nullable String name) implements Serializable {

      public static DAMConnectionIdentifiers fromId(final String id) { return new DAMConnectionIdentifiers(id, null); }

      public static DAMConnectionIdentifiers fromName(final String name) { return new DAMConnectionIdentifiers(null, name); }

      public static DAMConnectionIdentifiers empty() { return new DAMConnectionIdentifiers(null, null); }

      /**
       * Wraps the nullable component in Optional; the generated id() and name() accessors still
       * return the raw value, null included.
       */
      public Optional<String> getID() {
         return Optional.ofNullable(id);
      }

      public Optional<String> getName() {
         return Optional.ofNullable(name);
      }
   }

   public ClientRegistration getClientRegistration(final String clientId, final DAMConnectionIdentifiers identifiers);
}
