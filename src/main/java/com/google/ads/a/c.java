/*
 * Generic interface that adds one no-argument method, d, to its inherited contract.
 */
package com.google.ads.a;

public abstract interface c<ADDITIONAL_PARAMETERS extends h, SERVER_PARAMETERS extends e> extends b<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
  public abstract void d();
}
