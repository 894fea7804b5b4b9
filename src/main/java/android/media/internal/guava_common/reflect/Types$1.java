/*
 * Records the component type of a visited type into an AtomicReference given at construction. For
 * a class this is its array component, for a generic array its declared component, and for a type
 * variable or wildcard whatever Types.subtypeOfComponentType computes from its bounds. The
 * constructor and the four visit methods reach their private $$robo$$ bodies only through static
 * site$ helpers; each helper links a call site via InvokeDynamicSupport.bootstrap and invokes it
 * exactly. Linkage$ keeps each call site, method handle or linking error in its own cell of a
 * shared atomic array, so later calls reuse the first stored outcome. Construction sets result,
 * fills __robo_data__, then runs the constructor body.
 */
package android.media.internal.guava_common.reflect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Visitor that stores the component type of the visited type in the given reference.
 */
public class Types$1 extends TypeVisitor implements ShadowedObject {
    /**
     * Holds the object the "initializing" call site returned for this instance; $$robo$init sets
     * it at most once and $$robo$getData hands it out unchanged.
     */
    public Object __robo_data__;
    /**
     * The caller's own reference, which each visit body overwrites with its answer; the caller
     * reads the outcome from its handle after the visit, so a second visit replaces the first
     * value.
     */
    AtomicReference result;

    private void $$robo$$android_media_internal_guava_common_reflect_Types_1$__constructor__(AtomicReference reference) {
    }

