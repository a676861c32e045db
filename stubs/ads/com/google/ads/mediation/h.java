package com.google.ads.mediation;

/** Stand-in for the ad SDK's network extras type (stubs/, see README); it has no members. */
public interface h {
}
