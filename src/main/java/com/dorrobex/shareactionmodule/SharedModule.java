/*
 * Exposes share actions to script running in the host web view: each jsmethod_ reads its
 * parameters from the UZModuleContext, builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent and
 * launches it through a system chooser. Relative paths from script are resolved with makeRealPath
 * and turned into a Uri by UZUtility.getUriForFile before being attached as EXTRA_STREAM.
 * jsmethod_share dispatches on a "type" parameter, while the shareText, shareImage, shareFile,
 * shareAudio and shareUrl methods each handle one kind. jsmethod_getSupportSharedAppInfos relies
 * on getShareApps to list the activities that accept a send intent and reports them back to
 * script.
 */
package com.dorrobex.shareactionmodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedModule extends UZModule {

    public static String TAG = "ShareAction";

    public SharedModule(UZWebView webView){
        super(webView);
    }

    /**
     * The order of the checks decides the outcome: a non-null "images" array wins over every type
     * and path, then text, url with text, image, video, audio and file are tried, and last url
     * without text. For example, type "url" with text "Look" and path "p" matches the
     * url-with-text branch and sends "Look p". If no branch matches, such as type "text" with
     * empty text, nothing is launched and no callback is made.
     */
    public void jsmethod_share(UZModuleContext moduleContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String text = moduleContext.optString("text");//文本内容
        // The default "text" applies only when the parameter is absent or null; any value that is
        // present is kept as given.
        String type = !moduleContext.isNull("type") ? moduleContext.optString("type") : "text";//文件类型:text(纯文本),image(图片),video(视频),audio(音频),file(文件),url(链接)

        String path = moduleContext.optString("path");//媒体资源的相对路径

        // The toast here does not end the call, so an "images" array below is still shared, and
        // the text and url-with-text branches can still run.
        if (!"text".equals(type)) {
            if (TextUtils.isEmpty(path)) {
                showWarning();
            }
        }
        // Each entry is resolved with makeRealPath and turned into a Uri without checking that the
        // file exists, unlike the single-file branches below.
        JSONArray imagePaths = moduleContext.optJSONArray("images");
        if (imagePaths != null) {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            for (int i = 0; i < imagePaths.length(); i++) {
                String imagePath = moduleContext.makeRealPath(imagePaths.optString(i));
                uriList.add(UZUtility.getUriForFile(context(), new File(imagePath)));
            }
            Intent multiIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // These flags let the receiving app read and write the attached stream URIs.
            multiIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            multiIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            multiIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            multiIntent.setType("image/*");
            startActivity(Intent.createChooser(multiIntent, "多文件分享"));
            return;
        }
        // Only non-empty text is shared here; with empty text this falls through to the branches
        // below.
        if (!TextUtils.isEmpty(text) && "text".equalsIgnoreCase(type)) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "分享"));
            return;
        }
        if (!TextUtils.isEmpty(text) && "url".equalsIgnoreCase(type)) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, text + " " + path);
            startActivity(Intent.createChooser(intent, "分享"));
            return;
        }
        if ("image".equalsIgnoreCase(type) && !TextUtils.isEmpty(path)) {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_SEND);
            // The file is checked for existence before a Uri is built; a missing file shows the
            // toast and nothing is launched.
            File file = new File(moduleContext.makeRealPath(path));
            if (!file.exists()) {
                showWarning();
                return;
            }
            Uri photoURI = UZUtility.getUriForFile(context(), file);
            // Text is optional and goes along with the image as a caption.
            if (!TextUtils.isEmpty(text))
                intent.putExtra(Intent.EXTRA_TEXT, text);

            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            startActivity(Intent.createChooser(intent, "分享"));
            return;
        }
        if ("video".equalsIgnoreCase(type) && !TextUtils.isEmpty(path)) {
            intent.setType("video/*");
            File file = new File(moduleContext.makeRealPath(path));
            if (!file.exists()) {
                showWarning();
                return;
            }
            Uri videoURI = UZUtility.getUriForFile(context(), file);
            if (!TextUtils.isEmpty(text))
                intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, videoURI);
            startActivity(Intent.createChooser(intent, "分享"));
            return;
        }
        if ("audio".equalsIgnoreCase(type) && !TextUtils.isEmpty(path)) {
            intent.setType("audio/*");
            File file = new File(moduleContext.makeRealPath(path));
            if (!file.exists()) {
                showWarning();
                return;
            }
            Uri audioURI = UZUtility.getUriForFile(context(), file);
            if (!TextUtils.isEmpty(text))
                intent.putExtra(Intent.EXTRA_TEXT, text);

            intent.putExtra(Intent.EXTRA_STREAM, audioURI);
            startActivity(Intent.createChooser(intent, "分享"));
            return;
        }
        if ("file".equalsIgnoreCase(type) && !TextUtils.isEmpty(path)) {
            // The wildcard MIME type lets any app that accepts a send offer itself for an
            // arbitrary file.
            intent.setType("*/*");
            File file = new File(moduleContext.makeRealPath(path));
            if (!file.exists()) {
                showWarning();
                return;
            }
            Uri fileURI = UZUtility.getUriForFile(context(), file);
            if (!TextUtils.isEmpty(text))
                intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, fileURI);
            startActivity(Intent.createChooser(intent, "分享"));
            return;
        } else if ("url".equalsIgnoreCase(type) && !TextUtils.isEmpty(path)) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, path);
            startActivity(Intent.createChooser(intent, "分享"));
        }
    }

    /**
     * The result has the form {appInfos:[{packageName, launcherActivityName, appName}, ...]}. If
     * building the JSON throws, the error is only printed and no callback reaches script.
     */
    public void jsmethod_getSupportSharedAppInfos(UZModuleContext moduleContext) {
        // The type defaults to "text" when absent; getShareApps distinguishes only "image" from
        // everything else.
        String type = moduleContext.optString("type","text");
        List<ResolveInfo> resolveList = getShareApps(context(),type);
        PackageManager pm = context().getPackageManager();
        try {
            JSONArray appInfos = new JSONArray();
            for (int i = 0; i < resolveList.size(); i++) {
                ResolveInfo info = resolveList.get(i);
                JSONObject obj = new JSONObject();
                obj.put("packageName", info.activityInfo.packageName);
                obj.put("launcherActivityName", info.activityInfo.name);
                obj.put("appName", info.loadLabel(pm).toString());//应用名称
                appInfos.put(obj);
            }
            JSONObject result = new JSONObject();
            result.put("appInfos",appInfos);
            moduleContext.success(result,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<ResolveInfo> getShareApps(Context context,String mediaType){
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if("image".equals(mediaType)){
            intent.setType("image/*");
        }else {
            intent.setType("text/*");
        }
        PackageManager packageManager = context.getPackageManager();
        // A flags value of 0 applies no extra match filter to the query.
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * Empty text does nothing at all: no chooser, no toast and no callback.
     */
    public void jsmethod_shareText(UZModuleContext moduleContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String text = moduleContext.optString("text");//文本内容
        if (!TextUtils.isEmpty(text)) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "分享"));
        }
    }

    /**
     * Nothing happens when "images" is missing; the action is switched to ACTION_SEND_MULTIPLE so
     * that the list of URIs is accepted as EXTRA_STREAM.
     */
    public void jsmethod_shareImage(UZModuleContext moduleContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        JSONArray imagePaths = moduleContext.optJSONArray("images");
        if (imagePaths != null) {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            for (int i = 0; i < imagePaths.length(); i++) {
                String path = moduleContext.makeRealPath(imagePaths.optString(i));
                uriList.add(UZUtility.getUriForFile(context(), new File(path)));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            startActivity(Intent.createChooser(intent, "分享"));
        }
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and a read grant, and also sets the file Uri as the intent data;
     * an empty path does nothing.
     */
    public void jsmethod_shareFile(UZModuleContext moduleContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String text = moduleContext.optString("text");//文本内容
        String path = moduleContext.optString("path");//媒体资源的相对路径
        if (!TextUtils.isEmpty(path)) {
            intent.setType("*/*");
            File file = new File(moduleContext.makeRealPath(path));
            if (!file.exists()) {
                showWarning();
                return;
            }
            Uri fileURI = UZUtility.getUriForFile(context(), file);
            if (!TextUtils.isEmpty(text))
                intent.putExtra(Intent.EXTRA_TEXT, text);

            intent.putExtra(Intent.EXTRA_STREAM, fileURI);
            // setDataAndType runs after setType because setType clears the data; it sets the data
            // to the same Uri as the stream and keeps the wildcard type.
            intent.setDataAndType(fileURI, "*/*");
            startActivity(Intent.createChooser(intent, "分享"));
        }

    }

    /**
     * Same flow as the audio branch of jsmethod_share: an empty path does nothing, while a missing
     * file shows the toast.
     */
    public void jsmethod_shareAudio(UZModuleContext moduleContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String text = moduleContext.optString("text");//文本内容
        String path = moduleContext.optString("path");//媒体资源的相对路径
        if (!TextUtils.isEmpty(path)) {
            intent.setType("audio/*");
            File file = new File(moduleContext.makeRealPath(path));
            if (!file.exists()) {
                showWarning();
                return;
            }
            Uri fileURI = UZUtility.getUriForFile(context(), file);
            if (!TextUtils.isEmpty(text)){
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            intent.putExtra(Intent.EXTRA_STREAM, fileURI);
            startActivity(Intent.createChooser(intent, "分享"));
        }

    }

    public void jsmethod_shareUrl(UZModuleContext moduleContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String url = moduleContext.optString("url");//链接
        // An empty url shows the toast, and the second check then keeps the chooser from
        // launching.
        if (TextUtils.isEmpty(url)) {
            showWarning();
        }
        if (!TextUtils.isEmpty(url)) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(intent, "分享"));
        }
    }


    /**
     * Shown for a missing file or a missing required parameter; the method does not stop the
     * caller, which must return by itself.
     */
    public void showWarning() {
        Toast.makeText(context(), "分享失败", Toast.LENGTH_SHORT).show();
    }


    private static Uri forceGetFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以及以上版本
            try {
                Method disableDeathOnFileUriExposure = StrictMode.class
                        .getDeclaredMethod("disableDeathOnFileUriExposure");
                disableDeathOnFileUriExposure.invoke(null);
            } catch (Exception e) {
                Log.e("Share", Log.getStackTraceString(e));
            }
        }
        return Uri.parse("file://" + file.getAbsolutePath());
    }

}
