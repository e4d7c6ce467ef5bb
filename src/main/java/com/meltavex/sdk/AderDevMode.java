/*
 * Run mode handed to startService; SystemInfo sends it as the "mode" request parameter.
 */
package com.meltavex.sdk;

public enum AderDevMode {
	RELEASE_MODE
}
