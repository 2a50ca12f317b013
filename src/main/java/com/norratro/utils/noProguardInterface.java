package com.norratro.utils;

/**
 * Marker for the objects handed to WebViews as JavaScript bridges, so their method names are kept.
 */
public interface noProguardInterface {
}
