package com.dorviza.webcenter.oauth;

import com.dorviza.webcenter.src.root.Permission;

import javax.annotation.Nullable;

/**
 * Interface which is implemented by the different elevator mechanisms. The given {@link Permission} may be null.
 */
interface PermissionElevatorLogic
{
  /**
   * May change the argument in place and return it. A null argument may come back as null.
   */
  Permission elevate(@Nullable Permission permission);
}
