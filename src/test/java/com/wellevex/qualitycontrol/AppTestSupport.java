package com.wellevex.qualitycontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

/**
 * What the app's tests share: the server on the port of the base_url setting, and waits for
 * answers that arrive on other threads.
 */
public final class AppTestSupport {

    public static final String DATA = "{\"locationSites\":[{\"id\":1,\"title\":\"North\"},{\"id\":2,\"title\":\"South\"}],"
            + "\"locationUnits\":[{\"id\":11,\"title\":\"U11\",\"siteId\":1},{\"id\":12,\"title\":\"U12\",\"siteId\":1},"
            + "{\"id\":21,\"title\":\"U21\",\"siteId\":2}],"
            + "\"locationFloors\":[{\"id\":111,\"title\":\"F111\",\"siteId\":1,\"unitId\":11},"
            + "{\"id\":112,\"title\":\"F112\",\"siteId\":1,\"unitId\":11},{\"id\":121,\"title\":\"F121\",\"siteId\":1,\"unitId\":12},"
            + "{\"id\":211,\"title\":\"F211\",\"siteId\":2,\"unitId\":11}],"
            + "\"departments\":[{\"id\":7,\"title\":\"Sewing\"},{\"id\":8,\"title\":\"Finishing\"}],"
            + "\"qualityControlProcessList\":[{}],\"qualityControlProcessSteps\":[{}]}";

    private AppTestSupport() {
    }

    public static MockWebServer startServer() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.start(HttpUrl.get(context.getString(R.string.base_url)).port());
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Picks the option at position as a person does, through the field's dropdown. */
    public static void choose(AutoCompleteTextView field, int position) {
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        field.setListSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An image of noise, which compresses badly: 176 KB as a JPEG at full quality, and one whose
     * JPEG quality search ends on a pass over 60 KB.
     */
    public static File noisyPhoto(File file) throws IOException {
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
