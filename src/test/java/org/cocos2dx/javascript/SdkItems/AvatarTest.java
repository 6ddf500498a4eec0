/*
 * Drives Device's avatar flow end to end. openGallery or openCamera starts an activity for result,
 * and the test answers it through the shadow activity. The image then either goes through a crop
 * request or goes straight to upload, and the flow ends in scripts sent to the callback "cb". A
 * local server records each multipart body and replies with serverAnswer. The scripts arrive
 * asynchronously, so the tests poll for them. Request codes: 3001 is the camera permission, 3002
 * the gallery pick, 3003 the camera and 3004 the crop.
 */
package org.cocos2dx.javascript.SdkItems;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** The game's upload server is stood in for by a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    /**
     * Written on the server's thread and read on the test thread, hence a thread-safe list; each
     * entry is one request body.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    /**
     * By default the answer reports result 1 with a server path. Tests replace it before starting
     * a flow to get a failure or result 0, and volatile makes the new value visible to the server
     * thread.
     */
    private volatile String serverAnswer = "{\"result\":1,\"src\":\"head-1.jpg\"}";
    private HttpServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; settings reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            // ISO-8859-1 maps each byte to exactly one char, so binary JPEG bytes survive in the
            // body and string lengths count bytes.
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
            byte[] body = serverAnswer.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        activity = TestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String settings(String more) {
        return "{\"httpUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/upload\"" + more + "}";
    }

    private IntentForResult nextForResult(int requestCode) {
        return TestSupport.nextForResult(activity, requestCode);
    }

    /**
     * An 8x8 JPEG in the files directory, where MediaProviderStandIn.openFile looks files up by
     * name.
     */
    private File pickedJpeg() throws Exception {
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        TestSupport.writeJpeg(picked, 8, 8);
        return picked;
    }

    /** The gallery answers uri for a pick with resizing turned off. */
    private void pickWithoutResize(Uri uri) {
        // User id u8; the test expects the uploaded file name to start with it.
        Device.openGallery("u8", settings(",\"bChangeSize\":false"), "cb");
        shadowOf(activity).receiveResult(nextForResult(3002).intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The crop app writes small.jpg and answers OK. */
    private void answerCrop(IntentForResult crop) throws Exception {
        // Written before the result is delivered, so the file is in place when Device handles the
        // crop result.
        TestSupport.writeJpeg(new File(activity.getExternalCacheDir(), "small.jpg"), 8, 8);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    private List<String> awaitScripts(int count) throws InterruptedException {
        List<String> scripts = TestSupport.scripts();
        // Polls every 10 ms for about ten seconds at most. The assert also catches extra scripts
        // and shows every script it saw in its message.
        for (int i = 0; i < 1000 && scripts.size() < count; i++) {
            Thread.sleep(10);
            scripts = TestSupport.scripts();
        }
        assertEquals(scripts.toString(), count, scripts.size());
        return scripts;
    }

    private void assertSavedThenUploaded(List<String> scripts, String uploaded) throws Exception {
        String saved = scripts.get(0);
        assertTrue(saved, saved.startsWith("cb('") && saved.endsWith("')"));
        // Strips the four characters "cb('" in front and the two "')" behind, and undoes the
        // backslash doubling done by toJs, so the JSON parses.
        JSONObject local = new JSONObject(saved.substring(4, saved.length() - 2).replace("\\\\", "\\"));
        assertEquals(0, local.getInt("type"));
        assertTrue(new File(local.getString("path")).isFile());
        assertEquals(uploaded, scripts.get(1));
        // The file part of the multipart body names the saved local file, which ties the first
        // script to the upload.
        assertTrue(uploads.get(0).contains("name=\"file\"; filename=\"" + new File(local.getString("path")).getName()));
    }

    @Test
    public void galleryImageIsCroppedToAskedSizeSavedAndUploaded() throws Exception {
        // Without bChangeSize set to false, the pick leads to a crop request.
        Device.openGallery("u7", settings(",\"clipWidth\":300,\"clipHeight\":240"), "cb");
        IntentForResult pick = nextForResult(3002);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));

        // The crop size is taken straight from clipWidth and clipHeight.
        IntentForResult crop = nextForResult(3004);
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        assertEquals(240, crop.intent.getIntExtra("outputY", 0));
        answerCrop(crop);

        // Two scripts: the saved local file with type 0, then type 1 with the server's src and
        // result.
        assertSavedThenUploaded(awaitScripts(2), "cb('{\"type\":1,\"path\":\"head-1.jpg\",\"uploadresult\":1}')");
    }

    @Test
    public void galleryImageWithoutResizeIsCopiedAndSentByUploadTask() throws Exception {
        // Content lookups on the media authority are answered by MediaProviderStandIn for this
        // pick.
        ShadowContentResolver.registerProviderInternal("media", new MediaProviderStandIn());
        File picked = pickedJpeg();
        pickWithoutResize(Uri.fromFile(picked));

        assertEquals("cb('{\"type\":1,\"path\":\"head-1.jpg\",\"uploadresult\":1}')", awaitScripts(1).get(0));
        assertTrue(uploads.get(0).contains("name=\"file\"; filename=\"u8"));
        // The body is longer than the file because multipart headers and boundaries surround the
        // copied bytes.
        assertTrue(uploads.get(0).length() > picked.length());
    }

    @Test
    public void galleryImageWithoutResizeFromProviderWithoutPathIsUploaded() throws Exception {
        // The URI names picked.jpg only as its last segment, which openFile maps to the files
        // directory. The query returns no rows, so no file path is available.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        pickedJpeg();
        pickWithoutResize(Uri.parse("content://media/external/images/media/picked.jpg"));

        assertEquals("cb('{\"type\":1,\"path\":\"head-1.jpg\",\"uploadresult\":1}')", awaitScripts(1).get(0));
    }

    @Test
    public void failedUploadsAnswerUploadresultZero() throws Exception {
        // A failure answer has type 1, an empty path and uploadresult 0.
        String failed = "cb('{\"type\":1,\"path\":\"\",\"uploadresult\":0}')";
        // The test expects a body that is not JSON to count as a failed upload.
        serverAnswer = "<html>busy</html>";
        ShadowContentResolver.registerProviderInternal("media", new MediaProviderStandIn());
        File picked = pickedJpeg();
        pickWithoutResize(Uri.fromFile(picked));
        assertEquals(failed, awaitScripts(1).get(0));

        // answered is 1, then 3. The first round still reaches the server answering non-JSON; the
        // second runs after server.stop, so the connection itself fails. Each cropped round adds
        // two scripts, saved then failed. Starting from one script, the failures land at index 2
        // and then 4, which is answered + 1.
        for (int answered = 1; answered < 5; answered += 2) {
            Device.openGallery("u7", settings(""), "cb");
            shadowOf(activity).receiveResult(nextForResult(3002).intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            answerCrop(nextForResult(3004));
            assertEquals(failed, awaitScripts(answered + 2).get(answered + 1));
            // Closes the server after the first round, so the next upload cannot connect.
            server.stop(0);
        }
    }

    @Test
    public void cameraAsksPermissionThenPhotoIsCroppedAndUploaded() throws Exception {
        // The test expects result 0 to reach the script as uploadresult 0 with an empty path.
        serverAnswer = "{\"result\":0}";
        Device.openCamera("u9", settings(""), "cb");
        // The camera permission is not held yet, so openCamera asks with code 3001 instead of
        // starting the camera.
        assertEquals(3001, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granted in the shadow application before the answer is delivered, so a later permission
        // check sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(3001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult camera = nextForResult(3003);
        // The camera gets a content URI under the app's own authority, its package name.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName(), output.getAuthority());
        // Null data: the camera writes to EXTRA_OUTPUT, so the result carries nothing.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = nextForResult(3004);
        // The crop reads the same URI the camera was given.
        assertEquals(output, crop.intent.getData());
        answerCrop(crop);

        assertSavedThenUploaded(awaitScripts(2), "cb('{\"type\":1,\"path\":\"\",\"uploadresult\":0}')");
    }

    @Test
    public void refusedCameraShowsDialogThatOpensAppSettings() {
        Device.openCamera("u9", settings(""), "cb");
        activity.onRequestPermissionsResult(3001, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denied answer makes Device show this dialog instead of starting the camera.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apply for permission", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is checked.
        TestSupport.idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's details through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    /** The device's media provider: it knows no image rows, and opens the app's files by name. */
    public static class MediaProviderStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // An empty cursor with the requested columns, so any lookup of an image row finds
            // nothing.
            return new MatrixCursor(projection);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
