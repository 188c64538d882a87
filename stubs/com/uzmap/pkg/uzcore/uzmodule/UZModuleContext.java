// Stand-in for the APICloud engine's UZModuleContext: one JavaScript call, its JSON parameters and its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.io.File;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {

    private static final String FS = "fs://";

    private final Context context;
    private final Consumer<JSONObject> callback;

    public UZModuleContext(String params, Context context, Consumer<JSONObject> callback) throws JSONException {
        super(params);
        this.context = context;
        this.callback = callback;
    }

    public String makeRealPath(String path) {
        if (path.startsWith(FS))
            return new File(context.getFilesDir(), path.substring(FS.length())).getPath();
        return path;
    }

    public void success(JSONObject result, boolean delete) {
        // Ignores delete; in APICloud, delete true removes the JavaScript callback after this
        // call.
        callback.accept(result);
    }
}
