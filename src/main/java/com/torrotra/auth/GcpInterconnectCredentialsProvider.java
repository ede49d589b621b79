/*
 * Supplies AWS credentials by exchanging a Google ID token, taken from the application default
 * credentials, for temporary IAM role credentials through STS AssumeRoleWithWebIdentity.
 * getCredentials reads a memoized supplier that calls refreshCredentials at most once per
 * 3600-second window. refreshCredentials checks the role ARN and region, gets a Google ID token
 * whose audience depends on the credential type, then builds an anonymous regional STS client, a
 * role request and an STS web identity provider that reads the token from a temporary file. Each
 * step is a package-private method marked visible for testing, so it can be overridden on its own.
 */
package com.torrotra.auth;

import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.STSAssumeRoleWithWebIdentitySessionCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;
import com.amazonaws.services.securitytoken.model.AssumeRoleWithWebIdentityRequest;
import com.google.auth.oauth2.ComputeEngineCredentials;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.IdToken;
import com.google.auth.oauth2.IdTokenCredentials;
import com.google.auth.oauth2.IdTokenProvider;
import com.google.auth.oauth2.ImpersonatedCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.auth.oauth2.UserCredentials;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Suppliers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link AWSCredentialsProvider} that uses interconnect to authenticate AWS sdk clients.
 * This means that GCP credentials are used to obtain temporary AWS credentials using an IAM role.
 *
 */
public class GcpInterconnectCredentialsProvider implements AWSCredentialsProvider {

  private static final String ROLE_SESSION_NAME = "GoogleSession";
  /**
   * Serves both as the cache lifetime of the memoized supplier and as the session duration put on
   * the role request, so a cached credential set is replaced once that many seconds have passed
   * since it was fetched.
   */
  private static final int SESSION_DURATION_SECONDS = 3600;
  private final String region;
  private final String roleArn;
  private final Supplier<AWSCredentials> credentialsSupplier;

  public GcpInterconnectCredentialsProvider(
      final String roleArn,
      final String region
  ) {
    this.roleArn = roleArn;
    this.region = region;
    // The first get runs refreshCredentials and keeps its result for 3600 seconds. If
    // refreshCredentials throws, the exception reaches the caller, nothing is cached, and the next
    // get tries again.
    this.credentialsSupplier = Suppliers.memoizeWithExpiration(
        this::refreshCredentials,
        SESSION_DURATION_SECONDS,
        TimeUnit.SECONDS
    );
  }

  @Override
  public AWSCredentials getCredentials() throws SdkClientException {
    return getCredentialsSupplier().get();
  }

  @Override
  public void refresh() {
    refreshCredentials();
  }

  @VisibleForTesting
  AWSCredentials refreshCredentials() throws SdkClientException {
    // The checks run on every refresh, not in the constructor, so a provider with a blank ARN or
    // region builds fine and fails with SdkClientException on its first getCredentials.
    if (StringUtils.isBlank(roleArn)) {
      throw new SdkClientException("AWS role ARN must be set.");
    }
    if (StringUtils.isBlank(region)) {
      throw new SdkClientException("AWS region must be set.");
    }

    final IdToken googleToken = getGoogleToken();
    return getAWSCredentials(googleToken);
  }

  @VisibleForTesting
  IdToken getGoogleToken() throws SdkClientException {
    try {
      final GoogleCredentials credentials = getGoogleCredentials();
      final String audience;

      // The ID token audience is the service account email, the Compute Engine or impersonated
      // account, or the OAuth client id for user credentials; any other credential type is
      // rejected.
      if (credentials instanceof ServiceAccountCredentials) {
        audience = ((ServiceAccountCredentials) credentials).getClientEmail();
      } else if (credentials instanceof ComputeEngineCredentials) {
        audience = ((ComputeEngineCredentials) credentials).getAccount();
      } else if (credentials instanceof ImpersonatedCredentials) {
        audience = ((ImpersonatedCredentials) credentials).getAccount();
      } else if (credentials instanceof UserCredentials) {
        audience = ((UserCredentials) credentials).getClientId();
      } else {
        throw new SdkClientException(
            "Invalid GCP credentials type: "
                + credentials.getClass().getSimpleName()
                + "."
        );
      }

      // Each of the four accepted credential types implements IdTokenProvider, which is what makes
      // this cast hold.
      final IdTokenCredentials tokenWrapper = buildGoogleIdTokenWrapper(
          audience,
          (IdTokenProvider) credentials
      );
      // Fetches the token now; getIdToken only returns what a refresh has already loaded.
      tokenWrapper.refresh();

      final IdToken token = tokenWrapper.getIdToken();
      if (token == null || StringUtils.isBlank(token.getTokenValue())) {
        throw new SdkClientException("Google ID token is null. Check your application default credentials.");
      }

      return token;
    } catch (final IOException e) {
      // I/O failures, whether from finding the default credentials or from the token fetch, reach
      // callers as SdkClientException.
      throw new SdkClientException("Error getting GCP identity token.", e);
    }
  }

