/*
 * Shared string constants: connector ids, the UTF-8 charset and content-type values, the Cookie
 * header name, request attribute names, session header names, a session key, and compliance action
 * and audit names.
 */
package com.torrotra.constants;

public class LCConstants {

  // String constants
  public static final String CONNECTOR_ID_LC = "lc";
  public static final String CONNECTOR_ID_TW = "tw";
  public static final String CHAR_SET = "UTF-8";
  /**
   * Both content-type values spell out UTF-8 as their own literals, so changing CHAR_SET leaves
   * them untouched.
   */
  public static final String CONTENT_TYPE_JSON_UTF_8 = "application/json; charset=UTF-8";
  public static final String CONTENT_TYPE_HTML_UTF_8 = "text/html; charset=UTF-8";
  public static final String CONTENT_TYPE_PROTOBUF = "application/x-google-protobuf";
  public static final String COOKIE_HEADER = "Cookie";
  /**
   * These attribute names share the com.torrotra.runtime.commons prefix and differ only in their
   * last segment.
   */
  public static final String CREDENTIAL_ATTR_NAME = "com.torrotra.runtime.commons.credentials.icredential";
  public static final String THREAD_ID_ATTR_NAME = "com.torrotra.runtime.commons.threadid";
  public static final String MESSAGE_ID_ATTR_NAME = "com.torrotra.runtime.commons.messageid";
  public static final String SESSION_TTL_HEADER = "session-ttl-seconds";
  public static final String ACTIVITY_TIMEOUT_EXPIRATION_TIME_HEADER = "activity-timeout-expiration-time-seconds";
  public static final String SESSION_KEY = "compliance_session_key";
  public static final String ACTION_NEW_NEWSSION = "newsession";
  public static final String ACTION_ADD_COMPLIANCE_USER = "adduser";
  public static final String ACTION_REM_COMPLIANCE_USER = "remuser";
  public static final String AUDIT_SESSION_LOG = "sessionlog";
  public static final String COMPLIANCE_OFFICER_LIST = "listofficers";

}
