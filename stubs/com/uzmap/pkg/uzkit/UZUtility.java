// Stand-in for the APICloud engine's UZUtility.
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UZUtility {

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