    private final void $$robo$$android_media_internal_guava_common_reflect_Types_1$visitTypeVariable(TypeVariable<?> t) {
        // Calls the static Types.subtypeOfComponentType reflectively by name, passing every
        // declared bound of the variable as a single Type[] argument, and stores what it returns;
        // a rename or signature change of that method surfaces only when this runs.
        result.set(org.robolectric.util.ReflectionHelpers.callStaticMethod(Types.class, "subtypeOfComponentType", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.lang.reflect.Type[].class, t.getBounds())));
    }

    private final void $$robo$$android_media_internal_guava_common_reflect_Types_1$visitWildcardType(WildcardType t) {
        // Uses only the upper bounds, so for a wildcard such as ? super Integer the array holds
        // just Object and the lower bound plays no part.
        result.set(org.robolectric.util.ReflectionHelpers.callStaticMethod(Types.class, "subtypeOfComponentType", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.lang.reflect.Type[].class, t.getUpperBounds())));
    }

    private final void $$robo$$android_media_internal_guava_common_reflect_Types_1$visitGenericArrayType(GenericArrayType t) {
        // For a generic array type such as List<String>[] this stores the parameterized type
        // List<String>, not a Class.
        result.set(t.getGenericComponentType());
    }

    private final void $$robo$$android_media_internal_guava_common_reflect_Types_1$visitClass(Class<?> t) {
        // For String[].class this stores String.class, while for a non-array class such as
        // String.class getComponentType returns null and null is stored.
        result.set(t.getComponentType());
    }

    private void __constructor__(AtomicReference reference) {
        $$robo$$android_media_internal_guava_common_reflect_Types_1$__constructor__(reference);
    }

    /**
     * Assigns result before anything else so the field is ready for later visits; $$robo$init then
     * fills __robo_data__, and only after that does the "__constructor__" call site run the
     * private constructor body with the same reference.
     */
    Types$1(AtomicReference reference) {
        super();
        result = reference;
        $$robo$init();
        site$0(this, reference);
    }

    @Override
    void visitTypeVariable(TypeVariable<?> variable) {
        // Runs the body through the call site in cell 3, whose target is the private $$robo$$
        // visitTypeVariable method, rather than calling that method directly.
        site$1(this, variable);
    }

    @Override
    void visitWildcardType(WildcardType type) {
        // Goes through the call site in cell 5, bound to the private wildcard body.
        site$2(this, type);
    }

    @Override
    void visitGenericArrayType(GenericArrayType type) {
        // Goes through the call site in cell 7, bound to the private generic array body.
        site$3(this, type);
    }

    @Override
    void visitClass(Class<?> c) {
        // Goes through the call site in cell 9, bound to the private class body.
        site$4(this, c);
    }

    /**
     * Runs only $$robo$init: result is not assigned and the "__constructor__" call site is not
     * used.
     */
    public Types$1() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // The null check keeps the first value, so a repeated call does not link or invoke the
        // "initializing" site again for this instance.
        if (__robo_data__ == null) {
            __robo_data__ = site$5(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * On first use, calls the bootstrap method with this class's lookup, the name
     * "__constructor__", the exact call type, the handle to the private constructor body and the
     * int 0, then stores the result in cell 0. If linking throws a LinkageError, that error is
     * stored instead, so later calls rethrow it without retrying.
     */
    private static void site$0(Types$1 self, AtomicReference reference) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        // invokeExact needs the static argument types to match the site type exactly, which is why
        // self and reference are typed Types$1 and AtomicReference here. Anything the target
        // throws, checked or not, leaves through pass unchanged.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, reference);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Looks up InvokeDynamicSupport.bootstrap once into cell 1 for the five helpers site$0 to
     * site$4. A reflective failure is converted by failure into the matching LinkageError and
     * kept, so every later lookup throws that error.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(1, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The signature bootstrap must have for findStatic to succeed: lookup, name, call type, target
     * handle and an int, returning a CallSite. The values passed to Linkage$.site after the
     * bootstrap handle follow this order.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Receiver first, then the argument; Linkage$.site rejects the linked site unless its target
     * has exactly this type.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {Types$1.class, AtomicReference.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with Types$1 as the special caller binds the private constructor body without
     * virtual dispatch and prepends the receiver to type$2. The resulting handle type, (Types$1,
     * AtomicReference)void, therefore matches type$1.
     */
    private static MethodHandle handle$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Types$1.class,
                        "$$robo$$android_media_internal_guava_common_reflect_Types_1$__constructor__", type$2(),
                        Types$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(2, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The body's own type without a receiver, as findSpecial expects.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {AtomicReference.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same scheme as site$0, with the site in cell 3 and the body handle from cell 4.
     */
    private static void site$1(Types$1 self, TypeVariable variable) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "visitTypeVariable", type$3(), handle$2(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, variable);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Types$1.class, TypeVariable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle handle$2() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Types$1.class,
                        "$$robo$$android_media_internal_guava_common_reflect_Types_1$visitTypeVariable", type$4(),
                        Types$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(4, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {TypeVariable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same scheme, with the site in cell 5 and the body handle from cell 6.
     */
    private static void site$2(Types$1 self, WildcardType type) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "visitWildcardType", type$5(), handle$3(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, type);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {Types$1.class, WildcardType.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle handle$3() {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        MethodHandles.lookup()
                        .findSpecial(Types$1.class,
                        "$$robo$$android_media_internal_guava_common_reflect_Types_1$visitWildcardType", type$6(),
                        Types$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(6, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {WildcardType.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same scheme, with the site in cell 7 and the body handle from cell 8.
     */
    private static void site$3(Types$1 self, GenericArrayType type) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "visitGenericArrayType", type$7(), handle$4(),
                        0), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, type);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {Types$1.class, GenericArrayType.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle handle$4() {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        MethodHandles.lookup()
                        .findSpecial(Types$1.class,
                        "$$robo$$android_media_internal_guava_common_reflect_Types_1$visitGenericArrayType", type$8(),
                        Types$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(8, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {GenericArrayType.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same scheme, with the site in cell 9 and the body handle from cell 10.
     */
    private static void site$4(Types$1 self, Class c) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "visitClass", type$9(), handle$5(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, c);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {Types$1.class, Class.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle handle$5() {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        MethodHandles.lookup()
                        .findSpecial(Types$1.class,
                        "$$robo$$android_media_internal_guava_common_reflect_Types_1$visitClass", type$10(),
                        Types$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(10, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {Class.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Links cell 11 with bootstrapInit, which takes only lookup, name and type, with no target
     * handle and no int. The site takes the instance and returns the object stored in
     * __robo_data__.
     */
    private static Object site$5(Types$1 self) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11, Linkage$.site(handle$6(), MethodHandles.lookup(), "initializing", type$12()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Looks up InvokeDynamicSupport.bootstrapInit once into cell 12, keeping any lookup failure as
     * a LinkageError just as handle$0 does.
     */
    private static MethodHandle handle$6() {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$11()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(12, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$11() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {Types$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or method handle, or the error met while linking it, in its own cell.
    private static final class Linkage$ {

        /**
         * Has thirteen slots, indexed 0 to 12: call sites sit at 0, 3, 5, 7, 9 and 11, and method
         * handles at 1, 2, 4, 6, 8, 10 and 12. Any new entry needs a larger size and an unused
         * index.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(13);

        /**
         * The linked call site or handle; null when linking failed.
         */
        final Object value;

        /**
         * When set, get throws this instead of returning value.
         */
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first entry for a cell stick. A thread that loses a race
            // gets the winner's entry back, so every caller of a cell uses one site or one error.
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // The same error instance is thrown on each call, so a failed link is never
                // retried.
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the call type, given the lookup, name, type order. The
         * ClassCastException and WrongMethodTypeException thrown here are caught below and wrapped
         * in a BootstrapMethodError, so callers see only LinkageError subclasses.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError carrying its
         * message and having it as cause. An exception whose cause is already a LinkageError
         * yields that cause as is, and any other kind falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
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
            // Chains the underlying cause when one exists, otherwise the reflective exception
            // itself.
            linkage.initCause(e.getCause() == null ? e : e.getCause());
            return linkage;
        }

        // Rethrows any throwable unchanged, checked or not.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
