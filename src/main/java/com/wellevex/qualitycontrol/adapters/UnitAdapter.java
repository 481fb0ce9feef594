package com.wellevex.qualitycontrol.adapters;

import android.content.Context;

import com.wellevex.qualitycontrol.models.LocationUnit;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the titles of all the given units, in their order.
 */
public class UnitAdapter extends ScoreSpinnerAdapter {

    public UnitAdapter(Context context, List<LocationUnit> units) {
        super(context, units.stream().map(LocationUnit::getTitle).collect(Collectors.toList()));
    }
}
