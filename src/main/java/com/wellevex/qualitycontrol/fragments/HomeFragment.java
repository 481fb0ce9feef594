/*
 * Builds the screen where the user picks a department by typing into a search field, and a
 * location site, unit and floor from linked dropdowns. Each pick is written to the
 * "Quality-Control" preferences, and Next checks those stored ids before opening CuttingFragment.
 * On first run the lists come from LoginViewModel's fetch, which caches them through Helper and
 * sets the isFirstTimeApiCall flag; later views read those caches and restore the stored names
 * instead. A site choice narrows the units, and a unit choice narrows the floors; the narrowed
 * lists are kept in fields because dropdown click positions index into them. isFromPrevious links
 * onResume's restored department text to filterList, so restored text does not open the department
 * list.
 */
package com.wellevex.qualitycontrol.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.activities.HomeActivity;
import com.wellevex.qualitycontrol.adapters.DepartmentItemAdapter;
import com.wellevex.qualitycontrol.adapters.FloorAdapter;
import com.wellevex.qualitycontrol.adapters.LocationSitesAdapter;
import com.wellevex.qualitycontrol.adapters.UnitAdapter;
import com.wellevex.qualitycontrol.helper.Helper;
import com.wellevex.qualitycontrol.helper.Preference;
import com.wellevex.qualitycontrol.models.Department;
import com.wellevex.qualitycontrol.models.LocationFloor;
import com.wellevex.qualitycontrol.models.LocationSite;
import com.wellevex.qualitycontrol.models.LocationUnit;
import com.wellevex.qualitycontrol.utils.ProgressDialogFragment;
import com.wellevex.qualitycontrol.viewmodels.LoginViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Implements DepartmentItemAdapter.OnItemClickListener and passes itself to that adapter, so
 * department taps reach onItemClick.
 */
public class HomeFragment extends Fragment implements DepartmentItemAdapter.OnItemClickListener {

    private DepartmentItemAdapter departmentItemAdapter;
    LoginViewModel loginViewModel;
    TextView txtCurrentDate;
    Button nextButton;
    AutoCompleteTextView locationSiteTextview;
    LocationSitesAdapter locationSitesAdapter;
    TextInputLayout loc_input;
    AutoCompleteTextView floorTextview;
    FloorAdapter floorAdapter;
    AutoCompleteTextView unitTextview;
    UnitAdapter unitAdapter;
    /**
     * Full lists, filled either from the fetched response or from the Helper caches.
     */
    ArrayList<Department> departmentList = new ArrayList<>();
    ArrayList<LocationSite> locationSiteList = new ArrayList<>();
    ArrayList<LocationUnit> locationUnitList = new ArrayList<>();
    /**
     * Holds exactly the units given to the unit dropdown's adapter, in the same order, so the
     * click position in the unit listener indexes this list.
     */
    ArrayList<LocationUnit> locationUnitListFiltered = new ArrayList<>();
    ArrayList<LocationFloor> locationFloorList = new ArrayList<>();
    /**
     * Matches the floor dropdown's adapter item for item, for the same reason as the filtered unit
     * list.
     */
    ArrayList<LocationFloor> locationFloorListFiltered = new ArrayList<>();
    EditText searchEditText;
    RecyclerView recyclerView;
    /**
     * This same list object is handed to DepartmentItemAdapter; filterList changes it in place and
     * notifies, so it must not be swapped for another list without also building a new adapter.
     */
    List<Department> filteredList;
    /**
     * True while restored department text is being set, so the next filterList call hides the
     * list.
     */
    boolean isFromPrevious = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        initializeLayout(view);

        // Pattern gives the full weekday name, abbreviated month, unpadded day and four-digit
        // year, in the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());
        txtCurrentDate.setText(currentDate);

