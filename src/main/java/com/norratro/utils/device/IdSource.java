/*
 * Records which source DeviceIdentifier used for the cached device id.
 */
package com.norratro.utils.device;

enum IdSource {NONE, IMEI, WIFIMAC;}
