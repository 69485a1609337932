/*
 * Holds process-wide static settings that have no defaults. Requests read baseUrl when their
 * address is built, so it must be set before the first one.
 */
package com.lormebex.sdk;

/**
 * The settings the game app gives the SDK before it creates a payment helper.
 */
public class GumpSDK {

	/** Address of the SDK's order server, without a trailing slash. */
	public static String baseUrl;
	public static String appId;
	public static String channelId;
	public static String userId;
}
