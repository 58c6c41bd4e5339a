package com.dorviza.wcr.sso.mgmt;

import org.jooq.impl.AbstractKeys;

/**
 * The keys of the sign-on tables, made through jOOQ's key factory.
 */
class Keys extends AbstractKeys {
}
