/*
 * Implements Parcelable.Creator for AudioPlaybackConfiguration.FormatInfo. Each public entry
 * point, and the constructor, runs its private $$robo$$ body through a call site built once by
 * Robolectric's InvokeDynamicSupport bootstrap methods. The constructor first stores the result of
 * an "initializing" site in __robo_data__ and then runs the constructor body site.
 * createFromParcel builds a FormatInfo through its Parcel constructor, and newArray allocates a
 * typed array. Every site and handle is linked on first use and cached in one slot of the shared
 * static Linkage.cells array, and a linking failure is cached too and rethrown on each later call.
 */
package android.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class AudioPlaybackConfiguration$FormatInfo$1 implements ShadowedObject, Parcelable.Creator<AudioPlaybackConfiguration.FormatInfo> {
   /**
    * Holds the object returned by the initializing call site. It is set once by $$robo$init and
    * exposed through $$robo$getData.
    */
   public Object __robo_data__;

   /**
    * Empty constructor body, reached only through the call site in slot 0.
    */
   private void $$robo$$android_media_AudioPlaybackConfiguration_FormatInfo_1$__constructor__() {
   }

   /**
    * Calls FormatInfo's Parcel constructor reflectively with the given parcel, so reading the
    * fields is left entirely to FormatInfo.
    */
   private final AudioPlaybackConfiguration.FormatInfo $$robo$$android_media_AudioPlaybackConfiguration_FormatInfo_1$createFromParcel(Parcel parcel) {
      return org.robolectric.util.ReflectionHelpers.callConstructor(AudioPlaybackConfiguration.FormatInfo.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, parcel));
   }

   /**
    * A size of 0 yields an empty array, and a negative size throws NegativeArraySizeException.
    */
   private final AudioPlaybackConfiguration.FormatInfo[] $$robo$$android_media_AudioPlaybackConfiguration_FormatInfo_1$newArray(int size) {
      return new AudioPlaybackConfiguration.FormatInfo[size];
   }

   private void __constructor__() {
      this.$$robo$$android_media_AudioPlaybackConfiguration_FormatInfo_1$__constructor__();
   }

   AudioPlaybackConfiguration$FormatInfo$1() {
      // Runs before callConstructor so __robo_data__ is already set when the constructor body runs
      // through its call site.
      this.$$robo$init();
      callConstructor(this);
   }

   @Override
   public AudioPlaybackConfiguration.FormatInfo createFromParcel(Parcel parcel) {
      // Goes through the call site cached in slot 3, whose target is the private createFromParcel
      // body.
      return callCreateFromParcel(this, parcel);
   }

   @Override
   public AudioPlaybackConfiguration.FormatInfo[] newArray(int size) {
      // Goes through the call site cached in slot 5, whose target is the private newArray body.
      return callNewArray(this, size);
   }

   protected void $$robo$init() {
      // The null check keeps repeated calls from replacing data that has already been stored.
      if (this.__robo_data__ == null) {
         this.__robo_data__ = callInitializing(this);
      }

   }

   public Object $$robo$getData() {
      return this.__robo_data__;
   }

   private static void callConstructor(AudioPlaybackConfiguration$FormatInfo$1 instance) {
      // Slots in use: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3 and 4 the
      // createFromParcel site and handle, 5 and 6 the newArray site and handle, 7 initializing
      // site, 8 bootstrapInit handle.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // A LinkageError rethrown by a cached bootstrapHandle or constructorHandle failure is
            // also caught below, so slot 0 then holds that error.
            Linkage kept = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            linked = kept;
         } catch (LinkageError error) {
            // Once an error is cached, every later call rethrows it from get() without retrying
            // the link.
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      // invokeExact needs the static call shape (AudioPlaybackConfiguration$FormatInfo$1)void to
      // equal the target type that Linkage.site checked against constructorType.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         // pass never returns. The throw keyword only satisfies Java's flow analysis while the
         // original throwable propagates unchanged.
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            Linkage kept = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            linked = kept;
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // The trailing int parameter receives the 0 that each site call passes after the target
      // handle.
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType constructorType() {
      Class[] parameters = new Class[]{AudioPlaybackConfiguration$FormatInfo$1.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static MethodHandle constructorHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            // findSpecial with this class as caller binds the private method non-virtually and
            // prepends the receiver, giving (AudioPlaybackConfiguration$FormatInfo$1)void, which
            // equals constructorType.
            Linkage kept = Linkage.keep(2, MethodHandles.lookup().findSpecial(AudioPlaybackConfiguration$FormatInfo$1.class, "$$robo$$android_media_AudioPlaybackConfiguration_FormatInfo_1$__constructor__", voidNoArgsType(), AudioPlaybackConfiguration$FormatInfo$1.class), null);
            linked = kept;
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType voidNoArgsType() {
      return MethodType.methodType(Void.TYPE);
   }

   private static AudioPlaybackConfiguration.FormatInfo callCreateFromParcel(AudioPlaybackConfiguration$FormatInfo$1 instance, Parcel parcel) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            Linkage kept = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            linked = kept;
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         // The cast is part of the invokeExact call shape, so it must match the FormatInfo return
         // type in createFromParcelSiteType.
         return (AudioPlaybackConfiguration.FormatInfo)((CallSite)linked.get()).getTarget().invokeExact(instance, parcel);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Equals the createFromParcelHandle type with the receiver prepended:
    * (AudioPlaybackConfiguration$FormatInfo$1, Parcel) returning FormatInfo.
    */
   private static MethodType createFromParcelSiteType() {
      Class[] parameters = new Class[]{AudioPlaybackConfiguration$FormatInfo$1.class, Parcel.class};
      return MethodType.methodType(AudioPlaybackConfiguration.FormatInfo.class, parameters);
   }

   private static MethodHandle createFromParcelHandle() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            Linkage kept = Linkage.keep(4, MethodHandles.lookup().findSpecial(AudioPlaybackConfiguration$FormatInfo$1.class, "$$robo$$android_media_AudioPlaybackConfiguration_FormatInfo_1$createFromParcel", createFromParcelType(), AudioPlaybackConfiguration$FormatInfo$1.class), null);
            linked = kept;
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(4, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The type without a receiver, as findSpecial expects for the method being looked up.
    */
   private static MethodType createFromParcelType() {
      Class[] parameters = new Class[]{Parcel.class};
      return MethodType.methodType(AudioPlaybackConfiguration.FormatInfo.class, parameters);
   }

   private static AudioPlaybackConfiguration.FormatInfo[] callNewArray(AudioPlaybackConfiguration$FormatInfo$1 instance, int size) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            Linkage kept = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            linked = kept;
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object)null, error);
         }
      }

      try {
         // The int argument keeps its primitive type here, matching Integer.TYPE in
         // newArraySiteType.
         return (AudioPlaybackConfiguration.FormatInfo[])((CallSite)linked.get()).getTarget().invokeExact(instance, size);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType newArraySiteType() {
      Class[] parameters = new Class[]{AudioPlaybackConfiguration$FormatInfo$1.class, Integer.TYPE};
      return MethodType.methodType(AudioPlaybackConfiguration.FormatInfo[].class, parameters);
   }

   private static MethodHandle newArrayHandle() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            Linkage kept = Linkage.keep(6, MethodHandles.lookup().findSpecial(AudioPlaybackConfiguration$FormatInfo$1.class, "$$robo$$android_media_AudioPlaybackConfiguration_FormatInfo_1$newArray", newArrayType(), AudioPlaybackConfiguration$FormatInfo$1.class), null);
            linked = kept;
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(6, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(6, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType newArrayType() {
      Class[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(AudioPlaybackConfiguration.FormatInfo[].class, parameters);
   }

   private static Object callInitializing(AudioPlaybackConfiguration$FormatInfo$1 instance) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            // The init bootstrap takes only lookup, name and type, so unlike the other sites no
            // target handle is passed.
            Linkage kept = Linkage.keep(7, Linkage.site(initializingBootstrapHandle(), MethodHandles.lookup(), "initializing", initializingSiteType()), null);
            linked = kept;
         } catch (LinkageError error) {
            linked = Linkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle initializingBootstrapHandle() {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            Linkage kept = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            linked = kept;
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(8, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(8, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapInitType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType initializingSiteType() {
      Class[] parameters = new Class[]{AudioPlaybackConfiguration$FormatInfo$1.class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Caches each linked call site or handle (or the error raised while linking it) once per slot.
   private static final class Linkage {
      /**
       * Nine slots, one per linked item. A null slot means that item has not been linked yet.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(9);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs a result only into an empty slot. When threads race, the losers'
         // Linkage objects are dropped and every caller returns the single stored entry.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      Object get() {
         // A cached error takes precedence, and value is null in that case.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments[0] is the lookup, [1] the site name and [2] the expected MethodType, followed by
       * any extra static arguments.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors such as the two thrown just above pass through as they are, and any other
            // throwable is wrapped in BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take at least two parameters and a Lookup first. Its result is
            // then converted to the class in arguments[2] through an identity handle.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      // Maps a reflective lookup failure to the linkage error the JVM would raise.
      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError that is already the cause is returned as it is, without wrapping.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            // IncompatibleClassChangeError is the default, and each later check replaces it, for
            // example NoSuchMethodException becomes NoSuchMethodError.
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      // Rethrows any throwable without declaring it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is erased, so the original throwable is thrown whether it is checked or
         // unchecked.
         throw (T)thrown;
      }
   }
}
