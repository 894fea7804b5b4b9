/*
 * Reports Android activity lifecycle events to ApplicationStatus and, when an activity is created,
 * replaces its window callback with a proxy from ApplicationStatus. The constructor and each
 * public callback do no work themselves. Each hands off to a static dispatch method, which asks
 * Robolectric's InvokeDynamicSupport for a CallSite on first use and then invokes that site's
 * target; the private $$robo$$ methods hold the bodies and are given to the bootstrap as method
 * handles. The Linkage.cells array caches linked sites, handles and linking errors, one slot per
 * item, so later calls reuse the first stored result. Every event except creation then runs an
 * optional check that the window callback still reaches ApplicationStatus.
 */
package android.net.connectivity.org.chromium.base;

import android.app.Activity;
import android.app.Application;
import android.net.connectivity.org.chromium.build.BuildConfig;
import android.os.Bundle;
import android.view.Window;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Implements ShadowedObject, so per-instance data held in __robo_data__ can be read back through
 * $$robo$getData.
 */
public class ApplicationStatus$2 implements Application.ActivityLifecycleCallbacks, ShadowedObject {
    static {
        // Only tells Robolectric that class initialization has begun. assertionsOff is set in
        // __staticInitializer__, not here, so until that runs it keeps its default of false and
        // the callback check stays active.
        RobolectricInternals.classInitializing(ApplicationStatus$2.class);
    }

    /**
     * Per-instance data returned by the initializing call site. $$robo$init writes it only while
     * it is still null.
     */
    public Object __robo_data__;
    /**
     * True when assertions are disabled for ApplicationStatus, not for this class. checkCallback
     * skips its test when this is set.
     */
    private static boolean assertionsOff;

    /**
     * Empty constructor body. The constructor reaches it through call site slot 0, which links
     * against handle slot 2.
     */
    private /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$__constructor__() {
    }

