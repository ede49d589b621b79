package com.torrotra.constants;

/**
 * Enumeration representing Symphony error codes.
 *
 */
public enum SymphonyErrorCode implements com.torrotra.util.ErrorToken {

  /** When an Organization has reached its limit */
  FIRM_LIMIT_EXCEEDED,

  /** When a User has reached its limit */
  USER_LIMIT_EXCEEDED,

  /** When user tries to use features he is not entitled to */
  USER_NOT_ENTITLED,

  /** When a duplicate stream name is being set */
  DUPLICATE_STREAM_NAME,

  /** Any error related to missing connections */
  CONNECTIONS_MISSING,

  /** Violation of Chinese Walls */
  INFOBARRIER_VIOLATION,
  /**
   * Inserting a constant above another shifts the ordinal of every later constant. name() is
   * unaffected.
   */
  MISSING_ARGUMENTS,

  /** When trying to activate a room which is already active */
  ROOM_ALREADY_ACTIVE,
  GENERIC,

  /** A room already has a particular user as an owner */
  USER_ALREADY_OWNER,

  /** Only non-owner room members can be promoted to owner */
  CAN_ONLY_PROMOTE_NON_OWNER,

  /** Not possible to make specific room member as an owner */
  NOT_POSSIBLE_TO_ELECT_OWNER,

  /** To represent when there is an error while doing policy enforcement checks on feature usage */
  POLICY_ENFORCEMENT,

}
