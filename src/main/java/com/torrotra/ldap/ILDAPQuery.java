package com.torrotra.ldap;

import com.torrotra.ldap.exception.LDAPException;

import java.io.Closeable;
import java.util.Collection;

/**
 * Base interface for LDAP queries
 *
 */
public interface ILDAPQuery extends Closeable {

    /**
     * Base method for initialization of the LDAP client
     * @throws LDAPException
     */
    void init() throws LDAPException;

    /**
     * Returns group members
     *  
     * @param groupIdentifier
     * @throws LDAPException
     */
    Collection<String> getGroupMembers(String groupIdentifier) throws LDAPException;
}
