package com.torrotra.email;

/**
 * An interface used to abstract out the region detection.
 */
public interface IRegionResolver {
  /**
   * Return the pod's region.
   *
   * @return String a pods region
   */
  String resolveRegion();

  /**
   * Return the region associated with the specified host.
   *
   * @return String a pods region
   */
  String resolveRegion(String host);
}
