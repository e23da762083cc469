/*
 * A writer calls setOutputField() before each value, which leaves a size placeholder and the id,
 * and calls closeField() once after the last value; each new field fills in the size of the one
 * before it. A reader calls readField() with ids in rising string order, then reads the value at
 * the parcel's current position, because readField() leaves the position just after the header it
 * found. The stored sizes let the reader skip absent or unwanted fields without knowing their
 * types. createSubParcel() gives a nested reader that is bounded by the current field and shares
 * the caches.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Reads and writes fields in a Parcel. Each field is laid out as a size int, an id int, then the
 * value. Reading and writing are confined to the range from offset to end.
 */
class VersionedParcelParcel extends VersionedParcel {
    /**
     * Id from the last header read, or -1 before any; as a string, -1 sorts before every
     * non-negative id because '-' precedes the digits.
     */
    private int readFieldId = -1;
    /**
     * Parcel position of the next header to read; it starts at offset and readField() advances it
     * by each field's size.
     */
    private int nextRead = 0;
    /**
     * Placeholder position of each written field, keyed by id; a repeated id replaces the earlier
     * entry.
     */
    private final SparseIntArray positionLookup = new SparseIntArray();
    private final Parcel parcel;
    private final int offset;
    /**
     * end is fixed when the reader is built, so a reader made before writing finishes never sees
     * later fields.
     */
    private final int end;
    /**
     * Grows by two spaces for each nesting level.
     */
    private final String prefix;
    /**
     * Id of the field being written, or -1 before the first setOutputField(); closeField() leaves
     * it set.
     */
    private int currentField = -1;

    public void writeInt(int value) {
        this.parcel.writeInt(value);
    }

    public void writeParcelable(Parcelable parcelable) {
        this.parcel.writeParcelable(parcelable, 0);
    }

    public void writeString(String str) {
        this.parcel.writeString(str);
    }

    // Writes the size of the field that was started in setOutputField() into its placeholder
    public void closeField() {
        // The size counts from the placeholder, so it includes the size and id ints. For example,
        // a start of 100 and a position of 120 write 20. Restoring the position lets writing carry
        // on after the field.
        int fieldId = this.currentField;
        // Nothing is written before a field has been started. Because currentField stays set, a
        // second call recomputes the size up to the new position.
        if (fieldId >= 0) {
            int startPosition = this.positionLookup.get(fieldId);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(startPosition);
            this.parcel.writeInt(dataPosition - startPosition);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    protected VersionedParcel createSubParcel() {
        // The nested reader starts where the parent stopped, just after the header found by
        // readField(), and gets the same three cache objects.
        int dataPosition = this.parcel.dataPosition();
        int end = this.nextRead;
        // If no field has been read yet, nextRead still equals offset, and the nested reader runs to
        // the parent's end. Otherwise it stops at the end of the current field.
        if (end == this.offset) {
            end = this.end;
        }
        return new VersionedParcelParcel(this.parcel, dataPosition, end, this.prefix + "  ", this.readCache, this.writeCache, this.parcelizerCache);
    }

    public boolean readBoolean() {
        // Any non-zero int reads as true; writeBoolean() writes only 1 or 0.
        return this.parcel.readInt() != 0;
    }

    public byte[] readByteArray() {
        // This int is the length from writeByteArray(); Parcel.readByteArray() then reads its own
        // length prefix and fills an array of exactly that size.
        int readInt = this.parcel.readInt();
        if (readInt < 0) {
            return null;
        }
        byte[] bytes = new byte[readInt];
        this.parcel.readByteArray(bytes);
        return bytes;
    }

    protected CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    // Skips forward field by field until the requested field id is found
    public boolean readField(int fieldId) {
        // Each pass reads at most one header. Once a field has been passed, asking for it again
        // returns false, because the current id then sorts after it or the end is reached with a
        // different id.
        while (true) {
            int position = this.nextRead;
            if (position >= this.end) {
                // At the end of the range, this only matches if the last field read has the
                // requested id.
                return this.readFieldId == fieldId;
            }
            int currentFieldId = this.readFieldId;
            if (currentFieldId == fieldId) {
                return true;
            }
            // Ids are compared as strings, so 10 sorts before 9. The search stops once the current
            // id passes the requested one in that order.
            if (String.valueOf(currentFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            // Headers are read at nextRead rather than the current position, so value bytes the
            // caller left unread are skipped.
            this.parcel.setDataPosition(this.nextRead);
            int readInt = this.parcel.readInt();
            this.readFieldId = this.parcel.readInt();
            // The size includes both header ints, so nextRead lands on the next field's size.
            this.nextRead = position + readInt;
        }
    }

    public int readInt() {
        return this.parcel.readInt();
    }

    public Parcelable readParcelable() {
        // The stored class is resolved through this class's class loader.
        return this.parcel.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }

    public String readString() {
        return this.parcel.readString();
    }

    // Starts a field: placeholder for its size, then its id
    public void setOutputField(int fieldId) {
        // The previous field's size is filled in before the new placeholder moves the position.
        closeField();
        this.currentField = fieldId;
        // Without a final closeField() the last field keeps size 0, and a reader cannot step past
        // that header.
        this.positionLookup.put(fieldId, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(fieldId);
    }

    public void writeBoolean(boolean z) {
        this.parcel.writeInt(z ? 1 : 0);
    }

    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            this.parcel.writeInt(bytes.length);
            // Parcel.writeByteArray() adds its own length, so a non-null array carries two length
            // ints.
            this.parcel.writeByteArray(bytes);
            return;
        }
        // A length of -1 marks a null array, and readByteArray() returns null for any negative
        // length.
        this.parcel.writeInt(-1);
    }

    protected void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    VersionedParcelParcel(Parcel parcel) {
        // The reader covers the range from the current position to the current data size and
        // starts with fresh, empty caches; build it after writing so that the end includes every
        // field.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    private VersionedParcelParcel(Parcel parcel, int offset, int end, String prefix, ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.parcel = parcel;
        this.offset = offset;
        this.end = end;
        // Starting nextRead at offset is what createSubParcel() checks to tell that no field has
        // been read.
        this.nextRead = offset;
        this.prefix = prefix;
    }
}
