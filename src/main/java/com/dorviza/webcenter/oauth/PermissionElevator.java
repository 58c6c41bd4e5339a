/*
 * Raises a caller's permission. An explicit elevated-permission bit flag is ORed into the
 * permission. Failing that, a bearer access token together with a cloud caller ID selects one of
 * the enum's rules by its caller ID.
 */
package com.dorviza.webcenter.oauth;

import com.dorviza.util.BitFlag;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Permission;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Enum which holds functionality to map known tokens to implementations in {@link PermissionElevatorLogic} to
 * alter the permissions based on the tokens information.
 */
public enum PermissionElevator implements PermissionElevatorLogic
{
  /**
   * The ECC viewer will get download rights if it had view rights.
   */
  ECC_VIEWER("esi:ecc-view") {
    @Override
    public Permission elevate(@Nullable Permission permission)
    {
      // A null permission stays null, since there are no view rights to extend.
      if (permission != null && permission.isView())
        permission.setDownload(true);
      return permission;
    }
  },

  /**
   * IA-CAD always gets full permissions.
   */
  IA_CAD("esi:ia-cad") {
    @Override public Permission elevate(Permission permission)
    {
      // With no permission at all, a new one is created so the admin rights can still be set.
      if (permission == null)
        permission = new Permission();
      permission.setAdminPerm();
      return permission;
    }
  };

  /**
   * Filled once by the static block from values(). Two constants with the same caller ID would
   * leave only the later one mapped.
   */
  private static final Map<String, PermissionElevator> callerMap = new HashMap<>();
  private static final Logger log = LogMgr.getLogger(PermissionElevator.class);

  static {
    for (PermissionElevator permissionElevator : values())
      callerMap.put(permissionElevator.callerID, permissionElevator);
  }

  private final String callerID;

  PermissionElevator(String callerID)
  {
    this.callerID = callerID;
  }

  public static Permission elevatePermission(AccessControlObject aco, @Nullable Permission permission)
  {
    // The bit flag wins outright: when it is present, the token and caller are never consulted.
    Optional<BitFlag> bitFlag = aco.getPermissionContext().getElevatedPermissions();
    if (bitFlag.isPresent())
    {
      log.log(Level.WARNING, "Permission elevation called with bitflag " + bitFlag.get().getValue());
      Permission elevatedPermission = Permission.fromBitFlag(bitFlag.get());
      return Permission.ORPermissions(permission, elevatedPermission);
    }
    Optional<String> token = aco.getPermissionContext().getBearerToken();
    Optional<String> caller = aco.getPermissionContext().getCloudCallID();
    if (token.isPresent() && caller.isPresent())
    {
      // Only tokens whose token_type claim equals "access_token" are elevated. Any other token
      // returns the permission unchanged, as does a caller ID missing from callerMap.
      if (!"access_token".equals(OAuthUtil.claimFromToken(token.get(), "token_type")))
        return permission;
      PermissionElevator elevator = callerMap.get(caller.get());
      if (elevator == null)
        return permission;
      return elevator.elevate(permission);
    }
    return permission;
  }
}
