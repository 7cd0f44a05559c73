/*
 * Checks that SessionVariables.clear resets the static session state. Strings go back to empty,
 * the vehicle type list is emptied, and the detail objects and the image file array become null.
 */
package com.drarador.selfinspect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarador.selfinspect.dataobjects.AccidentDetails;
import com.drarador.selfinspect.dataobjects.CustomerDetails;
import com.drarador.selfinspect.dataobjects.SimpleOption;
import com.drarador.selfinspect.dataobjects.VehicleDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionVariablesTest {

    @Test
    public void clearEmptiesTheSession() {
        // Each field first gets a non-default value, so every assertion below proves that clear
        // reset that field.
        SessionVariables.otp = "1234";
        SessionVariables.vehicleId = "77";
        SessionVariables.selectedYear = "2018";
        SessionVariables.selectedType = "CAR";
        SessionVariables.vehicleTypes.add(new SimpleOption("CAR", "Car"));
        SessionVariables.customerDetails = new CustomerDetails("A", "B", "C", "D", "E");
        SessionVariables.vehicleDetails = new VehicleDetails("CAR", "2018", "M", "N", "T", "R", "V", "E", "D", "1");
        SessionVariables.accidentDetails = new AccidentDetails(false, "", "", "");
        SessionVariables.imageFiles = new String[]{"front.jpg"};

        SessionVariables.clear();
        // Strings reset to "" here but objects reset to null below, so code reading the session
        // after clear must expect both forms.
        assertEquals("", SessionVariables.otp);
        assertEquals("", SessionVariables.vehicleId);
        assertEquals("", SessionVariables.selectedYear);
        assertEquals("", SessionVariables.selectedType);
        assertTrue(SessionVariables.vehicleTypes.isEmpty());
        assertNull(SessionVariables.customerDetails);
        assertNull(SessionVariables.vehicleDetails);
        assertNull(SessionVariables.accidentDetails);
        assertNull(SessionVariables.imageFiles);
    }
}