        // Position indexes locationSiteList, the list the site adapter was built from. Unit and
        // floor text is cleared because those choices belonged to the previous site.
        locationSiteTextview.setOnItemClickListener((parent, itemView, position, id) -> {
            LocationSite selectedLoc = locationSiteList.get(position);
            unitTextview.setText(null);
            floorTextview.setText(null);
            Preference.setMyStringPref("Quality-Control", "locationSiteId", getActivity(), String.valueOf(selectedLoc.getId()));
            Preference.setMyStringPref("Quality-Control", "locationSiteName", getActivity(), String.valueOf(selectedLoc.getTitle()));
            // With no units loaded, the unit dropdown keeps whatever adapter it had before.
            if (!locationUnitList.isEmpty()) {
                // Keeps only units whose site id equals the chosen site's id.
                List<LocationUnit> filteredUnits = locationUnitList.stream()
                        .filter(u -> Objects.equals(u.getSiteId(), selectedLoc.getId()))
                        .collect(Collectors.toList());
                locationUnitListFiltered.clear();
                locationUnitListFiltered.addAll(filteredUnits);
                unitAdapter = new UnitAdapter(getActivity(), filteredUnits);
                unitTextview.setAdapter(unitAdapter);
            }
        });

        // Position indexes the filtered unit list, not the full one, because the unit adapter
        // shows only the filtered units.
        unitTextview.setOnItemClickListener((parent, itemView, position, id) -> {
            LocationUnit selectedLoc = locationUnitListFiltered.get(position);
            floorTextview.setText(null);
            Preference.setMyStringPref("Quality-Control", "unitId", getActivity(), String.valueOf(selectedLoc.getId()));
            Preference.setMyStringPref("Quality-Control", "unitName", getActivity(), String.valueOf(selectedLoc.getTitle()));
            // The site id is read back from preferences, where the site listener or a restore
            // stored it. Integer.parseInt throws NumberFormatException on any non-numeric stored
            // value.
            int siteId = Integer.parseInt(Preference.getMyStringPref("Quality-Control", "locationSiteId", getActivity()));
            if (!locationFloorList.isEmpty()) {
                // A floor must match both the stored site id and the chosen unit's id.
                List<LocationFloor> filteredFloors = locationFloorList.stream()
                        .filter(u -> (u.getSiteId() == siteId && Objects.equals(u.getUnitId(), selectedLoc.getId())))
                        .collect(Collectors.toList());
                locationFloorListFiltered.clear();
                locationFloorListFiltered.addAll(filteredFloors);
                floorAdapter = new FloorAdapter(getActivity(), filteredFloors);
                floorTextview.setAdapter(floorAdapter);
            }
        });

        // Position indexes the filtered floor list, which backs the floor adapter.
        floorTextview.setOnItemClickListener((parent, itemView, position, id) -> {
            LocationFloor selectedLoc = locationFloorListFiltered.get(position);
            Preference.setMyStringPref("Quality-Control", "floorId", getActivity(), String.valueOf(selectedLoc.getId()));
            Preference.setMyStringPref("Quality-Control", "floorName", getActivity(), String.valueOf(selectedLoc.getTitle()));
        });

        // Acts only when hosted by HomeActivity; every id comes from preferences, not from the
        // widgets.
        nextButton.setOnClickListener(v -> {
            if (getActivity() instanceof HomeActivity) {
                String siteId = Preference.getMyStringPref("Quality-Control", "locationSiteId", getActivity());
                String unitId = Preference.getMyStringPref("Quality-Control", "unitId", getActivity());
                String departId = Preference.getMyStringPref("Quality-Control", "departId", getActivity());
                String floorId = Preference.getMyStringPref("Quality-Control", "floorId", getActivity());
                Log.e("AdapterData", "siteID: " + siteId + ", unitId: " + unitId + ", departId: " + departId + ", floorId: " + floorId);
                // The visible text is cleared only after a successful validation; clearing
                // searchEditText fires filterList with "", which hides the department list. The
                // stored preferences are kept.
                if (isValidate(departId, siteId, unitId, floorId)) {
                    ((HomeActivity) getActivity()).navigateToFragment(new CuttingFragment(), true);
                    searchEditText.setText(null);
                    locationSiteTextview.setText(null);
                    unitTextview.setText(null);
                    floorTextview.setText(null);
                }
            }
        });

