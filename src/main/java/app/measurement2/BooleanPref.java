/*
 * Caches one boolean preference: getValue() reads the key from the holder's SharedPreferences
 * once, then serves the cached value, while setValue() writes it with apply() and updates the
 * cache.
 */
package app.measurement2;

import android.content.SharedPreferences;

public final class BooleanPref {
   
   public final PreferenceHolder storage;
   public final String key;
   public final boolean defaultValue;
   public boolean loaded;
   public boolean value;
   
   public BooleanPref(PreferenceHolder storage, String key, boolean defaultValue) {
      this.storage = storage;
      com.google.android.gms.common.internal.G_2.e(key);
      this.key = key;
      this.defaultValue = defaultValue;
   }
   
   /**
    * loaded stays unchanged here, so a first getValue() still reads preferences, which apply() has
    * already updated in memory.
    */
   public final void setValue(boolean value) {
      SharedPreferences.Editor editor = storage.getPreferences().edit();
      editor.putBoolean(key, value);
      editor.apply();
      this.value = value;
   }
   
   public final boolean getValue() {
      if(!loaded) {
         loaded = true;
         value = storage.getPreferences().getBoolean(this.key, this.defaultValue);
      }
      
      return value;
   }
}
