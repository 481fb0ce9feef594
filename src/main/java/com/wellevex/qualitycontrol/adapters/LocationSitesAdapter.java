package com.wellevex.qualitycontrol.adapters;

import android.content.Context;

import com.wellevex.qualitycontrol.models.LocationSite;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the titles of all the given sites, in their order.
 */
public class LocationSitesAdapter extends ScoreSpinnerAdapter {

    public LocationSitesAdapter(Context context, List<LocationSite> sites) {
        super(context, sites.stream().map(LocationSite::getTitle).collect(Collectors.toList()));
    }
}