  @VisibleForTesting
  GoogleCredentials getGoogleCredentials() throws IOException {
    // Throws IOException when no application default credentials can be found.
    return GoogleCredentials.getApplicationDefault();
  }

  @VisibleForTesting
  IdTokenCredentials buildGoogleIdTokenWrapper(
      final String audience,
      final IdTokenProvider credentials
  ) {
    return IdTokenCredentials.newBuilder()
        .setIdTokenProvider(credentials)
        .setTargetAudience(audience)
        .build();
  }

  @VisibleForTesting
  AWSCredentials getAWSCredentials(final IdToken token) throws SdkClientException {
    try {
      final AWSSecurityTokenService stsClient = buildStsClient();
      final AssumeRoleWithWebIdentityRequest roleRequest = buildAwsRoleRequest(token);
      final AWSCredentialsProvider credentialsProvider = buildAwsCredentialsProvider(
          roleRequest,
          stsClient
      );
      // The STS call is made here, through the provider, which is then dropped, so each refresh
      // performs one fresh role exchange.
      return credentialsProvider.getCredentials();
    } catch (final Exception e) {
      // Catches every exception, including SdkClientException from the steps above, and wraps it
      // with the cause message appended.
      throw new SdkClientException("Error getting AWS credentials with GCP identity token. Cause: " + e.getMessage() + ".", e);
    }
  }

  @VisibleForTesting
  AWSCredentialsProvider buildAwsCredentialsProvider(
      final AssumeRoleWithWebIdentityRequest roleRequest,
      final AWSSecurityTokenService stsClient
  ) throws SdkClientException {
    // Write the token to a temporary file.
    final File webIdentityTokenFile;
    try {
      // The STS provider takes the web identity token as a file path, not a string. Each call
      // creates a new file, readable only by its owner, which is deleted only when the JVM exits.
      webIdentityTokenFile = Files.createTempFile("token", ".tmp").toFile();
      webIdentityTokenFile.deleteOnExit();

      // The STS provider reads the token back from this path, so the write has to finish before
      // the provider is built.
      Files.write(
          webIdentityTokenFile.toPath(),
          roleRequest.getWebIdentityToken().getBytes(StandardCharsets.UTF_8)
      );
    } catch (final IOException e) {
      throw new SdkClientException("Error creating temporary file for the web identity token.", e);
    }

    // Build credentials provider.
    return new STSAssumeRoleWithWebIdentitySessionCredentialsProvider.Builder(
        roleRequest.getRoleArn(),
        roleRequest.getRoleSessionName(),
        webIdentityTokenFile.getAbsolutePath()
    )
        .withStsClient(stsClient)
        .build();
  }

  @VisibleForTesting
  AssumeRoleWithWebIdentityRequest buildAwsRoleRequest(final IdToken gcpToken) {
    // buildAwsCredentialsProvider takes the role ARN, the session name and the token value from
    // this request.
    return new AssumeRoleWithWebIdentityRequest()
        .withWebIdentityToken(gcpToken.getTokenValue())
        .withRoleArn(roleArn)
        .withRoleSessionName(ROLE_SESSION_NAME)
        .withDurationSeconds(SESSION_DURATION_SECONDS);
  }

  @VisibleForTesting
  AWSSecurityTokenService buildStsClient() {
    // Call the regional (versus global) STS endpoint with anonymous credentials.
    final String regionalEndpoint = String.format("https://sts.%s.amazonaws.com", region);
    final AwsClientBuilder.EndpointConfiguration endpointConfig =
        new AwsClientBuilder.EndpointConfiguration(regionalEndpoint, region);
    // Anonymous credentials are enough because AssumeRoleWithWebIdentity is authorized by the web
    // identity token, not by a request signature.
    return AWSSecurityTokenServiceClientBuilder.standard()
        .withCredentials(new AWSStaticCredentialsProvider(new AnonymousAWSCredentials()))
        .withEndpointConfiguration(endpointConfig)
        .build();
  }

  @VisibleForTesting
  Supplier<AWSCredentials> getCredentialsSupplier() {
    return this.credentialsSupplier;
  }
}
