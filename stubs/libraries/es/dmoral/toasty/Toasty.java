/*
 * Stand-in for Toasty (es.dmoral.toasty, not served by any registry): a small working replacement
 * with only the members GarageLink calls. It gives plain toasts with the text; withIcon is taken
 * and not drawn.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
