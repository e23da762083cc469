/*
 * Writes seven typed fields with ids 1 to 8 into one Parcel, skipping 7, then reads them back by
 * id through two readers to check the forward-only search.
 */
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
        VersionedParcelParcel writer = new VersionedParcelParcel(parcel);
        writer.setOutputField(1);
        writer.writeInt(42);
        writer.setOutputField(2);
        writer.writeString("hola");
        writer.setOutputField(3);
        writer.writeByteArray(null);
        writer.setOutputField(4);
        writer.writeByteArray(new byte[]{7, 8, 9});
        writer.setOutputField(5);
        writer.writeBoolean(true);
        writer.setOutputField(6);
        writer.writeParcelable(new Point(3, 4));
        // Id 7 is left out so that the reader meets a gap.
        writer.setOutputField(8);
        writer.writeCharSequence("texto");
        // Fills in field 8's size; without this call the reader could not step past field 8.
        writer.closeField();

        // Rewinds before building the reader, so its range runs from 0 to the full data size.
        parcel.setDataPosition(0);
        VersionedParcelParcel reader = new VersionedParcelParcel(parcel);
        assertTrue(reader.readField(2));
        assertEquals("hola", reader.readString());
        assertTrue(reader.readField(3));
        assertNull(reader.readByteArray());
        assertTrue(reader.readField(4));
        assertArrayEquals(new byte[]{7, 8, 9}, reader.readByteArray());
        assertTrue(reader.readField(5));
        assertTrue(reader.readBoolean());
        assertTrue(reader.readField(6));
        assertEquals(new Point(3, 4), reader.readParcelable());
        // The search for 7 reads field 8's header and reaches the end, so it returns false. The
        // parcel then sits at field 8's value, so readField(8) returns true at once.
        assertFalse(reader.readField(7));
        assertTrue(reader.readField(8));
        assertEquals("texto", reader.readCharSequence().toString());

        // A second reader starts again at 0 because the first one only moves forward; the search
        // for 9 walks every header through to id 8 and then fails.
        parcel.setDataPosition(0);
        reader = new VersionedParcelParcel(parcel);
        assertTrue(reader.readField(1));
        assertEquals(42, reader.readInt());
        assertFalse(reader.readField(9));
        parcel.recycle();
    }
}
