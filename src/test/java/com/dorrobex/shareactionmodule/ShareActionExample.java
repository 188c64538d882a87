/*
 * Runs one SharedModule method on a Robolectric activity. Share targets from the apps property are
 * installed first. The method named by the method property is then found by reflection and called
 * with the params JSON, and callback results print as they arrive. Afterwards it prints the
 * chooser's wrapped intent, if one was started, with its action, type, data, text and streams,
 * followed by any toast text.
 */
package com.dorrobex.shareactionmodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the APICloud engine's part for one JavaScript call shareAction.METHOD(params, callback):
 * mvn test -Dtest=ShareActionExample -Dmethod=share -Dparams='{"text":"Hello"}' [-Dapps=package:label:mime-type,...]
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionExample {

    /** Installs an app whose activity takes ACTION_SEND of a type: "package:label:mime-type". */
    static void install(Activity page, String app) throws Exception {
        String[] parts = app.split(":");
        ShadowPackageManager packages = shadowOf(page.getPackageManager());
        // The activity class is the package plus .ShareActivity, for example
        // com.example.gallery.ShareActivity, which the module reports as launcherActivityName.
        ComponentName component = new ComponentName(parts[0], parts[0] + ".ShareActivity");
        ActivityInfo activity = packages.addActivityIfNotPresent(component);
        // The label is what the module reports as appName, so the edited info is written back to
        // the package manager.
        activity.nonLocalizedLabel = parts[1];
        packages.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Android resolves implicit intents only to activities whose filter has CATEGORY_DEFAULT;
        // addDataType throws on a malformed MIME type.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(parts[2]);
        packages.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void run() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // An unset or empty property splits into one empty string, which is skipped, as are empty
        // items from stray commas.
        for (String app : System.getProperty("apps", "").split(","))
            if (!app.isEmpty())
                install(page, app);

        SharedModule module = new SharedModule(new UZWebView(page));
        UZModuleContext call = new UZModuleContext(System.getProperty("params", "{}"), page,
                result -> System.out.println("callback: " + result));
        // An unset method property looks up jsmethod_null and throws NoSuchMethodException.
        SharedModule.class.getMethod("jsmethod_" + System.getProperty("method"), UZModuleContext.class)
                .invoke(module, call);

        // Null when the method started nothing, as when a share fails.
        Intent started = shadowOf(page).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getAction() + " \"" + started.getStringExtra(Intent.EXTRA_TITLE) + "\"");
            Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            System.out.println("target: " + target.getAction() + " " + target.getType() + " data=" + target.getData());
            System.out.println("text: " + target.getStringExtra(Intent.EXTRA_TEXT));
            // Read untyped, so both a single Uri and a list of Uris print.
            System.out.println("streams: " + target.getExtras().get(Intent.EXTRA_STREAM));
        }
        if (ShadowToast.getLatestToast() != null)
            System.out.println("warning: " + ShadowToast.getTextOfLatestToast());
    }
}
