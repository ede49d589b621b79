package com.torrotra.common;

import java.util.List;

/**
 * Holds one page of query results plus paging counters, with subclasses supplying the typed list.
 * The counters default to 0 and are never checked against each other or the list size.
 */
public abstract class QueryResult {

  private String name;


	private String type;

	/**
	 * Counts every match, not just the ones on this page.
	 */
	private long totalNumberFound;

	private long startNumber;

	/**
	 * Set separately and not derived from getResults().size().
	 */
	private long numberReturned;

	// used for pagination
  private long  nextStartNumber;

  /** get the list of objects returned */
  public abstract List<?> getResults();

  /**
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * @param type
   *          the type to set
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * @return the totalNumberFound
   */
  public long getTotalNumberFound() {
    return totalNumberFound;
  }

  /**
   * @param totalNumberFound
   *          the totalNumberFound to set
   */
  public void setTotalNumberFound(long totalNumberFound) {
    this.totalNumberFound = totalNumberFound;
  }

  /**
   * @return the startNumber
   */
  public long getStartNumber() {
    return startNumber;
  }

  /**
   * @param startNumber
   *          the startNumber to set
   */
  public void setStartNumber(long startNumber) {
    this.startNumber = startNumber;
  }

  /**
   * @return the numberReturned
   */
  public long getNumberReturned() {
    return numberReturned;
  }

  /**
   * @param numberReturned
   *          the numberReturned to set
   */
  public void setNumberReturned(long numberReturned) {
    this.numberReturned = numberReturned;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the nextStartNumber
   */
  public long getNextStartNumber() {
    return nextStartNumber;
  }

  /**
   * @param nextStartNumber
   *          the nextStartNumber to set
   */
  public void setNextStartNumber(long nextStartNumber) {
    this.nextStartNumber = nextStartNumber;
  }

  /**
   * Lists the counters and names but not the results themselves.
   */
  @Override
  public String toString() {
    return "QueryResult [name=" + name + ", type=" + type + ", totalNumberFound=" + totalNumberFound
        + ", startNumber=" + startNumber + ", numberReturned=" + numberReturned + ", nextStartNumber="
        + nextStartNumber + "]";
  }
}
