/*
 * Holds a vehicle's accident history and its finance settlement details, and turns both into one
 * flat JSON object. The values are set either all at once through the full constructor or in two
 * groups, accident and finance, each replaced whole by its own setter. getJSONString reads
 * whatever the fields hold at that moment, so it should be called after both groups have been set.
 * Every field is written out as a string, including the three flags.
 */
package com.drarador.selfinspect.dataobjects;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccidentDetails {
    private boolean accident;
    private String accidentComments;
    private String accidentDate;
    private String accidentValue;
    private boolean paidFor;
    private String bankName;
    private String settlementValue;
    private boolean permissionRequestSettlement;

    public AccidentDetails(boolean accident, String accidentComments, String accidentDate, String accidentValue) {
        // Fills the finance group with defaults: not paid for, empty bank name and settlement
        // value, and no permission. A later setFinanceDetails call is what supplies real finance
        // values.
        this(accident, accidentComments, accidentDate, accidentValue, false, "", "", false);
    }

    public AccidentDetails(boolean accident, String accidentComments, String accidentDate, String accidentValue, boolean paidFor, String bankName, String settlementValue, boolean permissionRequestSettlement) {
        this.accident = accident;
        this.accidentComments = accidentComments;
        this.accidentDate = accidentDate;
        this.accidentValue = accidentValue;
        this.paidFor = paidFor;
        this.bankName = bankName;
        this.settlementValue = settlementValue;
        this.permissionRequestSettlement = permissionRequestSettlement;
    }

    /**
     * Replaces all four accident fields together and leaves the finance fields untouched.
     */
    public void setAccidentDetails(boolean accident, String accidentComments, String accidentDate, String accidentValue) {
        this.accident = accident;
        this.accidentComments = accidentComments;
        this.accidentDate = accidentDate;
        this.accidentValue = accidentValue;
    }

    /**
     * Replaces all four finance fields together; the accident fields keep their current values.
     */
    public void setFinanceDetails(boolean paidFor, String bankName, String settlementValue, boolean permissionRequestSettlement) {
        this.paidFor = paidFor;
        this.bankName = bankName;
        this.settlementValue = settlementValue;
        this.permissionRequestSettlement = permissionRequestSettlement;
    }

    public String getJSONString() {
        Map<String, String> jsonFields= new HashMap<>();

        // Concatenating with an empty string turns the flag into the text "true" or "false". For
        // accident, paid_for and permission_to_request_settlement the JSON therefore carries
        // strings, not JSON booleans.
        jsonFields.put("accident", accident + "");
        jsonFields.put("accident_comments", accidentComments);
        jsonFields.put("accident_date", accidentDate);
        jsonFields.put("accident_value", accidentValue);

        jsonFields.put("paid_for", paidFor + "");
        jsonFields.put("bank_name", bankName);
        jsonFields.put("settlement_value", settlementValue);
        jsonFields.put("permission_to_request_settlement", permissionRequestSettlement + "");

        // The fields are gathered in a HashMap, so the key order of the returned text is not the
        // order of the puts above.
        JSONObject accident_details = new JSONObject(jsonFields);
        return accident_details.toString();
    }

    public boolean isAccident() {
        return accident;
    }

    public String getAccidentComments() {
        return accidentComments;
    }

    public String getAccidentDate() {
        return accidentDate;
    }

    public String getAccidentValue() {
        return accidentValue;
    }

    public boolean isPaidFor() {
        return paidFor;
    }

    public String getBankName() {
        return bankName;
    }

    public String getSettlementValue() {
        return settlementValue;
    }

    public boolean isPermissionRequestSettlement() {
        return permissionRequestSettlement;
    }
}
