package com.torrotra.credentials;

/****************************************************************************
 * This class does not validate the session token, it just parses the fields.
 *
 ****************************************************************************
 */
public class SessionToken {

	@Deprecated
	private static final String OLD_DELIMITER = ":";
	/**
	 * U+E000 is a Unicode private-use character. Unlike the colon, it does not split a field that
	 * itself contains ':'.
	 */
	private static final String DELIMITER = "\ue000";

	private final Long userId;
	private final String samlId;
	private final String appId;
	private final String screenName;
	private final String prettyName;
	private final long creationTime;

	public SessionToken(Long userId, String samlId, String screenName, String prettyName, long creationTime) {
		this.userId = userId;
		this.samlId = samlId;
		this.screenName = screenName;
		// prettyName is never null, so serialization never writes the text "null" for it.
		this.prettyName = prettyName != null ? prettyName : "";
		this.creationTime = creationTime;
		this.appId = null;
	}

	public SessionToken(Long userId, String samlId, String appId, String screenName, String prettyName, long creationTime) {
		this.userId = userId;
		this.samlId = samlId;
		this.appId = appId;
		this.screenName = screenName;
		this.prettyName = prettyName != null ? prettyName : "";
		this.creationTime = creationTime;
	}

	/**
	 * Accepts five fields, or six with an appId. Null input throws NullPointerException. A
	 * non-numeric userId or creationTime throws NumberFormatException, not
	 * SessionTokenParsingException.
	 */
	public static SessionToken deserializeFromString(String sessionToken) throws SessionTokenParsingException {

		String delimiter = DELIMITER;

		// Backward-compatibility for old session token format
		if (!sessionToken.contains(DELIMITER)) {
			delimiter = OLD_DELIMITER;
		}

		// Neither delimiter has any regex meaning. Trailing empty fields are dropped, so a token
		// ending in an empty appId parses as five fields with appId null.
		final String[] sArray = sessionToken.split(delimiter);

		// Validate array size - if we have at least userId, samlId, screen name, pretty name, and creation time, we have a token;
		// an optional sixth element is the app id.
		if (sArray.length >= 5 && sArray.length <= 6) {
			final Long userId = Long.parseLong(sArray[0]);
			final String samlId = sArray[1];
			final String screenName = sArray[2];
			final String prettyName = sArray[3];
			final Long creationTime = Long.parseLong(sArray[4]);

			String appId = null;
			if (sArray.length == 6) {
				appId = sArray[5];
			}

			return new SessionToken(userId, samlId, appId, screenName, prettyName, creationTime);
		}

		throw new SessionTokenParsingException("Invalid session token: " + sessionToken);
	}

	/*
	 * Produce a formatted session token string
	 *
	 * @return serialized session token in string format
	 */
	@Override
	public String toString() {
		return serializeToString();
	}

	public String serializeToString() {
		// Always writes the new delimiter, so a token read in the colon format comes back in the
		// new format. A null samlId or screenName is written as "null".
		String token = userId + DELIMITER + samlId + DELIMITER + screenName + DELIMITER + prettyName + DELIMITER + creationTime;
		if (appId != null) {
			token += DELIMITER + appId;
		}
		return token;
	}

	public Long getUserId() {
		return userId;
	}

	public String getSamlId() {
		return samlId;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getPrettyName() {
		return prettyName;
	}

	@SuppressWarnings("WeakerAccess")
	public String getAppId() {
		return appId;
	}

}
