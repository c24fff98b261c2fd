/* Stand-in for the Facebook SDK's LoginResult: a log-in that succeeded. */
package com.facebook.login;

/**
 * Empty here; the SDK's LoginResult holds the token and granted permissions.
 */
public class LoginResult {
}
