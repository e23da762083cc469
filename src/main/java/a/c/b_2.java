package a.c;

import java.util.HashMap;

/**
 * The cache type that androidx.versionedparcelable.c shares with its nested readers.
 */
public class b_2 extends HashMap<Object, Object> {
}
