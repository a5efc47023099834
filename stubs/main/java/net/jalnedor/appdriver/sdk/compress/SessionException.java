package net.jalnedor.appdriver.sdk.compress;

/**
 * Stand-in for the ad network SDK's session error: a checked exception that wraps its cause.
 */
public class SessionException extends Exception {
	public SessionException(Throwable cause) {
		super(cause);
	}
}
