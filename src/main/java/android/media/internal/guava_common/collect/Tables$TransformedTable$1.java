/*
 * Maps a table cell to an immutable cell with the same row and column keys and with its value
 * passed through the function of the TransformedTable it holds. The one-argument constructor and
 * the typed apply go through call sites built by Robolectric's InvokeDynamicSupport bootstrap
 * methods, and each site is handed a special handle to the matching $$robo$$ body. Both
 * constructors first fill __robo_data__ through a bootstrapInit site. Call sites, handles and
 * linking errors are cached in seven static Linkage cells, so each is linked once and a failure
 * repeats on every later call. The untyped apply casts its argument and forwards to the typed one.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Function;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Raw Function: the Object overload implements the interface, and the Cell overload does the work.
 */
public class Tables$TransformedTable$1 implements Function,
        ShadowedObject {
    /**
     * Table whose function transforms the cell values. The one-argument constructor sets it before
     * any call site runs; the no-argument constructor does not set it.
     */
    Tables.TransformedTable transformedTable;

    /**
     * Empty default target for the constructor site; the field is assigned in the constructor
     * itself, not here.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Tables_TransformedTable_1$__constructor__(Tables.TransformedTable table) {
    }

    private final Table.Cell $$robo$$android_media_internal_guava_common_collect_Tables_TransformedTable_1$apply(Table.Cell cell) {
        // Only the value changes: a cell (r, c, v) becomes (r, c, function(v)). A null cell throws
        // NullPointerException at getRowKey.
        return Tables.immutableCell(cell.getRowKey(), cell.getColumnKey(), transformedTable.function.apply(cell.getValue()));
    }

    @Override
    public Object apply(Object o) {
        // A non-Cell argument throws ClassCastException. The cast selects the Cell overload, so
        // this method does not call itself.
        return apply((Table.Cell) o);
    }

    private void __constructor__(Tables.TransformedTable table) {
        $$robo$$android_media_internal_guava_common_collect_Tables_TransformedTable_1$__constructor__(table);
    }

    Tables$TransformedTable$1(Tables.TransformedTable table) {
        // Because this assignment comes before $$robo$init and the call site, the field is set
        // whatever target gets linked.
        this.transformedTable = table;
        $$robo$init();
        invokeConstructor(this, table);
    }

    public Table.Cell apply(Table.Cell cell) {
        // Every typed call goes through the apply call site in cell 3.
        return invokeApply(this, cell);
    }

    public Tables$TransformedTable$1() {
        // Only fills __robo_data__; no constructor call site runs.
        $$robo$init();
    }

    /**
     * Data returned by the initializing call site; it stays null until $$robo$init succeeds.
     */
    public Object __robo_data__;

    protected void $$robo$init() {
        // The check keeps init to one successful run per instance; a null result lets a later call
        // try again.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    // Emulated invokedynamic call sites, linked lazily through Robolectric's bootstrap methods.
    private static void invokeConstructor(Tables$TransformedTable$1 self, Tables.TransformedTable table) {
        // Cell 0 holds the constructor site. keep stores only the first linked result, so racing
        // threads still share one site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap gets lookup, name, site type, the default handle and 0; site
                // rejects a target whose type is not (Tables$TransformedTable$1,
                // TransformedTable)void.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(),
                                constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                // The error is cached, so each later construction rethrows it without linking
                // again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, table);
        } catch (Throwable thrown) {
            // The target's throwable, checked or not, reaches the caller unchanged.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle to InvokeDynamicSupport.bootstrap, which both call sites share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A ReflectiveOperationException is turned into the matching LinkageError before
                // it is cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The types must match bootstrap's declared signature exactly, or findStatic throws
        // NoSuchMethodException.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {Tables$TransformedTable$1.class, Tables.TransformedTable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
        // Cell 2: findSpecial binds directly to this class's private constructor body.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Tables$TransformedTable$1.class,
                        "$$robo$$android_media_internal_guava_common_collect_Tables_TransformedTable_1$__constructor__",
                        constructorType(), Tables$TransformedTable$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        // findSpecial adds the receiver in front, which gives (Tables$TransformedTable$1,
        // TransformedTable)void, matching constructorSiteType.
        Class<?>[] parameters = {Tables.TransformedTable.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Table.Cell invokeApply(Tables$TransformedTable$1 self, Table.Cell cell) {
        // Cell 3 holds the apply site, with type (Tables$TransformedTable$1, Cell)Cell.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "apply", applySiteType(),
                                applyHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (Table.Cell) cast sets the return type that invokeExact checks; any other type
            // would fail with WrongMethodTypeException.
            return (Table.Cell) ((CallSite) linked.get()).getTarget().invokeExact(self, cell);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType applySiteType() {
        Class<?>[] parameters = {Tables$TransformedTable$1.class, Table.Cell.class};
        return MethodType.methodType(Table.Cell.class, parameters);
    }

    private static MethodHandle applyHandle() {
        // Cell 4: a special handle to the private apply body, with type
        // (Tables$TransformedTable$1, Cell)Cell once the receiver is added.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Tables$TransformedTable$1.class,
                        "$$robo$$android_media_internal_guava_common_collect_Tables_TransformedTable_1$apply",
                        applyType(), Tables$TransformedTable$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType applyType() {
        Class<?>[] parameters = {Table.Cell.class};
        return MethodType.methodType(Table.Cell.class, parameters);
    }

    private static Object invokeInitializing(Tables$TransformedTable$1 self) {
        // Cell 5: bootstrapInit takes only lookup, name and type, so no default handle goes with
        // this site.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing",
                                initializingSiteType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        // Cell 6 holds the handle to InvokeDynamicSupport.bootstrapInit; the initializing site is
        // its only user here.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                                initBootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingSiteType() {
        Class<?>[] parameters = {Tables$TransformedTable$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Indexes 0 to 6 map to the sites and handles above; each cell goes from null to a fixed
         * Linkage exactly once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // When threads race, the first stored result wins and the others return it, even if a
            // loser had an error and the winner a value, or the reverse.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // The cached error is rethrown as the same object each time.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The result must be a CallSite whose target type equals arguments[2], the site
                // type; a mismatch is wrapped below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Checks for a Lookup first parameter and at least two parameters, then converts
                // the bootstrap's result to the class in arguments[2] with an identity handle.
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
            // A LinkageError cause is reused directly. Otherwise a missing field gives
            // NoSuchFieldError, a missing method NoSuchMethodError, denied access
            // IllegalAccessError, and any other case IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is set to the exception's own cause when there is one, else to the
            // exception itself, so the first stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Because T is inferred as unchecked, any throwable escapes without a throws clause;
            // the RuntimeException return only lets callers write throw pass(...).
            throw (T) thrown;
        }
    }
}
