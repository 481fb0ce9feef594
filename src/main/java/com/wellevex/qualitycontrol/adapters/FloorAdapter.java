package com.wellevex.qualitycontrol.adapters;

import android.content.Context;

import com.wellevex.qualitycontrol.models.LocationFloor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the titles of all the given floors, in their order.
 */
public class FloorAdapter extends ScoreSpinnerAdapter {

    public FloorAdapter(Context context, List<LocationFloor> floors) {
        super(context, floors.stream().map(LocationFloor::getTitle).collect(Collectors.toList()));
    }
}