    /**
     * Order matters here. The state change is reported first. Then the current callback is read
     * before setCallback replaces it, so the previous callback is the one passed to
     * createWindowCallbackProxy. No checkCallback runs here because this path installs the
     * wrapper.
     */
    private final /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityCreated(Activity activity, Bundle bundle) {
        Window window;
        // Calls ApplicationStatus.onStateChange by name through Robolectric's ReflectionHelpers,
        // with the activity and state code 1. The other callbacks pass codes 2 to 6 the same way.
        org.robolectric.util.ReflectionHelpers.callStaticMethod(ApplicationStatus.class, "onStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.app.Activity.class, activity), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1));
        Window.Callback callback = activity.getWindow().getCallback();
        window = activity.getWindow();
        // Installs the proxy. Later events call checkCallback, which tests with
        // reachesWindowCallback that this window's callback still reaches ApplicationStatus.
        window.setCallback(ApplicationStatus.createWindowCallbackProxy(activity, callback));
    }

    private final /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityDestroyed(Activity activity) {
        // Reports state code 6 before running the callback check, so the check reads the window
        // after the destroy has been reported.
        org.robolectric.util.ReflectionHelpers.callStaticMethod(ApplicationStatus.class, "onStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.app.Activity.class, activity), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 6));
        checkCallback(activity);
    }

    /**
     * Reports code 4, then checks the window callback. Resumed, started and stopped below follow
     * the same two steps with codes 3, 2 and 5.
     */
    private final /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityPaused(Activity activity) {
        org.robolectric.util.ReflectionHelpers.callStaticMethod(ApplicationStatus.class, "onStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.app.Activity.class, activity), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 4));
        checkCallback(activity);
    }

    private final /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityResumed(Activity activity) {
        org.robolectric.util.ReflectionHelpers.callStaticMethod(ApplicationStatus.class, "onStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.app.Activity.class, activity), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 3));
        checkCallback(activity);
    }

    /**
     * Only verifies the window callback. No state change is reported when instance state is saved.
     */
    private final /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        checkCallback(activity);
    }

    private final /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityStarted(Activity activity) {
        org.robolectric.util.ReflectionHelpers.callStaticMethod(ApplicationStatus.class, "onStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.app.Activity.class, activity), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 2));
        checkCallback(activity);
    }

    private final /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityStopped(Activity activity) {
        org.robolectric.util.ReflectionHelpers.callStaticMethod(ApplicationStatus.class, "onStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.app.Activity.class, activity), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 5));
        checkCallback(activity);
    }

    /**
     * Throws AssertionError only when three things hold: BuildConfig.ENABLE_ASSERTS is true,
     * assertions are enabled for ApplicationStatus, and reachesWindowCallback returns false for
     * the window's current callback. For example, if other code replaced the window callback after
     * creation with one for which reachesWindowCallback is false, the next pause, resume, start,
     * stop, destroy or save event fails here.
     */
    private final /* synthetic */ void $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$checkCallback(Activity activity) {
        // The two flag tests come first, so with asserts off getWindow and reachesWindowCallback
        // are never called.
        if (BuildConfig.ENABLE_ASSERTS && !assertionsOff
                && !ApplicationStatus.reachesWindowCallback(activity.getWindow().getCallback())) {
            throw new AssertionError();
        }
    }

    /**
     * Stores the inverse of ApplicationStatus's desired assertion status. This runs apart from the
     * static block above.
     */
    static void __staticInitializer__() {
        assertionsOff = !ApplicationStatus.class.desiredAssertionStatus();
    }

    private void __constructor__() {
        $$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$__constructor__();
    }

    /**
     * Fills __robo_data__ first, then reaches the empty constructor body through call site slot 0.
     */
    ApplicationStatus$2() {
        $$robo$init();
        dispatchConstructor(this);
    }

    /**
     * Like every public lifecycle method here, this passes this as the first argument. That makes
     * the argument list match the call site type (ApplicationStatus$2, Activity, Bundle)void that
     * invokeExact requires.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        dispatchActivityCreated(this, activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatchActivityDestroyed(this, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatchActivityPaused(this, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatchActivityResumed(this, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        dispatchActivitySaveInstanceState(this, activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dispatchActivityStarted(this, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatchActivityStopped(this, activity);
    }

    /**
     * This private helper is also routed through a call site (slots 17 and 18), so each check made
     * from a callback body goes through linking too.
     */
    private void checkCallback(Activity activity) {
        dispatchCheckCallback(this, activity);
    }

    /**
     * Runs the initializing call site only while __robo_data__ is null, so repeated calls keep the
     * first value. A null result would be requested again on the next call.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = dispatchInitializing(this);
        }
    }

    /**
     * Returns the data stored by $$robo$init, which is null if that never ran.
     */
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * All dispatch methods share this pattern. Read the slot. If it is empty, build a CallSite
     * from bootstrapHandle, a lookup on this class, the member name, the expected call type, the
     * target handle and a trailing int 0. Store either that site or the LinkageError raised. Later
     * calls take the stored entry; get() rethrows a stored error without linking again.
     */
    private static void dispatchConstructor(ApplicationStatus$2 applicationStatus$2) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap sees the name "__constructor__" and the type
                // (ApplicationStatus$2)void. Linkage.site rejects a site whose target has any
                // other type, because invokeExact below needs exactly this one.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once into slot 1. Every dispatch except
     * dispatchInitializing shares it. A ReflectiveOperationException is turned into a LinkageError
     * by failure, so it can be cached like any other linking error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached LinkageError instead of returning when resolution failed earlier.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the arguments Linkage.site hands to the bootstrap: lookup, name, call type,
        // target handle and an int, which every site call in this class sets to 0.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
    }

    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, new Class[]{ApplicationStatus$2.class});
    }

    /**
     * findSpecial with ApplicationStatus$2 as the special caller binds straight to the private
     * body, with no virtual lookup. The handle's type gets the receiver prepended, so noArgsType
     * ()void becomes (ApplicationStatus$2)void, equal to constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$__constructor__", noArgsType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgsType() {
        return MethodType.methodType(Void.TYPE, new Class[0]);
    }

    /**
     * Uses slot 3 for the site and slot 4 for the handle, with the same scheme as
     * dispatchConstructor; the activity and bundle pass through unchanged.
     */
    private static void dispatchActivityCreated(ApplicationStatus$2 applicationStatus$2, Activity activity, Bundle bundle) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onActivityCreated", instanceActivityBundleType(), activityCreatedHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2, activity, bundle);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Call type shared by the two callbacks that take a Bundle. It equals activityBundleType with
     * the receiver added, which is the type the findSpecial handle ends up with.
     */
    private static MethodType instanceActivityBundleType() {
        return MethodType.methodType(Void.TYPE, new Class[]{ApplicationStatus$2.class, Activity.class, Bundle.class});
    }

    private static MethodHandle activityCreatedHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityCreated", activityBundleType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType activityBundleType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Activity.class, Bundle.class});
    }

    /**
     * Uses slots 5 and 6. Paused, resumed, started, stopped and checkCallback have the same shape
     * with slots 7–8, 9–10, 13–14, 15–16 and 17–18, and all use instanceActivityType.
     */
    private static void dispatchActivityDestroyed(ApplicationStatus$2 applicationStatus$2, Activity activity) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onActivityDestroyed", instanceActivityType(), activityDestroyedHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2, activity);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Worked example: activityType is (Activity)void. findSpecial prepends the receiver, giving
     * (ApplicationStatus$2, Activity)void, which equals this type, so the type check in
     * Linkage.site passes.
     */
    private static MethodType instanceActivityType() {
        return MethodType.methodType(Void.TYPE, new Class[]{ApplicationStatus$2.class, Activity.class});
    }

    private static MethodHandle activityDestroyedHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityDestroyed", activityType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType activityType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Activity.class});
    }

