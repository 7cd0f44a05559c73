/*
 * Holds the current session's state in static fields that other code reads and writes directly:
 * the backend root, otp, the chosen vehicle and its details, and image file names. clear() resets
 * everything except api.
 */
package com.drarador.selfinspect.utils;

import com.drarador.selfinspect.dataobjects.AccidentDetails;
import com.drarador.selfinspect.dataobjects.CustomerDetails;
import com.drarador.selfinspect.dataobjects.SimpleOption;
import com.drarador.selfinspect.dataobjects.VehicleDetails;

import java.util.ArrayList;
import java.util.List;

public class SessionVariables {
    /**
     * Not touched by clear(), so it survives a session reset.
     */
    public static String api = "https://app-backend.example";
    public static String otp = "";
    public static String vehicleId = "";
    public static String selectedYear = "";
    public static String selectedType = "";
    public static List<SimpleOption> vehicleTypes = new ArrayList<>();

    public static CustomerDetails customerDetails;
    public static VehicleDetails vehicleDetails;
    public static AccidentDetails accidentDetails;
    public static String[] imageFiles;

    /**
     * Strings go back to empty rather than null. vehicleTypes is emptied in place, so code holding
     * that list sees it empty.
     */
    public static void clear() {
        otp = "";
        vehicleId = "";
        selectedYear = "";
        selectedType = "";
        vehicleTypes.clear();
        customerDetails = null;
        vehicleDetails = null;
        accidentDetails = null;
        imageFiles = null;
    }
}
