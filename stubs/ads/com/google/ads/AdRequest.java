package com.google.ads;

/**
 * Stand-in for the ad SDK's request (stubs/, see README): carries nothing, no ad is fetched.
 */
public class AdRequest {
}
