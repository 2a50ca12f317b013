/*
 * Shows a short toast with the service name formatted into the check message. It is posted through
 * the service's handler from onMessage rather than shown directly.
 */
package com.norratro.ticket.c2dm;

import android.widget.Toast;

import com.norratro.vividruntime.gg_1553.R;

final class RegisterCheckToast implements Runnable {
  final TicketC2DMReceiverService service;

  RegisterCheckToast(TicketC2DMReceiverService service) {
    this.service = service;
  }

  @Override
  public final void run() {
    Toast.makeText(service.getApplicationContext(),
        service.getApplicationContext().getString(R.string.ggee_c2dm_check_message,
            service.getApplicationContext().getString(R.string.ggee_service_name)),
        Toast.LENGTH_SHORT).show();
  }
}
