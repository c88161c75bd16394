// Stand-in for the ad network's ad request; it carries nothing.
package com.google.ads;

public class AdRequest {
}
