/*
 * Round-trips platform Parcelable values through Parcels.roundTrip. That helper asserts the
 * creator's class passes StartTest.isProjects, writes the value, rewinds, reads it back through
 * the creator, asserts the whole parcel was read and that newArray(3) has length 3, then recycles
 * the parcel. Each test builds a value with its builder, its constructor or its public fields,
 * round-trips it and compares. It uses equals where the test relies on the type defining it, and
 * compares field by field otherwise. Some tests also pin the creator's class name or the union tag
 * that comes back.
 */
package instrumented;

import static instrumented.Parcels.roundTrip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.NotificationHistory;
import android.app.NotificationHistory.HistoricalNotification;
import android.app.PendingIntent;
import android.app.SearchableInfo;
import android.companion.datatransfer.PermissionSyncRequest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageParser;
import android.content.pm.ServiceInfo;
import android.hardware.biometrics.common.AuthenticateReason;
import android.health.connect.datatypes.ExerciseRoute;
import android.health.connect.datatypes.units.Length;
import android.media.AudioPlaybackConfiguration;
import android.media.audio.common.MicrophoneInfo;
import android.ondevicepersonalization.AppInstallStatus;
import android.ondevicepersonalization.AppUsageStatus;
import android.ondevicepersonalization.DeviceMetrics;
import android.ondevicepersonalization.LocationStatus;
import android.ondevicepersonalization.OSVersion;
import android.ondevicepersonalization.UserData;
import android.os.IPowerManager;
import android.os.Parcel;
import android.safetycenter.SafetyCenterIssue;
import android.safetycenter.SafetySourceIssue;
import android.speech.tts.Voice;
import android.system.virtualizationservice.VirtualMachineAppConfig;
import android.view.KeyEvent;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Parcel creators, part 1: each value comes back through its class's CREATOR. */
@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest {

  /**
   * Only the title and the posting time vary. The conversation id comes from the time, so 1000
   * gives "thread-1000", and the two notifications differ in several fields.
   */
  private static HistoricalNotification notification(String title, long postedMs) {
    return new HistoricalNotification.Builder()
        .setPackage("com.example.mail")
        .setChannelName("Inbox")
        .setChannelId("inbox")
        .setUid(10042)
        .setUserId(0)
        .setPostedTimeMs(postedMs)
        .setTitle(title)
        .setText("body of " + title)
        .setConversationId("thread-" + postedMs)
        .build();
  }

  @Test
  public void notificationHistoryWithTwoNotifications() {
    NotificationHistory sent = new NotificationHistory();
    sent.addNotificationToWrite(notification("first", 1000L));
    sent.addNotificationToWrite(notification("second", 2000L));
    // Strings are pooled only after both notifications are added and before the history is
    // written.
    sent.poolStringsFromNotifications();
    NotificationHistory back = roundTrip(sent, NotificationHistory.CREATOR);
    assertEquals(2, back.getHistoryCount());
    // getNextNotification returns notifications in the order they were written, and after the
    // second one hasNextNotification is false.
    assertEquals(sent.getNotificationsToWrite().get(0), back.getNextNotification());
    assertEquals(sent.getNotificationsToWrite().get(1), back.getNextNotification());
    assertFalse(back.hasNextNotification());
  }

  @Test
  public void searchableActionKeyInfo() {
    // The parcel is filled by hand in the order the creator reads it: key code, query message,
    // suggest message, then a null column.
    Parcel parcel = Parcel.obtain();
    parcel.writeInt(KeyEvent.KEYCODE_CALL);
    parcel.writeString("call");
    parcel.writeString("dial");
    parcel.writeString(null);
    // Rewinds to the start so the creator reads from the first int written.
    parcel.setDataPosition(0);
    SearchableInfo.ActionKeyInfo read = SearchableInfo.ActionKeyInfo.CREATOR.createFromParcel(parcel);
    // The hand-built parcel is recycled once read; roundTrip then uses its own parcel for the
    // second pass.
    parcel.recycle();
    SearchableInfo.ActionKeyInfo back = roundTrip(read, SearchableInfo.ActionKeyInfo.CREATOR);
    assertEquals(KeyEvent.KEYCODE_CALL, back.getKeyCode());
    assertEquals("call", back.getQueryActionMsg());
    assertEquals("dial", back.getSuggestActionMsg());
    assertNull(back.getSuggestActionMsgColumn());
  }

  @Test
  public void permissionSyncRequestThroughItsCreator() {
    PermissionSyncRequest sent = new PermissionSyncRequest(7);
    sent.setUserId(10);
    sent.setUserConsented(true);
    PermissionSyncRequest back = roundTrip(sent, PermissionSyncRequest.CREATOR);
    // The creator here is a named top-level class rather than an anonymous one, and the test pins
    // that name.
    assertEquals(
        "android.companion.datatransfer.PermissionSyncRequestCreator",
        PermissionSyncRequest.CREATOR.getClass().getName());
    assertEquals(7, back.getAssociationId());
    assertEquals(10, back.getUserId());
    assertTrue(back.isUserConsented());
    // The whole string is compared, so any change to the field names, their order or the class
    // name in toString breaks this assertion.
    assertEquals(
        "SystemDataTransferRequest(associationId=7, userId=10, isUserConsented=true)",
        back.toString());
  }

  @Test
  public void packageParserService() {
    ServiceInfo info = new ServiceInfo();
    info.packageName = "com.example";
    info.name = "com.example.SyncService";
    info.exported = true;
    PackageParser.Package owner = new PackageParser.Package("com.example");
    // The component arguments hold only placeholders: a one-element name array, zeros and a null.
    PackageParser.ParseComponentArgs args =
        new PackageParser.ParseComponentArgs(owner, new String[1], 0, 0, 0, 0, 0, 0, null, 0, 0, 0);
    PackageParser.Service sent = new PackageParser.Service(args, info);
    // Without parsed manifest attributes the constructor leaves the public final className unset.
    ReflectionHelpers.setField(sent, "className", info.name);
    // CREATOR's static type does not match Creator<Service>, so it is cast unchecked and the
    // result is cast back to Service.
    @SuppressWarnings("unchecked")
    PackageParser.Service back =
        (PackageParser.Service) roundTrip(sent, (android.os.Parcelable.Creator<PackageParser.Service>) PackageParser.Service.CREATOR);
    assertEquals("com.example.SyncService", back.className);
    assertEquals("com.example.SyncService", back.info.name);
    assertTrue(back.info.exported);
  }

  @Test
  public void authenticateReasonVendor() {
    AuthenticateReason.Vendor vendor = new AuthenticateReason.Vendor();
    // Vendor has no fields set, so the only check on it is that a new instance comes back.
    AuthenticateReason.Vendor back = roundTrip(vendor, AuthenticateReason.Vendor.CREATOR);
    assertEquals(
        "android.hardware.biometrics.common.AuthenticateReason$Vendor$1",
        AuthenticateReason.Vendor.CREATOR.getClass().getName());
    assertNotSame(vendor, back);
    // The vendor is wrapped in the union through its factory method, and the tag read back must
    // name that member.
    AuthenticateReason reason =
        roundTrip(AuthenticateReason.vendorAuthenticateReason(vendor), AuthenticateReason.CREATOR);
    assertEquals(AuthenticateReason.vendorAuthenticateReason, reason.getTag());
  }

  /**
   * Sets horizontal accuracy and altitude and leaves vertical accuracy unset, so each route point
   * has some optional fields missing.
   */
  private static ExerciseRoute.Location location(long ms, double lat, double lon) {
    return new ExerciseRoute.Location.Builder(Instant.ofEpochMilli(ms), lat, lon)
        .setHorizontalAccuracy(Length.fromMeters(3.5))
        .setAltitude(Length.fromMeters(120))
        .build();
  }

  @Test
  public void exerciseRouteWithTwoLocations() {
    // Two points one second apart; equals on the route is expected to cover the location list.
    ExerciseRoute sent =
        new ExerciseRoute(Arrays.asList(location(1000, 51.5, -0.12), location(2000, 51.6, -0.13)));
    ExerciseRoute back = roundTrip(sent, ExerciseRoute.CREATOR);
    assertEquals(sent, back);
    assertEquals(2, back.getRouteLocations().size());
  }

  @Test
  public void exerciseRouteLocationKeepsOnlyTheFieldsItHas() {
    // Sets only vertical accuracy and altitude, so the round trip must keep the unset horizontal
    // accuracy as null, not a default.
    ExerciseRoute.Location full =
        new ExerciseRoute.Location.Builder(Instant.ofEpochMilli(5000), 48.85, 2.35)
            .setVerticalAccuracy(Length.fromMeters(2))
            .setAltitude(Length.fromMeters(35))
            .build();
    ExerciseRoute.Location back = roundTrip(full, ExerciseRoute.Location.CREATOR);
    assertEquals(full, back);
    assertNull(back.getHorizontalAccuracy());
    // A delta of 0 demands the exact metre values, which 2 and 35 give in floating point.
    assertEquals(2.0, back.getVerticalAccuracy().getInMeters(), 0.0);
    assertEquals(35.0, back.getAltitude().getInMeters(), 0.0);
  }

  @Test
  public void audioFormatInfo() {
    AudioPlaybackConfiguration.FormatInfo sent =
        new AudioPlaybackConfiguration.FormatInfo(true, 0x3, 48000);
    // The three constructor values are compared only through FormatInfo's equals.
    assertEquals(sent, roundTrip(sent, AudioPlaybackConfiguration.FormatInfo.CREATOR));
  }

  private static MicrophoneInfo.Coordinate coordinate(float x, float y, float z) {
    // Fills the public fields directly, as the tests do for all of these parcelables.
    MicrophoneInfo.Coordinate c = new MicrophoneInfo.Coordinate();
    c.x = x;
    c.y = y;
    c.z = z;
    return c;
  }

  private static MicrophoneInfo.FrequencyResponsePoint point(float hz, float db) {
    MicrophoneInfo.FrequencyResponsePoint p = new MicrophoneInfo.FrequencyResponsePoint();
    p.frequencyHz = hz;
    p.leveldB = db;
    return p;
  }

  @Test
  public void microphoneInfo() {
    // Every nested object the microphone holds is set explicitly before the round trip.
    MicrophoneInfo sent = new MicrophoneInfo();
    sent.id = "builtin-mic";
    sent.device = new android.media.audio.common.AudioDevice();
    sent.device.type = new android.media.audio.common.AudioDeviceDescription();
    sent.device.type.connection = "";
    sent.device.address = android.media.audio.common.AudioDeviceAddress.id("bottom");
    sent.location = 1;
    sent.group = 2;
    sent.indexInTheGroup = 3;
    sent.directionality = 1;
    // Two response points in rising frequency; the test later reads the second one back.
    sent.frequencyResponse = new MicrophoneInfo.FrequencyResponsePoint[] {point(100, -3), point(1000, 0)};
    sent.position = coordinate(0.01f, 0.02f, 0.03f);
    sent.orientation = coordinate(0f, 0f, 1f);
    MicrophoneInfo back = roundTrip(sent, MicrophoneInfo.CREATOR);
    // Coordinate and FrequencyResponsePoint keep Object's equals, so their fields are compared.
    assertEquals("builtin-mic", back.id);
    // The device is compared through its equals; the parts below are compared field by field.
    assertEquals(sent.device, back.device);
    assertEquals(3, back.indexInTheGroup);
    assertEquals(2, back.frequencyResponse.length);
    assertEquals(1000f, back.frequencyResponse[1].frequencyHz, 0f);
    assertEquals(0.02f, back.position.y, 0f);
    assertEquals(1f, back.orientation.z, 0f);
  }

  @Test
  public void microphoneCoordinateAndFrequencyResponsePoint() {
    // 1.5, -2 and 3.25 are exact in binary floating point, so a delta of 0 is safe for comparing
    // them.
    MicrophoneInfo.Coordinate c = roundTrip(coordinate(1.5f, -2f, 3.25f), MicrophoneInfo.Coordinate.CREATOR);
    assertArrayEquals(new float[] {1.5f, -2f, 3.25f}, new float[] {c.x, c.y, c.z}, 0f);
    MicrophoneInfo.FrequencyResponsePoint p =
        roundTrip(point(440f, -1.5f), MicrophoneInfo.FrequencyResponsePoint.CREATOR);
    assertEquals(440f, p.frequencyHz, 0f);
    assertEquals(-1.5f, p.leveldB, 0f);
  }

  @Test
  public void onDevicePersonalizationUserData() {
    // Fills every part of the user data through nested builders, including two install records, so
    // equals covers lists as well as scalar fields.
    UserData sent =
        new UserData.Builder()
            .setOsVersions(new OSVersion.Builder(14, 0, 1).build())
            .setDeviceMetrics(new DeviceMetrics.Builder(1, 2, 2400, 1080, 420f, 420f, 2.6f).build())
            .addAppInstalledHistory(new AppInstallStatus.Builder("com.a", true).build())
            .addAppInstalledHistory(new AppInstallStatus.Builder("com.b", false).build())
            .setAppUsageHistory(List.of(new AppUsageStatus.Builder("com.a", 60000L).build()))
            .setCurrentLocation(new android.ondevicepersonalization.Location.Builder(1700000000L, 51.5, -0.1, 1, true).build())
            .setLocationHistory(List.of(new LocationStatus.Builder(51.5, -0.1, 3600000L).build()))
            .setTimeSec(1700000000L)
            .setTimezone(60)
            .setBatteryPct(80)
            .setCarrier(3)
            .setNetworkMetered(true)
            .build();
    UserData back = roundTrip(sent, UserData.CREATOR);
    assertEquals(sent, back);
    assertEquals(80, back.getBatteryPct());
  }

  @Test
  public void lowPowerStandbyPolicyAndPortDescription() {
    // The policy's lists are compared by content with assertEquals, so any List carrying the same
    // strings passes.
    IPowerManager.LowPowerStandbyPolicy policy = new IPowerManager.LowPowerStandbyPolicy();
    policy.identifier = "policy";
    policy.exemptPackages = Arrays.asList("com.a", "com.b");
    policy.allowedReasons = 5;
    policy.allowedFeatures = Arrays.asList("feature");
    IPowerManager.LowPowerStandbyPolicy back =
        roundTrip(policy, IPowerManager.LowPowerStandbyPolicy.CREATOR);
    assertEquals("policy", back.identifier);
    assertEquals(policy.exemptPackages, back.exemptPackages);
    assertEquals(5, back.allowedReasons);
    assertEquals(policy.allowedFeatures, back.allowedFeatures);

    IPowerManager.LowPowerStandbyPortDescription port = new IPowerManager.LowPowerStandbyPortDescription();
    port.protocol = 6;
    port.portMatcher = 1;
    port.portNumber = 8080;
    // Four bytes, compared by content with assertArrayEquals because arrays use identity equals.
    port.localAddress = new byte[] {127, 0, 0, 1};
    IPowerManager.LowPowerStandbyPortDescription portBack =
        roundTrip(port, IPowerManager.LowPowerStandbyPortDescription.CREATOR);
    assertEquals(6, portBack.protocol);
    assertEquals(1, portBack.portMatcher);
    assertEquals(8080, portBack.portNumber);
    assertArrayEquals(port.localAddress, portBack.localAddress);
  }

  @Test
  public void safetyCenterConfirmationDialogDetails() {
    // This class and the next test's class are distinct, built from the same four strings, and
    // each goes through its own creator.
    SafetyCenterIssue.Action.ConfirmationDialogDetails sent =
        new SafetyCenterIssue.Action.ConfirmationDialogDetails("Title", "Text", "Yes", "No");
    assertEquals(sent, roundTrip(sent, SafetyCenterIssue.Action.ConfirmationDialogDetails.CREATOR));
  }

  @Test
  public void safetySourceConfirmationDialogDetails() {
    SafetySourceIssue.Action.ConfirmationDialogDetails sent =
        new SafetySourceIssue.Action.ConfirmationDialogDetails("Title", "Text", "Yes", "No");
    assertEquals(sent, roundTrip(sent, SafetySourceIssue.Action.ConfirmationDialogDetails.CREATOR));
  }

  @Test
  public void safetySourceNotificationWithTwoActions() {
    Context context = RuntimeEnvironment.getApplication();
    // A PendingIntent needs a Context; the immutable flag is passed when creating it.
    PendingIntent intent =
        PendingIntent.getActivity(context, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
    // Both actions share one PendingIntent and differ by id and label, so equals must tell them
    // apart within the list.
    SafetySourceIssue.Notification sent =
        new SafetySourceIssue.Notification.Builder("Check", "Something to fix")
            .addAction(new SafetySourceIssue.Action.Builder("a1", "Fix", intent).build())
            .addAction(new SafetySourceIssue.Action.Builder("a2", "Later", intent).build())
            .build();
    SafetySourceIssue.Notification back = roundTrip(sent, SafetySourceIssue.Notification.CREATOR);
    assertEquals(sent, back);
    assertEquals(2, back.getActions().size());
  }

  @Test
  public void ttsVoice() {
    // The feature set is compared separately after equals, by content as a Set.
    Voice sent = new Voice("en-gb-x", Locale.UK, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, true, Set.of("a", "b"));
    Voice back = roundTrip(sent, Voice.CREATOR);
    assertEquals(sent, back);
    assertEquals(Set.of("a", "b"), back.getFeatures());
  }

  @Test
  public void virtualMachineAppConfigAndPayload() {
    VirtualMachineAppConfig sent = new VirtualMachineAppConfig();
    sent.name = "vm";
    // The payload is a union set to its configPath member; the getter reads it back after the
    // trip.
    sent.payload = VirtualMachineAppConfig.Payload.configPath("assets/config.json");
    sent.memoryMib = 256;
    sent.protectedVm = true;
    sent.taskProfiles = new String[] {"p1"};
    VirtualMachineAppConfig back = roundTrip(sent, VirtualMachineAppConfig.CREATOR);
    // Pins the creator as the anonymous class numbered 1 inside VirtualMachineAppConfig.
    assertEquals(
        "android.system.virtualizationservice.VirtualMachineAppConfig$1",
        VirtualMachineAppConfig.CREATOR.getClass().getName());
    assertEquals("vm", back.name);
    assertEquals(256, back.memoryMib);
    assertTrue(back.protectedVm);
    assertEquals("assets/config.json", back.payload.getConfigPath());

    VirtualMachineAppConfig.Payload payload =
        roundTrip(VirtualMachineAppConfig.Payload.configPath("other.json"), VirtualMachineAppConfig.Payload.CREATOR);
    // A payload round-tripped on its own must keep both its tag and its path.
    assertEquals(VirtualMachineAppConfig.Payload.configPath, payload.getTag());
    assertEquals("other.json", payload.getConfigPath());
  }

  @Test
  public void newArrayRefusesANegativeSize() {
    // roundTrip only asks for size 3; a negative size fails array creation with
    // NegativeArraySizeException.
    assertThrows(NegativeArraySizeException.class, () -> Voice.CREATOR.newArray(-1));
  }
}
