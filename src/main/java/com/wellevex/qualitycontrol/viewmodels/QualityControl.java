/*
 * Holds one quality-control report: the signed-in user, the chosen site, unit, department and
 * floor ids, and the step items, all set once by the constructor.
 */
package com.wellevex.qualitycontrol.viewmodels;

import java.util.List;

/**
 * The report that ApiService.saveQualityControlReport sends as its JSON body.
 */
public class QualityControl {
    private String user;
    private int locationSiteId;
    private int unitId;
    private int departmentId;
    private int floorId;
    /**
     * A submitted report carries thirty items, six from each of the five process screens.
     */
    private List<ItemModel> items;

    public QualityControl(String user, int locationSiteId, int unitId, int departmentId, int floorId,
                          List<ItemModel> items) {
        this.user = user;
        this.locationSiteId = locationSiteId;
        this.unitId = unitId;
        this.departmentId = departmentId;
        this.floorId = floorId;
        this.items = items;
    }
}
