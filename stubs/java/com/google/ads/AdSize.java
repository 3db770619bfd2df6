/*
 * Stand-in for the ad service's SDK (com.google.ads): the banner size Main asks for.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
