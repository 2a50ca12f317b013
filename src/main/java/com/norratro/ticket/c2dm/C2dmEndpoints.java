/*
 * Holds the status-update endpoint, built once from the configured API base URL.
 */
package com.norratro.ticket.c2dm;

import com.norratro.core.AppSettings;

public final class C2dmEndpoints
{
  static final String updateStatusUrl =
    AppSettings.getInstance().getApiBaseUrl()
      + "api/c2dm.updateC2DMStatus";
}
