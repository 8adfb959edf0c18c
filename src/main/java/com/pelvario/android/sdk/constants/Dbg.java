/*
 * Holds a flag, set to true, that gates the SDK's debug logging.
 */
package com.pelvario.android.sdk.constants;

public class Dbg {
	public static final Boolean D = true;
}
