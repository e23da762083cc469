/*
 * Stand-in for androidx.core's ContextCompat (not served by the registries here): only the member
 * this app calls, handed on to the framework.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /**
     * androidx rejects a null permission, but this stub passes it straight to
     * Context.checkSelfPermission, an API 23 method.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
