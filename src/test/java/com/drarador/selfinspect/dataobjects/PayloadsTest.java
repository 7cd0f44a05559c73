/*
 * Checks the JSON that VehicleDetails, CustomerDetails and AccidentDetails produce through
 * getJSONString. Each expected key is compared with its value as a string, and no other key may
 * appear.
 */
package com.drarador.selfinspect.dataobjects;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadsTest {

    /** The JSON object holds exactly these keys, each with its string value. */
    private static void assertJson(String json, String... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject(json);
        // Arguments come as key then value, so half the argument count is the exact key count; an
        // extra key in the output fails here.
        assertEquals(keysAndValues.length / 2, object.length());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The key is used as the failure message, and getString throws JSONException when the
            // key is absent.
            assertEquals(keysAndValues[i], keysAndValues[i + 1], object.getString(keysAndValues[i]));
        }
    }

    @Test
    public void vehicleDetailsSendAskingPriceOnlyWhenGiven() throws Exception {
        // The eleven-argument form carries an asking price between the licence disc date and the
        // mileage, and even an empty one is written out as asking_price.
        assertJson(new VehicleDetails("CAR", "2018", "CAR|TOYOTA", "CAR|TOYOTA|COROLLA", "60010120", "CA123456",
                        "AHTBB3QE000123456", "2ZR1234567", "2019-06-30", "", "85000").getJSONString(),
                "vehicle_type", "CAR", "year", "2018", "make", "CAR|TOYOTA", "model", "CAR|TOYOTA|COROLLA",
                "model_type", "60010120", "reg", "CA123456", "vin", "AHTBB3QE000123456", "engine", "2ZR1234567",
                "license_disc_valid_date", "2019-06-30", "asking_price", "", "mileage", "85000");
        // The ten-argument form has no asking price, and its JSON then has no asking_price key at
        // all.
        assertJson(new VehicleDetails("BAKKIE", "2018", "M", "N", "T", "R", "V", "E", "D", "85000").getJSONString(),
                "vehicle_type", "BAKKIE", "year", "2018", "make", "M", "model", "N", "model_type", "T", "reg", "R",
                "vin", "V", "engine", "E", "license_disc_valid_date", "D", "mileage", "85000");
    }

    @Test
    public void customerAndAccidentDetailsGiveTheirFields() throws Exception {
        assertJson(new CustomerDetails("Thandi", "Nkosi", "0821234567", "thandi@example.com", "8001015009087").getJSONString(),
                "firstName", "Thandi", "lastName", "Nkosi", "cell", "0821234567", "emailAddress", "thandi@example.com",
                "idNumber", "8001015009087");

        AccidentDetails details = new AccidentDetails(false, "", "", "");
        // These setters replace what the constructor set, so the JSON shows the later accident
        // values, with the booleans reading back as "true" and "false".
        details.setAccidentDetails(true, "Rear bumper", "2020-02-01", "12000");
        details.setFinanceDetails(true, "First Bank", "95000", false);
        assertJson(details.getJSONString(), "accident", "true", "accident_comments", "Rear bumper",
                "accident_date", "2020-02-01", "accident_value", "12000", "paid_for", "true", "bank_name", "First Bank",
                "settlement_value", "95000", "permission_to_request_settlement", "false");
    }
}
