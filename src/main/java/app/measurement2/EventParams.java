/*
 * Holds an event name, a timestamp and an enabled flag, all final and set once.
 */
package app.measurement2;

public final class EventParams {
   
   public final boolean enabled;
   
   public final long timestamp;
   
   public final String name;
   
   public EventParams(long timestamp, String name, boolean enabled) {
      this.name = name;
      this.enabled = enabled;
      this.timestamp = timestamp;
   }
}