    private static void dispatchActivityPaused(ApplicationStatus$2 applicationStatus$2, Activity activity) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onActivityPaused", instanceActivityType(), activityPausedHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2, activity);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Slot 8 holds the paused body handle. Handle slots are always the site slot plus one.
     */
    private static MethodHandle activityPausedHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityPaused", activityType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static void dispatchActivityResumed(ApplicationStatus$2 applicationStatus$2, Activity activity) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onActivityResumed", instanceActivityType(), activityResumedHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2, activity);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle activityResumedHandle() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityResumed", activityType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(10, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Uses slots 11 and 12 and reuses instanceActivityBundleType from the created callback.
     */
    private static void dispatchActivitySaveInstanceState(ApplicationStatus$2 applicationStatus$2, Activity activity, Bundle bundle) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onActivitySaveInstanceState", instanceActivityBundleType(), activitySaveInstanceStateHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2, activity, bundle);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle activitySaveInstanceStateHandle() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivitySaveInstanceState", activityBundleType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(12, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static void dispatchActivityStarted(ApplicationStatus$2 applicationStatus$2, Activity activity) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onActivityStarted", instanceActivityType(), activityStartedHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2, activity);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle activityStartedHandle() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityStarted", activityType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(14, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static void dispatchActivityStopped(ApplicationStatus$2 applicationStatus$2, Activity activity) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onActivityStopped", instanceActivityType(), activityStoppedHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2, activity);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle activityStoppedHandle() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$onActivityStopped", activityType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(16, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Uses slots 17 and 18. The private checkCallback forwards here, so the assertion body is
     * reached through its own call site.
     */
    private static void dispatchCheckCallback(ApplicationStatus$2 applicationStatus$2, Activity activity) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "checkCallback", instanceActivityType(), checkCallbackHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2, activity);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle checkCallbackHandle() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, MethodHandles.lookup().findSpecial(ApplicationStatus$2.class, "$$robo$$android_net_connectivity_org_chromium_base_ApplicationStatus_2$checkCallback", activityType(), ApplicationStatus$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(18, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Unlike the other dispatch methods, this links through bootstrapInit and passes only the
     * lookup, the name "initializing" and the type (ApplicationStatus$2)Object, with no target
     * handle. The (Object) cast keeps the return type exact for invokeExact.
     */
    private static Object dispatchInitializing(ApplicationStatus$2 applicationStatus$2) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", instanceObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(applicationStatus$2);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Slot 20 holds the bootstrapInit handle. Its type, bootstrapInitType, has three parameters
     * and no handle or int.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(20, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType instanceObjectType() {
        return MethodType.methodType(Object.class, new Class[]{ApplicationStatus$2.class});
    }

    // Caches resolved call sites and method handles (or their linkage errors) per slot.
    private static final class Linkage {
        /**
         * There are twenty-one slots, indexes 0 to 20, each owned by one dispatch or handle
         * method. A null slot means not yet linked. A new dispatch needs a new index and a larger
         * size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(21);
        /**
         * Either a linked CallSite or MethodHandle with error null, or null with the LinkageError
         * that linking raised.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot. When two threads link the same slot at
         * once, the first store wins and both get that entry back from cells.get; the other
         * thread's result is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same cached error on every call, so a failed link keeps failing the same
         * way rather than retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[0] to arguments[2] are the lookup, the name and the expected MethodType. A
         * result that is not a CallSite raises ClassCastException, and a target type unequal to
         * arguments[2] raises WrongMethodTypeException; both are wrapped in BootstrapMethodError.
         * Errors, including LinkageErrors, pass through unwrapped so callers can cache them.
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
         * If the cause is already a LinkageError, it is returned as is. Otherwise the error type
         * depends on the exception: a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError with the same message and the exception as its cause, an
         * IllegalAccessException becomes IllegalAccessError, and other kinds fall back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            // Chains the underlying cause when there is one, else the reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
