package com.google.ads.a;

/** Stand-in for the ad SDK's mediation adapter type (stubs/, see README); it has no members. */
public interface b<ADDITIONAL_PARAMETERS extends h, SERVER_PARAMETERS extends e> {
}
