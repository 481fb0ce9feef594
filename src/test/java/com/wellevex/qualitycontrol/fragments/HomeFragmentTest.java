/*
 * Exercises the home screen's cascading pickers against DATA, served once by MockWebServer. The
 * site narrows the units, the unit narrows the floors, and the department is picked from a
 * searchable list. Setup queues one response and waits until the site field gets an adapter, which
 * happens only once the fetched lists are in place. The tests check that a second open reads
 * cached lists without a new request, that choices are stored in preferences, that Next names the
 * first missing field, and that a failed fetch shows exactly one toast.
 */
package com.wellevex.qualitycontrol.fragments;

import static com.wellevex.qualitycontrol.AppTestSupport.DATA;
import static com.wellevex.qualitycontrol.AppTestSupport.choose;
import static com.wellevex.qualitycontrol.AppTestSupport.startServer;
import static com.wellevex.qualitycontrol.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.activities.HomeActivity;
import com.wellevex.qualitycontrol.helper.Preference;
import com.wellevex.qualitycontrol.viewmodels.LoginViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MockWebServer server;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Only one response is queued, so a second fetch would get no answer; request counts
        // reveal whether the cache was used.
        server.enqueue(new MockResponse().setBody(DATA));
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The answer is handled on another thread, so the test polls until the adapter is set.
        waitUntil(() -> field(R.id.location_textview).getAdapter() != null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private AutoCompleteTextView field(int id) {
        return activity.findViewById(id);
    }

    /** Opens the home screen again, now from the cached lists. */
    private void reopen() {
        // A fresh activity in the same test keeps the stored preferences; idling the main looper
        // is enough because no request is awaited.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the items with spaces, relying on each item printing as its title, e.g. "North South".
     */
    private static String titles(ListAdapter adapter) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(adapter.getItem(i)).append(' ');
        }
        return titles.toString().trim();
    }

    private void chooseDepartment(String typed) {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(typed);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list gets no layout pass of its own in the test; measuring and laying it out on a
        // 1000 by 1000 box creates the rows, without which getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
    }

    @Test
    public void firstOpenFetchesAndNextOpenUsesTheCache() {
        assertEquals("North South", titles(field(R.id.location_textview).getAdapter()));
        assertEquals(1, server.getRequestCount());

        reopen();
        assertEquals("North South", titles(field(R.id.location_textview).getAdapter()));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void choosingFiltersUnitsFloorsAndDepartments() {
        choose(field(R.id.location_textview), 0);
        // North has id 1, so only units with siteId 1 remain: U11 and U12, not U21.
        assertEquals("U11 U12", titles(field(R.id.unit_textview).getAdapter()));
        choose(field(R.id.unit_textview), 0);
        // F211 also has unitId 11 but siteId 2, so floors are filtered on both site and unit,
        // leaving F111 and F112.
        assertEquals("F111 F112", titles(field(R.id.floor_textview).getAdapter()));
        choose(field(R.id.floor_textview), 1);
        // Position 1 is F112, stored as the string "112".
        assertEquals("112", Preference.getMyStringPref("Quality-Control", "floorId", activity));

        // "FIN" finds "Finishing" despite the case; after the click the list hides, the field
        // shows the full title and id 8 is stored.
        chooseDepartment("FIN");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Finishing", ((EditText) activity.findViewById(R.id.searchEditText)).getText().toString());
        assertEquals("8", Preference.getMyStringPref("Quality-Control", "departId", activity));
    }

    private void typeSewAndSeeItsMatch() {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("Sew");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void typingADepartmentShowsItsMatchAtOnceWhenFetchedOrCached() {
        typeSewAndSeeItsMatch();
        reopen();
        typeSewAndSeeItsMatch();
    }

    @Test
    public void nextNamesTheFirstMissingFieldThenOpensCutting() {
        View next = activity.findViewById(R.id.btn_next);
        next.performClick();
        assertEquals("Please select Department", ShadowToast.getTextOfLatestToast());
        chooseDepartment("Sew");
        next.performClick();
        assertEquals("Please select Location Site", ShadowToast.getTextOfLatestToast());
        choose(field(R.id.location_textview), 0);
        next.performClick();
        assertEquals("Please select Unit.", ShadowToast.getTextOfLatestToast());
        choose(field(R.id.unit_textview), 1);
        next.performClick();
        assertEquals("Please select Floor.", ShadowToast.getTextOfLatestToast());
        choose(field(R.id.floor_textview), 0);
        next.performClick();
        // The fragment switch is committed asynchronously, so the looper must run before the
        // container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CuttingFragment);
    }

    @Test
    public void afterCuttingAndBackAFailedFetchShowsOneToastAndNoDialogStays() throws Exception {
        chooseDepartment("Sew");
        choose(field(R.id.location_textview), 0);
        choose(field(R.id.unit_textview), 0);
        choose(field(R.id.floor_textview), 0);
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        server.enqueue(new MockResponse().setResponseCode(500));
        int toasts = ShadowToast.shownToastCount();
        // The view model is scoped to the activity, so this is the same instance whose results the
        // home screen observes.
        new ViewModelProvider(activity).get(LoginViewModel.class).getQualityControlData();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // Exactly one new toast, not one for each time the home view was created.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // No progress dialog may remain under the tag "progressDialog" after the failure.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progressDialog"));
    }
}
