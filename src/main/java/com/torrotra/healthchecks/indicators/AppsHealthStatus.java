/*
 * Gathers server health from the Catalina JMX domain's deployed web modules plus indicators
 * registered under an underscore-prefixed name, with both kinds sharing one map of name to
 * up/down. A single scheduled thread runs updateHealthStatus immediately on construction and then
 * every interval, storing a copy of getServerStatus in the volatile lastStatus that
 * getLastServerStatus hands out. getServerStatus builds its map from getDeployedAppsStatus and
 * getRegisteredStatus, and any JMX failure collapses the whole result to the shared INVALID_STATUS
 * map. isImportant tells web apps and indicators apart by the leading underscore. shutDown stops
 * further scheduled runs.
 */
package com.torrotra.healthchecks.indicators;

import com.google.common.annotations.VisibleForTesting;
import com.torrotra.healthchecks.transport.Health;
import com.torrotra.util.NameableThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsHealthStatus {

  private static final Logger LOG = LoggerFactory.getLogger(AppsHealthStatus.class);

  /**
   * System property holding the refresh interval in whole seconds; text that Long.valueOf rejects,
   * such as "1m", leaves the 60-second field default.
   */
  public static final String HEALTH_INDICATOR_PROPERTY = "health.indicator.interval";
  /**
   * Comma-separated app names to skip, each trimmed and lower-cased before joining the built-in
   * exclusions.
   */
  public static final String HEALTH_EXCLUDE_PROPERTY = "health.indicator.exclude";
  public static final String DEFAULT_HEALTH_INTERVAL_CHECK = "60";

  /**
   * Sentinel compared by identity in getServerStatus; when JMX lookups fail callers get this exact
   * unmodifiable map with ERROR mapped to false.
   */
  @VisibleForTesting
  static final Map<String, Boolean> INVALID_STATUS = Collections.singletonMap("ERROR", false);

  /**
   * The empty entry excludes the root context, whose text after the last '/' is empty; every entry
   * is lower case because names are lower-cased before lookup.
   */
  private final Set<String> excludedApps = new HashSet<String>() {{
    add("");
    add("client");
    add("admin-console");
    add("manager");
    add("host-manager");
    add("support");
  }};

  /**
   * Concurrent map because the scheduler thread iterates it in getRegisteredStatus while
   * registerHealthIndicator may add entries from other threads.
   */
  private final Map<String, HealthIndicator> registeredIndicators = new ConcurrentHashMap<>();

  private long healthIndicatorInterval = 60L;
  /**
   * Replaced as a whole by the scheduler thread; volatile makes each new map visible to readers
   * without locking, and it stays empty until the first run finishes.
   */
  private volatile Map<String, Boolean> lastStatus = Collections.emptyMap();
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NameableThreadFactory("healthinidicator", true));

  public AppsHealthStatus() {
    // loading the properties here figure out the interval check and how often it should update
    try {
      String systemProperty = System.getProperty(HEALTH_INDICATOR_PROPERTY, DEFAULT_HEALTH_INTERVAL_CHECK);
      healthIndicatorInterval = Long.valueOf(systemProperty);
      LOG.info("Health Indicator Interval set to {} seconds", healthIndicatorInterval);
    } catch (Exception e) {
      LOG.warn("Could not parse Health Indicator Interval, will default to {} seconds", healthIndicatorInterval);
    }

    try {
      String systemProperty = System.getProperty(HEALTH_EXCLUDE_PROPERTY, "");
      // With the default empty property, split yields one empty string, which is already excluded;
      // " Foo, Bar" adds "foo" and "bar".
      String[] toExclude = systemProperty.split(",");
      for (String s : toExclude) {
        excludedApps.add(s.trim().toLowerCase());
      }
      LOG.info("Excluded apps in Health Indicator are ['{}']", StringUtils.join(excludedApps, "','"));
    } catch (Exception e) {
      LOG.warn("Could not parse Excluded Apps in Health Indicator, will default to ['{}']", StringUtils.join(excludedApps, "','"));
    }

    // Initial delay 0 runs the first update at once on the scheduler thread; the interval must be
    // positive, since scheduleAtFixedRate rejects 0 or less with IllegalArgumentException.
    executor.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        updateHealthStatus();
      }
    }, 0, healthIndicatorInterval, TimeUnit.SECONDS);
  }

  public void shutDown() {
    if ((executor != null) && !executor.isTerminated()) {
      // Lets a running update finish but starts no further runs; lastStatus keeps its last value.
      executor.shutdown();
    }
  }

  // we shouldn't need to call this method directly. the scheduler is to update this periodically
  @VisibleForTesting
  void updateHealthStatus() {
    // Copies the result, so even the shared INVALID_STATUS sentinel is stored as a fresh mutable
    // map.
    lastStatus = new HashMap<>(getServerStatus());
  }

  /**
   * A name not starting with '_' counts as a web app and is always important; an indicator must be
   * passed in its stored key form, for example "_db" for one registered as "DB", or it is reported
   * unimportant.
   */
  public boolean isImportant(String healthIndicator) {
    if (isWebApp(healthIndicator)) {
      return true;
    }

    HealthIndicator indicator = registeredIndicators.get(healthIndicator);
    if (indicator == null) {
      return false;
    }

    return indicator.getPriority() == HealthIndicatorPriority.HIGH;
  }

  private boolean isWebApp(String healthIndicator) {
    // charAt(0) throws StringIndexOutOfBoundsException for an empty name.
    return healthIndicator.charAt(0) != '_';
  }

  public Map<String, Boolean> getLastServerStatus() {
    // Returns a sorted copy, so callers cannot alter the stored snapshot.
    return new TreeMap<>(lastStatus);
  }

  public Map<String, Boolean> getServerStatus() {
    try {
      Map<String, Boolean> result = new TreeMap<>();
      // get the applications status

      Map<String, Boolean> apps = getDeployedAppsStatus();
      // Identity check: a failed app query discards indicator results too and reports only ERROR
      // mapped to false.
      if (apps == null || apps == INVALID_STATUS) {
        return INVALID_STATUS;
      }

      result.putAll(apps);

      // Indicators are added after apps, so on an equal key the indicator's value wins.
      result.putAll(getRegisteredStatus());
      return result;
    } catch (Exception e) {
      LOG.error("Could not get server status", e);
    }
    return INVALID_STATUS;
  }

  public Map<String, Boolean> getDeployedAppsStatus() {
    try {
      Map<String, Boolean> result = new TreeMap<>();

      MBeanServer server = findServer(); // will return the server that manages the Catalina domain

      if (server == null) {
        return INVALID_STATUS; // server is not properly configured to handle this request. return ERROR
      }

      // Pattern query with a null filter returns every web module MBean in the domain.
      Set<ObjectName> instances = server.queryNames(new ObjectName("Catalina:j2eeType=WebModule,*"), null);

      for (ObjectName each : instances) {
        try {
          String name = each.getKeyProperty("name");
          if (name == null) {
            continue;
          }

          // Keeps the text after the last '/'. For example, //localhost/Foo becomes "foo", and the
          // root context //localhost/ becomes "". The query matches the name as deployed, "Foo".
          int index = name.lastIndexOf("/") + 1;
          String deployedName = name.substring(index).trim();
          // Lower case is used for the result key and exclusion check, while deployedName keeps
          // its case for the docBase and baseName match in isWorking.
          name = deployedName.toLowerCase();

          if (exclude(name)) {
            continue;
          }

          result.put(name, isWorking(deployedName, server));

        } catch (Exception e) {
          // One failing module is logged and skipped so the others still report.
          LOG.error("Could not get jmx status for {}", each, e);
        }

      }
      return result;

    } catch (MalformedObjectNameException mex) {
      // Only this exception is caught here; other failures propagate to getServerStatus, which
      // returns INVALID_STATUS.
      LOG.error("Could not get server status", mex);
    }


    return INVALID_STATUS;
  }

  /**
   * Same module walk and exclusions as getDeployedAppsStatus but returns lower-cased names with no
   * STARTED check, and an empty set when no Catalina server exists.
   */
  public Set<String> getDeployedAppsName() {

    MBeanServer server = findServer();
    if (server == null) {
      return Collections.EMPTY_SET;
    }

    try {
      Set<ObjectName> instances = server.queryNames(new ObjectName("Catalina:j2eeType=WebModule,*"), null);
      Set<String> names = new HashSet<>(instances.size());

      for (ObjectName each : instances) {
        try {
          String name = each.getKeyProperty("name");
          if (name == null) {
            continue;
          }

          int index = name.lastIndexOf("/") + 1;
          name = name.substring(index).trim().toLowerCase();

          if (exclude(name)) {
            continue;
          }

          names.add(name);

        } catch (Exception e) {
          LOG.error("Could not get jmx status for {}", each, e);
        }
      }

      return names;

    } catch (MalformedObjectNameException e) {
      LOG.error("Failed to retrieve the instances from MBeanServer", e);
    }

    return Collections.EMPTY_SET;

  }

  public Map<String, Boolean> getRegisteredStatus() {
    Map<String, Boolean> result = new TreeMap<>();
    for (Map.Entry<String, HealthIndicator> h : registeredIndicators.entrySet()) {
      // health() runs synchronously on the calling thread; an exception ends the loop and
      // propagates, and getServerStatus then returns INVALID_STATUS.
      Status s = h.getValue().health().getStatus();
      if (s == Status.UP) {
        result.put(h.getKey(), true);
      } else {
        // Any status other than UP, including UNKNOWN, maps to false.
        result.put(h.getKey(), false);
      }
    }
    return result;
  }

  public Map<String, Health> getDetailedHealthChecks() {
    try {
      Map<String, Health> result = new TreeMap<>();
      for (Map.Entry<String, HealthIndicator> h : registeredIndicators.entrySet()) {
        result.put(h.getKey(), h.getValue().health());
      }
      return result;
    } catch (Exception e) {
      LOG.error("Could not fetch detailed health checks", e);
    }
    return Collections.emptyMap();
  }

  private Boolean isWorking(String name, MBeanServer server) {
    try {
      // Working means exactly one STARTED module whose docBase or baseName equals the deployed
      // name. Zero or several matches count as not working.
      QueryExp exp = Query.and(Query.or(Query.eq(Query.attr("docBase"), Query.value(name)), Query.eq(Query.attr("baseName"), Query.value(name))), Query.eq(Query.attr("stateName"), Query.value("STARTED")));
      Set<ObjectInstance> instances = server.queryMBeans(new ObjectName("Catalina:j2eeType=WebModule,*"), exp);
      // The null check guards the returned set; any other size, zero or several, falls through to
      // false.
      if ((instances != null) && (instances.size() == 1)) {
        return true;
      }
    } catch (Exception e) {
      LOG.error("Could not check if app {} is working", name, e);
    }
    return false;
  }

  private boolean exclude(String name) {
    return excludedApps.contains(name);
  }

  private MBeanServer findServer() {
    // Lists the MBeanServers created through MBeanServerFactory in this JVM; the first one owning
    // a Catalina domain is returned, otherwise null.
    ArrayList<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);
    for (MBeanServer eachServer : servers) {
      for (String domain : eachServer.getDomains()) {
        if (domain.equals("Catalina")) {
          return eachServer;
        }
      }
    }
    return null;
  }

  public void registerHealthIndicator(HealthIndicator health, String name) {
    LOG.info("Registering web indicator [{}] for web status", name);
    // Stored as '_' plus the lower-cased name, so re-registering the same name in any case
    // replaces the earlier indicator; a null name throws NullPointerException.
    registeredIndicators.put("_" + name.toLowerCase(), health);
  }

  public String getServerPath() {
    try {
      MBeanServer server = findServer();
      // When findServer returns null the NullPointerException here lands in the catch and the
      // method yields "[unknown]".
      Set<ObjectName> instances = server.queryNames(new ObjectName("Catalina:type=Engine"), null);
      for (ObjectName each : instances) {
        File pathEngine = (File) server.getAttribute(each, "catalinaBase");
        if (pathEngine == null) {
          continue;
        }
        // The first Engine with a non-null catalinaBase decides the path.
        return pathEngine.getAbsolutePath();
      }
    } catch (Exception ex) {
      LOG.warn("Could not find the server base path, will default to [unknown]");
    }
    return "[unknown]";
  }

  public List<Integer> getServerPorts() {
    try {
      MBeanServer server = findServer();
      // Matches every Connector MBean with a port key; a null server or non-Integer attribute
      // lands in the catch and gives an empty list.
      Set<ObjectName> instances = server.queryNames(new ObjectName("Catalina:type=Connector,port=*"), null);

      List<Integer> ret = new LinkedList<>();
      for (ObjectName each : instances) {
        ret.add((Integer) server.getAttribute(each, "port"));
      }
      // Sorted ascending, so ports found as 8443 and 8080 come back as [8080, 8443].
      Collections.sort(ret);
      return ret;

    } catch (Exception ex) {
      LOG.warn("Could not find the server connector ports, will default to empty list");
    }
    return Collections.emptyList();
  }

  public long getHealthIndicatorInterval() {
    return healthIndicatorInterval;
  }
}
