package com.dorviza.webcenter.vdp.permission;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.shared.util.TripleMap;
import com.google.gson.annotations.JsonAdapter;

import java.util.Optional;

/**
 * Holds a map containing permissions for a specific entity.
 */
@JsonAdapter(VDPPermissionMapAdapter.class)
public class VDPPermissionMap {

    /**
     * The permissions
     */
    private TripleMap<EntityType, String, VDPPermission> permissions = new TripleMap<>();

    /**
     * Sets the permissions of a specific user-group, role or user.
     *
     * @param ref        The entity reference
     * @param permission The permission
     */
    public void setPermissions(EntityReference ref, VDPPermission permission) {
        // A null reference fails here, since its type and id are read before anything is stored.
        this.permissions.put(ref.getType(), ref.getId(), permission);
    }

    /**
     * Sets the permissions of a specific user-group, role or user.
     *
     * @param type       The entity reference type
     * @param entityId   The entity reference id
     * @param permission The permission
     */
    public void setPermissions(EntityType type, String entityId, VDPPermission permission) {
        this.permissions.put(type, entityId, permission);
    }

    /**
     * Gets the permissions map.
     *
     * @return The current permissions
     */
    public TripleMap<EntityType, String, VDPPermission> getPermissions() {
        // Returns the live map rather than a copy, so changes made by the caller alter this
        // object's permissions.
        return permissions;
    }

    /**
     * Gets the permission of a specific user-group.
     *
     * @param ref The entity reference
     */
    public Optional<VDPPermission> getPermission(EntityReference ref) {
        // Empty when no permission is stored for this exact type and id pair.
        return Optional.ofNullable(
            this.permissions.get(ref.getType(), ref.getId())
        );
    }

}
