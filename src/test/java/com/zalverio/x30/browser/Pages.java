package com.zalverio.x30.browser;

import unnamed.Context;

/**
 * Lets the tests see which page X30 shows.
 */
public final class Pages {

  private Pages() {}

  public static Context current() {
    return X30.getInstance() != null ? X30.getInstance().getPage() : null;
  }
}
