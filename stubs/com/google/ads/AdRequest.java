// Stand-in for the AdMob SDK's ad request: it carries nothing, as no ad server is reached.
package com.google.ads;

public class AdRequest {
}
