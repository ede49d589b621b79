/*
 * Resolves an external credential from a servlet request and response, reporting failure through
 * the checked ApplicationEntitlementException.
 */
package com.torrotra.credentials;

import com.torrotra.exceptions.ApplicationEntitlementException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IUserCredentialHelper {

    IExternalCredential getCredentials(
            HttpServletRequest request,
            HttpServletResponse response)
            throws ApplicationEntitlementException ;

}