        // Every keystroke refilters the departments through filterList.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter as user types
                filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not needed
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up the views, attaches observers to the activity-scoped LoginViewModel, and then loads
     * data either from the service or from the caches. onCreateView calls it before adding its
     * listeners.
     */
    public void initializeLayout(View view) {
        txtCurrentDate = view.findViewById(R.id.txt_current_date);

        locationSiteTextview = view.findViewById(R.id.location_textview);
        loc_input = view.findViewById(R.id.loc_input);

        unitTextview = view.findViewById(R.id.unit_textview);

        floorTextview = view.findViewById(R.id.floor_textview);

        nextButton = view.findViewById(R.id.btn_next);

        searchEditText = view.findViewById(R.id.searchEditText);

        recyclerView = view.findViewById(R.id.recyclerView);
        // The department list stays hidden until there is text to match.
        recyclerView.setVisibility(View.GONE);

        // Scoped to the activity, so the ViewModel and its LiveData outlive each view of this
        // fragment.
        loginViewModel = new ViewModelProvider(getActivity()).get(LoginViewModel.class);
        // Observe API call progress
        loginViewModel.getLoadingState().observe(getActivity(), isLoading -> {
            // A null loading value counts as not loading.
            if (isLoading != null && isLoading) {
                showProgressDialog();
            } else {
                dismissProgressDialog();
            }
        });

        // Observe and show error message
        loginViewModel.getErrorMessage().observe(getActivity(), errorMsg ->
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show()
        );

        // Observe fetched quality control data and cache it
        loginViewModel.getUserLiveData().observe(getActivity(), qualityControlResponse -> {
            // A null response only shows a failure toast; the lists and the flag are left
            // unchanged.
            if (qualityControlResponse != null) {
                // Stores the whole response under "qcResponse", in addition to the per-list caches
                // below.
                Helper.setPreferenceObject(getActivity().getApplicationContext(), qualityControlResponse, "qcResponse");

                // Each non-empty list is cached under its own key and appended to its field; an
                // empty list is neither cached nor shown.
                if (!qualityControlResponse.getLocationSites().isEmpty()) {
                    Helper.saveList(qualityControlResponse.getLocationSites(), "Sites", getActivity());
                    locationSiteList.addAll(qualityControlResponse.getLocationSites());
                    locationSitesAdapter = new LocationSitesAdapter(getActivity(), locationSiteList);
                    locationSiteTextview.setAdapter(locationSitesAdapter);
                }
                if (!qualityControlResponse.getDepartments().isEmpty()) {
                    Helper.saveList(qualityControlResponse.getDepartments(), "Departments", getActivity());
                    departmentList.addAll(qualityControlResponse.getDepartments());
                    // A copy, so filterList can clear it without losing departmentList.
                    filteredList = new ArrayList<>(departmentList);
                    departmentItemAdapter = new DepartmentItemAdapter(filteredList, this, searchEditText, recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(departmentItemAdapter);
                }
                if (!qualityControlResponse.getLocationFloors().isEmpty()) {
                    Helper.saveList(qualityControlResponse.getLocationFloors(), "Floors", getActivity());
                    locationFloorList.addAll(qualityControlResponse.getLocationFloors());
                }
                if (!qualityControlResponse.getLocationUnits().isEmpty()) {
                    Helper.saveList(qualityControlResponse.getLocationUnits(), "Units", getActivity());
                    locationUnitList.addAll(qualityControlResponse.getLocationUnits());
                }

                // Once set to "true", later calls to initializeLayout take the cache branch
                // instead of calling the service.
                Preference.setMyStringPref("Quality-Control", "isFirstTimeApiCall", getActivity(), "true");
            } else {
                Toast.makeText(getActivity(), "Fetching Records Failed", Toast.LENGTH_SHORT).show();
            }
        });

        // Only the values "false" and "default" trigger a fetch; any other stored value, such as
        // the "true" written after a successful response, reads the caches.
        if (Preference.getMyStringPref("Quality-Control", "isFirstTimeApiCall", getActivity()).equalsIgnoreCase("false") || (Preference.getMyStringPref("Quality-Control", "isFirstTimeApiCall", getActivity()).equalsIgnoreCase("default"))) {
            Log.e("From-Service: ", "****");
            loginViewModel.getQualityControlData();
        } else {
            Log.e("From-Preference: ", "****");
            isFromPrevious = true;
            if (!Preference.getMyStringPref("Quality-Control", "locationSiteName", getActivity()).equalsIgnoreCase("default")) {
                // post defers setText until after this method has returned, by which time the
                // adapters below are attached; passing false to setText stops AutoCompleteTextView
                // from filtering and showing its dropdown for restored text.
                locationSiteTextview.post(() ->
                        locationSiteTextview.setText(Preference.getMyStringPref("Quality-Control", "locationSiteName", getActivity()), false)
                );
            }
            if (!Preference.getMyStringPref("Quality-Control", "unitName", getActivity()).equalsIgnoreCase("default")) {
                unitTextview.post(() ->
                        unitTextview.setText(Preference.getMyStringPref("Quality-Control", "unitName", getActivity()), false)
                );
            }
            if (!Preference.getMyStringPref("Quality-Control", "floorName", getActivity()).equalsIgnoreCase("default")) {
                floorTextview.post(() ->
                        floorTextview.setText(Preference.getMyStringPref("Quality-Control", "floorName", getActivity()), false)
                );
            }
            // Cleared before refilling so the cached lists replace, rather than add to, anything
            // already in these fields.
            departmentList.clear();
            locationSiteList.clear();
            locationUnitList.clear();
            locationFloorList.clear();
            departmentList.addAll(Helper.getList("Departments", getActivity(), Department.class));
            filteredList = new ArrayList<>(departmentList);
            departmentItemAdapter = new DepartmentItemAdapter(filteredList, this, searchEditText, recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(departmentItemAdapter);

            locationSiteList.addAll(Helper.getList("Sites", getActivity(), LocationSite.class));
            locationSitesAdapter = new LocationSitesAdapter(getActivity(), locationSiteList);
            locationSiteTextview.setAdapter(locationSitesAdapter);

            locationUnitList.addAll(Helper.getList("Units", getActivity(), LocationUnit.class));
            locationFloorList.addAll(Helper.getList("Floors", getActivity(), LocationFloor.class));
            // Names restored this way arrive without a click, so the unit and floor adapters are
            // rebuilt here from the stored ids.
            loadDropdownsOnBack();
            // Hidden again, since the department list should appear only for typed text.
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initializeLayout binds its observers to the activity, which outlives this view, so they
        // are removed with the view; the next view adds its own. Bound to the activity, a new
        // observer gets a cached response at once, before the cached lists are loaded.
        loginViewModel.getLoadingState().removeObservers(requireActivity());
        loginViewModel.getErrorMessage().removeObservers(requireActivity());
        loginViewModel.getUserLiveData().removeObservers(requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the stored department name below fires onTextChanged; this flag makes filterList
        // hide the list once instead of opening it for restored text. With no stored name it is
        // false, so the user's own typing shows the matches.
        isFromPrevious = !Preference.getMyStringPref("Quality-Control", "departName", getActivity()).equalsIgnoreCase("default");
        if (isFromPrevious) {
            // setText fires onTextChanged, so filterList runs right away and sets isFromPrevious
            // back to false.
            searchEditText.setText(Preference.getMyStringPref("Quality-Control", "departName", getActivity()));
        }
    }

    // Display ProgressDialog
    public void showProgressDialog() {
        // A new non-cancelable dialog is created on each call; the "progressDialog" tag is what
        // dismissProgressDialog looks up.
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setCancelable(false);
        progressDialogFragment.show(requireActivity().getSupportFragmentManager(), "progressDialog");
    }

    // Dismiss ProgressDialog
    public void dismissProgressDialog() {
        // Returns null when no dialog with that tag is attached, and then nothing is dismissed.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) requireActivity().getSupportFragmentManager()
                .findFragmentByTag("progressDialog");
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    /**
     * Does nothing until departments have loaded and filteredList exists. Otherwise it rebuilds
     * filteredList in place, using a case-insensitive substring match: for example, the query
     * "pack" keeps a department titled "Packing". An empty query leaves the list empty and hidden.
     */
    private void filterList(String query) {
        if (filteredList != null) {
            filteredList.clear();

            // Filter based on query
            if (query.isEmpty()) {
                recyclerView.setVisibility(View.GONE); // Hide if empty
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                for (Department department : departmentList) {
                    if (department.getTitle().toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(department);
                    }
                }
            }
            // The whole content may have changed, so the adapter is told to redraw everything.
            departmentItemAdapter.notifyDataSetChanged();
            // Keep the list hidden when the text was restored rather than typed
            if (isFromPrevious) {
                isFromPrevious = false;
                // Overrides the visibility set above for a single call, the one triggered by
                // onResume's restored text.
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(Department department) {
        Preference.setMyStringPref("Quality-Control", "departId", getActivity(), String.valueOf(department.getId()));
        Preference.setMyStringPref("Quality-Control", "departName", getActivity(), String.valueOf(department.getTitle()));
    }

    /**
     * Checks both the stored id and the visible text, so an id kept after the text was cleared
     * still fails. Each failing check overwrites msg, so the message comes from the last failing
     * check in code order. For example, with both floor and site missing, the toast reads "Please
     * select Location Site". The order of precedence is department, then site, then unit, then
     * floor.
     */
    public boolean isValidate(String departId, String siteId, String unitId, String floorId) {
        boolean isValid = true;
        String msg = "";

        if (floorId.isEmpty() || floorId.equalsIgnoreCase("default") || floorTextview.getText().toString().equalsIgnoreCase("Select Floor") || floorTextview.getText().toString().isEmpty()) {
            isValid = false;
            msg = "Please select Floor.";
        }

        if (unitId.isEmpty() || unitId.equalsIgnoreCase("default") || unitTextview.getText().toString().equalsIgnoreCase("Select Unit") || unitTextview.getText().toString().isEmpty()) {
            isValid = false;
            msg = "Please select Unit.";
        }

        if (siteId.isEmpty() || siteId.equalsIgnoreCase("default") || locationSiteTextview.getText().toString().equalsIgnoreCase("") || locationSiteTextview.getText().toString().isEmpty()) {
            isValid = false;
            msg = "Please select Location Site";
        }

        if (departId.isEmpty() || departId.equalsIgnoreCase("default") || searchEditText.getText().toString().isEmpty()) {
            isValid = false;
            msg = "Please select Department";
        }
        if (!isValid)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        return isValid;
    }

    /**
     * Rebuilds the unit and floor adapters from stored ids, matching what the click listeners
     * would have done. For example, stored site "3" and unit "7" give units with site id 3 and
     * floors with site 3 and unit 7.
     */
    public void loadDropdownsOnBack() {
        // Stays 0 when no site is stored, so the floor filter below then matches only floors whose
        // site id is 0.
        int siteId = 0;
        if (!Preference.getMyStringPref("Quality-Control", "locationSiteId", getActivity()).equalsIgnoreCase("default")) {
            siteId = Integer.parseInt(Preference.getMyStringPref("Quality-Control", "locationSiteId", getActivity()));
            if (!locationUnitList.isEmpty()) {
                // An effectively final copy so the lambda can capture it.
                int finalSiteId = siteId;
                List<LocationUnit> filteredUnits = locationUnitList.stream()
                        .filter(u -> Objects.equals(u.getSiteId(), finalSiteId))
                        .collect(Collectors.toList());
                locationUnitListFiltered.clear();
                locationUnitListFiltered.addAll(filteredUnits);
                unitAdapter = new UnitAdapter(getActivity(), filteredUnits);
                unitTextview.setAdapter(unitAdapter);
            }
        }
        if (!Preference.getMyStringPref("Quality-Control", "unitId", getActivity()).equalsIgnoreCase("default")) {
            int unitId = Integer.parseInt(Preference.getMyStringPref("Quality-Control", "unitId", getActivity()));
            if (!locationFloorList.isEmpty()) {
                // Copied for the same reason: the lambda can capture only an effectively final
                // local.
                int finalSiteId = siteId;
                List<LocationFloor> filteredFloors = locationFloorList.stream()
                        .filter(u -> (u.getSiteId() == finalSiteId && Objects.equals(u.getUnitId(), unitId)))
                        .collect(Collectors.toList());
                locationFloorListFiltered.clear();
                locationFloorListFiltered.addAll(filteredFloors);
                floorAdapter = new FloorAdapter(getActivity(), filteredFloors);
                floorTextview.setAdapter(floorAdapter);
            }
        }
    }
}
