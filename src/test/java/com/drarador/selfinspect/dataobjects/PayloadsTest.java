package com.drarador.selfinspect.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadsTest {

    @Test
    public void vehicleDetailsSendAskingPriceOnlyWhenGiven() throws Exception {
        JSONObject withPrice = new JSONObject(new VehicleDetails("CAR", "2018", "CAR|TOYOTA", "CAR|TOYOTA|COROLLA", "60010120",
                "CA123456", "AHTBB3QE000123456", "2ZR1234567", "2019-06-30", "", "85000").getJSONString());
        assertEquals("", withPrice.getString("asking_price"));
        assertEquals("CAR|TOYOTA|COROLLA", withPrice.getString("model"));
        assertEquals("60010120", withPrice.getString("model_type"));
        assertEquals("CA123456", withPrice.getString("reg"));
        assertEquals("AHTBB3QE000123456", withPrice.getString("vin"));
        assertEquals("2ZR1234567", withPrice.getString("engine"));
        assertEquals("2019-06-30", withPrice.getString("license_disc_valid_date"));
        assertEquals("85000", withPrice.getString("mileage"));
        assertEquals(11, withPrice.length());

        JSONObject withoutPrice = new JSONObject(new VehicleDetails("BAKKIE", "2018", "M", "N", "T", "R", "V", "E", "D", "85000").getJSONString());
        assertFalse(withoutPrice.has("asking_price"));
        assertEquals("BAKKIE", withoutPrice.getString("vehicle_type"));
        assertEquals("85000", withoutPrice.getString("mileage"));
    }

    @Test
    public void customerAndAccidentDetailsGiveTheirFields() throws Exception {
        JSONObject customer = new JSONObject(new CustomerDetails("Thandi", "Nkosi", "0821234567", "thandi@example.com", "8001015009087").getJSONString());
        assertEquals("Thandi", customer.getString("firstName"));
        assertEquals("Nkosi", customer.getString("lastName"));
        assertEquals("0821234567", customer.getString("cell"));
        assertEquals("thandi@example.com", customer.getString("emailAddress"));
        assertEquals("8001015009087", customer.getString("idNumber"));

        AccidentDetails details = new AccidentDetails(false, "", "", "");
        details.setAccidentDetails(true, "Rear bumper", "2020-02-01", "12000");
        details.setFinanceDetails(true, "First Bank", "95000", true);
        JSONObject accident = new JSONObject(details.getJSONString());
        assertEquals("true", accident.getString("accident"));
        assertEquals("Rear bumper", accident.getString("accident_comments"));
        assertEquals("2020-02-01", accident.getString("accident_date"));
        assertEquals("12000", accident.getString("accident_value"));
        assertEquals("true", accident.getString("paid_for"));
        assertEquals("First Bank", accident.getString("bank_name"));
        assertEquals("95000", accident.getString("settlement_value"));
        assertEquals("true", accident.getString("permission_to_request_settlement"));
    }
}
