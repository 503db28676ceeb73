package com.norvavel.happy_song;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
