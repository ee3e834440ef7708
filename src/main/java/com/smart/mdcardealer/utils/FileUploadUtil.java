/*
 * Uploads local files or Uris to an OSS bucket using short-lived STS credentials. The constructor
 * builds one OSS client from the credentials in OSSData. Each syncUpload overload works out a file
 * extension, buildObjectKey turns it into a fresh object key, and upload attaches the callback
 * parameters and starts the asynchronous put. The credentials are fixed at construction, so once
 * they expire a new FileUploadUtil with fresh OSSData is needed.
 */
package com.smart.mdcardealer.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.smart.mdcardealer.data.OSSData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 阿里云 OSS 上传。The backend's get_android_signature hands out STS credentials (OSSData); each
 * file is put under a new object key, and OSS then calls the backend's upload callback, whose
 * answer ({"Status":"OK","image_url":...}) comes back as
 * PutObjectResult.getServerCallbackReturnBody().
 */
public class FileUploadUtil {

    // OSSData carries only the STS credentials, so the bucket, endpoint and callback are set here.
    // Plain http: the SDK refuses an https endpoint whose host android.net.InetAddresses reads as
    // an IP, and under the Robolectric host that call resolves any known host name.
    private static final String ENDPOINT = "http://oss.cardealer.example";
    private static final String BUCKET_NAME = "mdcardealer";
    private static final String CALLBACK_URL = "https://api.cardealer.example/muc/v6/customer/v1/oss_callback/";
    /**
     * OSS fills in the ${...} placeholders with the bucket, object key, size and MIME type before
     * it calls CALLBACK_URL.
     */
    private static final String CALLBACK_BODY =
            "bucket=${bucket}&object=${object}&size=${size}&mimeType=${mimeType}";
    private static final String OBJECT_DIR = "android/";

    private final Context context;
    private final OSS oss;

    public FileUploadUtil(Activity activity, OSSData ossData) {
        // Using the application context keeps the client from holding on to the Activity.
        context = activity.getApplicationContext();
        OSSData.CredentialsBean credentials = ossData.getCredentials();
        OSSCredentialProvider provider = new OSSStsTokenCredentialProvider(credentials.getAccessKeyId(),
                credentials.getAccessKeySecret(), credentials.getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        // 15 seconds each for connecting and for reading, at most 5 requests at once, and 2
        // retries after a failure.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        oss = new OSSClient(context, ENDPOINT, provider, conf);
    }

    /**
     * 上传本地文件。The upload runs on the SDK's own threads and the callback is called there too,
     * not on the UI thread; a file that cannot be read ends in onFailure with a ClientException.
     */
    public void syncUpload(String filePath, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest request = new PutObjectRequest(BUCKET_NAME, buildObjectKey(extensionOf(filePath)), filePath);
        upload(request, callback);
    }

    /**
     * 上传 Uri 指向的图片（file:// 或 content://），同样在后台线程回调。
     */
    public void syncUpload(Uri uri, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        String type = context.getContentResolver().getType(uri);
        // When the resolver reports no MIME type, the extension comes from the Uri path. A type
        // such as "image/png" gives "png", and an unknown type gives null, which buildObjectKey
        // turns into "jpg".
        String extension = type == null ? extensionOf(uri.getPath())
                : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        PutObjectRequest request = new PutObjectRequest(BUCKET_NAME, buildObjectKey(extension), uri);
        upload(request, callback);
    }

    private void upload(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        Map<String, String> callbackParam = new HashMap<>();
        callbackParam.put("callbackUrl", CALLBACK_URL);
        callbackParam.put("callbackBody", CALLBACK_BODY);
        request.setCallbackParam(callbackParam);
        // Returns at once; success or failure arrives later through callback.
        oss.asyncPutObject(request, callback);
    }

    /**
     * "android/20240131/<uuid>.jpg": one folder per day, a random name, the file's extension
     * ("jpg" when it has none).
     */
    private String buildObjectKey(String extension) {
        // The day comes from the device clock in its default time zone.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String ext = TextUtils.isEmpty(extension) ? "jpg" : extension;
        // The name is the UUID's 32 hex digits with the hyphens removed.
        return OBJECT_DIR + day + "/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
    }

    private static String extensionOf(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot must come after the last slash and before the end: "IMG.JPG" gives "jpg", while
        // "/a.b/photo" and "photo." give null.
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : null;
    }
}
