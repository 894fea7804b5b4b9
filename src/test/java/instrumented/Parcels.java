package instrumented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes a value to a Parcel and reads it back through a creator that must be the project's. */
final class Parcels {
  private Parcels() {}

  static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
    assertTrue(creator.getClass().getName(), StartTest.isProjects(creator.getClass()));
    Parcel parcel = Parcel.obtain();
    try {
      value.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      T back = creator.createFromParcel(parcel);
      assertEquals("the whole parcel is read", parcel.dataSize(), parcel.dataPosition());
      assertEquals(3, creator.newArray(3).length);
      return back;
    } finally {
      parcel.recycle();
    }
  }
}
