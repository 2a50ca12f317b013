/*
 * Reads back the encrypted name of the package that claimed push registration, stored under
 * "regist".
 */
package com.norratro.ticket.c2dm;

import com.norratro.utils.device.TicketStorage;

public final class RegistrationStore
{
  public static String getRegisteredPackage() {
    return (new TicketStorage(null)).loadEncrypted("regist", TicketStorage.getEncryptionKey(), true);
  }
}
