/*
 * Acts as the Parcelable.Creator for IPowerManager.LowPowerStandbyPortDescription under
 * Robolectric. The public constructor, createFromParcel and newArray do not run their bodies
 * directly: each one goes through a CallSite built by InvokeDynamicSupport, and the matching
 * private $$robo$$ method is passed in as the implementation handle. The nested Linkage class
 * caches every looked-up handle, call site or LinkageError in one shared array of nine slots, so
 * each item is linked once and then reused. Construction runs $$robo$init before the constructor
 * site, so __robo_data__ is already filled by the initializing site when the constructor body
 * runs.
 */
package android.os;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class IPowerManager$LowPowerStandbyPortDescription$1 implements Parcelable.Creator<IPowerManager.LowPowerStandbyPortDescription>, ShadowedObject  {

    /**
     * Holds the object returned by the initializing call site. It is set at most once, by
     * $$robo$init, and handed out by $$robo$getData for ShadowedObject.
     */
    public Object __robo_data__;

    /**
     * Empty constructor body, reached only through constructorSite via the handle from
     * constructorImplHandle.
     */
    private void $$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$__constructor__() {
        //do nothing.
    }

    /**
     * Builds an empty description and lets its readFromParcel fill it from the source. It is
     * reached through createFromParcelSite and createFromParcelImplHandle.
     */
    private final IPowerManager.LowPowerStandbyPortDescription $$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$createFromParcel(android.os.Parcel _aidl_source) {
      IPowerManager.LowPowerStandbyPortDescription _aidl_out = new IPowerManager.LowPowerStandbyPortDescription();
      _aidl_out.readFromParcel(_aidl_source);
      return _aidl_out;
    }

    /**
     * Every element of the returned array is null. A negative size throws
     * NegativeArraySizeException.
     */
    private final IPowerManager.LowPowerStandbyPortDescription[] $$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$newArray(int _aidl_size) {
      return new IPowerManager.LowPowerStandbyPortDescription[_aidl_size];
    }

    @Override
    public IPowerManager.LowPowerStandbyPortDescription createFromParcel(android.os.Parcel source) {
        return createFromParcelSite(this, source);
    }

    @Override
    public android.os.IPowerManager.LowPowerStandbyPortDescription[] newArray(int size) {
        return newArraySite(this, size);
    }

    /**
     * The order matters: $$robo$init must fill __robo_data__ through the initializing site before
     * the constructor site runs.
     */
    IPowerManager$LowPowerStandbyPortDescription$1() {
        this.$$robo$init();
        constructorSite(this);
    }

    protected void $$robo$init() {
        // The null check means a second call leaves the existing data in place.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = initializingSite(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    private static void constructorSite(android.os.IPowerManager$LowPowerStandbyPortDescription$1 receiver) {
        // Slot 0 caches the constructor call site. The first call links it. If linking throws a
        // LinkageError, that error is stored, and get() rethrows it on this call and on every
        // later one.
        Linkage linked = Linkage.cells.get(0); // android.os.IPowerManager$LowPowerStandbyPortDescription$1
        if (linked == null) {
            try {
                // The site arguments are lookup, name, type, implementation handle and 0, which
                // match the five parameters of bootstrapType. Linkage.site checks the returned
                // target against constructorType, which is argument index 2.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorImplHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            // pass rethrows checked and unchecked throwables unchanged, without wrapping them.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1); // bootstrap
        if (linked == null) {
            try {
                // Slot 1 caches the static InvokeDynamicSupport.bootstrap handle, which all three
                // method sites share. A reflective failure is first turned into a LinkageError by
                // failure().
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The order of these parameters must match the positional arguments given to Linkage.site
        // in each *Site method.
        Class<?>[] parameters = { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = { android.os.IPowerManager$LowPowerStandbyPortDescription$1.class };
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorImplHandle() {
        Linkage linked = Linkage.cells.get(2); // $$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$__constructor__
        if (linked == null) {
            try {
                // findSpecial with this class as the special caller binds the private body
                // directly, with no virtual dispatch.
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(android.os.IPowerManager$LowPowerStandbyPortDescription$1.class, "$$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$__constructor__", constructorImplType(), android.os.IPowerManager$LowPowerStandbyPortDescription$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static MethodType constructorImplType() {
        // There are no parameters here because findSpecial adds the receiver. The handle's type
        // becomes (IPowerManager$LowPowerStandbyPortDescription$1)void, which equals
        // constructorType, as Linkage.site requires.
        Class<?>[] parameters = {  };
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    private static android.os.IPowerManager.LowPowerStandbyPortDescription createFromParcelSite(android.os.IPowerManager$LowPowerStandbyPortDescription$1 receiver, android.os.Parcel source) {
        // Slot 3 caches the createFromParcel call site. It follows the same link-once, cache-error
        // pattern as constructorSite.
        Linkage linked = Linkage.cells.get(3); // android.os.IPowerManager$LowPowerStandbyPortDescription$1.createFromParcel(Parcel)IPowerManager.LowPowerStandbyPortDescription
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelImplHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to be exactly (receiver,
            // Parcel)LowPowerStandbyPortDescription. The cast on the result supplies that return
            // type.
            return (android.os.IPowerManager.LowPowerStandbyPortDescription) ((CallSite) linked.get()).getTarget().invokeExact(receiver, source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createFromParcelType() {
        Class<?>[] parameters = { android.os.IPowerManager$LowPowerStandbyPortDescription$1.class, android.os.Parcel.class };
        return java.lang.invoke.MethodType.methodType(android.os.IPowerManager.LowPowerStandbyPortDescription.class, parameters);
    }

    private static MethodHandle createFromParcelImplHandle() {
        Linkage linked = Linkage.cells.get(4); // $$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$createFromParcel
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(android.os.IPowerManager$LowPowerStandbyPortDescription$1.class, "$$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$createFromParcel", createFromParcelImplType(), android.os.IPowerManager$LowPowerStandbyPortDescription$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static MethodType createFromParcelImplType() {
        // Only Parcel is listed. findSpecial adds the receiver, which gives (receiver,
        // Parcel)LowPowerStandbyPortDescription, equal to createFromParcelType.
        Class<?>[] parameters = { android.os.Parcel.class };
        return java.lang.invoke.MethodType.methodType(android.os.IPowerManager.LowPowerStandbyPortDescription.class, parameters);
    }

    private static android.os.IPowerManager.LowPowerStandbyPortDescription[] newArraySite(android.os.IPowerManager$LowPowerStandbyPortDescription$1 receiver, int size) {
        // Slot 5 caches the newArray call site, and slot 6 caches its implementation handle.
        Linkage linked = Linkage.cells.get(5); // android.os.IPowerManager$LowPowerStandbyPortDescription$1.newArray(int)IPowerManager.LowPowerStandbyPortDescription[]
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayImplHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // size stays a primitive int. Boxing it would break the exact type match that
            // invokeExact requires.
            return (android.os.IPowerManager.LowPowerStandbyPortDescription[]) ((CallSite) linked.get()).getTarget().invokeExact(receiver, size);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType newArrayType() {
        Class<?>[] parameters = { android.os.IPowerManager$LowPowerStandbyPortDescription$1.class, int.class };
        return java.lang.invoke.MethodType.methodType(android.os.IPowerManager.LowPowerStandbyPortDescription[].class, parameters);
    }

    private static MethodHandle newArrayImplHandle() {
        Linkage linked = Linkage.cells.get(6); // $$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$newArray
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(android.os.IPowerManager$LowPowerStandbyPortDescription$1.class, "$$robo$$android_os_IPowerManager_LowPowerStandbyPortDescription_1$newArray", newArrayImplType(), android.os.IPowerManager$LowPowerStandbyPortDescription$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static MethodType newArrayImplType() {
        // With the receiver added by findSpecial, the type becomes (receiver,
        // int)LowPowerStandbyPortDescription[], which matches newArrayType.
        Class<?>[] parameters = { int.class };
        return java.lang.invoke.MethodType.methodType(android.os.IPowerManager.LowPowerStandbyPortDescription[].class, parameters);
    }

    private static java.lang.Object initializingSite(android.os.IPowerManager$LowPowerStandbyPortDescription$1 receiver) {
        // Slot 7 caches the initializing site. It uses bootstrapInit and passes no implementation
        // handle.
        Linkage linked = Linkage.cells.get(7); // android.os.IPowerManager$LowPowerStandbyPortDescription$1
        if (linked == null) {
            try {
                // Only lookup, name and type are passed here, matching the three parameters of
                // bootstrapInitType. initializingType is at index 2 and is checked against the
                // target.
                linked = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(8); // bootstrapInit
        if (linked == null) {
            try {
                // Slot 8 caches the InvokeDynamicSupport.bootstrapInit handle.
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = { android.os.IPowerManager$LowPowerStandbyPortDescription$1.class };
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    /**
     * Holds one resolved linkage result. In the shown calls, a stored entry carries either a value
     * or an error, never both.
     */
    private static final class Linkage {

        /**
         * Nine slots, indexed 0 to 8: constructor site, bootstrap, constructor body,
         * createFromParcel site and body, newArray site and body, initializing site, and
         * bootstrapInit.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(9);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot. If two threads link at the same time, the
            // loser's result is dropped and both return what is stored, so every caller sees the
            // same linkage.
            cells.compareAndSet(index, (Linkage) null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // The same stored error instance is thrown on every access, so a failed link is never
            // retried.
            if (error != null) {
                throw error;
            }
            return (Object) value;
        }

        /**
         * arguments[0] is the Lookup, [1] the name and [2] the expected MethodType. The result
         * must be a CallSite whose target type equals that MethodType. Otherwise
         * ClassCastException or WrongMethodTypeException is raised and then wrapped.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable cause) {
                throw new java.lang.BootstrapMethodError(cause);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters whose first is Lookup. It
         * invokes it, then passes the result through identity of the Class at arguments[2], so the
         * value is converted to that type.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable cause) {
                throw new java.lang.BootstrapMethodError(cause);
            }
        }

        static java.lang.LinkageError failure(ReflectiveOperationException cause) {
            // If the reflective exception already wraps a LinkageError, that error is returned as
            // is.
            if (cause.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) cause.getCause();
            }
            // IncompatibleClassChangeError is the fallback. IllegalAccess, NoSuchMethod and
            // NoSuchField map to their Error counterparts, and the three checks are disjoint.
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(cause.getMessage());
            error = cause instanceof java.lang.IllegalAccessException ? new java.lang.IllegalAccessError(cause.getMessage()) : error;
            error = cause instanceof java.lang.NoSuchMethodException ? new java.lang.NoSuchMethodError(cause.getMessage()) : error;
            error = cause instanceof java.lang.NoSuchFieldException ? new java.lang.NoSuchFieldError(cause.getMessage()) : error;
            // The cause is the wrapped cause when one exists, otherwise the reflective exception
            // itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so nothing is checked at runtime and any throwable escapes
         * unwrapped. The RuntimeException return type lets callers write throw pass(...), although
         * the method never returns.
         */
        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable fail) throws T {
            throw (T) fail;
        }
    }
}
