/*
 * Stand-in for the ad service's SDK (com.google.ads): a plain ad request.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
