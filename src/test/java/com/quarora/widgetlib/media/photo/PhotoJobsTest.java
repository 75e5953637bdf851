/*
 * Runs the camera path of QuaroraPhotoService. The host's request starts CameraTransitionActvity,
 * which starts the capture intent. The test writes the JPEG the camera app would, returns
 * RESULT_OK and relays the transition's result, so the listener gets the photo's name and path.
 * Each test has a freshly started local server with a logged-in account. One test then compresses
 * and uploads the photo; the other rebuilds the transition screen while the camera is out.
 */
package com.quarora.widgetlib.media.photo;

import static net.quarora.crm.CrmTestSupport.idle;
import static net.quarora.crm.CrmTestSupport.loggedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import net.quarora.crm.corelib.util.CorePhotoUtils;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.ui.AboutActivity;
import net.quarora.crm.util.PhotoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.CrmServer;

/** Up to the camera: a photo taken, handed back to the caller, compressed and uploaded in chunks. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        // loggedIn starts the server on a free port, routes the app's HTTP clients to it and logs
        // in through the launcher and login screens. It fails the test if the login is refused.
        server = loggedIn();
    }

    @After
    public void stop() {
        // A server left running keeps the HTTP clients' pooled connections, so each test's server
        // is stopped.
        server.stop();
    }

    @Test
    public void takenPhotoIsCompressedAndUploaded() throws Exception {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Slot 0 receives the photo's name and slot 1 its path, both from the listener.
        final String[] taken = new String[2];
        Intent transition = askForAPhoto(host, taken);
        CameraTransitionActvity camera = Robolectric.buildActivity(CameraTransitionActvity.class, transition).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picture must exist under pic_name before the result arrives, as if the camera app
        // had written it.
        cameraAppWrites(CameraTransitionActvity.pic_name);
        // The returned intent carries no data, yet the name reported afterwards is still pic_name.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(camera.isFinishing());
        shadowOf(host).receiveResult(transition, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        assertEquals(CameraTransitionActvity.pic_name, taken[0]);

        // The compressed copy is named after the photo with a -small suffix and comes back as a
        // file record.
        FileDALEx file = PhotoUtils.makeCompressFile(taken[1], taken[0] + "-small");
        assertEquals("200", FileService.newFileUpload(file, ""));
        String url = FileDALEx.get().queryById(file.getFileid()).getUrl();
        // The server must hold exactly the compressed file's bytes under the URL stored with that
        // record.
        assertArrayEquals(Files.readAllBytes(new File(file.getPath()).toPath()), server.store().files.get(url));
    }

    /** The screen turns while the camera app is in front: the camera is not opened again and the photo comes back under its name. */
    @Test
    public void photoTakenWhileTheScreenTurnsComesBack() throws Exception {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        final String[] taken = new String[2];
        Intent transition = askForAPhoto(host, taken);
        ActivityController<CameraTransitionActvity> controller = Robolectric.buildActivity(CameraTransitionActvity.class, transition).setup();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        String name = CameraTransitionActvity.pic_name;
        cameraAppWrites(name);
        // The picture is written first, then the screen is destroyed and rebuilt while the capture
        // is still outstanding.
        controller.recreate();
        CameraTransitionActvity camera = controller.get();
        // The rebuilt screen must not start the capture intent a second time.
        assertNull(shadowOf(camera).getNextStartedActivity());
        // The result reaches the rebuilt instance with the original capture intent, and that
        // instance still knows the photo's name.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(camera.isFinishing());
        shadowOf(host).receiveResult(transition, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        assertEquals(name, taken[0]);
        assertTrue(new File(taken[1]).length() > 0);
    }

    /** Asks the photo service for a camera photo from host; the name and path it answers land in taken. */
    private static Intent askForAPhoto(AboutActivity host, final String[] taken) {
        QuaroraPhotoService.cameraPhoto(host, new QuaroraPhotoService.OnPhotoListener() {
            public void onCamera(String name, String path) {
                taken[0] = name;
                taken[1] = path;
            }

            public void onSelectedAlbum(String[] ids, String[] paths) {
            }
        });
        return shadowOf(host).getNextStartedActivity();
    }

    /** The camera app writes its picture where it was told to. */
    private static void cameraAppWrites(String name) throws Exception {
        // An 800 by 600 single-colour bitmap saved as JPEG at quality 95, at the path
        // CorePhotoUtils gives for the name, yields a file of non-zero length.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff2a8c4a);
        try (FileOutputStream out = new FileOutputStream(CorePhotoUtils.getPhotoPath(name))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}
