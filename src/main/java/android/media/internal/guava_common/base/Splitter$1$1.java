/*
 * Supplies the per-input iterator for a splitter whose separator is one character matched by the
 * owning strategy's CharMatcher. separatorStart finds the next matching index at or after a
 * position, and separatorEnd puts the end of that separator one character later. The constructor
 * stores the strategy, sets up shadow data, then runs the constructor hook through a cached call
 * site. Each overridden separator method also dispatches through a call site built by
 * InvokeDynamicSupport.bootstrap, which is passed a special handle to the matching private
 * $$robo$$ body. Linkage keeps each handle, site or linking error in one of nine atomic slots, so
 * the first result stored for a slot is the one used, and a stored error is rethrown on every
 * later call.
 */
package android.media.internal.guava_common.base;

import java.lang.invoke.MethodHandles;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Splitter$1$1 extends Splitter.SplittingIterator implements ShadowedObject {
    /**
     * Strategy that created this iterator; the separatorStart body reads its separatorMatcher. It
     * is assigned before the constructor call site runs.
     */
    Splitter$1 outer;
    
    /**
     * Constructor hook body; it does nothing, since the real constructor has already set outer
     * before this is reached.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private void $$robo$$android_media_internal_guava_common_base_Splitter_1_1$__constructor__(Splitter$1 strategy, Splitter splitter, CharSequence sequence) {
        }
    
    @SuppressWarnings({"UnusedDeclaration", "NullableProblems"})
    private final int $$robo$$android_media_internal_guava_common_base_Splitter_1_1$separatorStart(int start) {
        // Delegates the search to the owning matcher's indexIn over toSplit from start, and passes
        // on whatever it returns. For example, with a comma matcher over "a,b" and start 0, the
        // match is at 1.
        return this.outer.separatorMatcher.indexIn(this.toSplit, start);
        }
    
    @SuppressWarnings({"UnusedDeclaration"})
    private final int $$robo$$android_media_internal_guava_common_base_Splitter_1_1$separatorEnd(int separatorPosition) {
        // A separator here is exactly one character, so the next piece begins one past it: a
        // separator found at 1 gives 2.
        return (separatorPosition + 1);
        }
    
    @SuppressWarnings({"UnusedDeclaration"})
    private void __constructor__(Splitter$1 strategy, Splitter splitter, CharSequence sequence) {
        // Forwards the hook arguments unchanged to the private body.
        $$robo$$android_media_internal_guava_common_base_Splitter_1_1$__constructor__(strategy, splitter, sequence);
        }
    
    Splitter$1$1(Splitter$1 strategy, Splitter splitter, CharSequence sequence) {
        // The superclass receives the splitter and input; the strategy is kept separately in
        // outer.
        super(splitter, sequence);
            // Assigned before $$robo$init and the call site, so both of them see the strategy.
            outer = strategy;
            // Shadow data is filled before the constructor call site runs.
            $$robo$init();
        // Runs the constructor hook through the slot 0 call site, linking it on first use.
        callConstructor(this, strategy, splitter, sequence);
        }
    
    @Override
    int separatorStart(int position) {
        // Dispatches through the slot 3 call site instead of calling the private body directly.
        return callSeparatorStart(this,position);
        }
    
    @Override
    int separatorEnd(int position) {
        // Dispatches through the slot 5 call site, the same way separatorStart does.
        return callSeparatorEnd(this,position);
        }
    
    /**
     * No-argument form: it skips the constructor hook and leaves outer unset, so only the shadow
     * data is initialized.
     */
    public Splitter$1$1() {
        super();
        $$robo$init();
        }
    /**
     * Per-instance data returned by the initializing call site; it stays null until $$robo$init
     * first runs.
     */
    public Object __robo_data__;
    @Override
    protected void $$robo$init() {
        // The null check means a repeated call leaves the data from the first call in place.
        if (__robo_data__ == null)
            {
            __robo_data__ = callInitializing(this);
            }
        }
    @Override
    public Object $$robo$getData() {
        return __robo_data__;
        }
    
    private static void callConstructor(Splitter$1$1 self, Splitter$1 strategy, Splitter splitter, CharSequence sequence) {
        // Slot 0 caches the constructor call site, or the LinkageError raised while building it.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null)
            {
            try
                {
                // Gives Linkage.site the bootstrap handle, this class's lookup, the hook name, the
                // void four-parameter call type and a handle to the private body; site checks that
                // the built target has exactly that type.
                Object site = Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "__constructor__",
                    constructorType(),
                    constructorHandle(),
                    0);
                cell = Linkage.keep(0, site, null);
                }
            catch (java.lang.LinkageError e)
                {
                // The error is cached rather than thrown here; cell.get() below rethrows it now
                // and on every later construction.
                cell = Linkage.keep(0, null, e);
                }
            }
        try
            {
            ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(self,strategy,splitter,sequence
);
            }
        catch (java.lang.Throwable thrown)
            {
            // pass always throws the original throwable unchanged, so the cast and the throw are
            // never reached.
            throw (RuntimeException) Linkage.<RuntimeException>pass(thrown);
            }
        }
    
    
    /**
     * Looks up the static InvokeDynamicSupport.bootstrap once and caches it in slot 1; the
     * constructor and both separator call sites share it.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null)
            {
            try
                {
                java.lang.invoke.MethodHandle bootstrapHandle = java.lang.invoke.MethodHandles.lookup()
                    .findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType());
                cell = Linkage.keep(1, bootstrapHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                // Reflective failures become the matching LinkageError, so get() can rethrow them
                // as an Error.
                cell = Linkage.keep(1,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(1, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static java.lang.invoke.MethodType bootstrapType() {
        // The bootstrap takes a lookup, a name, the call type, a target handle and an int (each
        // caller passes 0), and returns a CallSite.
        Class [] classes = {
                java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class,
                java.lang.invoke.MethodHandle.class, Integer.TYPE
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, classes);
        }
    
    
    private static java.lang.invoke.MethodType constructorType() {
        // Call-site type: the receiver first, then the three constructor arguments, returning
        // void.
        Class [] classes = {
                Splitter$1$1.class, Splitter$1.class, Splitter.class,
                CharSequence.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, classes);
        }
    
    
    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null)
            {
            try
                {
                // findSpecial with this class as the caller binds the private body without virtual
                // dispatch. The handle gains the receiver as its leading parameter, so its type
                // equals constructorType.
                java.lang.invoke.MethodHandle constructorHandle = java.lang.invoke.MethodHandles.lookup()
                    .findSpecial(Splitter$1$1.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_1_1$__constructor__",
                        implConstructorType(), Splitter$1$1.class);
                cell = Linkage.keep(2, constructorHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                cell = Linkage.keep(2,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(2, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static java.lang.invoke.MethodType implConstructorType() {
        // Leaves out the receiver, because findSpecial prepends it.
        Class [] classes = {
                Splitter$1.class, Splitter.class, CharSequence.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, classes);
        }
    
    
    private static int callSeparatorStart(Splitter$1$1 self, int position) {
        int ret;
        // Slot 3 holds the separatorStart call site; its target handle comes from slot 4.
        Linkage cell = Linkage.cells.get(3);
        if (cell == null)
            {
            try
                {
                Object site = Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "separatorStart",
                    separatorType(),
                    implSeparatorStartHandle(),
                    0);
                cell = Linkage.keep(3, site, null);
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(3, null, e);
                }
            }
        try
            {
            // invokeExact needs the exact (Splitter$1$1, int) int signature, hence the int cast on
            // the result.
            ret = (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(self,position
);
            }
        catch (java.lang.Throwable thrown)
            {
            throw (RuntimeException) Linkage.<RuntimeException>pass(thrown);
            }
        return ret;
        }
    
    
    private static java.lang.invoke.MethodType separatorType() {
        // Shared by the separatorStart and separatorEnd sites, since both take the receiver and an
        // int and return an int.
        Class [] classes = {
                Splitter$1$1.class, Integer.TYPE
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(Integer.TYPE, classes);
        }
    
    
    private static java.lang.invoke.MethodHandle implSeparatorStartHandle() {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null)
            {
            try
                {
                // Binds the private separatorStart body for slot 4; with the receiver prepended,
                // its type matches separatorType.
                java.lang.invoke.MethodHandle implSeparatorStartHandle = java.lang.invoke.MethodHandles.lookup()
                    .findSpecial(Splitter$1$1.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_1_1$separatorStart",
                        intToIntType(), Splitter$1$1.class);
                cell = Linkage.keep(4, implSeparatorStartHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                cell = Linkage.keep(4,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(4, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static java.lang.invoke.MethodType intToIntType() {
        // Type of both private separator bodies without the receiver: int to int.
        Class [] classes = {
                Integer.TYPE
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(Integer.TYPE, classes);
        }
    
    
    private static int callSeparatorEnd(Splitter$1$1 self, int position) {
        int ret;
        // Slot 5 holds the separatorEnd call site, whose target handle comes from slot 6;
        // otherwise it follows callSeparatorStart step for step.
        Linkage cell = Linkage.cells.get(5);
        if (cell == null)
            {
            try
                {
                Object site = Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "separatorEnd",
                    separatorType(),
                    implSeparatorEndHandle(),
                    0);
                cell = Linkage.keep(5, site, null);
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(5, null, e);
                }
            }
        try
            {
            ret = (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(self,position
);
            }
        catch (java.lang.Throwable thrown)
            {
            throw (RuntimeException) Linkage.<RuntimeException>pass(thrown);
            }
        return ret;
        }
    
    
    private static java.lang.invoke.MethodHandle implSeparatorEndHandle() {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null)
            {
            try
                {
                // Binds the private separatorEnd body for slot 6.
                java.lang.invoke.MethodHandle implSeparatorEndHandle = java.lang.invoke.MethodHandles.lookup()
                    .findSpecial(Splitter$1$1.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_1_1$separatorEnd",
                        intToIntType(), Splitter$1$1.class);
                cell = Linkage.keep(6, implSeparatorEndHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                cell = Linkage.keep(6,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(6, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static Object callInitializing(Splitter$1$1 self) {
        Object ret;
        // Slot 7 holds the initializing call site. Unlike the others, it is built with
        // bootstrapInit and only three bootstrap arguments, with no target handle and no int.
        Linkage cell = Linkage.cells.get(7);
        if (cell == null)
            {
            try
                {
                Object site = Linkage.site(bootstrapInitHandle(),
                    MethodHandles.lookup(),
                    "initializing",
                    initializingType());
                cell = Linkage.keep(7, site, null);
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(7, null, e);
                }
            }
        try
            {
            ret = ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(self
);
            }
        catch (java.lang.Throwable thrown)
            {
            throw (RuntimeException) Linkage.<RuntimeException>pass(thrown);
            }
        return ret;
        }
    
    
    private static java.lang.invoke.MethodHandle bootstrapInitHandle() {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null)
            {
            try
                {
                // Caches the bootstrapInit handle in slot 8, apart from the slot 1 bootstrap.
                java.lang.invoke.MethodHandle bootstrapInitHandle = java.lang.invoke.MethodHandles.lookup()
                    .findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType());
                cell = Linkage.keep(8, bootstrapInitHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                cell = Linkage.keep(8,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(8, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static java.lang.invoke.MethodType bootstrapInitType() {
        // bootstrapInit takes only a lookup, a name and the call type.
        Class [] classes = {
                java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, classes);
        }
    
    
    private static java.lang.invoke.MethodType initializingType() {
        // Initializing call type: takes the receiver and returns the shadow data as an Object.
        Class [] classes = {
                Splitter$1$1.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(Object.class, classes);
        }
    
    
    // Caches each linked call site or handle, or the error that linking it raised, per slot.
    private static final class Linkage {
        /**
         * Nine slots, 0 to 8, each written once by the lookups above and then read without
         * locking.
         */
        final static java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(9);
        
        /**
         * Every keep call in this class passes null for either the value or the error, so each
         * stored cell has just one of them.
         */
        final java.lang.Object value;
        
        final java.lang.LinkageError error;
        
        Linkage(Object aValue, LinkageError aError) {
            value = aValue;error = aError;
            }
        
        static Linkage keep(int slot, Object aValue, LinkageError aError) {
            // compareAndSet installs a cell only into an empty slot. When threads race, the first
            // stored result wins, and every caller gets that one back even if its own attempt
            // differed.
            cells.compareAndSet(slot,
                null,
                new Linkage(aValue, aError));
            return cells.get(slot);
            }
        
        Object get() {
            // A cached linking failure is thrown again on each use, so a broken slot never retries
            // its lookup.
            if (error != null)
                throw error;
            return value;
            }
        
        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try
                {
                // args[2] is the requested call type. The result must be a CallSite whose target
                // type equals it exactly; Errors pass through, and any other throwable, including
                // the two thrown here, is wrapped in BootstrapMethodError.
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof java.lang.invoke.CallSite))
                    throw new java.lang.ClassCastException();
                if (!((java.lang.invoke.CallSite)callSite).getTarget().type().equals(args[2]))
                    throw new java.lang.invoke.WrongMethodTypeException();
                return callSite;
                }
            catch (java.lang.Error t)
                {
                throw t;
                }
            catch (java.lang.Throwable t)
                {
                throw new java.lang.BootstrapMethodError(t);
                }
            }
        
        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try
                {
                // Requires a bootstrap whose first parameter, of at least two, is a Lookup. It
                // then invokes the bootstrap and adapts the value through an identity handle for
                // the class in args[2].
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new java.lang.BootstrapMethodError();
                Object value = bootstrap.invokeWithArguments(args);
                return java.lang.invoke.MethodHandles.identity((Class)args[2]).invoke(value);
                }
            catch (java.lang.Error t)
                {
                throw t;
                }
            catch (java.lang.Throwable t)
                {
                throw new java.lang.BootstrapMethodError(t);
                }
            }
        
        static java.lang.LinkageError
             failure(java.lang.ReflectiveOperationException e) {
            // A LinkageError already wrapped by the reflective exception is returned as is.
            if (e.getCause() instanceof java.lang.LinkageError)
                return (java.lang.LinkageError) e.getCause();
            // IncompatibleClassChangeError is the fallback; the next three checks replace it for
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException.
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException) {
                error = new java.lang.IllegalAccessError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(e.getMessage());
            }
            // The cause is the reflective exception's own cause when there is one, otherwise the
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
            }
        
        // Rethrows any throwable without the compiler requiring it to be declared.
        static <T extends java.lang.Throwable> java.lang.RuntimeException
             pass(java.lang.Throwable t) throws T {
            throw (T) t;
            }
        }
    }
