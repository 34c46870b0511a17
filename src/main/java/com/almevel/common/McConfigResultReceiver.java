package com.almevel.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

/**
 * A result receiver that ignores every result. It exists for callers that need an instance to pass
 * along.
 */
public class McConfigResultReceiver
  extends ResultReceiver
{
  protected McConfigResultReceiver()
  {
    // The null Parcel cast selects the parcel constructor instead of the Handler one.
    super((Parcel) null);
  }
  
  protected void onReceiveResult(int resultCode, Bundle resultData) {}
}
