/*
 * Most tests here build a parcelable value, pass it with its own CREATOR to Parcels.roundTrip, and
 * check the copy that comes back, either by equals or field by field. One test instead reads a
 * RefreshRateRange straight from a parcel with no data in it. Surfaces come from the surface
 * helper and are matched by name, so nothing rests on their identity hash. Binder tokens are
 * checked with assertSame, so those tests expect the very same object back rather than an equal
 * copy.
 */
package instrumented;

import static instrumented.Parcels.roundTrip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.InsetsFrameProvider;
import android.view.InsetsSourceControl;
import android.view.MagnificationSpec;
import android.view.SurfaceControl;
import android.view.WindowInsets;
import android.view.accessibility.IAccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.window.TaskFragmentTransaction;
import android.window.TransitionInfo;
import com.android.internal.inputmethod.IInputMethod;
import com.android.internal.os.IBinaryTransparencyService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Parcel creators, part 2: view, window, input method, binary transparency and chromium. */
@RunWith(RobolectricTestRunner.class)
public class WindowParcelCreatorsTest {

  /**
   * Builds a SurfaceControl that carries only a name; every leash and surface used by these tests
   * comes from here.
   */
  private static SurfaceControl surface(String name) {
    return new SurfaceControl.Builder().setName(name).build();
  }

  @Test
  public void insetsFrameProviderWithTwoOverrides() {
    // Base bottom inset 48, plus two overrides for window types 2011 (bottom 24) and 2019 (no
    // insets).
    InsetsFrameProvider sent =
        new InsetsFrameProvider(new Binder(), 1, WindowInsets.Type.navigationBars())
            .setInsetsSize(Insets.of(0, 0, 0, 48))
            .setInsetsSizeOverrides(
                new InsetsFrameProvider.InsetsSizeOverride[] {
                  new InsetsFrameProvider.InsetsSizeOverride(2011, Insets.of(0, 0, 0, 24)),
                  new InsetsFrameProvider.InsetsSizeOverride(2019, Insets.NONE)
                });
    InsetsFrameProvider back = roundTrip(sent, InsetsFrameProvider.CREATOR);
    // InsetsSizeOverride keeps Object's equals, so the whole provider is compared by its text.
    assertEquals(sent.toString(), back.toString());
    // The length check confirms both overrides were read back as separate entries, not merged or
    // dropped.
    assertEquals(2, back.getInsetsSizeOverrides().length);
  }

  @Test
  public void insetsSizeOverride() {
    InsetsFrameProvider.InsetsSizeOverride sent =
        new InsetsFrameProvider.InsetsSizeOverride(2011, Insets.of(1, 2, 3, 4));
    InsetsFrameProvider.InsetsSizeOverride back =
        roundTrip(sent, InsetsFrameProvider.InsetsSizeOverride.CREATOR);
    // Insets has value equality, so the size is compared directly; the window type is a plain int.
    assertEquals(2011, back.getWindowType());
    assertEquals(Insets.of(1, 2, 3, 4), back.getInsetsSize());
  }

  @Test
  public void insetsSourceControlArray() {
    InsetsSourceControl.Array sent = new InsetsSourceControl.Array();
    // Two controls with ids 1 and 2; the third constructor argument is null on both.
    sent.set(
        new InsetsSourceControl[] {
          new InsetsSourceControl(1, WindowInsets.Type.statusBars(), null, true, new Point(0, 0), Insets.of(0, 24, 0, 0)),
          new InsetsSourceControl(2, WindowInsets.Type.navigationBars(), null, false, new Point(0, 900), Insets.NONE)
        });
    InsetsSourceControl[] back = roundTrip(sent, InsetsSourceControl.Array.CREATOR).get();
    // assertArrayEquals compares element by element using each element's equals.
    assertArrayEquals(sent.get(), back);
  }

  @Test
  public void surfaceControl() {
    SurfaceControl sent = surface("leash");
    // Robolectric keeps no native surface behind a parcel, so the name is what comes back.
    SurfaceControl back = roundTrip(sent, SurfaceControl.CREATOR);
    assertEquals(name(sent), name(back));
  }

  /** A surface's text less its identity hash. */
  private static String name(SurfaceControl surface) {
    // Keeps the text before the first "/@", so "leash/@1a2b" gives "leash"; text without that
    // marker comes back whole.
    return surface.toString().split("/@")[0];
  }

  @Test
  public void refreshRateRange() {
    SurfaceControl.RefreshRateRange sent = new SurfaceControl.RefreshRateRange(60f, 120f);
    // RefreshRateRange is compared with equals, so both bounds (60 and 120) must survive.
    assertEquals(sent, roundTrip(sent, SurfaceControl.RefreshRateRange.CREATOR));
  }

