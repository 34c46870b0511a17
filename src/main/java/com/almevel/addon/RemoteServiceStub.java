/*
 * Decodes incoming binder transactions for IAddonService. For each numbered code it checks the
 * interface token, reads the arguments in the order the client wrote them, and calls the matching
 * abstract method. It then writes the no-exception header followed by any result. Codes 1 to 20
 * and the argument order within each code must match the client proxy exactly, or values are
 * misread. Unlisted codes fall through to Binder's own handling.
 */
package com.almevel.addon;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class RemoteServiceStub
  extends Binder
  implements IAddonService
{
  /**
   * Interface token. The client must write this exact string, or enforceInterface throws a
   * SecurityException and the call fails.
   */
  static final String DESCRIPTOR = "com.almevel.addon.IRemoteService";

  public RemoteServiceStub()
  {
    // Registers this object so that callers in the same process get it back from
    // queryLocalInterface and call it directly, without parceling.
    attachInterface(this, DESCRIPTOR);
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    // The standard query for the descriptor. It carries no payload, so there is no
    // enforceInterface check.
    case INTERFACE_TRANSACTION: 
      // The descriptor query carries no payload, so this case has no enforceInterface check.
      reply.writeString(DESCRIPTOR);
      return true;
    case 1: 
      data.enforceInterface(DESCRIPTOR);
      clearLog();
      // The header must be written before any result, because the client reads the exception
      // status first.
      reply.writeNoException();
      return true;
    case 2: 
      data.enforceInterface(DESCRIPTOR);
      logMessage(data.readString());
      reply.writeNoException();
      return true;
    case 3: 
    {
      data.enforceInterface(DESCRIPTOR);
      String result = getSignedManufacturer();
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case 4: 
    {
      data.enforceInterface(DESCRIPTOR);
      String result = getDefaultApn();
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case 5: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = installApplication(data.readString());
      reply.writeNoException();
      // Booleans travel as int 1 or 0 in both directions.
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 6: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = rebootDevice();
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    // Code 7 calls no method and always replies 1.
    case 7: 
      data.enforceInterface(DESCRIPTOR);
      reply.writeNoException();
      reply.writeInt(1);
      return true;
    case 8: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = disableKioskMode();
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 9: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = uninstallApplication(data.readString());
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 10: 
    {
      data.enforceInterface(DESCRIPTOR);
      // The int is read before the string; swapping the reads would misread both values.
      boolean result = synchronizeDate(data.readInt(), data.readString());
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 11: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = resetGuestUser();
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 12: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = isKioskEnabled();
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 13: 
    {
      data.enforceInterface(DESCRIPTOR);
      // Any nonzero int from the client means true.
      boolean result = setMobileDataEnabled(data.readInt() != 0);
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 14: 
      data.enforceInterface(DESCRIPTOR);
      // This call returns void, so the reply holds only the header.
      setUnknownSourcesAllowed(data.readInt() != 0);
      reply.writeNoException();
      return true;
    case 15: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = setAutoTimeEnabled(data.readInt() != 0);
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 16: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = setTimeZone(data.readString());
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 17: 
    {
      data.enforceInterface(DESCRIPTOR);
      // Reads two strings and then a long: command, start folder, timeout.
      List<String> result = launchCommand(data.readString(), data.readString(), data.readLong());
      reply.writeNoException();
      reply.writeStringList(result);
      return true;
    }
    case 18: 
    {
      data.enforceInterface(DESCRIPTOR);
      String result = getStringResource(data.readString());
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
    case 19: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = enableKioskMode(data.readString());
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    case 20: 
    {
      data.enforceInterface(DESCRIPTOR);
      boolean result = isDeviceAdminActive();
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    }
    default: 
      // Codes outside this table go to Binder, which answers only framework-defined codes such as
      // dump.
      return super.onTransact(code, data, reply, flags);
    }
  }
}
