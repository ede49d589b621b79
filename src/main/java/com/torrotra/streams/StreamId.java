package com.torrotra.streams;

import org.apache.commons.codec.binary.Base64;

@SuppressWarnings("WeakerAccess")
public class StreamId {
  /**
   * The caller's array is kept as is and handed back by getBytes; changing it after a string was
   * cached leaves that string stale.
   */
  private final byte[] id;
  private String asBase64;
  private String asUrlSafeBase64;

  public StreamId(byte[] id) {
    this.id = id;
  }

  public byte[] getBytes() {
    return id;
  }

  /**
   * returns the standard base64 encoding of the id
   *
   * @return standard Base64 encoding of the ID
   */
  @Override
  public final String toString() {
    // Lazy cache without locking; concurrent first calls may both encode, but they store equal
    // strings.
    if (asBase64 == null) {
      asBase64 = Base64.encodeBase64String(getBytes());
    }

    return asBase64;
  }

  /**
   * returns a URL-safe encoding of the ID
   * i.e., any HTTP URL escaping will not change the value of this id.
   * For use outside of HTTP URLs the caller is required to use a URL encoder/decoder.
   *
   * @return URL safe Base64 encoding of the ID
   */
  public final String toUrlSafeString() {
    if (asUrlSafeBase64 == null) {
      asUrlSafeBase64 = Base64.encodeBase64URLSafeString(getBytes());
    }

    return asUrlSafeBase64;
  }

  /**
   * Load a StreamId from a base64 encoded string
   * Canonical (no pad) or Padded base64 can be passed.
   *
   * @param id a Base64 encoded id (any form)
   * @return a StreamId
   */
  public static StreamId fromString(String id) {
    // Decodes both the standard and URL-safe alphabets, so output of either toString or
    // toUrlSafeString loads back to the same bytes.
    return new StreamId(Base64.decodeBase64(id));
  }
}
