/*
 * Deletes a file tree when handed to Files.walkFileTree. Each visited file is removed, and each
 * directory is removed in the post-visit step, after its entries have been visited and deleted.
 * The public visitor callbacks pass their arguments to call sites that are linked on first use
 * through InvokeDynamicSupport.bootstrap, which receives a handle to the matching private body.
 * The site, handle or link failure is cached in Linkage.cells and shared by all instances. The
 * constructor first fills __robo_data__ through a bootstrapInit call site, then runs its empty
 * body through its own site.
 */
package android.system.virtualmachine;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class VirtualMachine$1 extends SimpleFileVisitor<Path> implements ShadowedObject {
    /**
     * Per-instance data returned by $$robo$getData. It is written only while it is still null.
     */
    public Object __robo_data__;

    /**
     * Empty constructor body, found by this exact name and the type ()void in constructorHandle. A
     * different name or signature makes linking fail with NoSuchMethodError.
     */
    private void $$robo$$android_system_virtualmachine_VirtualMachine_1$__constructor__() {
    }

    private final FileVisitResult $$robo$$android_system_virtualmachine_VirtualMachine_1$visitFile(Path file,
            BasicFileAttributes attrs) throws IOException {
        // Files.delete throws NoSuchFileException if the file is already gone. A symbolic link is
        // removed itself, not its target. An IOException leaves through Linkage.pass and ends the
        // walkFileTree walk.
        Files.delete(file);
        return FileVisitResult.CONTINUE;
    }

    private final FileVisitResult $$robo$$android_system_virtualmachine_VirtualMachine_1$postVisitDirectory(Path dir,
            IOException e) throws IOException {
        // e holds the error that ended iteration of this directory, if there was one. It is not
        // consulted, and the delete is attempted either way. If entries remain, Files.delete
        // throws DirectoryNotEmptyException.
        Files.delete(dir);
        return FileVisitResult.CONTINUE;
    }

    private void __constructor__() {
        $$robo$$android_system_virtualmachine_VirtualMachine_1$__constructor__();
    }

    VirtualMachine$1() {
        // __robo_data__ is filled before the constructor body runs through its call site.
        $$robo$init();
        invokeConstructor(this);
    }

    @Override
    public FileVisitResult visitFile(Path path, BasicFileAttributes basicFileAttributes) throws IOException {
        // invokeVisitFile declares no exceptions, yet an IOException from Files.delete still
        // reaches the caller through Linkage.pass. This method's throws clause covers it.
        return invokeVisitFile(this, path, basicFileAttributes);
    }

    @Override
    public FileVisitResult postVisitDirectory(Path path, IOException e) throws IOException {
        // Uses the site in cell 5. Any IOException from the directory delete comes back unchanged.
        return invokePostVisitDirectory(this, path, e);
    }

    protected void $$robo$init() {
        // A non-null value is kept, so repeated calls do not run the initializing site again.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links cell 0 on first use, with site type (VirtualMachine$1)void and a handle to the private
     * constructor body. A stored LinkageError, including one that bootstrapHandle throws, makes
     * every later construction fail the same way.
     */
    private static void invokeConstructor(VirtualMachine$1 self) {
        Linkage linked = Linkage.cells.get(0);
        // Racing threads may both link. keep keeps only the first stored result, and both threads
        // use it.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable throwable) {
            // The throwable is rethrown unchanged rather than wrapped.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 holds the findStatic handle for bootstrap, which the sites in cells 0, 3 and 5 reuse.
     * A lookup failure is converted by failure and rethrown on each call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * findStatic needs the exact type (Lookup, String, MethodType, MethodHandle, int)CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The receiver becomes the first parameter, which gives (VirtualMachine$1)void.
     */
    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {VirtualMachine$1.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as the caller binds the private body to a receiver passed first,
     * so the handle's type equals constructorSiteType. Kept in cell 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(VirtualMachine$1.class,
                                "$$robo$$android_system_virtualmachine_VirtualMachine_1$__constructor__",
                                constructorType(), VirtualMachine$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3 holds the visitFile site, of type (VirtualMachine$1, Path,
     * BasicFileAttributes)FileVisitResult.
     */
    private static FileVisitResult invokeVisitFile(VirtualMachine$1 self, Path path,
            BasicFileAttributes basicFileAttributes) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "visitFile", visitFileSiteType(),
                                visitFileHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (FileVisitResult) cast fixes the exact return type for invokeExact. Without it
            // the call would be typed as returning Object and would fail with
            // WrongMethodTypeException.
            return (FileVisitResult) ((CallSite) linked.get()).getTarget().invokeExact(self, path,
                    basicFileAttributes);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType visitFileSiteType() {
        Class<?>[] parameters = {VirtualMachine$1.class, Path.class, BasicFileAttributes.class};
        return MethodType.methodType(FileVisitResult.class, parameters);
    }

    /**
     * Cell 4. The handle's type gains the receiver and must equal visitFileSiteType.
     */
    private static MethodHandle visitFileHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(VirtualMachine$1.class,
                                "$$robo$$android_system_virtualmachine_VirtualMachine_1$visitFile", visitFileType(),
                                VirtualMachine$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType visitFileType() {
        Class<?>[] parameters = {Path.class, BasicFileAttributes.class};
        return MethodType.methodType(FileVisitResult.class, parameters);
    }

    /**
     * Cell 5 holds the postVisitDirectory site, of type (VirtualMachine$1, Path,
     * IOException)FileVisitResult. e may be null and is passed through as it is.
     */
    private static FileVisitResult invokePostVisitDirectory(VirtualMachine$1 self, Path dir, IOException e) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "postVisitDirectory",
                                postVisitDirectorySiteType(), postVisitDirectoryHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // The cast is needed for the same exact-type reason as in invokeVisitFile.
            return (FileVisitResult) ((CallSite) linked.get()).getTarget().invokeExact(self, dir, e);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType postVisitDirectorySiteType() {
        Class<?>[] parameters = {VirtualMachine$1.class, Path.class, IOException.class};
        return MethodType.methodType(FileVisitResult.class, parameters);
    }

    /**
     * Cell 6. The handle for the private postVisitDirectory body has type (VirtualMachine$1, Path,
     * IOException)FileVisitResult.
     */
    private static MethodHandle postVisitDirectoryHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findSpecial(VirtualMachine$1.class,
                                "$$robo$$android_system_virtualmachine_VirtualMachine_1$postVisitDirectory",
                                postVisitDirectoryType(), VirtualMachine$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType postVisitDirectoryType() {
        Class<?>[] parameters = {Path.class, IOException.class};
        return MethodType.methodType(FileVisitResult.class, parameters);
    }

    /**
     * Cell 7 is linked through bootstrapInit with only lookup, name and the site type
     * (VirtualMachine$1)Object.
     */
    private static Object invokeInitializing(VirtualMachine$1 self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing",
                                initializingSiteType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 8. bootstrapInit must have the type that initBootstrapType builds.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                                initBootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingSiteType() {
        Class<?>[] parameters = {VirtualMachine$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and handles, one cell each; a link failure is kept and rethrown on every use.
    private static final class Linkage {
        /**
         * One cell per site or handle, indexes 0 to 8. A cell is null until its first link attempt
         * is stored.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only an empty cell is written, so the first stored result, success or failure, is
            // the one every caller sees afterwards.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The stored failure is thrown again on every use. Linking is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // For bootstrap the arguments are lookup, name, site type, target handle and 0.
                // For bootstrapInit they are only the first three.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, a visitFile site must have a target of type (VirtualMachine$1,
                // Path, BasicFileAttributes)FileVisitResult, or this check throws.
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

        /**
         * For example, an IllegalAccessException with no cause becomes an IllegalAccessError with
         * the same message and that exception as its cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // An existing LinkageError cause is returned without wrapping.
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
            // The underlying cause is used if there is one, and otherwise the reflective
            // exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchanged, checked ones included.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Never returns. The unchecked cast lets a checked IOException leave methods that do
            // not declare it.
            throw (T) thrown;
        }
    }
}
