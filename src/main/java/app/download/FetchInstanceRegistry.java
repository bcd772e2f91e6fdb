/*
 * Holds the shared fetch instances in a static map guarded by LOCK, along with a Handler bound to
 * the main looper. shutdownAll only touches the entry under the key LibGlobalFetchLib. It drops
 * one reference and, if the count then reads zero, closes that instance's parts and removes it
 * from the map.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;

import fetchcore.ReferenceCounter;

import bindings.IncludedBindings;

public abstract class FetchInstanceRegistry {
    public static final Object LOCK = new Object();
    public static final LinkedHashMap INSTANCES = new LinkedHashMap<>();
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void shutdownAll() {
        synchronized (LOCK) {
            FetchInstance instance = (FetchInstance) INSTANCES.get("LibGlobalFetchLib");
            if (instance != null) {
                // Release one reference; the shared instance is torn down once none remain.
                ReferenceCounter counter = instance.counter;
                synchronized (counter.lock) {
                    if (!counter.closed) {
                        int i = counter.count;
                        if (i != 0) {
                            counter.count = i - 1;
                        }
                    }
                }
                ReferenceCounter counter2 = instance.counter;
                int count = 0;
                synchronized (counter2.lock) {
                    if (!counter2.closed) {
                        // A closed counter leaves count at 0, so the teardown below also runs for
                        // an instance whose counter was already closed.
                        count = counter2.count;
                    }
                }

                if (count == 0) {
                    // Example: a count of 2 drops to 1 and nothing is closed; a count of 1 drops
                    // to 0, and the counter, service, bindings, database, scheduler and executor
                    // are closed in that order before the entry is removed.
                    instance.counter.close();

                    FetchService fetchService = instance.service;
                    fetchService.close();

                    IncludedBindings bindingDatabases = instance.bindings;
                    synchronized (bindingDatabases.lock) {
                        LinkedHashMap bindingsMap = (LinkedHashMap) bindingDatabases.map;
                        bindingsMap.clear();
                    }

                    FetchDatabase database = instance.database;
                    database.close();

                    instance.scheduler.shutdown();

                    instance.executor.close();

                    INSTANCES.remove("LibGlobalFetchLib");
                }
            }
        }
    }
}
