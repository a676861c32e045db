/*
 * Same shape as c: the same parent and type bounds, plus one no-argument method d.
 */
package com.google.ads.a;

public abstract interface d<ADDITIONAL_PARAMETERS extends h, SERVER_PARAMETERS extends e> extends b<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
  public abstract void d();
}
