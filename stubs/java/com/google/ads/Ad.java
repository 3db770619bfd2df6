/*
 * Stand-in for the ad service's SDK (com.google.ads), which is not rebuilt here. It keeps only the
 * members Main calls, serves no ad and tells the listener so.
 */
package com.google.ads;

public interface Ad {
}
