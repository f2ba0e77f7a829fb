package com.ixlaren.util;

import java.util.UUID;

/**
 * Client takes the msgGroup from here when the caller gives none.
 */
public class UUIDHexGenerator {

	/**
	 * A random UUID as 32 hex characters, without dashes.
	 */
	public static String generator() {
		// The 36-character UUID text without its four dashes leaves 32.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