  @Test
  public void refreshRateRangeFromAnEmptyParcelIsZeroToZero() {
    // A freshly obtained parcel holds no data, so the test expects both float reads to give 0.
    Parcel empty = Parcel.obtain();
    try {
      assertEquals(
          new SurfaceControl.RefreshRateRange(0f, 0f),
          SurfaceControl.RefreshRateRange.CREATOR.createFromParcel(empty));
    } finally {
      // Recycled in finally so the parcel goes back even when the assertion fails.
      empty.recycle();
    }
  }

  @Test
  public void windowTransformationSpec() {
    IAccessibilityManager.WindowTransformationSpec sent =
        new IAccessibilityManager.WindowTransformationSpec();
    // Nine values: an identity matrix with 5 and 7 in the third column.
    sent.transformationMatrix = new float[] {1, 0, 5, 0, 1, 7, 0, 0, 1};
    sent.magnificationSpec = new MagnificationSpec();
    sent.magnificationSpec.scale = 2f;
    sent.magnificationSpec.offsetX = 10f;
    IAccessibilityManager.WindowTransformationSpec back =
        roundTrip(sent, IAccessibilityManager.WindowTransformationSpec.CREATOR);
    // A delta of 0 demands exact float matches.
    assertArrayEquals(sent.transformationMatrix, back.transformationMatrix, 0f);
    assertEquals(sent.magnificationSpec, back.magnificationSpec);
  }

  @Test
  public void taskFragmentTransactionWithTwoChanges() {
    TaskFragmentTransaction sent = new TaskFragmentTransaction();
    IBinder fragment = new Binder();
    // The first change sets a task fragment token and task id 3; the second sets only an error
    // bundle.
    sent.addChange(
        new TaskFragmentTransaction.Change(TaskFragmentTransaction.TYPE_TASK_FRAGMENT_VANISHED)
            .setTaskFragmentToken(fragment)
            .setTaskId(3));
    Bundle error = new Bundle();
    error.putString("reason", "gone");
    sent.addChange(
        new TaskFragmentTransaction.Change(TaskFragmentTransaction.TYPE_TASK_FRAGMENT_ERROR)
            .setErrorBundle(error));
    TaskFragmentTransaction back = roundTrip(sent, TaskFragmentTransaction.CREATOR);
    // The test never sets the transaction token, so whatever sent created must come back as the
    // same object.
    assertSame(sent.getTransactionToken(), back.getTransactionToken());
    assertEquals(2, back.getChanges().size());
    // Checking indices 0 and 1 also confirms that the order of changes is kept.
    assertSame(fragment, back.getChanges().get(0).getTaskFragmentToken());
    assertEquals(3, back.getChanges().get(0).getTaskId());
    assertEquals("gone", back.getChanges().get(1).getErrorBundle().getString("reason"));
  }

  private static TransitionInfo.Change change(int mode, Rect end) {
    // The first constructor argument is null, and each change gets its own surface named "change".
    TransitionInfo.Change change = new TransitionInfo.Change(null, surface("change"));
    change.setMode(mode);
    change.setEndAbsBounds(end);
    return change;
  }

  @Test
  public void transitionInfoWithTwoChanges() {
    TransitionInfo sent = new TransitionInfo(1, 0);
    sent.addChange(change(1, new Rect(0, 0, 100, 200)));
    sent.addChange(change(2, new Rect(0, 0, 50, 50)));
    // One root leash is added, so getRootCount must read back as 1.
    sent.addRootLeash(0, surface("root"), 0, 0);
    TransitionInfo back = roundTrip(sent, TransitionInfo.CREATOR);
    assertEquals(1, back.getType());
    assertEquals(2, back.getChanges().size());
    assertEquals(new Rect(0, 0, 100, 200), back.getChanges().get(0).getEndAbsBounds());
    assertEquals(2, back.getChanges().get(1).getMode());
    assertEquals(1, back.getRootCount());
  }

  @Test
  public void transitionRoot() {
    TransitionInfo.Root sent = new TransitionInfo.Root(0, surface("root"), 10, 20);
    TransitionInfo.Root back = roundTrip(sent, TransitionInfo.Root.CREATOR);
    // The constructor's last two arguments, 10 and 20, come back as the offset point.
    assertEquals(new Point(10, 20), back.getOffset());
    // Leashes are compared by name through the helper, as in the surfaceControl test.
    assertEquals(name(sent.getLeash()), name(back.getLeash()));
  }

  @Test
  public void transitionChange() {
    TransitionInfo.Change sent = change(4, new Rect(1, 2, 3, 4));
    // Flags 8 are set after the helper's mode and bounds, so all three fields are checked.
    sent.setFlags(8);
    TransitionInfo.Change back = roundTrip(sent, TransitionInfo.Change.CREATOR);
    assertEquals(4, back.getMode());
    assertEquals(8, back.getFlags());
    assertEquals(new Rect(1, 2, 3, 4), back.getEndAbsBounds());
  }

