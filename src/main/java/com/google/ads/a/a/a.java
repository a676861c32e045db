/*
 * Holds two boolean flags, both starting false, and a mutable string-keyed map; only the first
 * flag and the map have getters.
 */
package com.google.ads.a.a;

import com.google.ads.mediation.h;

import java.util.HashMap;
import java.util.Map;

public class a
  implements h
{
  private boolean a = false;
  private boolean b = false;
  private Map<String, Object> c = new HashMap<String, Object>();

  public final boolean a()
  {
    return this.a;
  }

  public final Map<String, Object> b()
  {
    return this.c;
  }
}
