/*
 * Keeps one AttributeTable and hands it back from getAttributes, whatever parameters map is passed
 * in. The public constructor and getAttributes do not run their bodies directly: each calls a
 * static site method that links a CallSite through Robolectric's InvokeDynamicSupport bootstrap
 * and invokes its target, which can reach the private $$robo$$ bodies. Linked call sites,
 * bootstrap handles and any linkage errors are cached in a static seven-cell array shared by all
 * instances, so linking happens at most once per cell. Constructors run $$robo$init before any
 * dispatched body, so __robo_data__ is filled first.
 */
package com.android.internal.org.bouncycastle.cms;

import com.android.internal.org.bouncycastle.asn1.cms.AttributeTable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SimpleAttributeTableGenerator implements CMSAttributeTableGenerator, ShadowedObject {
    /**
     * The table returned by getAttributes; it is assigned only in the private constructor body, so
     * after the no-argument constructor it stays null.
     */
    private com.android.internal.org.bouncycastle.asn1.cms.AttributeTable attributes;

    public SimpleAttributeTableGenerator(com.android.internal.org.bouncycastle.asn1.cms.AttributeTable attributes) {
        // Initialization comes first, so __robo_data__ is already set when site$0 dispatches the
        // constructor body.
        $$robo$init();
        site$0(this, attributes);
    }

    @Override
    public com.android.internal.org.bouncycastle.asn1.cms.AttributeTable getAttributes(Map parameters) {
        // The map is forwarded to the call site, but the private body ignores it and returns the
        // stored table.
        return site$1(this, parameters);
    }

    /**
     * Skips site$0 entirely, so attributes is left null.
     */
    public SimpleAttributeTableGenerator() {
        $$robo$init();
    }

    private void $$robo$$com_android_internal_org_bouncycastle_cms_SimpleAttributeTableGenerator$__constructor__(com.android.internal.org.bouncycastle.asn1.cms.AttributeTable attributes) {
        this.attributes = attributes;
    }

    private final com.android.internal.org.bouncycastle.asn1.cms.AttributeTable $$robo$$com_android_internal_org_bouncycastle_cms_SimpleAttributeTableGenerator$getAttributes(Map parameters) {
        return attributes;
    }

    private void __constructor__(com.android.internal.org.bouncycastle.asn1.cms.AttributeTable table) {
        $$robo$$com_android_internal_org_bouncycastle_cms_SimpleAttributeTableGenerator$__constructor__(table);
    }

    public Object __robo_data__;
    /**
     * The null check makes repeated calls keep the first data object rather than bootstrapping a
     * new one.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = site$2(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    // Routes the constructor body through the Robolectric bootstrap, linked once and cached in cell 0.
    private static void site$0(SimpleAttributeTableGenerator self, AttributeTable table) {
        // A null cell means nothing has been linked yet; after the first attempt the cell holds
        // either the CallSite or the error.
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0),
                        null);
            } catch (LinkageError error) {
                // Caching the error means every later call rethrows this same LinkageError from
                // get() instead of retrying the bootstrap.
                linked = Linkage$.keep(0, null, error);
            }
        }
        // invokeExact demands that the call's static types, (SimpleAttributeTableGenerator,
        // AttributeTable)void, match the target type exactly; site() has already checked the
        // target against type$1.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, table);
        } catch (Throwable thrown) {
            // Checked throwables from the target escape unchanged instead of being wrapped.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Handle to InvokeDynamicSupport.bootstrap, cached in cell 1 and shared by site$0 and site$1.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into LinkageErrors, so a cell only ever stores
                // an Error.
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        // Lookup, name and type are the standard bootstrap arguments; the MethodHandle and int are
        // the extra static arguments, passed as handle$1 or handle$2 and 0.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$1() {
        Class<?>[] parameters = {SimpleAttributeTableGenerator.class, AttributeTable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as caller gives a non-virtual handle to the private body; the
     * receiver becomes a leading parameter, so the handle type is (SimpleAttributeTableGenerator,
     * AttributeTable)void, equal to type$1.
     */
    private static MethodHandle handle$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(SimpleAttributeTableGenerator.class,
                        "$$robo$$com_android_internal_org_bouncycastle_cms_SimpleAttributeTableGenerator$__constructor__",
                        type$2(), SimpleAttributeTableGenerator.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Describes the body without its receiver; findSpecial adds the receiver.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {AttributeTable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same lazy link-then-invoke pattern as site$0, using cell 3 for getAttributes.
     */
    private static AttributeTable site$1(SimpleAttributeTableGenerator self, Map map) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "getAttributes", type$3(), handle$2(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            // The cast makes the symbolic return type AttributeTable, which invokeExact needs to
            // match type$3.
            return (AttributeTable) ((CallSite) linked.get()).getTarget().invokeExact(self, map);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {SimpleAttributeTableGenerator.class, Map.class};
        return MethodType.methodType(AttributeTable.class, parameters);
    }

    /**
     * Non-virtual handle to the getAttributes body, cached in cell 4.
     */
    private static MethodHandle handle$2() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(SimpleAttributeTableGenerator.class,
                        "$$robo$$com_android_internal_org_bouncycastle_cms_SimpleAttributeTableGenerator$getAttributes",
                        type$4(), SimpleAttributeTableGenerator.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {Map.class};
        return MethodType.methodType(AttributeTable.class, parameters);
    }

    /**
     * Uses bootstrapInit with only lookup, name and type, with no extra static arguments, and
     * caches the site in cell 5.
     */
    private static Object site$2(SimpleAttributeTableGenerator self) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5, Linkage$.site(handle$3(), MethodHandles.lookup(), "initializing", type$6()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Handle to InvokeDynamicSupport.bootstrapInit, cached in cell 6.
     */
    private static MethodHandle handle$3() {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$5()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(6, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {SimpleAttributeTableGenerator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or handle, or the linkage error raised while resolving it.
    private static final class Linkage$ {
        /**
         * Cells: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3
         * getAttributes site, 4 getAttributes body handle, 5 init site, 6 bootstrapInit handle.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            // Only the first entry is stored: if two threads link cell 3 at once, the loser's
            // entry is discarded and both return the winner's, so every caller shares one call
            // site.
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error wins over any value, so a failed link fails the same way on each use.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[0] is the Lookup, [1] the name, [2] the MethodType, and any rest are
                // static arguments.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the requested type, e.g. type$3 for getAttributes;
                // a mismatch throws WrongMethodTypeException, which is not an Error and is wrapped
                // below.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors, including LinkageErrors from the bootstrap, propagate unwrapped.
                throw error;
            } catch (Throwable thrown) {
                // Any other throwable, such as the ClassCastException for a non-CallSite result,
                // becomes a BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already behind the reflective failure is reused as is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it by kind,
            // e.g. NoSuchMethodException yields NoSuchMethodError with the same message.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked; the return type only lets callers write "throw pass(...)".
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
