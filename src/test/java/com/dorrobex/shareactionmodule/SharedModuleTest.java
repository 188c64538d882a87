package com.dorrobex.shareactionmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharedModuleTest {

    private Activity page;
    private SharedModule module;
    /**
     * Each callback result in call order, so index 0 belongs to the first call in a test.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private File photo;
    private Uri photoUri;

    @Before
    public void setUp() throws Exception {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new SharedModule(new UZWebView(page));
        photo = new File(page.getFilesDir(), "photo.png");
        photo.createNewFile();
        photoUri = Uri.fromFile(photo);
    }

    private UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(params, page, results::add);
    }

    /** The intent offered in the chooser that the module started. */
    private Intent shared() {
        // Robolectric removes the intent from its queue, so each share must be read once, in
        // order, before the next call.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private void assertWarnedAndNothingShared() {
        // ShadowToast keeps the latest toast across calls, which is why the loop below resets it
        // before each case.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void shareSendsTextByDefault() throws Exception {
        module.jsmethod_share(call("{\"text\":\"Hello\"}"));

        Intent intent = shared();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // With no type the share is text, and Hello goes out as EXTRA_TEXT.
        assertEquals("text/*", intent.getType());
        assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareSendsMediaOfItsType() throws Exception {
        for (String type : new String[] {"image", "video", "audio"}) {
            module.jsmethod_share(call("{\"type\":\"" + type + "\",\"text\":\"Look\",\"path\":\"fs://photo.png\"}"));

            Intent intent = shared();
            assertEquals(type + "/*", intent.getType());
            assertEquals("Look", intent.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(photoUri, intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        }
        module.jsmethod_share(call("{\"type\":\"file\",\"path\":\"" + photo + "\"}"));
        Intent intent = shared();
        assertEquals("*/*", intent.getType());
        assertEquals(photoUri, intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void shareSendsUrlAfterText() throws Exception {
        module.jsmethod_share(call("{\"type\":\"url\",\"text\":\"Look\",\"path\":\"https://example.com\"}"));
        assertEquals("Look https://example.com", shared().getStringExtra(Intent.EXTRA_TEXT));

        module.jsmethod_share(call("{\"type\":\"url\",\"path\":\"https://example.com\"}"));
        assertEquals("https://example.com", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareSendsSeveralImages() throws Exception {
        // other.png is never created, yet its Uri is still expected, so the images list is not
        // checked against the disk.
        module.jsmethod_share(call("{\"images\":[\"fs://photo.png\",\"fs://other.png\"]}"));

        Intent intent = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(Arrays.asList(photoUri, Uri.fromFile(new File(page.getFilesDir(), "other.png"))),
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void shareWithoutPathOrFileWarns() throws Exception {
        // A media type with no path warns just as a missing file does.
        module.jsmethod_share(call("{\"type\":\"image\"}"));
        assertWarnedAndNothingShared();

        for (String type : new String[] {"image", "video", "audio", "file"}) {
            ShadowToast.reset();
            module.jsmethod_share(call("{\"type\":\"" + type + "\",\"path\":\"fs://missing.png\"}"));
            assertWarnedAndNothingShared();
        }
    }

    @Test
    public void shareTextSendsText() throws Exception {
        module.jsmethod_shareText(call("{\"text\":\"Hello\"}"));

        Intent intent = shared();
        assertEquals("text/*", intent.getType());
        assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageSendsEveryImage() throws Exception {
        // The same path twice yields two equal Uris; duplicates are kept.
        module.jsmethod_shareImage(call("{\"images\":[\"fs://photo.png\",\"fs://photo.png\"]}"));

        Intent intent = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(Arrays.asList(photoUri, photoUri), intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void shareFileSendsFileAsDataAndStreamAndWarnsWhenMissing() throws Exception {
        module.jsmethod_shareFile(call("{\"path\":\"fs://photo.png\",\"text\":\"Report\"}"));

        Intent intent = shared();
        assertEquals("*/*", intent.getType());
        // shareFile puts the file both in the intent's data and in EXTRA_STREAM.
        assertEquals(photoUri, intent.getData());
        assertEquals(photoUri, intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("Report", intent.getStringExtra(Intent.EXTRA_TEXT));

        module.jsmethod_shareFile(call("{\"path\":\"fs://missing.pdf\"}"));
        assertWarnedAndNothingShared();
    }

    @Test
    public void shareAudioSendsFileAndWarnsWhenMissing() throws Exception {
        module.jsmethod_shareAudio(call("{\"path\":\"fs://photo.png\"}"));

        Intent intent = shared();
        assertEquals("audio/*", intent.getType());
        assertEquals(photoUri, intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        module.jsmethod_shareAudio(call("{\"path\":\"fs://missing.mp3\"}"));
        assertWarnedAndNothingShared();
    }

    @Test
    public void shareUrlSendsUrlAndWarnsWhenEmpty() throws Exception {
        module.jsmethod_shareUrl(call("{\"url\":\"https://example.com\"}"));
        assertEquals("https://example.com", shared().getStringExtra(Intent.EXTRA_TEXT));

        // An empty url string counts as no URL.
        module.jsmethod_shareUrl(call("{\"url\":\"\"}"));
        assertWarnedAndNothingShared();
    }

    @Test
    public void getSupportSharedAppInfosListsAppsTakingTheType() throws Exception {
        ShareActionExample.install(page, "com.example.mail:Mail:text/*");
        ShareActionExample.install(page, "com.example.gallery:Gallery:image/*");

        // The image query matches only Gallery, and the query with no type matches only Mail, so
        // the default type is text. Results 0 and 1 follow this call order.
        module.jsmethod_getSupportSharedAppInfos(call("{\"type\":\"image\"}"));
        module.jsmethod_getSupportSharedAppInfos(call("{}"));

        // Compared as whole strings, so the key order in the JSON output matters too.
        assertEquals("{\"appInfos\":[{\"packageName\":\"com.example.gallery\","
                + "\"launcherActivityName\":\"com.example.gallery.ShareActivity\",\"appName\":\"Gallery\"}]}",
                results.get(0).toString());
        assertEquals("{\"appInfos\":[{\"packageName\":\"com.example.mail\","
                + "\"launcherActivityName\":\"com.example.mail.ShareActivity\",\"appName\":\"Mail\"}]}",
                results.get(1).toString());
    }
}
