/*
 * Checks that a Bluetooth quality report, its common part and its event part survive
 * Parcels.roundTrip when paired with their own CREATOR fields. Each test builds a report from a
 * fixed byte buffer whose first byte is the report id, then compares the returned object's getters
 * and toString with the sent one. The event tests share assertEventComesBack, which pairs each id
 * with the creator for the event type that id yields.
 */
package instrumented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothQualityReport;
import android.os.Parcelable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Bluetooth quality report creators, reached through the report's own CREATOR fields. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothQualityReportTest {
  private static final int MONITOR = 1;
  private static final int APPROACH_LSTO = 2;
  private static final int A2DP_CHOPPY = 3;
  private static final int SCO_CHOPPY = 4;
  private static final int CONNECT_FAIL = 8;

  /** A report whose raw bytes after the id count up, so every field has its own value. */
  private static BluetoothQualityReport report(int id) {
    byte[] raw = new byte[200];
    for (int i = 0; i < raw.length; i++) {
      // Values past 127 wrap when cast to byte, so raw[127] is (byte) 128, which is -128.
      raw[i] = (byte) (i + 1);
    }
    // Index 0 is overwritten last, so only the id differs between reports built here.
    raw[0] = (byte) id;
    return new BluetoothQualityReport.Builder(raw)
        .setRemoteAddress("00:11:22:33:44:55")
        .setLmpVersion(10)
        .setLmpSubVersion(11)
        .setManufacturerId(12)
        .setRemoteName("headset")
        .setBluetoothClass(new BluetoothClass(0x200404))
        .build();
  }

  @Test
  public void reportComesBackWithItsFields() {
    BluetoothQualityReport sent = report(MONITOR);
    BluetoothQualityReport back = Parcels.roundTrip(sent, BluetoothQualityReport.CREATOR);
    assertEquals(MONITOR, back.getQualityReportId());
    assertEquals("00:11:22:33:44:55", back.getRemoteAddress());
    assertEquals(10, back.getLmpVersion());
    assertEquals(11, back.getLmpSubVersion());
    assertEquals(12, back.getManufacturerId());
    assertEquals("headset", back.getRemoteName());
    // The assertion expects hashCode to equal the value the BluetoothClass was built with.
    assertEquals(0x200404, back.getBluetoothClass().hashCode());
    // Comparing toString also covers fields that no getter above checks.
    assertEquals(sent.toString(), back.toString());
  }

  @Test
  public void bqrCommonComesBack() {
    BluetoothQualityReport.BqrCommon sent = report(MONITOR).getBqrCommon();
    BluetoothQualityReport.BqrCommon back =
        Parcels.roundTrip(sent, BluetoothQualityReport.BqrCommon.CREATOR);
    assertEquals(sent.getRssi(), back.getRssi());
    assertEquals(sent.getPiconetClock(), back.getPiconetClock());
    assertEquals(sent.toString(), back.toString());
  }

  @Test
  public void approachingLstoEventComesBack() {
    assertEventComesBack(APPROACH_LSTO, BluetoothQualityReport.BqrVsLsto.CREATOR);
  }

  @Test
  public void a2dpChoppyEventComesBack() {
    assertEventComesBack(A2DP_CHOPPY, BluetoothQualityReport.BqrVsA2dpChoppy.CREATOR);
  }

  @Test
  public void scoChoppyEventComesBack() {
    assertEventComesBack(SCO_CHOPPY, BluetoothQualityReport.BqrVsScoChoppy.CREATOR);
  }

  @Test
  public void connectFailEventComesBack() {
    assertEventComesBack(CONNECT_FAIL, BluetoothQualityReport.BqrConnectFail.CREATOR);
  }

  private static <T extends Parcelable> void assertEventComesBack(int id, Parcelable.Creator<T> creator) {
    // The event's concrete type depends on the id passed to report.
    Parcelable event = report(id).getBqrEvent();
    @SuppressWarnings("unchecked")
    T sent = (T) event;
    T back = Parcels.roundTrip(sent, creator);
    // Equal toString output alone would not prove that the creator rebuilt the same subtype.
    assertTrue(back.getClass() == sent.getClass());
    assertEquals(sent.toString(), back.toString());
  }
}
