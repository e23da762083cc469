package androidx.versionedparcelable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelTest {

    @Test
    public void fieldsWrittenByIdAreReadBackByIdAndMissingOnesAreNotFound() {
        Parcel parcel = Parcel.obtain();
        c writer = new c(parcel);
        writer.u(1);
        writer.B(42);
        writer.u(2);
        writer.F("hola");
        writer.u(3);
        writer.x(null);
        writer.u(4);
        writer.x(new byte[]{7, 8, 9});
        writer.u(5);
        writer.v(true);
        writer.u(6);
        writer.D(new Point(3, 4));
        writer.u(8);
        writer.z("texto");
        writer.a();

        parcel.setDataPosition(0);
        c reader = new c(parcel);
        assertTrue(reader.l(2));
        assertEquals("hola", reader.q());
        assertTrue(reader.l(3));
        assertNull(reader.h());
        assertTrue(reader.l(4));
        assertArrayEquals(new byte[]{7, 8, 9}, reader.h());
        assertTrue(reader.l(5));
        assertTrue(reader.f());
        assertTrue(reader.l(6));
        assertEquals(new Point(3, 4), reader.o());
        assertFalse(reader.l(7));
        assertTrue(reader.l(8));
        assertEquals("texto", reader.j().toString());

        parcel.setDataPosition(0);
        reader = new c(parcel);
        assertTrue(reader.l(1));
        assertEquals(42, reader.m());
        assertFalse(reader.l(9));
        parcel.recycle();
    }
}
