package com.google.ads.a;

/** Stand-in for an ad SDK parameter type (stubs/, see README); it has no members. */
public interface e {
}
