/*
 * A Runnable whose mode picks one of several unrelated jobs: modes 0 and 1 fetch conditional user
 * properties from the bound measurement service, mode 2 builds a "precacheCanceled" event map,
 * mode 3 reports an attribution failure and then invokes a callback, mode 4 initializes a
 * mediation adapter, and any other mode requests a consent info update. The five Object slots are
 * filled by the constructor and cast back in run() according to mode, so a mode given arguments of
 * the wrong types fails with ClassCastException when it runs. Each branch ends in a return or a
 * throw, so no case falls through into the next.
 */
package app.measurement2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import adlog.AdLogger;
import adsconfig.AdsConfig;
import app.holder.DebugSettings;
import app.tasks.HttpDataSource;
import app.task.TaskRunnable;
import app.wrapper.TaggedHolder;
import consentdata.ConsentPayload;
import consentfactory.RequestFactory;
import consentresult.ConsentInfo;
import errors.RemoteCallException;
import holders.ObjectHolder;

import com.google.android.gms.internal.ads.C7_2;
import com.google.android.gms.internal.ads.Cl;
import com.google.android.gms.internal.ads.Dl;
import com.google.android.gms.internal.ads.Pq;
import com.google.android.gms.internal.ads.Rb;
import com.google.android.gms.internal.ads.Sf;
import com.google.android.gms.internal.ads.Uc;
import com.google.android.gms.internal.ads.Wq;
import com.google.android.gms.internal.ads.es;
import com.google.android.gms.internal.ads.fe;
import com.google.android.gms.internal.ads.y7_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredTask2 implements Runnable {
   
   /**
    * The typed constructors set only modes 0 to 3; 4 and the default branch are reachable only
    * through the six-argument constructor.
    */
   public final int mode;
   
   /**
    * The meaning of each slot depends on mode: in mode 0 extra is the result holder, in mode 1 the
    * receiver, and in mode 2 the cancel reason.
    */
   public final Object extra, name, value, callback, owner;
   
   public DeferredTask2(ServiceClient client, String s1, String s2, ConditionalUserProperty property, com.google.android.gms.internal.measurement.K_2 receiver) {
      this.mode = 1;
      this.owner = client;
      this.name = s1;
      this.value = s2;
      this.callback = property;
      this.extra = receiver;
   }
   
   /**
    * The AtomicReference is both the lock and the result slot; run() fills it and calls notify()
    * on it, waking a thread waiting on that reference.
    */
   public DeferredTask2(ServiceClient client, AtomicReference atomicReference, String s1, String s2, ConditionalUserProperty property) {
      this.mode = 0;
      this.owner = client;
      this.extra = atomicReference;
      this.name = s1;
      this.value = s2;
      this.callback = property;
   }
   
   /**
    * The throwable is stored in value and the tagged holder in owner; case 3 casts them back from
    * those slots.
    */
   public DeferredTask2(Uc uc, Throwable throwable, es reporter, String s1, TaggedHolder taggedHolder) {
      this.mode = 3;
      this.extra = uc;
      this.value = throwable;
      this.callback = reporter;
      this.name = s1;
      this.owner = taggedHolder;
   }
   
   /**
    * s3 is the cancel reason used to pick the event type, and s4 is an optional message.
    */
   public DeferredTask2(fe fe, String s1, String s2, String s3, String s4) {
      this.mode = 2;
      this.name = s1;
      this.value = s2;
      this.extra = s3;
      this.callback = s4;
      this.owner = fe;
   }
   
   /**
    * Stores the arguments in their slots unchanged; nothing checks that their types suit the given
    * mode.
    */
   public DeferredTask2(Object extraArg, Object nameArg, Object valueArg, Object callbackArg, Object ownerArg, int mode) {
      this.mode = mode;
      this.extra = extraArg;
      this.name = nameArg;
      this.value = valueArg;
      this.callback = callbackArg;
      this.owner = ownerArg;
   }
   
   @Override
   public final void run() {
      switch (this.mode) {
      case 0:
         AtomicReference atomicReference = (AtomicReference)extra;
         // notify() in the finally block requires holding this monitor, otherwise Java throws
         // IllegalMonitorStateException.
         synchronized(atomicReference) {
            try {
               try {
               if(false) {
                  throw (RemoteException)null;
               }
               else {
                  ServiceClient client = (ServiceClient)owner;
                  MeasurementService binder = client.service;
                  if(binder == null) {
                     Logger2 logger = ((MeasurementContext)client.host).logger;
                     MeasurementContext.ensureRegistered(logger);
                     // Storing an empty list instead of leaving the reference unset gives the
                     // waiting thread a non-null result even with no service.
                     logger.errorLog.logArgs("(legacy) Failed to get conditional properties; not connected to service", (Object)null, (String)name, (String)value);
                     ((AtomicReference)extra).set(Collections.EMPTY_LIST);
                     return;
                  }
                  else {
                     String s1 = null;
                     if(TextUtils.isEmpty((CharSequence)null)) {
                        ConditionalUserProperty property = (ConditionalUserProperty)callback;
                        ((AtomicReference)extra).set(binder.getConditionalProperties((String)name, (String)value, property));
                     }
                     else {
                        ((AtomicReference)extra).set(binder.getConditionalPropertiesForApp(s1, (String)name, (String)value));
                     }
                     ((ServiceClient)owner).recordActivity();
                     return;
                  }
               }
               }
               catch(RemoteException e) {
                 // A remote failure also ends with an empty list, and the finally block still
                 // wakes the waiter.
                 Logger2 logger = ((MeasurementContext)((ServiceClient)owner).host).logger;
                 MeasurementContext.ensureRegistered(logger);
                 logger.errorLog.logArgs("(legacy) Failed to get conditional properties; remote exception", (Object)null, (String)name, e);
                 ((AtomicReference)extra).set(Collections.EMPTY_LIST);
               }
            }
            finally {
               ((AtomicReference)extra).notify();
            }
         }
         return;
      case 1:
         ConditionalUserProperty property = (ConditionalUserProperty)callback;
         String propertyValue = (String)value;
         String propertyName = (String)name;
         com.google.android.gms.internal.measurement.K_2 receiver = (com.google.android.gms.internal.measurement.K_2)extra;
         ServiceClient serviceClient = (ServiceClient)owner;
         MeasurementContext measurementContext = (MeasurementContext)serviceClient.host;
         // The list starts empty and is sent from the finally block, so on the not-connected and
         // remote-exception returns the receiver still gets an empty list.
         ArrayList list = new ArrayList();
         RemoteException remoteException = null;
         try {
            if(false) {
               throw remoteException;
            }
            else {
               MeasurementService service = serviceClient.service;
               if(service == null) {
                  Logger2 logger = measurementContext.logger;
                  MeasurementContext.ensureRegistered(logger);
                  logger.errorLog.logPrefixed(propertyName, "Failed to get conditional properties; not connected to service", propertyValue);
                  return;
               }
               else {
                  // Only a successful call replaces the empty list with the converted properties
                  // before the finally block sends it.
                  list = MeasurementUtils.convertProperties(service.getConditionalProperties(propertyName, propertyValue, property));
                  serviceClient.recordActivity();
               }
            }
         }
         catch(RemoteException exception) {
            Logger2 logger = measurementContext.logger;
            MeasurementContext.ensureRegistered(logger);
            logger.errorLog.logArgs("Failed to get conditional properties; remote exception", propertyName, propertyValue, exception);
            return;
         }
         finally {
              // This block runs on every exit from the try, including the two early returns above.
              MeasurementUtils utils = measurementContext.utils;
              MeasurementContext.ensureInitialized(utils);
              utils.sendList(receiver, list);
         }
         return;
      case 2:
         Object src = name;
         Object cachedSrc = value;
         Object reason = extra;
         Object message = callback;
         fe target = (fe)owner;
         // For example, src "a", an empty cachedSrc, reason "badUrl" and no message give
         // {event=precacheCanceled, src=a, type=network, reason=badUrl}.
         HashMap hashMap = new HashMap();
         hashMap.put("event", "precacheCanceled");
         hashMap.put("src", ((String)src));
         // cachedSrc, like message below, is added only when non-empty, so an empty or null value
         // leaves the key out.
         if(!TextUtils.isEmpty(((String)cachedSrc))) {
            hashMap.put("cachedSrc", ((String)cachedSrc));
         }

         // Unlisted reasons keep "internal", the same as the first group of cases; a null reason
         // throws NullPointerException, since Java cannot switch on a null String.
         String s = "internal";
         switch(((String)reason)) {
         case "contentLengthMissing":
         case "error":
         case "inProgress":
         case "interrupted":
         case "noop":
         case "playerFailed":
            break;
         case "expireFailed":
         case "noCacheDir":
            s = "io";
            break;
         case "badUrl":
         case "downloadTimeout":
            s = "network";
            break;
         case "externalAbort":
         case "sizeExceeded":
            s = "policy";
            break;
         }

         hashMap.put("type", s);
         hashMap.put("reason", ((String)reason));
         if(!TextUtils.isEmpty(((String)message))) {
            hashMap.put("message", ((String)message));
         }

         fe.j(target, hashMap);
         return;
      case 3:
         y7_2 flag = C7_2.Aa;
         AdsConfig config = AdsConfig.instance;
         boolean enabled = (boolean)((Boolean)config.flags.get(flag)).booleanValue();
         Sf sf = (Sf)((Uc)extra).G;
         // The flag only decides which of the two labels the throwable is recorded under; the
         // callback below is invoked either way.
         if(enabled) {
            Rb.e(sf.a).b("AttributionReporting.registerSourceAndPingClickUrl", ((Throwable)value));
         }
         else {
            Rb.a(sf.a).b("AttributionReportingSampled.registerSourceAndPingClickUrl", ((Throwable)value));
         }

         ((es)callback).a(((String)name), ((TaggedHolder)owner), null, null);
         return;
      case 4:
         Dl dl = (Dl)extra;
         String adapterName = (String)name;
         Cl cl = (Cl)value;
         Wq wq = (Wq)callback;
         ArrayList adapterList = (ArrayList)owner;
         try {
            if(false) {
               throw new RemoteException();
            }
            else if(Objects.equals(adapterName, "com.google.ads.mediation.admob.AdMobAdapter")) {
               cl.zzf();
               return;
            }
            else {
               // Uses the context held in dl.g when its get() yields one, and falls back to dl.f
               // when it returns null.
               Context context = (Context)dl.g.get();
               if(context == null) {
                  context = dl.f;
               }

               try {
                  wq.a.h2(new ObjectHolder(context), cl, adapterList);
               }
               catch(Throwable throwable) {
                  // Any Throwable from h2 is wrapped in Pq, so the handler below reports it with
                  // the "does not implement the initialize() method" message whatever the real
                  // cause.
                  throw new Pq(throwable);
               }
               return;
            }
         }
         catch(Pq unused) {
            try {
               if(false) {
                  throw new RemoteException();
               }
               else {
                  cl.Q4("Failed to initialize adapter. " + adapterName + " does not implement the initialize() method.");
                  return;
               }
            }
            catch(RemoteException exception) {
               // If reporting the failure itself raises a RemoteException, it is only logged.
               AdLogger.error("", exception);
               return;
            }
         }
         catch(RemoteException exception) {
            throw new RemoteCallException(exception);
         }
      default:
         com.google.android.gms.internal.consent_sdk.b_2 consentClient = (com.google.android.gms.internal.consent_sdk.b_2)extra;
         Activity activity = (Activity)name;
         consentrequest.Listener request = (consentrequest.Listener)value;
         ads.admob.UpdateListener updateListener = (ads.admob.UpdateListener)callback;
         com.google.gson.internal.b_2 failureCallback = (com.google.gson.internal.b_2)owner;
         try {
            if(false) {
               throw (com.google.android.gms.internal.consent_sdk.M)null;
            }
            else {
               // The hint with this device's hashed id is logged unless debug settings exist and
               // mark a test device.
               DebugSettings debugSettings = (DebugSettings)request.debugSettings;
               if(debugSettings == null || !debugSettings.isTestDevice) {
                  Log.i("UserMessagingPlatform", "Use new ConsentDebugSettings.Builder().addTestDeviceHashedId(\"" + com.google.android.gms.internal.consent_sdk.r_2.a(((Application)consentClient.c)) + "\") to set this as a debug device.");
               }

               // The request from the factory is passed through consentClient.c, and the resulting
               // payload is fetched over HttpDataSource to get the ConsentInfo.
               ConsentPayload payload = consentClient.c(((RequestFactory)consentClient.H).create(activity, request));
               ConsentInfo consentInfo = new HttpDataSource(((androidx.lifecycle.e0_2)consentClient.I), payload).fetch();
               com.google.android.gms.internal.consent_sdk.f_2 preferences = (com.google.android.gms.internal.consent_sdk.f_2)consentClient.F;
               int status = consentInfo.consentStatus;
               // commit() writes synchronously, and the status is stored before the requirement is
               // mapped, so it stays saved even if the mapping below throws.
               preferences.b.edit().putInt("consent_status", status).commit();
               int requirement = consentInfo.privacyOptionsStatus;
               String s2 = "UNKNOWN";
               SharedPreferences.Editor editor = preferences.b.edit();
               // Maps 1 to "UNKNOWN", 2 to "NOT_REQUIRED" and 3 to "REQUIRED"; any other value
               // throws NullPointerException, which the RuntimeException handler turns into a
               // posted failure.
               if(requirement != 1) {
                  if(requirement != 2) {
                     if (requirement != 3)
                        throw null;
                     s2 = "REQUIRED";
                  }
                  else {
                     s2 = "NOT_REQUIRED";
                  }
               }

               editor.putString("privacy_options_requirement_status", s2).commit();
               ((com.google.android.gms.internal.consent_sdk.j)consentClient.G).c.set(((com.google.android.gms.internal.consent_sdk.k_2)consentInfo.formState));
               ((com.google.android.gms.internal.consent_sdk.L_2)consentClient.J).a.execute(new TaskRunnable(consentClient, updateListener, consentInfo, 27));
               return;
            }
         }
         catch(com.google.android.gms.internal.consent_sdk.M error) {
            ((Handler)consentClient.e).post(new com.google.android.gms.internal.consent_sdk.P_2(failureCallback, error, 0));
            return;
         }
         catch(RuntimeException runtimeException) {
            // Any other RuntimeException is wrapped with its stack trace text; both failure paths
            // post to the handler in e, so failureCallback runs on that handler's thread.
            com.google.android.gms.internal.consent_sdk.M failure = new com.google.android.gms.internal.consent_sdk.M(1, "Caught exception when trying to request consent info update: " + Log.getStackTraceString(runtimeException));
            ((Handler)consentClient.e).post(new com.google.android.gms.internal.consent_sdk.P_2(failureCallback, failure, 1));
            return;
         }
      }
   }
}
