package com.dorviza.webcenter.oauth;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Permission;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public enum PermissionElevator implements PermissionElevatorLogic {

  /**
   * this constant holds a mapping for the diverse oauth callers and a class, which implements the
   * elevator logic
   */
  ECC_VIEWER("esi:ecc-view") { // @formatter:off
    @Override
    public Permission elevate(@Nullable Permission permission) {
      // do nothing if the users don't have already a permission at all
      if (permission != null && permission.isView()) {
        // Download is added only on top of an existing view right. Otherwise the permission comes
        // back unchanged.
        permission.setDownload(true);
      }
      return permission;
    }
    // @formatter:on
  },
  IA_CAD("esi:ia-cad") { // @formatter:off
    @Override
    public Permission elevate(@Nullable Permission permission) {
      // grant admin permission, but do nothing if the user doesn't have a permission at all
      if (permission != null) {
        permission.setAdminPerm();
      }
      return permission;
    }
    // @formatter:on
  };

  /**
   * Filled once at class load from all constants. Two constants with the same caller ID would
   * leave only the later one here.
   */
  private final static Map<String, PermissionElevator> callerMap;
  static {
    callerMap = new HashMap<>();
    for (final PermissionElevator elevator : PermissionElevator.values()) {
      callerMap.put(elevator.callerID, elevator);
    }
  }

  // stores the identifier of the oauth caller
  private PermissionElevator(final String callerID) {
    this.callerID = callerID;
  }

  // the identifier for the caller
  private final String callerID;

  /**
   * Elevates only for OAuth access tokens whose caller ID matches a constant. Every other case
   * returns the given permission unchanged. Elevators change the passed object in place and return
   * it, so null stays null.
   */
  public static Permission elevatePermission(final AccessControlObject aco,
      @Nullable final Permission permission) {
    final TokenInfo tokenInfo = aco.getTokenInfo();
    // if the AccessControlObject has an oauth token which matches the pattern for an access token
    if (tokenInfo != null && StringUtils.checkForValue(tokenInfo.getToken())
        && "access_token".equals(OAuthUtil.claimFromToken(tokenInfo.getToken(), "token_type"))) {
      // try to fetch the PermissionElevator, which matches the call's caller ID
      final PermissionElevator elevator = callerMap.get(tokenInfo.getCaller());
      if (elevator == null) {
        return permission;
      } else {
        // and apply the elevator's logic
        return elevator.elevate(permission);
      }
    } else {
      return permission;
    }
  }
}
