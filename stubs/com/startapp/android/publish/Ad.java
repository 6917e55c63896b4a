// Stand-in for the StartApp SDK's ad, as handed to an AdEventListener.
package com.startapp.android.publish;

public class Ad {
}
