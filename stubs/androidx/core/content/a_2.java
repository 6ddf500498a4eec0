// Stand-in for androidx's ContextCompat (permission check only), under the name the code calls.
package androidx.core.content;

import android.content.Context;

public class a_2 {
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
