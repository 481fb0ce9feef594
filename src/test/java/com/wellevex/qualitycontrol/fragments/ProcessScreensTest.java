/*
 * Walks the five process screens, Cutting, Stitching, Checking, Packing and Sub Store, inside
 * HomeActivity, with site, unit, floor, department and user already stored so that setup presses
 * Next straight into Cutting. Tests score and annotate step rows, move forward and back, pick or
 * capture photos and check they are compressed to at most 60 KB, recreate the activity, and submit
 * the report to MockWebServer. Rows are read through each fragment's itemModelList field, and
 * saved copies through Helper.getArrayList under keys such as ListCutting.
 */
package com.wellevex.qualitycontrol.fragments;

import static com.wellevex.qualitycontrol.AppTestSupport.choose;
import static com.wellevex.qualitycontrol.AppTestSupport.noisyPhoto;
import static com.wellevex.qualitycontrol.AppTestSupport.startServer;
import static com.wellevex.qualitycontrol.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.activities.HomeActivity;
import com.wellevex.qualitycontrol.activities.SummaryActivity;
import com.wellevex.qualitycontrol.adapters.ItemStepsAdapter;
import com.wellevex.qualitycontrol.helper.Helper;
import com.wellevex.qualitycontrol.helper.Preference;
import com.wellevex.qualitycontrol.models.QualitySaveResponse;
import com.wellevex.qualitycontrol.viewmodels.ItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out every step row
public class ProcessScreensTest {

    /**
     * Values are stored as strings; the submitted report later carries 1, 11, 7 and 111 and this
     * user back.
     */
    private static final String[][] CHOSEN = {{"locationSiteId", "1"}, {"locationSiteName", "North"},
            {"unitId", "11"}, {"unitName", "U11"}, {"floorId", "111"}, {"floorName", "F111"},
            {"departId", "7"}, {"departName", "Sewing"}, {"isFirstTimeApiCall", "true"}, {"LogInUser", "qc@factory.test"}};

