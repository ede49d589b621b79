package com.torrotra.healthchecks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotra.healthchecks.indicators.AbstractHealthIndicator;
import com.torrotra.healthchecks.indicators.AppsHealthStatus;
import com.torrotra.healthchecks.indicators.HealthIndicatorPriority;
import com.torrotra.healthchecks.indicators.Status;
import com.torrotra.healthchecks.transport.Health;
import com.torrotra.util.VersionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the health checks and version strings inside their host, an embedded Tomcat whose engine is named Catalina.
 */
class TomcatHostedTest {

  private static Path base;
  private static int port;
  private static Tomcat tomcat;
  private static Context alpha;
  private static Context beta;

  private static void write(Path file, String content) throws IOException {
    Files.createDirectories(file.getParent());
    Files.writeString(file, content);
  }

  private static Context addContext(String name) throws IOException {
    Path docBase = Files.createDirectories(base.resolve(name));
    return tomcat.addContext("/" + name, docBase.toString());
  }

  @BeforeAll
  static void startTomcat() throws Exception {
    base = Files.createTempDirectory("tomcat").toRealPath();
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    tomcat = new Tomcat();
    tomcat.setBaseDir(base.toString());
    tomcat.setPort(port);
    tomcat.getConnector();
    tomcat.getEngine().setName("Catalina");

    alpha = addContext("alpha");
    write(base.resolve("alpha/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nImplementation-Title: alpha-app\nImplementation-Version: 2.0\n");
    write(base.resolve("alpha/WEB-INF/classes/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nImplementation-Version: 3.0\nBuilt-By: \"ci\"\n");
    Tomcat.addServlet(alpha, "version", new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.getWriter().write(VersionChecker.getVersion(VersionChecker.NO_JARS));
      }
    });
    alpha.addServletMappingDecoded("/version", "version");
    beta = addContext("beta");
    addContext("Delta");
    Context gamma = addContext("gamma");
    tomcat.start();
    gamma.stop();
  }

  @AfterAll
  static void stopTomcat() throws Exception {
    tomcat.stop();
    tomcat.destroy();
  }

  @Test
  void appsAndIndicatorsReportTheirHealth() throws Exception {
    System.setProperty(AppsHealthStatus.HEALTH_INDICATOR_PROPERTY, "1");
    AppsHealthStatus status = new AppsHealthStatus();
    new AbstractHealthIndicator(status) {
      @Override
      protected void doHealthCheck(Health.Builder builder) {
        builder.up().withDetail("rows", 3);
      }

      @Override
      public String getName() {
        return "DbCheck";
      }

      @Override
      public HealthIndicatorPriority getPriority() {
        return HealthIndicatorPriority.HIGH;
      }
    };
    new AbstractHealthIndicator(status, "broken") {
      @Override
      protected void doHealthCheck(Health.Builder builder) {
        throw new IllegalStateException("no connection");
      }

      @Override
      public String getName() {
        return "broken";
      }
    };

    Map<String, Boolean> expected = Map.of("_broken", false, "_dbcheck", true, "alpha", true, "beta", true, "delta", true, "gamma", false);
    assertEquals(expected, status.getServerStatus());
    for (int i = 0; i < 50 && !expected.equals(status.getLastServerStatus()); i++) {
      Thread.sleep(100);
    }
    assertEquals(expected, status.getLastServerStatus());

    Map<String, Health> details = status.getDetailedHealthChecks();
    assertEquals(Status.DOWN, details.get("_broken").getStatus());
    assertEquals(Map.of("ERROR", "no connection"), details.get("_broken").getDetails());
    assertEquals(Map.of("rows", 3), details.get("_dbcheck").getDetails());
    assertTrue(status.isImportant("gamma") && status.isImportant("_dbcheck"));
    assertFalse(status.isImportant("_broken") || status.isImportant("_unknown"));

    assertEquals(Set.of("alpha", "beta", "delta", "gamma"), status.getDeployedAppsName());
    assertEquals(base.toString(), status.getServerPath());
    assertEquals(List.of(port), status.getServerPorts());
    status.shutDown();

    System.setProperty(AppsHealthStatus.HEALTH_EXCLUDE_PROPERTY, " Beta ");
    AppsHealthStatus excluding = new AppsHealthStatus();
    System.clearProperty(AppsHealthStatus.HEALTH_EXCLUDE_PROPERTY);
    assertEquals(Map.of("alpha", true, "delta", true, "gamma", false), excluding.getServerStatus());
    excluding.shutDown();
  }

  @Test
  void healthBuilderKeepsDetails() {
    Health health = new Health.Builder().withDetail(null, 1).withDetail("k", null)
        .withMultiDetail("list", "a").withMultiDetail("list", "b").build();
    assertEquals(Status.DOWN, health.getStatus());
    assertEquals(Map.of("list", List.of("a", "b")), health.getDetails());
  }

  @Test
  void versionsComeFromTheWebAppManifests() throws Exception {
    assertEquals("[{\"Implementation-Title\":\"alpha-app\",\"Implementation-Version\":\"2.0\"}]",
        VersionChecker.getVersion(alpha.getServletContext(), VersionChecker.NO_JARS));
    assertEquals("[]", VersionChecker.getVersion(beta.getServletContext(), VersionChecker.NO_JARS));
    try (InputStream body = new URL("http://localhost:" + port + "/alpha/version").openStream()) {
      assertEquals("[{\"Implementation-Version\":\"3.0\",\"Built-By\":\"ci\"}]",
          new String(body.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  private static URL jar(String name, String vendorId, String version) throws IOException {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VENDOR_ID, vendorId);
    manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
    File jar = base.resolve(name).toFile();
    new JarOutputStream(new FileOutputStream(jar), manifest).close();
    return jar.toURI().toURL();
  }

  @Test
  void versionStringComesFromTheCoreJar() throws Exception {
    ClassLoader original = Thread.currentThread().getContextClassLoader();
    try (URLClassLoader jars = new URLClassLoader(new URL[] {
        jar("other.jar", "org.other", "9.9.9"), jar("core.jar", "com.torrotra.sbe.core.server", "4.5.6")}, null)) {
      Thread.currentThread().setContextClassLoader(jars);
      assertEquals("4.5.6", VersionChecker.getVersionString());
      assertEquals("[{\"Implementation-Vendor-Id\":\"org.other\",\"Implementation-Version\":\"9.9.9\"}]",
          VersionChecker.getVersion(VersionChecker.NO_JARS));
    } finally {
      Thread.currentThread().setContextClassLoader(original);
    }
  }
}
