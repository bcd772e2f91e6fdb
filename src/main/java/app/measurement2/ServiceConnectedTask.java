/*
 * Installs a newly bound MeasurementService on the client while holding the connection's lock.
 * Both modes clear the connecting flag, and unless the client already reports a connection they
 * check the thread, store the binder, record activity and signal the change. Mode 0 logs at
 * verbose level; any other mode logs at debug level and also passes the binder to G_2.i before
 * storing it.
 */
package app.measurement2;

public final class ServiceConnectedTask implements Runnable {
   
   public final ClientConnection connection;
   
   public final int mode;
   
   public final MeasurementService binder;
   
   public ServiceConnectedTask(ClientConnection connection, MeasurementService binder, int mode) {
      this.mode = mode;
      this.connection = connection;
      this.binder = binder;
   }
   
   @Override
   public final void run() {
      switch (mode) {
      case 0:
         // connecting is cleared before the check, so it ends false whether or not the binder is
         // used.
         synchronized(connection) {
            connection.connecting = false;
            // An already connected client keeps its current service, and this binder is dropped
            // without logging.
            if(!connection.client.isConnected()) {
                Logger2 logger = ((MeasurementContext)connection.client.host).logger;
                MeasurementContext.ensureRegistered(logger);
                logger.verboseLog.log("Connected to service");
                ServiceClient client = connection.client;
                MeasurementService service = binder;
                client.checkThread();
                client.service = service;
                // Activity is recorded before onConnectionChanged(), so that call runs after the
                // timestamp has been updated.
                client.recordActivity();
                client.onConnectionChanged();
            }
         }
         return;
      default:
         synchronized(connection) {
            connection.connecting = false;
            // Same check as mode 0: a client that is already connected ignores the new binder.
            if(!connection.client.isConnected()) {
                Logger2 logger = ((MeasurementContext)connection.client.host).logger;
                MeasurementContext.ensureRegistered(logger);
                logger.debugLog.log("Connected to remote service");
                ServiceClient client = connection.client;
                MeasurementService service = binder;
                client.checkThread();
                com.google.android.gms.common.internal.G_2.i(service);
                client.service = service;
                client.recordActivity();
                client.onConnectionChanged();
            }
         }
      }
   }
}
