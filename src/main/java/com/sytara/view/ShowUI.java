/*
 * Static helper that shows the given text as a long-duration toast.
 */
package com.sytara.view;

import android.content.Context;
import android.widget.Toast;

public class ShowUI {

    public static void Toast(Context context,String string)
    {
        Toast.makeText(context , string, Toast.LENGTH_LONG).show();

    }

}
