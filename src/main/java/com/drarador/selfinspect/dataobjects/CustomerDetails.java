package com.drarador.selfinspect.dataobjects;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Simple data-type for the Customer Details collected by the user
public class CustomerDetails {

    /**
     * Set only in the constructor, so a customer record cannot change after it is built.
     */
    final String firstName, lastName, cell, emailAddress, idNumber;

    public CustomerDetails(String firstName, String lastName, String cell, String emailAddress, String idNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.cell = cell;
        this.emailAddress = emailAddress;
        this.idNumber = idNumber;
    }

    /**
     * Keys here are camelCase, unlike the snake_case keys in the vehicle and accident JSON. All
     * values are strings, in no fixed key order.
     */
    public String getJSONString(){
        Map<String, String> json1= new HashMap<>();

        json1.put("firstName", firstName);
        json1.put("lastName", lastName);
        json1.put("cell", cell);
        json1.put("emailAddress", emailAddress);
        json1.put("idNumber", idNumber);


        JSONObject custDetails = new JSONObject(json1);

        return custDetails.toString();
    }
}
