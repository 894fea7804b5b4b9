/*
 * Creates MicrophoneInfo objects from a Parcel and allocates MicrophoneInfo arrays as a
 * Parcelable.Creator, but its public methods never run their bodies directly. The constructor,
 * createFromParcel and newArray each pass their arguments to a static invoke helper. On first use,
 * that helper asks InvokeDynamicSupport.bootstrap for a CallSite wrapping the matching private
 * $$robo$$ body, caches the site in a Linkage slot, then calls the site's target. Before the
 * constructor site runs, the constructor fills __robo_data__ through a separate site built by
 * bootstrapInit. Linkage's nine static slots, shared by all instances, hold each resolved site or
 * handle, or the error that resolving it raised.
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

public class MicrophoneInfo$1
implements Parcelable.Creator<MicrophoneInfo>,
ShadowedObject {
    /**
     * Holds the object returned by the initializing call site; $$robo$init sets it and
     * $$robo$getData returns it.
     */
    public Object __robo_data__;

    private void __constructor__() {
        this.$$robo$$android_media_audio_common_MicrophoneInfo_1$__constructor__();
    }

    private void $$robo$$android_media_audio_common_MicrophoneInfo_1$__constructor__() {
    }

    /**
     * Target body of the createFromParcel call site: starts from an empty MicrophoneInfo and lets
     * its readFromParcel fill the fields from the parcel.
     */
    private final MicrophoneInfo $$robo$$android_media_audio_common_MicrophoneInfo_1$createFromParcel(Parcel _aidl_source) {
        MicrophoneInfo _aidl_out = new MicrophoneInfo();
        _aidl_out.readFromParcel(_aidl_source);
        return _aidl_out;
    }

    /**
     * Target body of the newArray call site; elements start null, so a size of 3 gives three null
     * entries, and a negative size throws NegativeArraySizeException.
     */
    private final MicrophoneInfo[] $$robo$$android_media_audio_common_MicrophoneInfo_1$newArray(int _aidl_size) {
        return new MicrophoneInfo[_aidl_size];
    }

    MicrophoneInfo$1() {
        // Runs before the constructor call site, so __robo_data__ is already set when the
        // constructor body runs.
        this.$$robo$init();
        MicrophoneInfo$1.invokeConstructor(this);
    }

    @Override
    public MicrophoneInfo createFromParcel(Parcel parcel) {
        // Goes through the call site cached in slot 3; anything readFromParcel throws reaches the
        // caller as is, because Linkage.pass rethrows it without wrapping.
        return MicrophoneInfo$1.invokeCreateFromParcel(this, parcel);
    }

    @Override
    public MicrophoneInfo[] newArray(int n) {
        // Goes through the call site cached in slot 5.
        return MicrophoneInfo$1.invokeNewArray(this, n);
    }

    protected void $$robo$init() {
        // The null check stops a second call from replacing data already stored for this object.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = MicrophoneInfo$1.invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Slot 0 caches the constructor call site. Two threads may both bootstrap it, but keep's
     * compareAndSet lets only the first result stand, and both threads use that result. A
     * LinkageError raised while bootstrapping is cached as well, so later calls rethrow the same
     * error and do not retry.
     */
    private static void invokeConstructor(MicrophoneInfo$1 self) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MicrophoneInfo$1.bootstrapHandle();
                MethodType type = MicrophoneInfo$1.constructorType();
                MethodHandle body = MicrophoneInfo$1.constructorHandle();
                // Bootstrap arguments are the lookup, the site name, the site type, the body
                // handle and a trailing int 0; Linkage.site rejects a site whose target type
                // differs from type.
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "__constructor__", type, body, 0);
                linked = Linkage.keep(0, site, null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the target type to be exactly (MicrophoneInfo$1)void, which
        // Linkage.site has already checked; any Throwable, checked or not, is rethrown unchanged.
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(self);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Resolves the static InvokeDynamicSupport.bootstrap handle, which the constructor,
     * createFromParcel and newArray sites share, and caches it in slot 1; failure turns a
     * reflection exception into a LinkageError so it can be cached and rethrown like one.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", MicrophoneInfo$1.bootstrapType());
                linked = Linkage.keep(1, bootstrap, null);
            }
            catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            }
            catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: (Lookup, String, MethodType, MethodHandle, int) returning
        // CallSite.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = new Class[]{MicrophoneInfo$1.class};
        return MethodType.methodType(java.lang.Void.TYPE, parameters);
    }

    /**
     * findSpecial, with this class as the caller, binds straight to the private body and puts the
     * receiver first in the handle's parameters, giving (MicrophoneInfo$1)void to match
     * constructorType; cached in slot 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle m = MethodHandles.lookup().findSpecial(MicrophoneInfo$1.class, "$$robo$$android_media_audio_common_MicrophoneInfo_1$__constructor__", MicrophoneInfo$1.noArgsType(), MicrophoneInfo$1.class);
                linked = Linkage.keep(2, m, null);
            }
            catch (ReflectiveOperationException e) {
                linked = Linkage.keep(2, null, Linkage.failure(e));
            }
            catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType noArgsType() {
        Class<?>[] params = new Class[]{};
        return MethodType.methodType(java.lang.Void.TYPE, params);
    }

    /**
     * Slot 3 caches the site. Its type, (MicrophoneInfo$1, Parcel)MicrophoneInfo, equals the body
     * handle's type once findSpecial has put the receiver before (Parcel)MicrophoneInfo.
     */
    private static MicrophoneInfo invokeCreateFromParcel(MicrophoneInfo$1 self, Parcel source) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MicrophoneInfo$1.bootstrapHandle();
                MethodType type = MicrophoneInfo$1.createFromParcelSiteType();
                MethodHandle body = MicrophoneInfo$1.createFromParcelHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "createFromParcel", type, body, 0);
                linked = Linkage.keep(3, site, null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // The cast is part of the exact call signature, so the return type matches the site
            // type and invokeExact accepts it.
            return (MicrophoneInfo)((CallSite)linked.get()).getTarget().invokeExact(self, source);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType createFromParcelSiteType() {
        Class<?>[] parameters = new Class[]{MicrophoneInfo$1.class, Parcel.class};
        return MethodType.methodType(MicrophoneInfo.class, parameters);
    }

    /**
     * Handle to the private createFromParcel body, cached in slot 4.
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                MethodHandle m = MethodHandles.lookup().findSpecial(MicrophoneInfo$1.class, "$$robo$$android_media_audio_common_MicrophoneInfo_1$createFromParcel", MicrophoneInfo$1.createFromParcelHandleType(), MicrophoneInfo$1.class);
                linked = Linkage.keep(4, m, null);
            }
            catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            }
            catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType createFromParcelHandleType() {
        Class<?>[] parameters = new Class[]{Parcel.class};
        return MethodType.methodType(MicrophoneInfo.class, parameters);
    }

    /**
     * Slot 5 caches the site, whose type is (MicrophoneInfo$1, int)MicrophoneInfo[]; the int
     * passes straight through to the body as the array length.
     */
    private static MicrophoneInfo[] invokeNewArray(MicrophoneInfo$1 self, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MicrophoneInfo$1.bootstrapHandle();
                MethodType type = MicrophoneInfo$1.newArraySiteType();
                MethodHandle body = MicrophoneInfo$1.newArrayHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "newArray", type, body, 0);
                linked = Linkage.keep(5, site, null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (MicrophoneInfo[])((CallSite)linked.get()).getTarget().invokeExact(self, size);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType newArraySiteType() {
        Class<?>[] parameters = new Class[]{MicrophoneInfo$1.class, Integer.TYPE};
        return MethodType.methodType(MicrophoneInfo[].class, parameters);
    }

    /**
     * Handle to the private newArray body, cached in slot 6.
     */
    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                MethodHandle m = MethodHandles.lookup().findSpecial(MicrophoneInfo$1.class, "$$robo$$android_media_audio_common_MicrophoneInfo_1$newArray", MicrophoneInfo$1.newArrayHandleType(), MicrophoneInfo$1.class);
                linked = Linkage.keep(6, m, null);
            }
            catch (ReflectiveOperationException e) {
                linked = Linkage.keep(6, null, Linkage.failure(e));
            }
            catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType newArrayHandleType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE};
        return MethodType.methodType(MicrophoneInfo[].class, parameters);
    }

    /**
     * Uses a different bootstrap, bootstrapInit, cached in slot 8. It receives only the lookup,
     * the name and the type, with no body handle; the resulting site, cached in slot 7, returns
     * the object stored in __robo_data__.
     */
    private static Object invokeInitializing(MicrophoneInfo$1 self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MicrophoneInfo$1.initializingBootstrapHandle();
                MethodType type = MicrophoneInfo$1.initializingSiteType();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "initializing", type);
                linked = Linkage.keep(7, site, null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(self);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodHandle initializingBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", MicrophoneInfo$1.initializingBootstrapType());
                linked = Linkage.keep(8, bootstrap, null);
            }
            catch (ReflectiveOperationException e) {
                linked = Linkage.keep(8, null, Linkage.failure(e));
            }
            catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType initializingBootstrapType() {
        // Matches bootstrapInit's signature: (Lookup, String, MethodType) returning CallSite.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingSiteType() {
        Class<?>[] parameters = new Class[]{MicrophoneInfo$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /*
     * Caches each resolved call site or method handle, or the linkage error
     * raised while resolving it, so resolution happens once per slot.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        /**
         * Slots 0 to 8 hold, in order, the constructor site, the shared bootstrap, the constructor
         * body, the createFromParcel site and body, the newArray site and body, the initializing
         * site and its bootstrap.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(9);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // The slot is filled only while it is still null and is then read back, so a caller
            // that lost the race gets the entry that won; no code replaces an entry once stored.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached failure throws the same error object on every call.
            if (this.error == null) return this.value;
            throw this.error;
        }

        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                // args[2] is the requested MethodType. A non-CallSite result or a target of
                // another type becomes ClassCastException or WrongMethodTypeException, which the
                // catch below wraps in BootstrapMethodError. An Error from the bootstrap passes
                // through unwrapped.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                CallSite callSite = (CallSite)site;
                if (callSite.getTarget().type().equals(args[2])) return site;
                throw new WrongMethodTypeException();
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2) throw new BootstrapMethodError();
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                Object target = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class)args[2]).invoke(target);
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Uses a LinkageError already set as the cause as it is. Otherwise it maps
         * IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError. The message is kept, and the cause is chained, or the
         * exception itself when it has no cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(e.getMessage());
            }
            linkage.initCause(e.getCause() == null ? e : e.getCause());
            return linkage;
        }

        // Rethrows any throwable without the compiler requiring it to be declared.
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The cast to T is erased, so the original throwable leaves unchanged; the
            // RuntimeException return type only lets callers write throw pass(e) as the end of a
            // branch.
            throw (T) e;
        }
    }

}
