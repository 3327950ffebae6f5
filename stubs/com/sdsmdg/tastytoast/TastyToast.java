// Stand-in for com.sdsmdg.tastytoast.TastyToast: shows the message as a plain Android toast (the library's per-type icon is not drawn).
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class TastyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    /**
     * Shows the toast itself. Called off the main thread (upload callbacks), it shows it from the
     * main thread instead and returns null.
     */
    public static Toast makeText(final Context context, final String msg, final int length, final int type) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    makeText(context, msg, length, type);
                }
            });
            return null;
        }
        Toast toast = Toast.makeText(context, msg, length);
        toast.show();
        return toast;
    }
}