    private MockWebServer server;
    /**
     * Kept so that a test can recreate the activity as a configuration change would.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    /** Opens HomeActivity with a site, unit, floor and department chosen earlier, and goes on to Cutting. */
    @Before
    public void setUp() throws Exception {
        server = startServer();
        for (String[] pref : CHOSEN) {
            Preference.setMyStringPref("Quality-Control", pref[0], RuntimeEnvironment.getApplication(), pref[1]);
        }
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // The home fragment must be attached before next() looks for its button.
        shadowOf(Looper.getMainLooper()).idle();
        next();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void next() {
        // Home and each process screen have their own btn_next; shown() picks the one currently in
        // fragment_container.
        shown().requireView().findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step list is the fourth view of each process screen's layout. */
    private View row(int position) {
        // Relies on the layout's child order; reordering a process layout breaks every row lookup.
        RecyclerView list = (RecyclerView) ((ViewGroup) shown().requireView()).getChildAt(3);
        // Returns a holder only for rows that are laid out, hence the tall qualifier and the
        // scrolling in the phone test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step rows that a process screen holds. */
    @SuppressWarnings("unchecked")
    private static List<ItemModel> items(Fragment screen) {
        try {
            // getDeclaredField looks only at the screen's own class, so each fragment must declare
            // itemModelList itself, visible from this package.
            return (List<ItemModel>) screen.getClass().getDeclaredField("itemModelList").get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void scoringIsKeptThroughTheFiveScreensAndBack() {
        // Position 7 of the score dropdown is 3.5, shown as 70.0 %.
        choose(row(0).findViewById(R.id.score_textview), 7);
        ((EditText) row(0).findViewById(R.id.et_remarks)).setText("loose threads");
        assertEquals("70.0 %", ((TextView) row(0).findViewById(R.id.tv_percentage)).getText().toString());

        Class<?>[] order = {StitchingFragment.class, CheckingFragment.class, PackingFragment.class, SubStoreFragment.class};
        for (Class<?> screen : order) {
            next();
            assertEquals(screen, shown().getClass());
        }
        // Moving on saves each screen's rows under its list key.
        ItemModel saved = Helper.getArrayList("ListCutting", activity).get(0);
        assertEquals("70.0", saved.getPercentage());
        assertEquals("loose threads", saved.getRemarks());
        assertEquals(6, Helper.getArrayList("ListPacking", activity).size());

        for (int i = 0; i < order.length; i++) {
            // Four steps back return from Sub Store to Cutting, which must rebuild its rows from
            // what it saved.
            back();
        }
        assertEquals(CuttingFragment.class, shown().getClass());
        assertEquals("70.0 %", ((TextView) row(0).findViewById(R.id.tv_percentage)).getText().toString());
        assertEquals("3.5", ((AutoCompleteTextView) row(0).findViewById(R.id.score_textview)).getText().toString());
        assertEquals("loose threads", ((EditText) row(0).findViewById(R.id.et_remarks)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone, where scrolled-off rows are reused
    public void remarksTypedIntoEachRowStayWithTheirStep() {
        RecyclerView list = (RecyclerView) ((ViewGroup) shown().requireView()).getChildAt(3);
        for (int position = 0; position < 6; position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) row(position).findViewById(R.id.et_remarks)).setText("remark " + position);
        }
        next();
        List<ItemModel> saved = Helper.getArrayList("ListCutting", activity);
        for (int position = 0; position < 6; position++) {
            assertEquals("remark " + position, saved.get(position).getRemarks());
        }
    }

    /** The colour in the middle of the image that a row shows. */
    private int shownColor(int position) {
        ImageView image = row(position).findViewById(R.id.img1);
        // Assumes the row shows its image as a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Taps picker, then the gallery option of the dialog that it opens, and picks the file. */
    private void pickFromGallery(View picker, int galleryOption, File picked) {
        picker.performClick();
        clickInLatestDialog(galleryOption);
        // The gallery option starts ACTION_PICK for a result; the file's Uri comes back as the
        // result data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void aPhotoFromTheGalleryOrTheCameraIsCompressedIntoItsRow() throws Exception {
        // Granting both permissions up front keeps a permission request from interrupting the
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        CuttingFragment cutting = (CuttingFragment) shown();
        // The colour the row shows before any photo is set.
        int noImage = shownColor(0);
        File photo = noisyPhoto(new File(activity.getCacheDir(), "photo.png"));

        pickFromGallery(row(0).findViewById(R.id.img1), R.id.btnGallery, photo);
        waitUntil(() -> cutting.itemModelList.get(0).getImageUri() != null);

        row(1).findViewById(R.id.img1).performClick();
        clickInLatestDialog(R.id.btnCamera);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera writes to the fragment's filePath, so the photo is copied there before
        // RESULT_OK arrives with no data intent.
        Files.copy(photo.toPath(), new File(cutting.filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil(() -> cutting.itemModelList.get(1).getImageUri() != null);

        for (int position = 0; position < 2; position++) {
            byte[] jpeg = cutting.itemModelList.get(position).getImageUri();
            // At most 60 * 1024 = 61440 bytes, and still a decodable image.
            assertTrue(jpeg.length <= 60 * 1024);
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
            int row = position;
            waitUntil(() -> shownColor(row) != noImage && shownColor(row) != 0xFFFFCC80);
        }

        // Deleting sets the row's image list to null and brings back the empty image.
        row(0).findViewById(R.id.delete_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cutting.itemModelList.get(0).getImageArrayList());
        assertEquals(noImage, shownColor(0));
    }

    @Test
    public void theOtherScreensQualitySearchesEndUnderTheLimitToo() throws Exception {
        // Each screen, and the step adapter, has its own uriToByteArrayAsync; the results arrive
        // off the main thread, hence a thread-safe list.
        Uri photo = Uri.fromFile(noisyPhoto(new File(activity.getCacheDir(), "photo.png")));
        List<byte[]> jpegs = new CopyOnWriteArrayList<>();
        new StitchingFragment().uriToByteArrayAsync(activity, photo, 60, jpegs::add, null);
        new CheckingFragment().uriToByteArrayAsync(activity, photo, 60, jpegs::add, null);
        new PackingFragment().uriToByteArrayAsync(activity, photo, 60, jpegs::add, null);
        new SubStoreFragment().uriToByteArrayAsync(activity, photo, 60, jpegs::add, null);
        new ItemStepsAdapter(activity, new ArrayList<>(), null).uriToByteArrayAsync(activity, photo, 60, jpegs::add, null);
        waitUntil(() -> jpegs.size() == 5);
        for (byte[] jpeg : jpegs) {
            assertTrue(jpeg.length <= 60 * 1024);
        }
    }

    @Test
    public void eachScreensOwnPickerFillsItsStripAndARowKeepsItsOwnPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File photo = noisyPhoto(new File(activity.getCacheDir(), "photo.png"));
        // Each screen's own picker fills its imageRecyclerView strip, and its delete button
        // empties it.
        for (int screen = 0; screen < 5; screen++) {
            View form = shown().requireView();
            RecyclerView strip = form.findViewById(R.id.imageRecyclerView);
            pickFromGallery(form.findViewById(R.id.image_picker), R.id.txt_gallery, photo);
            waitUntil(() -> strip.getAdapter().getItemCount() == 1);
            form.findViewById(R.id.delete_image).performClick();
            assertEquals(0, strip.getAdapter().getItemCount());

            // Row 1 is chosen while row 0's photo is still compressing.
            pickFromGallery(row(0).findViewById(R.id.img1), R.id.btnGallery, photo);
            // Tapping row 1 while row 0 is still compressing must not send row 0's result to row
            // 1.
            row(1).findViewById(R.id.img1).performClick();
            Fragment shown = shown();
            waitUntil(() -> items(shown).get(0).getImageUri() != null);
            assertNull(items(shown).get(1).getImageUri());
            // Next on Sub Store would submit, so the loop stops there.
            if (screen < 4) {
                next();
            }
        }
    }

    @Test
    public void leavingAScreenWhileItsPhotoCompressesKeepsTheAppRunning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File photo = noisyPhoto(new File(activity.getCacheDir(), "photo.png"));
        // Reaches Sub Store, then, on each screen, picks a photo and leaves at once, so every
        // compression finishes after its screen is gone.
        for (int i = 0; i < 4; i++) {
            next();
        }
        List<Fragment> left = new ArrayList<>();
        for (int screen = 0; screen < 5; screen++) {
            left.add(shown());
            pickFromGallery(row(0).findViewById(R.id.img1), R.id.btnGallery, photo);
            back();
        }
        assertEquals(HomeFragment.class, shown().getClass());
        for (Fragment screen : left) {
            // Each screen that was left still receives its photo's bytes.
            waitUntil(() -> items(screen).get(0).getImageUri() != null);
        }
    }

    @Test
    public void turningTheSubStoreScreenKeepsItsSixRowsAndTheirScores() {
        for (int i = 0; i < 4; i++) {
            next();
        }
        choose(row(0).findViewById(R.id.score_textview), 7);
        // Recreation rebuilds activity and fragments; Sub Store must restore its six rows and the
        // chosen score.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SubStoreFragment.class, shown().getClass());
        assertEquals(6, items(shown()).size());
        assertEquals("70.0 %", ((TextView) row(0).findViewById(R.id.tv_percentage)).getText().toString());
    }

    @Test
    public void submitSendsAllFiveScreensAndShowsTheAnswer() throws Exception {
        // The first submit fails with the reason phrase "Database offline"; the second succeeds.
        server.enqueue(new MockResponse().setResponseCode(500).setStatus("HTTP/1.1 500 Database offline"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"42\",\"message\":\"Saved\",\"overAllPercentage\":\"55.5\",\"Cutting\":\"70.0\"}"));
        for (int i = 0; i < 4; i++) {
            next();
        }
        // Back to Packing and on again: the first Sub Store screen is gone, and its observers too.
        back();
        next();
        assertEquals(SubStoreFragment.class, shown().getClass());
        next();
        clickInLatestDialog(R.id.btnYes);
        // The toast shows the HTTP reason, and the choices stay stored so that the report can be
        // sent again.
        waitUntil(() -> "Database offline".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", Preference.getMyStringPref("Quality-Control", "departId", activity));

        next();
        clickInLatestDialog(R.id.btnYes);
        waitUntil(activity::isFinishing);
        // The first request is the failed attempt; the second carries the body that succeeded.
        server.takeRequest();
        JsonObject sent = JsonParser.parseString(server.takeRequest().getBody().readUtf8()).getAsJsonObject();
        assertEquals("qc@factory.test", sent.get("user").getAsString());
        assertEquals("1 11 7 111", sent.get("locationSiteId") + " " + sent.get("unitId") + " " + sent.get("departmentId") + " " + sent.get("floorId"));
        // 30 items are 5 screens of 6 rows; the last one, from Sub Store, has processId 5.
        assertEquals(30, sent.getAsJsonArray("items").size());
        assertEquals(5, sent.getAsJsonArray("items").get(29).getAsJsonObject().get("processId").getAsInt());

        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("55.5", summary.getStringExtra("Percentage"));
        assertEquals("42", ((QualitySaveResponse) summary.getSerializableExtra("Summary")).getReportId());
        // After success the department choice and all five step lists are cleared.
        assertFalse(Preference.containsKey("Quality-Control", "departId", activity));
        for (String list : new String[]{"ListCutting", "ListStitching", "ListChecking", "ListPacking", "ListSubStore"}) {
            assertNull(Helper.getArrayList(list, activity));
        }
    }
}
