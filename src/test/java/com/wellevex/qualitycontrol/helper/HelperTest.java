/*
 * Checks that Helper's two readers treat absence differently: getArrayList gives null for an
 * unsaved step list, while getList gives an empty list for unsaved reference data such as sites.
 */
package com.wellevex.qualitycontrol.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellevex.qualitycontrol.models.LocationSite;
import com.wellevex.qualitycontrol.viewmodels.ItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void aMissingStepListIsNullButAMissingReferenceListIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(Helper.getArrayList(Helper.listCutting, context));
        assertTrue(Helper.getList(Helper.homeSite, context, LocationSite.class).isEmpty());

        // An empty list that was saved reads back as empty, not null.
        Helper.saveArrayList(new ArrayList<ItemModel>(), Helper.listCutting, context);
        assertEquals(0, Helper.getArrayList(Helper.listCutting, context).size());
    }
}
