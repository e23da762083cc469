package androidx.versionedparcelable;

/**
 * Parent of c: holds the three caches that a reader hands on to the nested readers it makes.
 */
abstract class b_2 {
    protected final a.c.b_2 a;
    protected final a.c.b_2 b;
    protected final a.c.b_2 c;

    b_2(a.c.b_2 a, a.c.b_2 b, a.c.b_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
