package com.almevel.common;

import android.os.Bundle;
import android.os.Handler;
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
    // With no Handler, results are delivered at once on the sender's thread, and ignored.
    super((Handler) null);
  }
  
  protected void onReceiveResult(int resultCode, Bundle resultData) {}
}