  @Test
  public void customActivityTransition() {
    // Built through ReflectionHelpers.callConstructor with no arguments, then filled by
    // addCustomActivityTransition.
    TransitionInfo.AnimationOptions.CustomActivityTransition sent =
        ReflectionHelpers.callConstructor(TransitionInfo.AnimationOptions.CustomActivityTransition.class);
    // The arguments are the enter resource id, the exit resource id and the background color,
    // matching the three getters checked below.
    sent.addCustomActivityTransition(0x7f010001, 0x7f010002, 0xff00ff00);
    TransitionInfo.AnimationOptions.CustomActivityTransition back =
        roundTrip(sent, TransitionInfo.AnimationOptions.CustomActivityTransition.CREATOR);
    assertEquals(0x7f010001, back.getCustomEnterResId());
    assertEquals(0x7f010002, back.getCustomExitResId());
    assertEquals(0xff00ff00, back.getCustomBackgroundColor());
  }

  @Test
  public void inputMethodInitAndStartParams() {
    IInputMethod.InitParams init = new IInputMethod.InitParams();
    init.token = new Binder();
    init.navigationBarFlags = 3;
    // privilegedOperations is never set, so the test expects it to come back as null.
    IInputMethod.InitParams initBack = roundTrip(init, IInputMethod.InitParams.CREATOR);
    assertSame(init.token, initBack.token);
    assertEquals(3, initBack.navigationBarFlags);
    assertNull(initBack.privilegedOperations);

    IInputMethod.StartInputParams start = new IInputMethod.StartInputParams();
    start.startInputToken = new Binder();
    // EditorInfo is nested inside the start params, so its package name and input type must
    // survive the outer round trip.
    start.editorInfo = new EditorInfo();
    start.editorInfo.packageName = "com.example";
    start.editorInfo.inputType = 1;
    start.restarting = true;
    start.navigationBarFlags = 2;
    // The start token, like the init token, is checked with assertSame against the sent binder.
    IInputMethod.StartInputParams startBack = roundTrip(start, IInputMethod.StartInputParams.CREATOR);
    assertSame(start.startInputToken, startBack.startInputToken);
    assertEquals("com.example", startBack.editorInfo.packageName);
    assertEquals(1, startBack.editorInfo.inputType);
    assertTrue(startBack.restarting);
    assertEquals(2, startBack.navigationBarFlags);
  }

  @Test
  public void binaryTransparencyAppInfo() {
    // Every field except originator is filled; originator is expected back as null.
    IBinaryTransparencyService.AppInfo sent = new IBinaryTransparencyService.AppInfo();
    sent.packageName = "com.example";
    sent.longVersion = 42L;
    sent.digest = new byte[] {1, 2, 3};
    sent.digestAlgorithm = 1;
    sent.signerDigests = new String[] {"aa", "bb"};
    sent.installer = "store";
    IBinaryTransparencyService.AppInfo back = roundTrip(sent, IBinaryTransparencyService.AppInfo.CREATOR);
    assertEquals("com.example", back.packageName);
    assertEquals(42L, back.longVersion);
    // The byte digest and the string signer digests are compared element by element.
    assertArrayEquals(sent.digest, back.digest);
    assertArrayEquals(sent.signerDigests, back.signerDigests);
    assertEquals("store", back.installer);
    assertNull(back.originator);
  }

  @Test
  public void chromiumLinkerLibInfo() throws Exception {
    // The class is reached by its binary name, where $ marks the nested class, and its fields are
    // set and read by name.
    Class<?> type =
        Class.forName("android.net.connectivity.org.chromium.base.library_loader.Linker$LibInfo");
    Parcelable sent = (Parcelable) ReflectionHelpers.callConstructor(type);
    ReflectionHelpers.setField(sent, "mLibFilePath", "/data/app/libchrome.so");
    // A load address of 0x70000000, a size of 4096 and a relro descriptor of -1 go through as
    // written.
    ReflectionHelpers.setField(sent, "mLoadAddress", 0x7000_0000L);
    ReflectionHelpers.setField(sent, "mLoadSize", 4096L);
    ReflectionHelpers.setField(sent, "mRelroFd", -1);
    // CREATOR is read from the static field by name; the unchecked cast lets roundTrip take it as
    // a creator of Parcelable.
    @SuppressWarnings("unchecked")
    Parcelable.Creator<Parcelable> creator =
        (Parcelable.Creator<Parcelable>) ReflectionHelpers.getStaticField(type, "CREATOR");
    Parcelable back = roundTrip(sent, creator);
    assertEquals("/data/app/libchrome.so", ReflectionHelpers.getField(back, "mLibFilePath"));
    // getField returns an Object, so the casts to long and int unbox it before the numeric
    // comparison.
    assertEquals(0x7000_0000L, (long) ReflectionHelpers.getField(back, "mLoadAddress"));
    assertEquals(4096L, (long) ReflectionHelpers.getField(back, "mLoadSize"));
    assertEquals(-1, (int) ReflectionHelpers.getField(back, "mRelroFd"));
  }
}
