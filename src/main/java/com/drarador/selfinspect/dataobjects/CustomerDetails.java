/*
 * Holds a customer's first and last name, cell number, email address and ID number, all fixed at
 * construction, and turns them into a JSON object string.
 */
package com.drarador.selfinspect.dataobjects;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Simple data-type for the Customer Details collected by the user
public class CustomerDetails {

    final String firstName, lastName, cell, emailAddress, idNumber;

    public CustomerDetails(String firstName, String lastName, String cell, String emailAddress, String idNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.cell = cell;
        this.emailAddress = emailAddress;
        this.idNumber = idNumber;
    }

    /**
     * Keys are camelCase (firstName, idNumber), unlike the snake_case keys the other detail
     * classes emit, and each value is written as given.
     */
    public String getJSONString(){
        Map<String, String> jsonFields= new HashMap<>();

        jsonFields.put("firstName", firstName);
        jsonFields.put("lastName", lastName);
        jsonFields.put("cell", cell);
        jsonFields.put("emailAddress", emailAddress);
        jsonFields.put("idNumber", idNumber);


        JSONObject custDetails = new JSONObject(jsonFields);

        return custDetails.toString();
    }
}
