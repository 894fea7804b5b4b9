/*
 * Implements the Parcelable.Creator for MicrophoneInfo.FrequencyResponsePoint. createFromParcel
 * builds an empty point and has it read its own fields from the parcel, and newArray allocates a
 * typed array. Neither public method, nor the constructor, runs its body directly: each calls a
 * static link method that, on first use, builds a CallSite through InvokeDynamicSupport's
 * bootstrap, passing a handle to the matching private body, and then invokes that site's target.
 * The shared Linkage table caches the sites, handles and linking errors by index. Construction
 * fills __robo_data__ through the init site before it runs the constructor site.
 */
package android.media.audio.common;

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

public class MicrophoneInfo$FrequencyResponsePoint$1
    implements Parcelable.Creator<MicrophoneInfo.FrequencyResponsePoint>, ShadowedObject {
    /**
     * Empty body that constructorHandle binds, so the constructor call site gets a target that
     * does no work of its own.
     */
    private void $$robo$$android_media_audio_common_MicrophoneInfo_FrequencyResponsePoint_1$__constructor__() {}


    /**
     * The point starts empty and readFromParcel fills it, so the parcel must hold the fields in
     * the order that readFromParcel expects.
     */
    private final MicrophoneInfo.FrequencyResponsePoint $$robo$$android_media_audio_common_MicrophoneInfo_FrequencyResponsePoint_1$createFromParcel(Parcel _aidl_source) {
      MicrophoneInfo.FrequencyResponsePoint _aidl_out = new MicrophoneInfo.FrequencyResponsePoint();
      _aidl_out.readFromParcel(_aidl_source);
      return _aidl_out;
    }

    @Override
    public MicrophoneInfo.FrequencyResponsePoint createFromParcel(Parcel _aidl_source) {
      // Goes through cells 3 and 4 rather than calling the private body directly, so the bootstrap
      // decides which target runs.
      return linkCreateFromParcel(this,_aidl_source);
    }


    private final MicrophoneInfo.FrequencyResponsePoint[] $$robo$$android_media_audio_common_MicrophoneInfo_FrequencyResponsePoint_1$newArray(int _aidl_size) {
      // Returns a typed array with every slot null; a negative size makes the allocation throw
      // NegativeArraySizeException.
      return new MicrophoneInfo.FrequencyResponsePoint[_aidl_size];
    }

    @Override
    public MicrophoneInfo.FrequencyResponsePoint[] newArray(int size) {
      // Links through cells 5 and 6, in the same way as createFromParcel.
      return linkNewArray(this,size);
    }

    private void __constructor__() {
      $$robo$$android_media_audio_common_MicrophoneInfo_FrequencyResponsePoint_1$__constructor__();
    }

    /**
     * The null check makes init run only once per object, so the data first returned by linkInit
     * is kept.
     */
    protected void $$robo$init() {
      if (__robo_data__ ==

          null) {
        __robo_data__ =

          linkInit(this);
      }
    }

    /**
     * Holds the object returned by the init call site; $$robo$getData exposes it through the
     * ShadowedObject interface.
     */
    public Object __robo_data__;

    public Object $$robo$getData() {
      return __robo_data__;
    }

    private static void linkConstructor(MicrophoneInfo$FrequencyResponsePoint$1 receiver) {
      // Cell 0 caches the constructor call site; while it is still empty, this thread links it.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
        try {
          linked = Linkage.keep(0,
              Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(),
                  constructorHandle(), 0),
              null);
        } catch (LinkageError e) {
          // A failed link is also cached, so each later construction rethrows the same error
          // without linking again.
          linked = Linkage.keep(0, null, e);
        }
      }
      try {
        ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable e) {
        // Rethrows whatever the target threw, checked or not, without wrapping it.
        throw Linkage.pass(e);
      }
    }

    private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
        try {
          // Cell 1 holds the static bootstrap method shared by the constructor, createFromParcel
          // and newArray sites.
          linked = Linkage.keep(1,
              MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
          linked = Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError e) {
          linked = Linkage.keep(1, null, e);
        }
      }
      return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
      // Matches the arguments that link passes: lookup, name, site type, target handle and the int
      // 0.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
          int.class};
      return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorSiteType() {
      // The receiver is the only argument because the site calls an instance method with no
      // parameters.
      Class<?>[] parameters = {MicrophoneInfo$FrequencyResponsePoint$1.class};
      return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
        try {
          // findSpecial, with this class as caller, binds the private body directly with no
          // virtual dispatch, so the receiver becomes the handle's first parameter.
          linked = Linkage.keep(2,
              MethodHandles.lookup()
                  .findSpecial(MicrophoneInfo$FrequencyResponsePoint$1.class,
                      "$$robo$$android_media_audio_common_MicrophoneInfo_FrequencyResponsePoint_1$__constructor__",
                      noArgumentsType(), MicrophoneInfo$FrequencyResponsePoint$1.class), null);
        } catch (ReflectiveOperationException e) {
          linked = Linkage.keep(2, null, Linkage.failure(e));
        } catch (LinkageError e) {
          linked = Linkage.keep(2, null, e);
        }
      }
      return (MethodHandle) linked.get();
    }

    private static MethodType noArgumentsType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(void.class, parameters);
    }

    private static MicrophoneInfo.FrequencyResponsePoint linkCreateFromParcel(
        MicrophoneInfo$FrequencyResponsePoint$1 receiver, Parcel source) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
        try {
          linked = Linkage.keep(3,
              Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(),
                  createFromParcelHandle(), 0),
              null);
        } catch (LinkageError e) {
          linked = Linkage.keep(3, null, e);
        }
      }
      try {
        // The cast to FrequencyResponsePoint is required because invokeExact matches the return
        // type of the call site exactly.
        return (MicrophoneInfo.FrequencyResponsePoint) ((CallSite) linked.get()).getTarget()
            .invokeExact(receiver, source);
      } catch (Throwable e) {
        throw Linkage.pass(e);
      }
    }

    private static MethodType createFromParcelSiteType() {
      // The site type puts the receiver before the Parcel, which is the shape the findSpecial
      // handle in cell 4 has.
      Class<?>[] parameters = {MicrophoneInfo$FrequencyResponsePoint$1.class, Parcel.class};
      return MethodType.methodType(MicrophoneInfo.FrequencyResponsePoint.class, parameters);
    }

    private static MethodHandle createFromParcelHandle() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
        try {
          linked = Linkage.keep(4,
              MethodHandles.lookup()
                  .findSpecial(MicrophoneInfo$FrequencyResponsePoint$1.class,
                      "$$robo$$android_media_audio_common_MicrophoneInfo_FrequencyResponsePoint_1$createFromParcel",
                      createFromParcelType(), MicrophoneInfo$FrequencyResponsePoint$1.class), null);
        } catch (ReflectiveOperationException e) {
          linked = Linkage.keep(4, null, Linkage.failure(e));
        } catch (LinkageError e) {
          linked = Linkage.keep(4, null, e);
        }
      }
      return (MethodHandle) linked.get();
    }

    private static MethodType createFromParcelType() {
      Class<?>[] parameters = {Parcel.class};
      // The type seen from inside the class, without the receiver, which findSpecial adds.
      return MethodType.methodType(MicrophoneInfo.FrequencyResponsePoint.class, parameters);
    }

    private static MicrophoneInfo.FrequencyResponsePoint[] linkNewArray(
        MicrophoneInfo$FrequencyResponsePoint$1 receiver, int size) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
        try {
          linked = Linkage.keep(5,
              Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(),
                  newArrayHandle(), 0),
              null);
        } catch (LinkageError e) {
          linked = Linkage.keep(5, null, e);
        }
      }
      try {
        // The int argument stays primitive, matching newArraySiteType, so invokeExact accepts it
        // without boxing.
        return (MicrophoneInfo.FrequencyResponsePoint[]) ((CallSite) linked.get()).getTarget()
            .invokeExact(receiver, size);
      } catch (Throwable e) {
        throw Linkage.pass(e);
      }
    }

    private static MethodType newArraySiteType() {
      Class<?>[] parameters = {MicrophoneInfo$FrequencyResponsePoint$1.class, int.class};
      return MethodType.methodType(MicrophoneInfo.FrequencyResponsePoint[].class, parameters);
    }

    private static MethodHandle newArrayHandle() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
        try {
          linked = Linkage.keep(6,
              MethodHandles.lookup()
                  .findSpecial(MicrophoneInfo$FrequencyResponsePoint$1.class,
                      "$$robo$$android_media_audio_common_MicrophoneInfo_FrequencyResponsePoint_1$newArray",
                      newArrayType(), MicrophoneInfo$FrequencyResponsePoint$1.class), null);
        } catch (ReflectiveOperationException e) {
          linked = Linkage.keep(6, null, Linkage.failure(e));
        } catch (LinkageError e) {
          linked = Linkage.keep(6, null, e);
        }
      }
      return (MethodHandle) linked.get();
    }

    private static MethodType newArrayType() {
      Class<?>[] parameters = {int.class};
      return MethodType.methodType(MicrophoneInfo.FrequencyResponsePoint[].class, parameters);
    }

    private static Object linkInit(MicrophoneInfo$FrequencyResponsePoint$1 receiver) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
        try {
          // The init site uses bootstrapInit, from cell 8, and passes no target handle, so only
          // the lookup, name and type go to the bootstrap.
          linked = Linkage.keep(7,
              Linkage.link(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()),
              null);
        } catch (LinkageError e) {
          linked = Linkage.keep(7, null, e);
        }
      }
      try {
        // The cast to Object matches the return type of initSiteType, which invokeExact requires.
        return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable e) {
        throw Linkage.pass(e);
      }
    }

    private static MethodHandle initBootstrapHandle() {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
        try {
          linked = Linkage.keep(8,
              MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()),
              null);
        } catch (ReflectiveOperationException e) {
          linked = Linkage.keep(8, null, Linkage.failure(e));
        } catch (LinkageError e) {
          linked = Linkage.keep(8, null, e);
        }
      }
      return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
      // Three parameters, unlike bootstrapType, because the init bootstrap takes no target handle
      // or int.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initSiteType() {
      Class<?>[] parameters = {MicrophoneInfo$FrequencyResponsePoint$1.class};
      return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or handle, or the error raised while linking it, once per index.
    private static final class Linkage {
    /**
     * Nine cells, indexed 0 to 8, one for each site or handle that the link methods above use.
     */
    private static final AtomicReferenceArray<Linkage> cells =
      new AtomicReferenceArray<>(9);
    private final Object value;
    private final LinkageError error;
    private Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    private static Linkage keep(int index, Object value, LinkageError error) {
      // compareAndSet stores only the first Linkage for an index, and reading the cell back gives
      // every racing thread that same winner.
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }
    private Object get() {
      // A cached error is thrown again on every access, so one failed link fails each later call
      // in the same way.
      if (error != null) throw error;
      return value;
    }
    private static Object link(MethodHandle bsm, Object... staticArgs) {
      try {
        // The static arguments are the lookup, name, site type and any extras, so staticArgs[2] is
        // the expected MethodType.
        Object r = bsm.invokeWithArguments(staticArgs);
        if (!(r instanceof CallSite)) throw new ClassCastException();
        // A target whose type differs from the site type would make invokeExact fail later, so
        // linking rejects it now.
        if (!((CallSite)r).getTarget().type().equals(staticArgs[2])) {
          throw new WrongMethodTypeException();
        }
        return r;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        // Non-Error failures, including the ClassCastException and WrongMethodTypeException above,
        // come out as a BootstrapMethodError, a LinkageError that the callers cache.
        throw new BootstrapMethodError(e);
      }
    }
    private static Object constant(MethodHandle bsm, Object... staticArgs) {
      try {
        if (bsm.type().parameterCount() < 2) throw new BootstrapMethodError();
        if (bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) staticArgs[2]).invoke(bsm.invokeWithArguments(staticArgs));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }
    private static LinkageError failure(ReflectiveOperationException failure) {
      // When a reflective failure already wraps a LinkageError, that error is returned unchanged.
      if (failure.getCause() instanceof LinkageError) {
        return (LinkageError) failure.getCause();
      }
      // The checks below override the default IncompatibleClassChangeError; for example, a
      // NoSuchMethodException becomes a NoSuchMethodError with the same message.
      LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
      if (failure instanceof IllegalAccessException) {
        error = new IllegalAccessError(failure.getMessage());
      }
      if (failure instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(failure.getMessage());
      }
      if (failure instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(failure.getMessage());
      }
      // The cause is the wrapped cause when there is one, and otherwise the reflective exception
      // itself.
      error.initCause(failure.getCause() != null ? failure.getCause() : failure);
      return error;
    }
    private static <T extends Throwable> RuntimeException pass(Throwable error)
        throws T {
      // Since T is unchecked when inferred at the call, any Throwable passes out unwrapped; the
      // declared return value lets callers write throw.
      throw (T)error;
    }
    }

    MicrophoneInfo$FrequencyResponsePoint$1() {
    // Init runs first, so __robo_data__ is set before the constructor site runs.
    $$robo$init();
    linkConstructor(this);
  }

}
