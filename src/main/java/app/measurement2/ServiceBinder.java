/*
 * Runnable that handles a lost measurement service connection in one of two ways chosen by mode,
 * both working on the client reached through the connection.
 */
package app.measurement2;

import android.content.ComponentName;
import android.content.Context;

public final class ServiceBinder implements Runnable {
   
   public final ClientConnection connection;
   
   public final int mode;
   
   public ServiceBinder(ClientConnection connection, int mode) {
      this.mode = mode;
      this.connection = connection;
   }
   
   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         ClientConnection current = this.connection;
         ServiceClient client = current.client;
         Context context = ((MeasurementContext)client.host).appContext;
         ((MeasurementContext)current.client.host).getClass();
         // Mode 0 reports a disconnect for the AppMeasurementService component, built from the
         // host's application context.
         ServiceClient.onServiceDisconnected(client, new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
         return;
      default:
         ServiceClient serviceClient = this.connection.client;
         // Any other mode drops the bound service directly, then lets the client react through
         // onConnectionChanged().
         serviceClient.service = null;
         serviceClient.onConnectionChanged();
      }
   }
}
