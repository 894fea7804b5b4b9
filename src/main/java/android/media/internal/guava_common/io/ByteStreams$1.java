/*
 * A discarding OutputStream: each write only checks its arguments and then drops the bytes, and
 * toString returns a fixed label. The constructor and each public method do not run their bodies
 * directly. Each one calls a static link method. On first use, that method asks Robolectric's
 * InvokeDynamicSupport bootstrap to build a CallSite around a handle to the matching private body,
 * caches the result in a Linkage cell, and then invokes the site's current target. The constructor
 * first fills __robo_data__ through a separate initializing site, and only then links the
 * constructor body. Cells are static, so every instance shares the same linked sites.
 */
package android.media.internal.guava_common.io;

import android.media.internal.guava_common.base.Preconditions;

import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ByteStreams$1 extends OutputStream implements ShadowedObject {
    /**
     * Holds the object returned by the initializing call site. It is set once, from the
     * constructor, and read back through $$robo$getData.
     */
    public Object __robo_data__;

    private void $$robo$$android_media_internal_guava_common_io_ByteStreams_1$__constructor__() {
    }

    /**
     * The single-byte write keeps no state and does nothing, so any int value, including one
     * outside the byte range, is accepted and dropped.
     */
    private final void $$robo$$android_media_internal_guava_common_io_ByteStreams_1$write(int b) {
    }

    /**
     * Only a null array is rejected, with Guava's NullPointerException. A non-null array of any
     * length, including zero, is dropped.
     */
    private final void $$robo$$android_media_internal_guava_common_io_ByteStreams_1$write(byte[] b) {
        Preconditions.checkNotNull(b);
    }

    private final void $$robo$$android_media_internal_guava_common_io_ByteStreams_1$write(byte[] b, int off, int len) {
        Preconditions.checkNotNull(b);
        // Guava requires 0 <= off <= off + len <= b.length. For example, off=2, len=3 and a length
        // of 4 give an end of 5 > 4, so this throws IndexOutOfBoundsException, while len=0 at
        // off=b.length passes. If off + len overflows to a negative value, the end falls below the
        // start and the call also throws.
        Preconditions.checkPositionIndexes((int)off, (int)(off + len), (int)b.length);
    }

    private final String $$robo$$android_media_internal_guava_common_io_ByteStreams_1$toString() {
        // A fixed label that names the factory producing this stream, not any per-instance state.
        return "ByteStreams.nullOutputStream()";
    }

    /**
     * Delegates to the private constructor body, which is empty.
     */
    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_io_ByteStreams_1$__constructor__();
    }

    ByteStreams$1() {
        // Runs before linkConstructor so that __robo_data__ is already set when the constructor
        // body is dispatched.
        $$robo$init();
        ByteStreams$1.linkConstructor(this);
    }

    @Override
    public void write(int b) {
        // The public overrides hold no logic of their own. Whatever the linked target does,
        // including throwing, reaches the caller unchanged.
        ByteStreams$1.linkWriteInt(this, b);
    }

    @Override
    public void write(byte[] b) {
        ByteStreams$1.linkWriteArray(this, b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        ByteStreams$1.linkWriteRange(this, b, off, len);
    }

    @Override
    public String toString() {
        return ByteStreams$1.linkToString(this);
    }

    protected void $$robo$init() {
        // The null check makes a repeated call a no-op, so the initializing site runs at most once
        // per instance.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = ByteStreams$1.linkInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    private static void linkConstructor(ByteStreams$1 thisObj) {
        // Cell 0 holds the constructor's CallSite. A null cell means it has not been linked yet.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The bootstrap receives the lookup, the site name, the site type (receiver
                // first), the private body's handle and an int argument. Linkage.site then checks
                // the returned target against the site type.
                linkage = Linkage.keep(0, Linkage.site(ByteStreams$1.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", ByteStreams$1.constructorSiteType(), (Object)ByteStreams$1.constructorHandle(), 0), null);
            }
            catch (LinkageError error) {
                // A link failure is cached too, so every later construction rethrows the same
                // error without bootstrapping again.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(thisObj);
        }
        catch (Throwable throwable) {
            // Checked exceptions from the target are rethrown as they are through Linkage.pass
            // rather than being wrapped.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once and caches it in cell 1. All four method sites
     * share it, and the initializing site uses cell 12 instead.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", ByteStreams$1.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // The reflective exception is converted to a LinkageError so that it can be cached
                // and rethrown by Linkage.get.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        // This type must match the bootstrap's real signature exactly, or findStatic fails with
        // NoSuchMethodException.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorSiteType() {
        // The site type lists the receiver explicitly, because the call site is invoked with
        // thisObj as its first argument.
        Class<?>[] parameters = new Class[]{ByteStreams$1.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial with this class as the special caller binds the private body without
                // virtual dispatch. It works because MethodHandles.lookup() here has private
                // access. The resulting handle gains a leading receiver parameter, so its full
                // type equals constructorSiteType.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(ByteStreams$1.class, "$$robo$$android_media_internal_guava_common_io_ByteStreams_1$__constructor__", ByteStreams$1.constructorHandleType(), ByteStreams$1.class), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(2, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType constructorHandleType() {
        Class<?>[] parameters = new Class[]{};
        // The handle type omits the receiver, because findSpecial adds it.
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cells 3 and 4 cache this overload's site and body handle. Each overload uses its own pair,
     * since the three write bodies share one name and differ only by type.
     */
    private static void linkWriteInt(ByteStreams$1 thisObj, int value) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(ByteStreams$1.bootstrapHandle(), MethodHandles.lookup(), "write", ByteStreams$1.writeIntSiteType(), (Object)ByteStreams$1.writeIntHandle(), 0), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(thisObj, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType writeIntSiteType() {
        Class<?>[] parameters = new Class[]{ByteStreams$1.class, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * The lookup picks the int overload of the private write body by passing writeIntHandleType. A
     * wrong type here would resolve to a different overload or fail.
     */
    private static MethodHandle writeIntHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(ByteStreams$1.class, "$$robo$$android_media_internal_guava_common_io_ByteStreams_1$write", ByteStreams$1.writeIntHandleType(), ByteStreams$1.class), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(4, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType writeIntHandleType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cells 5 and 6 serve the whole-array write. A null array reaches the body and fails in its
     * null check there.
     */
    private static void linkWriteArray(ByteStreams$1 thisObj, byte[] bytes) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(ByteStreams$1.bootstrapHandle(), MethodHandles.lookup(), "write", ByteStreams$1.writeArraySiteType(), (Object)ByteStreams$1.writeArrayHandle(), 0), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(thisObj, bytes);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType writeArraySiteType() {
        Class<?>[] parameters = new Class[]{ByteStreams$1.class, byte[].class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * With the receiver added, the byte[] parameter type matches writeArraySiteType.
     */
    private static MethodHandle writeArrayHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(ByteStreams$1.class, "$$robo$$android_media_internal_guava_common_io_ByteStreams_1$write", ByteStreams$1.writeArrayHandleType(), ByteStreams$1.class), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(6, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType writeArrayHandleType() {
        Class<?>[] parameters = new Class[]{byte[].class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cells 7 and 8 serve the range write. The offset and length go unchanged to the body's bounds
     * check.
     */
    private static void linkWriteRange(ByteStreams$1 thisObj, byte[] bytes, int offset, int length) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(ByteStreams$1.bootstrapHandle(), MethodHandles.lookup(), "write", ByteStreams$1.writeRangeSiteType(), (Object)ByteStreams$1.writeRangeHandle(), 0), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(thisObj, bytes, offset, length);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * invokeExact needs this exact shape: receiver, array, then two primitive ints, returning
     * void.
     */
    private static MethodType writeRangeSiteType() {
        Class<?>[] parameters = new Class[]{ByteStreams$1.class, byte[].class, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static MethodHandle writeRangeHandle() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, MethodHandles.lookup().findSpecial(ByteStreams$1.class, "$$robo$$android_media_internal_guava_common_io_ByteStreams_1$write", ByteStreams$1.writeRangeHandleType(), ByteStreams$1.class), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(8, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType writeRangeHandleType() {
        Class<?>[] parameters = new Class[]{byte[].class, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cells 9 and 10 serve toString. The cast on the result is needed because invokeExact requires
     * the call's static return type to match the site type.
     */
    private static String linkToString(ByteStreams$1 thisObj) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(ByteStreams$1.bootstrapHandle(), MethodHandles.lookup(), "toString", ByteStreams$1.toStringSiteType(), (Object)ByteStreams$1.toStringHandle(), 0), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(thisObj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toStringSiteType() {
        Class<?>[] parameters = new Class[]{ByteStreams$1.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The handle type returns String with no parameters, and findSpecial adds the receiver to
     * match toStringSiteType.
     */
    private static MethodHandle toStringHandle() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, MethodHandles.lookup().findSpecial(ByteStreams$1.class, "$$robo$$android_media_internal_guava_common_io_ByteStreams_1$toString", ByteStreams$1.toStringHandleType(), ByteStreams$1.class), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(10, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType toStringHandleType() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * This site is built by bootstrapInit with only a lookup, a name and a type. No body handle is
     * passed, and the Object it returns becomes __robo_data__.
     */
    private static Object linkInitializing(ByteStreams$1 thisObj) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(ByteStreams$1.initBootstrapHandle(), MethodHandles.lookup(), "initializing", ByteStreams$1.initSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(thisObj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12 is used only by the initializing site, and its bootstrap takes three parameters
     * instead of five.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", ByteStreams$1.initBootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(12, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initSiteType() {
        Class<?>[] parameters = new Class[]{ByteStreams$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or handle once; a failed link is kept and rethrown on every use.
    private static final class Linkage {
        /**
         * Thirteen cells, indexed 0 to 12, one for each site or handle above. The index of a cell
         * is fixed by its call point, so two different sites must never share an index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        /**
         * Set only when error is null. Either the CallSite or the MethodHandle, depending on the
         * cell.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored result. A thread that loses a race returns
            // the winner's value, so every caller sees one linkage per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every use, never retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Rejects a bootstrap that returns anything other than a CallSite, before its
                // target is touched.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected site type, and the target must match it exactly or
                // invokeExact would fail later.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is reused directly instead of being wrapped.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // Starts as a generic IncompatibleClassChangeError and is narrowed by exception type.
            // For example, a NoSuchMethodException becomes a NoSuchMethodError with the same
            // message.
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original exception's cause if it has one, otherwise the exception
            // itself.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? (Throwable)reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast to T lets a checked Throwable escape without being declared. The
            // RuntimeException return type exists only so callers can write throw
            // Linkage.pass(...).
            throw (T)throwable;
        }
    }
}
