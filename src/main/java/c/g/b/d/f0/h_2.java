package c.g.b.d.f0;

import android.content.Context;
import android.widget.Toast;

/** Shows a short message. */
public final class h_2 {
    public static void a(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
