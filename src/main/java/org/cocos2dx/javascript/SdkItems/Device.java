/*
 * Connects Android device features to the Cocos JavaScript layer through a BaseSdk subclass whose
 * state lives mostly in static fields. init hashes a device identifier from the wlan0 MAC, a
 * build-derived UUID and the Android ID, sets up the vibrator and fullscreen cutout handling, and
 * fetches the advertising ID on its own thread. Picking an image is a chain: openGallery or
 * openCamera store upload settings in statics and launch an activity with request code 3002 or
 * 3003, onActivityResult either copies the image or sends it to a crop activity (3004), and the
 * result is saved, uploaded and reported to the JS function named in ChoiceCallName. Other helpers
 * cover files under the external cache dir, the clipboard, orientation, package lookup and notch
 * insets. Because the settings are shared statics, a second open call overwrites the settings of
 * any chain still running.
 */
package org.cocos2dx.javascript.SdkItems;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.cocos2dx.javascript.Com.AdvertisingIdClient;
import org.cocos2dx.javascript.Com.BaseSdk;
import org.cocos2dx.javascript.DeviceUtil.GpsUtil;
import org.cocos2dx.javascript.DeviceUtil.UploadTask;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class Device extends BaseSdk{


    /**
     * Short identifier returned by getImei: the 16-char hash of the MAC, or of the UUID when no
     * MAC is found; "" until getIMEI runs.
     */
    static String oldImei = "";

    static Device instance;

    /**
     * Returns 32 lowercase hex characters of the digest, or only hex characters 8 to 23 (digest
     * bytes 4 to 11) when short16 is true.
     */
    private String MD5(String str, boolean short16) {
        String newstr = "";
        try {
            // 声明加密对象为MD5
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash covers those bytes, not the
            // UTF-16 chars.
            md5.update(str.getBytes());
            // 得到加密后字符的byte值
            byte[] byteArray = md5.digest();
            StringBuffer md5StrBuff = new StringBuffer("");
            //转换为hex
            for (byte aByteArray : byteArray) {
                // toHexString drops leading zeros: byte 0x0A gives "a", so a "0" is prepended to
                // make "0a" and keep two characters per byte, 32 in all.
                if (Integer.toHexString(0xFF & aByteArray).length() == 1) {
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & aByteArray));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & aByteArray));
                }
            }
            newstr = md5StrBuff.toString();
            // Logs the input and both hash forms, so the raw MAC, UUID and Android ID reach the
            // system log.
            System.out.println("MD5(" + str + ",32) = " + newstr);
            System.out.println("MD5(" + str + ",16) = " + newstr.substring(8, 24));
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e);
        }
        if (short16) {
            return newstr.substring(8, 24);
        }
        return newstr;
    }

    /**
     * Full 32-char hash returned by getImeiNew; "" until getIMEI runs.
     */
    static String imei = "";

    /**
     * Order matters: the MAC is read first and copied into oldImei, and the getters only return
     * hashes once both MD5 calls at the end have run.
     */
    @SuppressLint("MissingPermission")
    public void getIMEI() {
        imei = "";
        oldImei = "";
        imei = getMacFromHardware();
        oldImei = imei;
        String uuid = getUUID();

        // A null UUID becomes "" so the string concatenation below does not add the text "null".
        if( uuid ==null){
            uuid = "";
        }
        showLog("uid:" + uuid);
        // With no MAC, imei is reset to "" so "null" is not prepended, and the short identifier
        // switches to the UUID. Example: MAC missing gives oldImei = MD5(uuid, true) and imei =
        // MD5(uuid + androidId).
        if (imei == null || imei.equals("")) {
            imei = "";
            oldImei = uuid;
        }

        imei += uuid;
        String szAndroidID = GetszAndroidID(); //拿androidID
        if (szAndroidID == null) {
            szAndroidID = "";
        }

        imei += szAndroidID; //新版的imei 由 MAC、UUID、androidID 拼接后再做MD5
        showLog("getIMEIgetDeviceId" + imei + "_old:" + oldImei);
        // Both fields are hashed only after every part is appended; the log lines before this show
        // the unhashed values.
        imei = MD5(imei, false);
        oldImei = MD5(oldImei, true);
        showLog(imei + "_old：" + oldImei);
    }


    /**
     * Reads the ANDROID_ID key through Settings.System.getString; a missing key yields null, which
     * getIMEI turns into "".
     */
    public String GetszAndroidID() {
        ContentResolver cr = activity.getContentResolver();
        String szAndroidID = Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
        return szAndroidID;
    }


    /**
     * Builds a UUID that stays the same for a given build and serial. The high half is the
     * hashCode of "35" plus 13 digits, each a Build string's length mod 10 (MODEL "Pixel 5", 7
     * chars, adds "7"). The low half is the serial's hashCode. Each int is sign-extended to a
     * long, so the upper 32 bits of each half are all zeros or all ones.
     */
    @SuppressLint("MissingPermission")
    public String getUUID() {
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String serial = null;
        try {
            // Build.getSerial throws a SecurityException without phone-state permission; that
            // exception and a null serial both fall into the catch, which uses the fixed string
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            //使用硬件信息拼凑出来的15位号码
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

        } catch (Exception exception) {
            //取不到序列号时使用固定值
            serial = "serial";
            //使用硬件信息拼凑出来的15位号码
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

    /**
     * Formats the wlan0 hardware address (matched case-insensitively) as uppercase hex pairs
     * joined by colons, six bytes giving 17 characters. Returns null when there is no wlan0, it
     * has no hardware address, or enumeration throws.
     */
    private String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }
                showLog("macBytes:" + macBytes.length + "," + nif.getName());

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // For a negative byte, %02X formats its unsigned value, so byte -1 becomes
                    // "FF", not "FFFFFFFF".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Removes the colon left after the last pair.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Asks GpsUtil for one fix. On success the "longitude,latitude" text is cached in localInfo
     * and sent to JS. On failure it is only logged, and localInfo keeps its earlier value.
     */
    public void getCurrentLocaation() {
        GpsUtil.LocationCallBack callBack = new GpsUtil.LocationCallBack() {
            @Override
            public void onSuccess(Location location) {
                showLog("经度: " + location.getLongitude() + " 纬度: " + location.getLatitude());
                localInfo = location.getLongitude() + "," + location.getLatitude();
                toJs("xframe.isolate.localInfoCallBack", 1000, localInfo);

            }

            @Override
            public void onFail(String msg) {
                showLog(msg);
            }
        };
        GpsUtil.getCurrentLocation(activity, callBack);
    }

    /**
     * Last "longitude,latitude" text from getCurrentLocaation; "" until the first successful fix.
     */
    static String localInfo = "";


    /**
     * Returns the asset's text decoded as UTF-8, or null when opening or reading throws.
     */
    public static String getAssetsJsonData(String fileName) {
        try {

            //获取assets资源管理器
            AssetManager assetManager = activity.getAssets();
            //通过管理器打开文件并读取
            InputStream is = assetManager.open(fileName);
            // available() is used as the whole asset size and a single read fills the buffer.
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();
            String res = new String(buf, "utf8");
            // Logs the whole asset content at debug level.
            Log.d("======", res);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    private static String convertStreamToString(InputStream is) {
        String s = null;

        try {
            Scanner sc = new Scanner(is, "UTF-8").useDelimiter("\\A");
            if (sc.hasNext()) {
                s = sc.next();
            }

            is.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return s;
    }


    /**
     * True only when PackageManager finds the package; NameNotFoundException means false.
     */
    public static boolean isPackageExisted(String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Sends content as plain text through the system chooser; the share list title is the fixed
     * string passed to createChooser.
     */
    @Override
    public void share(int tag, String imagepath, String content) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");  // 分享的内容类型
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(shareIntent, "分享")); // 设置分享列表的标题
    }

    /**
     * Opens the system location settings; nothing waits for the user to return.
     */
    public static void ToSetLocal() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }


    /**
     * Only the exact string "V" selects portrait; any other value, including "v" or "", selects
     * landscape. The sensor variants let the screen flip 180 degrees within the chosen
     * orientation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static void setOrientation(String dir) {
        if (dir.equals("V")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }


    /**
     * Set in init; vibrate needs init to have run first.
     */
    static Vibrator vibrator;

    public static void vibrate() {
        // Waits 100 ms, then vibrates for 300 ms; repeat index -1 plays the pattern once.
        long[] pattern = {100, 300};
        vibrator.vibrate(pattern, -1);
    }


    public static String getlocalInfo() {
        return localInfo;
    }


    /**
     * Returns the short identifier, not the full one; see getImeiNew.
     */
    public static String getImei() {
        return oldImei;
    }

    public static String getImeiNew() {
        return imei;
    }

    /**
     * Nothing in this class assigns it, so getFireBaseToken returns "" unless the field is set
     * directly.
     */
    public static String firseBaseToken = "";

    public static String getFireBaseToken() {
        return firseBaseToken;
    }

    private static String gaidContent = "";
    public static String appflyerContent = "";

    /**
     * Joins the advertising ID and appflyerContent with the marker "_1_": "abc" and "xyz" give
     * "abc_1_xyz", and two empty values give "_1_". gaidContent is filled by init's background
     * thread, so an early call sees it empty.
     */
    public static String getGaid() {
        String checktype = "_1_";
        return gaidContent + checktype + appflyerContent;
    }

    private static String firseBaseContent = "";

    public static String getFireBaseContent() {
        return firseBaseContent;
    }

    public static void setFireBaseContent(String content) {
        firseBaseContent = content;
    }


    /**
     * Clipboard writes are posted to the UI thread; content is captured by the Runnable and stored
     * as plain text labelled "kk".
     */
    public static void JavaCopy(String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("kk", content);
                cm.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Writes only while external storage is mounted; otherwise it returns without writing. The
     * target is externalCacheDir/filepath/fileName, and missing directories are created. append
     * chooses between appending and truncating. Failures are printed and swallowed, so the caller
     * gets no signal.
     */
    public static void saveFile(String strFileInput, String filepath, String fileName, boolean append) //保存文件
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) { //sd卡已挂载
            Context context = activity;
            String path = context.getExternalCacheDir().getAbsolutePath() + "/" + filepath;

            {
                //判断文件是否存在
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            {
                {
                    // The filepath parameter is reused to hold the full file path passed to
                    // FileOutputStream.
                    filepath = path + "/" + fileName;
                }
            }

            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(filepath, append);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the file could not be opened, nothing is written.
            if (outStream == null) {
                return;
            }

            try {
                // Android's default charset is UTF-8, which matches the UTF-8 decoding in
                // readJsonFile.
                outStream.write(strFileInput.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return;
    }

    //读取文件
    public static String readJsonFile(String filepath, String fileName) {

        File fs;
        StringBuffer jsonStr = new StringBuffer(); // json 字符串数据 "json"
        FileReader fReader = null;
        InputStreamReader isr = null;
        String path = activity.getExternalCacheDir().getAbsolutePath() + "/" + filepath;
        String fileNameOut = path + "/" + fileName;
        try {
            fs = new File(fileNameOut);
            if (fs.exists() == false) {
                return "";
            }

            fReader = new FileReader(fs);
            isr = new InputStreamReader(new FileInputStream(fs), "utf-8");
            int ch = 0;
            // Reads one char at a time through the UTF-8 reader until -1, then returns the
            // collected text.
            while ((ch = isr.read()) != -1) {
                jsonStr.append((char) ch);
            }
            fReader.close();
            isr.close();

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return jsonStr.toString();
    }


    /**
     * Base directory that saveFile, readJsonFile, takePhoto and saveImage build their paths on.
     */
    public static String getFileDir() {
        return activity.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Returns this app's own versionCode, or 9999 if the package lookup fails.
     */
    public static int getVersionCode() {
        int versionCode = 9999;
        try {
            Context context = activity.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Returns the first clip item as text; coerceToText also turns URI or intent items into text.
     * Any missing piece returns "".
     */
    public static String getClipboardContent() {
        ClipboardManager c = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (c != null) {
            ClipData d = c.getPrimaryClip();
            if (d != null && d.getItemCount() > 0) {
                ClipData.Item i = d.getItemAt(0);
                if (i != null) {
                    CharSequence txt = i.coerceToText(activity);
                    if (txt != null) {
                        showLog(txt.toString());
                        return txt.toString();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Stores the upload URL, crop size, crop flag and resize flag for onActivityResult.
     */
    public static void openGallery(String localInfo, String json, String callName) {
        // Keys missing from json keep the values left by an earlier call, except ImageChangeSize,
        // which resets to true each time. Malformed JSON is only logged, and the gallery still
        // opens with the old settings. The localInfo parameter hides the static field of that name
        // and becomes the Uid file-name prefix.
        Log.e("openGallery", "openGallery" + json);
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("httpUrl")) {
                UpLoadUrl = object.getString("httpUrl");
            }

            // Width and height are only taken as a pair; one without the other leaves both
            // unchanged.
            if (object.has("clipWidth") && object.has("clipHeight")) {
                ClipWidth = object.getInt("clipWidth");
                ClipHeight = object.getInt("clipHeight");
                Log.e("openGallery", "openGallery1" + ClipHeight + ClipWidth);
            }

            if (object.has("bClip")) {
                ImageClip = object.getBoolean("bClip");
            }

            ImageChangeSize = true;
            if (object.has("bChangeSize")) {
                ImageChangeSize = object.getBoolean("bChangeSize");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        ChoiceCallName = callName;
        // A null localInfo keeps the previous Uid.
        if (localInfo != null) {
            Uid = localInfo;
        }

        takeGallery();
    }

    /**
     * JS function name that every step of the image chain and the upload callbacks report to; each
     * open call overwrites it.
     */
    private static String ChoiceCallName = "";  //返回结果 回调js
    /**
     * Prefix for saved image file names, set from the open calls' localInfo argument.
     */
    static String Uid = "";
    /**
     * Upload target read by netUpload and passed to UploadTask.
     */
    static String UpLoadUrl = "";
    /**
     * Crop output width and height, sent as outputX and outputY; 200 each until a caller supplies
     * both.
     */
    static int ClipWidth = 200;
    static int ClipHeight = 200;
    /**
     * When true, the crop box is locked to a 1:1 aspect ratio.
     */
    static boolean ImageClip = true;//是否裁剪
    /**
     * When false, a gallery pick is copied and uploaded without cropping; the camera path always
     * crops.
     */
    static boolean ImageChangeSize = true;//是否缩放
    /**
     * Parses the same keys as openGallery except bChangeSize, so ImageChangeSize is left as it is.
     * The camera is opened only once CAMERA permission is held; otherwise the request goes out
     * with code 3001, and onRequestPermissionsResult calls takePhoto if it is granted.
     */
    public static void openCamera(String localInfo, String json, String callName) {


        try {
            JSONObject object = new JSONObject(json);
            if (object.has("httpUrl")) {
                UpLoadUrl = object.getString("httpUrl");
                Log.e("openGallery", "openGallery3" + UpLoadUrl);
            }

            if (object.has("clipWidth") && object.has("clipHeight")) {
                ClipWidth = object.getInt("clipWidth");
                ClipHeight = object.getInt("clipHeight");
                Log.e("openGallery", "openGallery1" + ClipHeight + ClipWidth);
            }

            if (object.has("bClip")) {
                ImageClip = object.getBoolean("bClip");
                Log.e("openGallery", "openGallery2" + ImageClip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ChoiceCallName = callName;
        if (localInfo != null) {
            Uid = localInfo;
        }


        //app打开相机需要获取权限
        if (checkPermission(Manifest.permission.CAMERA)) {
            takePhoto();
        } else {
            startRequestPermision(Manifest.permission.CAMERA);
        }
    }


    //判断是否有某项权限
    private static boolean checkPermission(String permission) {
        // Below API 23, permissions are granted at install, so the check is treated as passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    //申请某项权限 打开相机
    private static void startRequestPermision(String permission) {
        // Only requested on API 23 and up, where checkPermission can return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, 3001);
        }
    }

    private static void startRequestGalleryPermision(String permission) {
        // Asks for the given permission plus READ_EXTERNAL_STORAGE under code 3005; the result
        // handler checks only the first grant before opening the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission, Manifest.permission.READ_EXTERNAL_STORAGE}, 3005);
        }
    }

    //调用图库
    public static void takeGallery() {
        // Picks any image type; the result returns to onActivityResult with code 3002.
        Intent Picture = new Intent(Intent.ACTION_PICK);
        Picture.setType("image/*");
        activity.startActivityForResult(Picture, 3002);


    }

    //调用相机
    public static void takePhoto() {

        // The photo is written to a new file named by the current millis in the external cache
        // dir, and tempFile keeps it for the 3003 result.
        Log.e("111", "takePhoto");
        // 用于保存调用相机拍照后所生成的文件
        tempFile = new File(activity.getExternalCacheDir().getPath(), System.currentTimeMillis() + ".jpg");
        Log.e("112", tempFile.getPath());
        // 跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider.getUriForFile throws if the manifest has no provider with the package name
        // as authority covering this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            // setFlags replaces any earlier flags; this grant lets the camera app write to the
            // content URI.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // contentUri is kept in a static because case 3003 needs the same URI to start the
            // crop.
            contentUri = FileProvider.getUriForFile(activity, activity.getPackageName(), tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        activity.startActivityForResult(intent, 3003);
    }


    //裁剪图片的结果
    private static Uri uritempFile;

    /**
     * Launches the crop activity with the source URI. hasCapture is true for camera content URIs,
     * which need read and write grants; gallery URIs are passed false. The result returns with
     * code 3004.
     */
    public void startPhotoZoom(Uri uri, boolean hasCapture) {

        Log.e(TAG, "startPhotoZoom" + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (hasCapture) {
            //添加以下两项可读可写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // 设置裁剪
        intent.putExtra("crop", "true");

        // Without ImageClip no aspect extras are sent, so the crop box shape is left to the crop
        // activity.
        if (ImageClip) {
            // aspectX aspectY 是裁剪框宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }


        intent.putExtra("outputX", ClipWidth);
        intent.putExtra("outputY", ClipHeight);

        // Every crop reuses small.jpg in the cache dir, so each crop overwrites the last;
        // saveImage then copies it to a unique name.
        uritempFile = Uri.parse("file:///" + activity.getExternalCacheDir().getPath() + "/" + "small.jpg");


        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 3004);
    }

    /**
     * Set by takePhoto and read in case 3003 on Android versions before 7.0.
     */
    private static File tempFile;
    private static Uri contentUri;
    /**
     * Suffix of every saved image name.
     */
    static String FileName = "head.jpg"; //默认路径


    /**
     * Creates the cache dir if needed and writes bmp as JPEG at quality 100 to Uid + millis +
     * "head.jpg"; Uid "42" at millis 123 gives "42123head.jpg". Returns null on an IOException. A
     * null bmp throws a NullPointerException, which is not caught here.
     */
    public File saveImage(Bitmap bmp) {
        File imagefile = null;
        File dir = new File(activity.getExternalCacheDir().getPath());
        if (!dir.exists()) {
            dir.mkdir();
        }
        imagefile = new File(dir, Uid + System.currentTimeMillis() + FileName);
        Log.e(TAG, imagefile.getPath());
        try {
            FileOutputStream fos = new FileOutputStream(imagefile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

        } catch (IOException e) {
            Log.e(TAG, "saveImage" + e);
            e.printStackTrace();
            return null;
        }

        return imagefile;
    }

    /**
     * 根据Uri返回画图位置
     */
    public static File uriToFile(Uri uri, Context ct) {


        // For file URIs, looks up MediaStore rows whose DATA column equals the decoded path. If
        // several rows match, the last row's id and path win. The content URI built from the id is
        // only printed; the returned File uses the path.
        if ("file".equals(uri.getScheme())) {
            String path = uri.getEncodedPath();
            int index = 0;
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = ct.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(_data=?)" so the path is bound as an argument, not pasted
                // into the SQL.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA},
                        buff.toString(), new String[]{path}, null);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    index = cur.getInt(cur
                            .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    path = cur.getString(cur
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                    cur.moveToNext();
                }
                cur.close();
                // An id of 0 means no row matched, and the path stays the decoded URI path.
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/"
                            + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            // For content URIs the DATA column gives the path. If the cursor is empty or the
            // column has no value, there is no file and null is returned.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = ct.getContentResolver().query(uri, proj, null, null, null);
            String fileName = null;
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                fileName = cursor.getString(column_index);
            }
            cursor.close();
            return fileName == null ? null : new File(fileName);
        }
        // Schemes other than file and content give null.
        return null;
    }


//保存图像并回调客户端


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Routes activity results by request code: 3002 gallery, 3003 camera, 3004 crop. Results
        // that are not RESULT_OK, such as a cancel, do nothing, so JS gets no callback.
        switch (requestCode) {
            case 3002: //打开图库

                if (resultCode == Activity.RESULT_OK) {
                    //进行裁剪
                    Uri uri;
                    // The picker can return without an intent; the chain then stops silently.
                    if (data == null) {
                        return;
                    }
                    uri = data.getData();
                    // With resizing on, the pick goes to the crop activity and continues at 3004;
                    // otherwise the bytes are copied and uploaded here without a type 0 callback.
                    if (ImageChangeSize) {
                        startPhotoZoom(uri, false);
                    } else {
                        uriToFile(uri, Cocos2dxHelper.getActivity());
                        try {
                            FileDescriptor fileDescriptor = null;
                            // Reads through a file descriptor from the content resolver, so the
                            // copy works from the URI alone.
                            ParcelFileDescriptor parcelFileDescriptor = Cocos2dxHelper.getActivity()
                                    .getContentResolver().openFileDescriptor(uri, "r");
                            fileDescriptor = parcelFileDescriptor.getFileDescriptor();


                            FileInputStream imageStream = new FileInputStream(fileDescriptor);
                            File dir = new File(activity.getExternalCacheDir().getPath());
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            // Uses the same Uid + millis + FileName pattern as saveImage.
                            File imagefile = new File(dir, Uid + System.currentTimeMillis() + FileName);
                            FileOutputStream fos = new FileOutputStream(imagefile);

                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = imageStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, bytesRead);
                            }

                            System.out.println("成功复制图片");
                            // 关闭流
                            imageStream.close();
                            fos.close();
                            parcelFileDescriptor.close();

                            // Hands the copied path, the upload URL and the callback name to
                            // UploadTask.
                            new UploadTask().execute(imagefile.getPath(), UpLoadUrl, ChoiceCallName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    }

                }
                break;
            case 3003: //打开相机

                if (resultCode == Activity.RESULT_OK) {
                    Uri uri;
                    // Picks the same kind of URI that takePhoto gave the camera: the FileProvider
                    // URI on 7.0 and up, a file URI below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)   //如果是7.0以上的,获取content模式的Uri
                    {
                        uri = contentUri;
                    } else //否则使用Uri.fromFile(file)方法获取Uri
                    {
                        uri = Uri.fromFile(tempFile);
                    }
                    //进一步裁剪
                    startPhotoZoom(uri, true);
                }

                break;
            case 3004: //裁剪结果

                // A crop result decodes small.jpg, saves a recompressed copy, reports the local
                // path to JS as type 0, then starts the upload, which later reports type 1. If
                // decoding or saving fails, the exception is only logged by the catch below, and
                // JS gets no callback.
                Log.e(TAG, "裁剪结果" + uritempFile + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // This break leaves the switch, skipping the decode.
                        if (uritempFile == null) {
                            break;
                        }
                        InputStream cropStream = activity.getContentResolver().openInputStream(uritempFile);
                        Bitmap bitmap = BitmapFactory.decodeStream(cropStream);
                        cropStream.close();
                        String imgName = "";
                        File fileimg = saveImage(bitmap); //已经压缩

                        imgName = fileimg.getAbsolutePath();


                        if (imgName != null) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("type", 0); //类型  0 存储本地  1服务器地址
                                object.put("path", imgName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String responseStr = object.toString();
                            Log.e(TAG, "开始上传喽" + responseStr);
                            // The local path goes to JS before the upload starts, so JS can show
                            // the image while netUpload runs.
                            toImageJs(ChoiceCallName, responseStr); //图片路径
                            netUpload(fileimg);

                        } else {
                            Log.e(TAG, "不能上传喽");
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "获取错误" + e);
                    }


                }

                break;


        }
    }

    ///申请权限相关////////*****************************
    //回调js

    public void toImageJs(final String callBack, final String postParams) {
        // 转义后作为js单引号字符串传入
        String safeParams = postParams == null ? null : postParams.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before a quote would be doubled too and close the string early. Example: a'b
        // becomes callBack('a\'b').
        final String js = callBack + "('" + safeParams + "')";
        showLog("toImageJs" + js);

        // The script is run on the Cocos GL thread, so this method can be called from the UI
        // thread or from OkHttp's worker thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                if (js == null || "".equals(js)) {
                    return;
                }

                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        Log.e(TAG, "申请权限回调");
        // An empty grantResults array, as after an interrupted request, counts as denied and shows
        // the dialog.
        if (requestCode == 3001) { //申请权限方法

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
//打开相机
                takePhoto();
            } else {
                // Permission Denied
                showDialog();
            }
        } else if (3005 == requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
//打开图库
                takeGallery();
            } else {
                // Permission Denied
                showDialog();
            }
        } else {
            // Any other request code starts a location lookup, whatever the grant results.
            getCurrentLocaation();
        }


    }

    //权限不足提示停止用户
    private void showDialog() {
        // The positive button leads to app settings and the negative one only closes the dialog;
        // nothing retries the action when the user comes back.
        Log.e(TAG, "显示提示框");

        new AlertDialog.Builder(activity)
                .setTitle("Apply for permission")
                .setMessage("Please turn on the relevant permissions, otherwise it will not work properly！")
                .setPositiveButton("To open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSetting();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();
    }

    private void goToSetting() {
        Log.e(TAG, "转到设置界面");

        // Opens this app's details page through a package: URI. Request code 0 has no case in
        // onActivityResult, so returning from settings triggers nothing.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 0);
    }


//  文件上传
private OkHttpClient client = null;

    /**
     * Posts the file as multipart field "file" to UpLoadUrl. One OkHttpClient is made on first use
     * and then reused. A failed upload or a reply that is not the server's JSON answers JS with
     * UploadTask.FAILED_RESULT.
     */
    public void netUpload(File file) { //上传头像
        try {
            Log.e(TAG, "netUpload" + file.getName() + file.length());

            // The file is sent as application/octet-stream in form field "file" with its own name;
            // this RequestBody.create(MediaType, File) form is the okhttp3 signature taking the
            // type first.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            // An empty or malformed UpLoadUrl makes url() throw IllegalArgumentException; the
            // outer catch then reports FAILED_RESULT.
            Request request = new Request.Builder().url(UpLoadUrl).post(requestBody).build();
            Log.e(TAG, "netUpload" + requestBody.boundary());

            // The client is created on the first upload and reused for later calls.
            if (client == null) {
                Log.e(TAG, "new OkHttpClient");
                client = new OkHttpClient();
            }


            // enqueue returns at once; the callbacks run later on an OkHttp thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "连接服务器失败" + e);
                    toImageJs(ChoiceCallName, UploadTask.FAILED_RESULT);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String sr = response.body().string();
                        Log.e(TAG, "上传图片结果" + sr);

                        JSONObject object = new JSONObject(sr);
                        // The reply must be JSON with an int "result"; "src" is read only when
                        // result is not 0. Example: {"result":1,"src":"x.jpg"} becomes
                        // {"type":1,"path":"x.jpg","uploadresult":1}, and result 0 sends path "".
                        // A missing key or non-JSON body ends in FAILED_RESULT.
                        int r = object.getInt("result");
                        String imgName = "";
                        if (r != 0) { //成功了
                            imgName = object.getString("src");
                        }

                        JSONObject object1 = new JSONObject();
                        object1.put("type", 1); //类型  0 存储本地  1服务器地址
                        object1.put("path", imgName);
                        object1.put("uploadresult", r);

                        String json = object1.toString();
                        Log.e(TAG, "开始上传喽" + json);

                        toImageJs(ChoiceCallName, json);
                    } catch (Exception e) {
                        Log.e(TAG, "上传凭证发生异常11!" + e);
                        toImageJs(ChoiceCallName, UploadTask.FAILED_RESULT);

                    }

                }

            });


        } catch (Exception e) {
            Log.e(TAG, "上传凭证发生异常22!" + e);
            toImageJs(ChoiceCallName, UploadTask.FAILED_RESULT);
        }
    }


    /**
     * Returns silently if the file does not exist. On 7.0 and up the file goes through a
     * FileProvider URI with a read grant; below that it is passed as a file URI with NEW_TASK. The
     * installer starts only when some activity resolves the intent, and any Throwable is printed
     * and swallowed.
     */
    private static void installAPK(String filePath) {

        // 根据文件地址创建文件
        File file = new File(filePath);
        // 判断文件是否存在
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri =
                        FileProvider.getUriForFile(activity, activity.getPackageName(), file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent,
                    0);
            if (resInfoList.size() > 0) {
                activity.startActivity(intent);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }




    private Handler m_Handler;
    private String m_sdDir;

    @Override
    public void init() {
        // Runs first so getImei and getImeiNew return hashes as soon as init returns.
        getIMEI();

        // Must be set before any vibrate call.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        notchBlackBorder();
        // The advertising ID is fetched on its own thread so init does not wait for it. Until it
        // finishes, or if it throws, gaidContent stays "" and getGaid has an empty first part.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gaidContent = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Runs after layout, because root insets are null before the view is attached. Below API 28,
     * which has no display cutout, nothing is recorded and the insets stay 0.
     */
    public void getNotchParams() {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets rootWindowInsets = null;
                // getDisplayCutout exists only from API 28, so earlier versions take the null
                // return below and keep the insets at 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    rootWindowInsets = decorView.getRootWindowInsets();
                }
                if (rootWindowInsets == null) {
                    System.out.println("rootWindowInsets is null");
                    return;
                }
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout == null) {
                    System.out.println("rootWindowInsets 不是刘海屏");
                    return;
                }
                System.out.println("rootWindowInsets safeInsetLeft: " + displayCutout.getSafeInsetLeft());
                // Safe insets are in pixels and are stored in the statics that getSafeInsetRect
                // reports to JS.
                _NotchLeft = displayCutout.getSafeInsetLeft();

                System.out.println("rootWindowInsets safeInsetRight: " + displayCutout.getSafeInsetRight());
                _NotchRight = displayCutout.getSafeInsetRight();

                System.out.println("rootWindowInsets safeInsetTop: " + displayCutout.getSafeInsetTop());
                _NotchTop = displayCutout.getSafeInsetTop();

                System.out.println("rootWindowInsets safeInsetBottom: " + displayCutout.getSafeInsetBottom());
                _NotchBottom = displayCutout.getSafeInsetBottom();

                // Bounding rects are only logged; nothing stores them.
                List<Rect> rects = displayCutout.getBoundingRects();
                if (rects == null || rects.size() == 0) {
                    System.out.println("rootWindowInsets 不是刘海屏");
                } else {
                    System.out.println("rootWindowInsets 刘海屏数量: " + rects.size());
                    for (Rect rect : rects) {
                        System.out.println("rootWindowInsets 刘海屏区域: " + rect);
                    }
                }
            }
        });
    }


    //全屏并且不把内容延伸到刘海区域
    public void notchBlackBorder() {
        View decorView = activity.getWindow().getDecorView();
        // Hides the status bar for this window.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // 全面屏横屏显示黑色刘海
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // With cutout mode NEVER, the window is kept out of the cutout area, which shows as a
            // black band. setAttributes is needed because changing lp alone does not apply the
            // change.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Safe-area insets in pixels; they stay 0 until getNotchParams records a cutout.
     */
    static int _NotchLeft = 0;
    static int _NotchRight = 0;
    static int _NotchTop = 0;
    static int _NotchBottom = 0;

    /**
     * Returns the four insets as a JSON object, such as {"top":80,"bottom":0,"left":0,"right":0}
     * for a top notch, or "" if building the JSON throws.
     */
    public static String getSafeInsetRect() {
        String json = "";


        try {

            JSONObject object = new JSONObject();


            object.put("top", _NotchTop);


            object.put("bottom", _NotchBottom);


            object.put("left", _NotchLeft);


            object.put("right", _NotchRight);

            json = object.toString();


        } catch (Exception e) {
        }

        return json;

    }
}
