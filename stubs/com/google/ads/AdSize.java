// Stand-in for the ad network's banner sizes.
package com.google.ads;

public class AdSize {
	/**
	 * BANNER carries no size here, unlike the SDK's, which is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();
}
