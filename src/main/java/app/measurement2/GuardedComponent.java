/*
 * Base for host components that are initialized once: the constructor increments the host's
 * componentCount, initialize() rejects a second call, and checkInitialized() throws until the flag
 * is set.
 */
package app.measurement2;

public abstract class GuardedComponent extends Component {
   public boolean initialized;
   
   public GuardedComponent(MeasurementContext measurementContext) {
      super(measurementContext);
      ++((MeasurementContext)host).componentCount;
   }
   
   public abstract boolean canInitialize();
   
   @Override
   public final void checkInitialized() {
      if(!initialized) {
         throw new IllegalStateException("Not initialized");
      }
   }
   
   public final void initialize() {
      if(initialized) {
         throw new IllegalStateException("Can\'t initialize twice");
      }
      
      // Only a false result notifies the host and sets the flag; a true result leaves both
      // untouched.
      if(!this.canInitialize()) {
         ((MeasurementContext)host).onComponentInitialized();
         this.initialized = true;
      }
   }
}
