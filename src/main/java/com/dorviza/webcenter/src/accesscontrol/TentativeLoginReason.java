package com.dorviza.webcenter.src.accesscontrol;

/**
 * Why a session was let in only tentatively; a tentative session is not counted as active.
 */
public enum TentativeLoginReason {
    TOO_MANY_SESSIONS_FOR_USER
}
