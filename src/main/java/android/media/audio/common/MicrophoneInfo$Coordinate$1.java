/*
 * Builds MicrophoneInfo.Coordinate objects from a Parcel and allocates Coordinate arrays as a
 * Parcelable.Creator, routing each public entry through a dynamically bound call site instead of
 * calling its body. The constructor first stores per-object data from an initializing site built
 * by InvokeDynamicSupport.bootstrapInit, then runs the constructor site. createFromParcel and
 * newArray go through sites built by InvokeDynamicSupport.bootstrap, whose targets are the private
 * $$robo$$ bodies reached by findSpecial. Each site, handle or resolution error is kept in one of
 * nine static Linkage slots, resolved at most once and shared by all instances.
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

public class MicrophoneInfo$Coordinate$1
implements Parcelable.Creator<MicrophoneInfo.Coordinate>,
ShadowedObject {
    /**
     * Set once per object by $$robo$init from the initializing call site; $$robo$getData returns
     * it.
     */
    public Object __robo_data__;

    private void __constructor__() {
        this.$$robo$$android_media_audio_common_MicrophoneInfo_Coordinate_1$__constructor__();
    }

    private void $$robo$$android_media_audio_common_MicrophoneInfo_Coordinate_1$__constructor__() {
    }

    /**
     * Body reached by the createFromParcel site: creates an empty Coordinate and has its
     * readFromParcel fill it from the parcel.
     */
    private final MicrophoneInfo.Coordinate $$robo$$android_media_audio_common_MicrophoneInfo_Coordinate_1$createFromParcel(Parcel _aidl_source) {
        MicrophoneInfo.Coordinate _aidl_out = new MicrophoneInfo.Coordinate();
        _aidl_out.readFromParcel(_aidl_source);
        return _aidl_out;
    }

    /**
     * Body reached by the newArray site: a size of 2 yields a two-element array of nulls, and a
     * negative size throws NegativeArraySizeException.
     */
    private final MicrophoneInfo.Coordinate[] $$robo$$android_media_audio_common_MicrophoneInfo_Coordinate_1$newArray(int _aidl_size) {
        return new MicrophoneInfo.Coordinate[_aidl_size];
    }

    MicrophoneInfo$Coordinate$1() {
        // Must come before the constructor site runs, so __robo_data__ is already present during
        // construction.
        this.$$robo$init();
        MicrophoneInfo$Coordinate$1.invokeConstructor(this);
    }

    @Override
    public MicrophoneInfo.Coordinate createFromParcel(Parcel parcel) {
        // Dispatches through the site in slot 3; errors from readFromParcel are rethrown by
        // Linkage.pass as is, not wrapped.
        return MicrophoneInfo$Coordinate$1.invokeCreateFromParcel(this, parcel);
    }

    @Override
    public MicrophoneInfo.Coordinate[] newArray(int n) {
        // Dispatches through the site in slot 5.
        return MicrophoneInfo$Coordinate$1.invokeNewArray(this, n);
    }

    protected void $$robo$init() {
        // Keeps data already stored for this object from being replaced if $$robo$init runs again.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = MicrophoneInfo$Coordinate$1.invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * The constructor site is built once and stored in slot 0. If threads race, each may
     * bootstrap, but only the first keep succeeds and all of them invoke that stored site. A
     * bootstrap LinkageError is stored instead, and every later construction rethrows it.
     */
    private static void invokeConstructor(MicrophoneInfo$Coordinate$1 self) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MicrophoneInfo$Coordinate$1.bootstrapHandle();
                MethodType type = MicrophoneInfo$Coordinate$1.constructorType();
                MethodHandle body = MicrophoneInfo$Coordinate$1.constructorHandle();
                // Passes the lookup, the site name, the expected type, the body handle and a
                // trailing int 0 to bootstrap; Linkage.site refuses a site whose target type is
                // not type.
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "__constructor__", type, body, 0);
                linked = Linkage.keep(0, site, null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        // Calls the target with exactly (MicrophoneInfo$Coordinate$1)void, the type site verified;
        // any throwable is rethrown without wrapping.
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(self);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Looks up the static InvokeDynamicSupport.bootstrap once, in slot 1, for the constructor,
     * createFromParcel and newArray sites. A reflection exception is converted by failure into a
     * LinkageError so it can be stored and rethrown.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", MicrophoneInfo$Coordinate$1.bootstrapType());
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
        // Declares bootstrap's signature: (Lookup, String, MethodType, MethodHandle, int)
        // returning CallSite.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = new Class[]{MicrophoneInfo$Coordinate$1.class};
        return MethodType.methodType(java.lang.Void.TYPE, parameters);
    }

    /**
     * Stored in slot 2. findSpecial from this class binds the private body directly and adds the
     * receiver as the first parameter, so the handle type is (MicrophoneInfo$Coordinate$1)void,
     * equal to constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle m = MethodHandles.lookup().findSpecial(MicrophoneInfo$Coordinate$1.class, "$$robo$$android_media_audio_common_MicrophoneInfo_Coordinate_1$__constructor__", MicrophoneInfo$Coordinate$1.noArgsType(), MicrophoneInfo$Coordinate$1.class);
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
     * Slot 3 holds this site. The type (MicrophoneInfo$Coordinate$1,
     * Parcel)MicrophoneInfo.Coordinate lines up with the body handle, since findSpecial puts the
     * receiver before (Parcel)MicrophoneInfo.Coordinate.
     */
    private static MicrophoneInfo.Coordinate invokeCreateFromParcel(MicrophoneInfo$Coordinate$1 self, Parcel source) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MicrophoneInfo$Coordinate$1.bootstrapHandle();
                MethodType type = MicrophoneInfo$Coordinate$1.createFromParcelSiteType();
                MethodHandle body = MicrophoneInfo$Coordinate$1.createFromParcelHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "createFromParcel", type, body, 0);
                linked = Linkage.keep(3, site, null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // invokeExact needs the cast, so the call's return type matches the site type exactly.
            return (MicrophoneInfo.Coordinate)((CallSite)linked.get()).getTarget().invokeExact(self, source);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType createFromParcelSiteType() {
        Class<?>[] parameters = new Class[]{MicrophoneInfo$Coordinate$1.class, Parcel.class};
        return MethodType.methodType(MicrophoneInfo.Coordinate.class, parameters);
    }

    /**
     * Handle to the private createFromParcel body, stored in slot 4.
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                MethodHandle m = MethodHandles.lookup().findSpecial(MicrophoneInfo$Coordinate$1.class, "$$robo$$android_media_audio_common_MicrophoneInfo_Coordinate_1$createFromParcel", MicrophoneInfo$Coordinate$1.createFromParcelHandleType(), MicrophoneInfo$Coordinate$1.class);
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
        return MethodType.methodType(MicrophoneInfo.Coordinate.class, parameters);
    }

    /**
     * Slot 5 holds this site, typed (MicrophoneInfo$Coordinate$1, int)MicrophoneInfo.Coordinate[];
     * size reaches the body unchanged as the array length.
     */
    private static MicrophoneInfo.Coordinate[] invokeNewArray(MicrophoneInfo$Coordinate$1 self, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MicrophoneInfo$Coordinate$1.bootstrapHandle();
                MethodType type = MicrophoneInfo$Coordinate$1.newArraySiteType();
                MethodHandle body = MicrophoneInfo$Coordinate$1.newArrayHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "newArray", type, body, 0);
                linked = Linkage.keep(5, site, null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (MicrophoneInfo.Coordinate[])((CallSite)linked.get()).getTarget().invokeExact(self, size);
        }
        catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType newArraySiteType() {
        Class<?>[] parameters = new Class[]{MicrophoneInfo$Coordinate$1.class, Integer.TYPE};
        return MethodType.methodType(MicrophoneInfo.Coordinate[].class, parameters);
    }

    /**
     * Handle to the private newArray body, stored in slot 6.
     */
    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                MethodHandle m = MethodHandles.lookup().findSpecial(MicrophoneInfo$Coordinate$1.class, "$$robo$$android_media_audio_common_MicrophoneInfo_Coordinate_1$newArray", MicrophoneInfo$Coordinate$1.newArrayHandleType(), MicrophoneInfo$Coordinate$1.class);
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
        return MethodType.methodType(MicrophoneInfo.Coordinate[].class, parameters);
    }

    /**
     * Built from bootstrapInit, stored in slot 8, which takes only the lookup, the name and the
     * type and no body handle. The site it returns is stored in slot 7 and yields the object kept
     * in __robo_data__.
     */
    private static Object invokeInitializing(MicrophoneInfo$Coordinate$1 self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                MethodHandle bootstrap = MicrophoneInfo$Coordinate$1.initializingBootstrapHandle();
                MethodType type = MicrophoneInfo$Coordinate$1.initializingSiteType();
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
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", MicrophoneInfo$Coordinate$1.initializingBootstrapType());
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
        // Declares bootstrapInit's signature: (Lookup, String, MethodType) returning CallSite.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingSiteType() {
        Class<?>[] parameters = new Class[]{MicrophoneInfo$Coordinate$1.class};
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
         * Indices 0 to 8: constructor site, shared bootstrap, constructor body, createFromParcel
         * site, createFromParcel body, newArray site, newArray body, initializing site,
         * initializing bootstrap.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(9);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // Stores only into a still-empty slot and then reads the slot back, so every caller
            // ends up with the first entry stored, and that entry is never overwritten.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown again, as the same object, on each call.
            if (this.error == null) return this.value;
            throw this.error;
        }

        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                // args[2] carries the expected MethodType. A result that is not a CallSite throws
                // ClassCastException, and a target of the wrong type throws
                // WrongMethodTypeException; the catch below wraps both in BootstrapMethodError,
                // but lets an Error from the bootstrap through unwrapped.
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
         * Returns a LinkageError cause directly. Otherwise it builds IllegalAccessError for
         * IllegalAccessException, NoSuchMethodError for NoSuchMethodException, NoSuchFieldError
         * for NoSuchFieldException, or IncompatibleClassChangeError for anything else, with the
         * same message and with the exception's cause, or the exception itself, as its cause.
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
            // T is erased, so the cast checks nothing and the throwable leaves unchanged;
            // returning RuntimeException only lets callers write throw pass(e).
            throw (T) e;
        }
    }

}
