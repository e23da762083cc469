package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

/**
 * Reads and writes fields in a Parcel. Each field is laid out as a size int, an id int, then the
 * value. Reading and writing are confined to the range from f to g.
 */
class c extends b_2 {
    private int k = -1;
    private int j = 0;
    private final SparseIntArray d = new SparseIntArray();
    private final Parcel e;
    private final int f;
    private final int g;
    private final String h;
    private int i = -1;

    public void B(int value) {
        this.e.writeInt(value);
    }

    public void D(Parcelable parcelable) {
        this.e.writeParcelable(parcelable, 0);
    }

    public void F(String str) {
        this.e.writeString(str);
    }

    // Writes the size of the field that was started in u() into its placeholder
    public void a() {
        // The size counts from the placeholder, so it includes the size and id ints. For example,
        // a start of 100 and a position of 120 write 20. Restoring the position lets writing carry
        // on after the field.
        int fieldId = this.i;
        if (fieldId >= 0) {
            int startPosition = this.d.get(fieldId);
            int dataPosition = this.e.dataPosition();
            this.e.setDataPosition(startPosition);
            this.e.writeInt(dataPosition - startPosition);
            this.e.setDataPosition(dataPosition);
        }
    }

    protected b_2 b() {
        Parcel parcel = this.e;
        int dataPosition = parcel.dataPosition();
        int end = this.j;
        // If no field has been read yet, j still equals f, and the nested reader runs to the
        // parent's end. Otherwise it stops at the end of the current field.
        if (end == this.f) {
            end = this.g;
        }
        return new c(parcel, dataPosition, end, this.h + "  ", this.a, this.b, this.c);
    }

    public boolean f() {
        return this.e.readInt() != 0;
    }

    public byte[] h() {
        int readInt = this.e.readInt();
        if (readInt < 0) {
            return null;
        }
        byte[] bytes = new byte[readInt];
        this.e.readByteArray(bytes);
        return bytes;
    }

    protected CharSequence j() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    // Skips forward field by field until the requested field id is found
    public boolean l(int fieldId) {
        while (true) {
            int position = this.j;
            if (position >= this.g) {
                // At the end of the range, this only matches if the last field read has the
                // requested id.
                return this.k == fieldId;
            }
            int currentFieldId = this.k;
            if (currentFieldId == fieldId) {
                return true;
            }
            // Ids are compared as strings, so 10 sorts before 9. The search stops once the current
            // id passes the requested one in that order.
            if (String.valueOf(currentFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            this.e.setDataPosition(this.j);
            int readInt = this.e.readInt();
            this.k = this.e.readInt();
            // The size includes both header ints, so j lands on the next field's size.
            this.j = position + readInt;
        }
    }

    public int m() {
        return this.e.readInt();
    }

    public Parcelable o() {
        return this.e.readParcelable(c.class.getClassLoader());
    }

    public String q() {
        return this.e.readString();
    }

    // Starts a field: placeholder for its size, then its id
    public void u(int fieldId) {
        // The previous field's size is filled in before the new placeholder moves the position.
        a();
        this.i = fieldId;
        this.d.put(fieldId, this.e.dataPosition());
        this.e.writeInt(0);
        this.e.writeInt(fieldId);
    }

    public void v(boolean z) {
        this.e.writeInt(z ? 1 : 0);
    }

    public void x(byte[] bytes) {
        if (bytes != null) {
            this.e.writeInt(bytes.length);
            this.e.writeByteArray(bytes);
            return;
        }
        // A length of -1 marks a null array, and h() returns null for any negative length.
        this.e.writeInt(-1);
    }

    protected void z(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.e, 0);
    }

    c(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new a.c.b_2(), new a.c.b_2(), new a.c.b_2());
    }

    private c(Parcel parcel, int offset, int end, String prefix, a.c.b_2 firstCache, a.c.b_2 secondCache, a.c.b_2 thirdCache) {
        super(firstCache, secondCache, thirdCache);
        this.e = parcel;
        this.f = offset;
        this.g = end;
        this.j = offset;
        this.h = prefix;
    }
}
