package com.drarador.selfinspect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.drarador.selfinspect.R;
import com.drarador.selfinspect.dataobjects.SimpleOption;
import com.drarador.selfinspect.utils.SessionVariables;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsActivityTest {

    @Before
    public void setUp() {
        SessionVariables.clear();
        SessionVariables.vehicleTypes.add(new SimpleOption("CAR", "Car"));
        SessionVariables.vehicleTypes.add(new SimpleOption("BAKKIE", "Bakkie"));
    }

    @Test
    public void opensWithTypesYearsAndRememberedType() {
        SessionVariables.selectedType = "BAKKIE";
        VehicleDetailsActivity activity = Robolectric.buildActivity(VehicleDetailsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner types = activity.findViewById(R.id.vehicle_type_spinner_list_item);
        assertEquals(2, types.getCount());
        assertEquals(1, types.getSelectedItemPosition());
        Spinner years = activity.findViewById(R.id.year_spinner_list_item);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear - 1987 + 2, years.getCount());
        assertEquals("-- Year --", years.getItemAtPosition(0).toString());
        assertEquals(String.valueOf(thisYear), years.getItemAtPosition(1).toString());
        assertEquals("1987", years.getItemAtPosition(years.getCount() - 1).toString());
        assertEquals(0, years.getSelectedItemPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_area).getVisibility());
    }
}
