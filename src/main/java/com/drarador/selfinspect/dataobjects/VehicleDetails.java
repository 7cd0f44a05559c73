/*
 * Holds the vehicle data the user entered, all as strings, and turns it into a JSON object string
 * with snake_case keys. The constructor used decides whether an asking price is sent. The
 * ten-argument form stores an empty asking price and leaves useAskingPrice false; the
 * eleven-argument form sets it true, so getJSONString adds asking_price. The photo adapter reads
 * the vehicle type, and only the exact text BAKKIE selects the bakkie photo slots.
 */
package com.drarador.selfinspect.dataobjects;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Simple data-type for the Vehicle Details collected by the user
public class VehicleDetails {

    final String year, make, model, modelType, regNo, vinNo, engineNo, licenseDiscValidDate, askingPrice, mileage, vehicleType;
    /**
     * Only the constructor that takes an asking price sets this to true, and nothing else changes
     * it, so it records which constructor built the object.
     */
    private boolean useAskingPrice = false;

    public VehicleDetails(String vehicleType, String year, String make, String model, String modelType, String regNo, String vinNo, String engineNo, String licenseDiscValidDate, String mileage) {
        this.vehicleType = vehicleType;
        this.year = year;
        this.make = make;
        this.model = model;
        this.modelType = modelType;
        this.regNo = regNo;
        this.vinNo = vinNo;
        this.engineNo = engineNo;
        this.licenseDiscValidDate = licenseDiscValidDate;
        this.mileage = mileage;
        // Empty rather than null, so getAskingPrice still returns a string for this form; the
        // value is nevertheless left out of the JSON.
        askingPrice = "";
    }

    /**
     * Note the argument order: askingPrice comes before mileage here, while the shorter
     * constructor ends with mileage.
     */
    public VehicleDetails(String vehicleType, String year, String make, String model, String modelType, String regNo, String vinNo, String engineNo, String licenseDiscValidDate, String askingPrice, String mileage) {
        this.vehicleType = vehicleType;
        this.year = year;
        this.make = make;
        this.model = model;
        this.modelType = modelType;
        this.regNo = regNo;
        this.vinNo = vinNo;
        this.engineNo = engineNo;
        this.licenseDiscValidDate = licenseDiscValidDate;
        this.askingPrice = askingPrice;
        this.mileage = mileage;
        useAskingPrice = true;
    }

    public String getYear() {
        return year;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public  String getModelType() { return modelType; }

    public String getRegNo() {
        return regNo;
    }

    public String getVinNo() {
        return vinNo;
    }

    public String getEngineNo() { return engineNo;  }

    public String getLicenseDiscValidDate() { return licenseDiscValidDate; }

    public String getAskingPrice() {
        return askingPrice;
    }

    public String getMileage() {
        return mileage;
    }

    public String getJSONString(){
        Map<String, String> jsonFields= new HashMap<>();

        jsonFields.put("vehicle_type", vehicleType);
        jsonFields.put("year", year);
        jsonFields.put("make", make);
        jsonFields.put("model", model);
        jsonFields.put("model_type", modelType);
        jsonFields.put("reg", regNo);
        jsonFields.put("vin", vinNo);
        jsonFields.put("engine", engineNo);
        jsonFields.put("license_disc_valid_date", licenseDiscValidDate);
        jsonFields.put("mileage", mileage);

        // An object built without an asking price yields JSON with no asking_price key at all,
        // rather than an empty value.
        if(useAskingPrice){
            jsonFields.put("asking_price", askingPrice);
        }

        JSONObject vehDetails = new JSONObject(jsonFields);

        return vehDetails.toString();
    }

    public String getVehicleType() {
        return vehicleType;
    }
}
