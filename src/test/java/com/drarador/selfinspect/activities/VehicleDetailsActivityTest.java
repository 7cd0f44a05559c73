/*
 * Behaviour tests for the vehicle details screen. They cover the first lists and the remembered
 * type, and the cascade in which year, make, model and model type each load the next list. They
 * also cover alerts for a failed load and for missing input, and storing the form in
 * SessionVariables on Next and Back and restoring it on reopen. Last, they check that lists and
 * selections survive recreation and a parcel round trip without new requests. Every test runs
 * through ScreenTest, so network answers arrive only inside idleUntil.
 */
package com.drarador.selfinspect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.drarador.selfinspect.R;
import com.drarador.selfinspect.utils.SessionVariables;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsActivityTest extends ScreenTest {

    /**
     * Walks the whole cascade, and each pick waits for the next list. The last pick waits for
     * nothing, since no list depends on the model type.
     */
    private VehicleDetailsActivity openAtCorolla() {
        VehicleDetailsActivity activity = open();
        pick(activity, R.id.year_spinner_list_item, "2018", R.id.make_spinner_list_item);
        pick(activity, R.id.make_spinner_list_item, "TOYOTA", R.id.model_spinner_list_item);
        pick(activity, R.id.model_spinner_list_item, "COROLLA", R.id.model_type_spinner_list_item);
        pick(activity, R.id.model_type_spinner_list_item, "Corolla 1.8 Exclusive", 0);
        return activity;
    }

    @Test
    public void opensWithTypesYearsAndRememberedType() {
        // Set before the screen opens, so it is read during creation and preselects the matching
        // type.
        SessionVariables.selectedType = "BAKKIE";
        VehicleDetailsActivity activity = open();
        // A condition that is always true runs the main looper for one pass, enough for layout and
        // the first selection callbacks.
        idleUntil(() -> true);

        Spinner types = spinner(activity, R.id.vehicle_type_spinner_list_item);
        // The two types are the ones ScreenTest seeds.
        assertEquals(2, types.getCount());
        assertEquals("Bakkie", types.getSelectedItem().toString());
        Spinner years = spinner(activity, R.id.year_spinner_list_item);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // One header row plus every year from the current year down to 1987: for current year Y
        // that is (Y - 1987 + 1) + 1 rows.
        assertEquals(thisYear - 1987 + 2, years.getCount());
        assertEquals("-- Year --", years.getItemAtPosition(0).toString());
        assertEquals(String.valueOf(thisYear), years.getItemAtPosition(1).toString());
        assertEquals("1987", years.getItemAtPosition(years.getCount() - 1).toString());
        // The header stays selected, so nothing is loaded and the edit and button areas remain
        // hidden.
        assertEquals(0, years.getSelectedItemPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_area).getVisibility());
    }

    @Test
    public void yearMakeModelAndModelTypeLoadInTurn() {
        VehicleDetailsActivity activity = open();
        pick(activity, R.id.year_spinner_list_item, "2018", R.id.make_spinner_list_item);
        // Choosing a real year is what makes the edit and button areas appear.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_area).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_area).getVisibility());
        Spinner makes = spinner(activity, R.id.make_spinner_list_item);
        // A header row plus the two makes the stub returns for this type and year.
        assertEquals(3, makes.getCount());
        assertEquals("-- Make --", makes.getItemAtPosition(0).toString());
        assertEquals("TOYOTA", makes.getItemAtPosition(1).toString());

        pick(activity, R.id.make_spinner_list_item, "TOYOTA", R.id.model_spinner_list_item);
        Spinner models = spinner(activity, R.id.model_spinner_list_item);
        assertTrue(models.isEnabled());
        assertEquals(3, models.getCount());

        pick(activity, R.id.model_spinner_list_item, "COROLLA", R.id.model_type_spinner_list_item);
        Spinner modelTypes = spinner(activity, R.id.model_type_spinner_list_item);
        assertTrue(modelTypes.isEnabled());
        assertEquals(3, modelTypes.getCount());

        pick(activity, R.id.model_type_spinner_list_item, "Corolla 1.8 Exclusive", 0);
        // Both prices come from the chosen model type, with no request after the pick.
        assertEquals("205000", text(activity, R.id.trading_price_edit_text_list_item));
        assertEquals("240000", text(activity, R.id.retail_price_edit_text_list_item));

        // Putting the model back to its header drops the dependent model type list and disables
        // it.
        pick(activity, R.id.model_spinner_list_item, "-- Model --", 0);
        assertNull(modelTypes.getAdapter());
        assertFalse(modelTypes.isEnabled());
    }

    @Test
    public void failedMakeLoadShowsAlert() {
        // The stub is stopped before the screen opens, so the make request sent after a year is
        // chosen fails.
        backend.stop();
        VehicleDetailsActivity activity = open();
        // Position 1 is the first real year. pick is not used because it would wait for a make
        // list that never loads.
        spinner(activity, R.id.year_spinner_list_item).setSelection(1);
        assertEquals(activity.getString(R.string.load_make_error), alertMessage());
    }

    @Test
    public void nextListsWhatIsMissingOrStoresTheFormAndGoesOn() {
        VehicleDetailsActivity activity = open();
        idleUntil(() -> true);
        // With nothing chosen, Next lists each missing field in form order, one "- " line each
        // under a heading, marks the fields as required and stores nothing.
        shadowOf(activity).clickMenuItem(R.id.action_next);
        assertEquals("All input required, missing:\n\n- Year\n- Make\n- Model\n- Model Type\n- Reg No\n- Vin No"
                + "\n- Engine No\n- Asking Price\n- Mileage", alertMessage());
        assertEquals(activity.getString(R.string.required), ((EditText) activity.findViewById(R.id.mileage_edit_text_list_item)).getError());
        assertNull(SessionVariables.vehicleDetails);

        // A second screen is used for the valid case; the session still has no stored details from
        // the failed attempt.
        VehicleDetailsActivity complete = openAtCorolla();
        int[] fields = {R.id.reg_no_edit_text_list_item, R.id.vin_no_edit_text_list_item, R.id.engine_no_edit_text_list_item,
                R.id.asking_price_edit_text_list_item, R.id.mileage_edit_text_list_item};
        // Any non-empty text passes the required check, so every free text field gets "1".
        for (int field : fields) {
            ((EditText) complete.findViewById(field)).setText("1");
        }
        shadowOf(complete).clickMenuItem(R.id.action_next);
        assertEquals(AccidentDetailsActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        // The stored model type is a value other than the description the spinner shows, and the
        // asking price is stored as typed.
        assertEquals("60010120", SessionVariables.vehicleDetails.getModelType());
        assertEquals("1", SessionVariables.vehicleDetails.getAskingPrice());
    }

    @Test
    public void backStoresTheFormAndReopeningRestoresIt() {
        VehicleDetailsActivity activity = openAtCorolla();
        ((EditText) activity.findViewById(R.id.reg_no_edit_text_list_item)).setText("CA 123-456");
        // Back stores the type key and year on their own, and the model as type, make and model
        // joined with "|".
        activity.onBackPressed();
        assertEquals("CAR", SessionVariables.selectedType);
        assertEquals("2018", SessionVariables.selectedYear);
        assertEquals("CAR|TOYOTA|COROLLA", SessionVariables.vehicleDetails.getModel());
        assertEquals("60010120", SessionVariables.vehicleDetails.getModelType());

        // A new screen reads the same static session and rebuilds the form from it.
        VehicleDetailsActivity again = open();
        // The restore reloads each list in turn, so the wait is for the last list and for every
        // dialog to close.
        idleUntil(() -> spinner(again, R.id.model_type_spinner_list_item).getAdapter() != null && noDialog(again));
        assertEquals("2018", selected(again, R.id.year_spinner_list_item));
        // The typed registration comes back exactly, spaces and hyphen included.
        assertEquals("CA 123-456", text(again, R.id.reg_no_edit_text_list_item));
        assertEquals("TOYOTA", selected(again, R.id.make_spinner_list_item));
        assertEquals("COROLLA", selected(again, R.id.model_spinner_list_item));
        assertEquals("Corolla 1.8 Exclusive", selected(again, R.id.model_type_spinner_list_item));
        assertEquals("205000", text(again, R.id.trading_price_edit_text_list_item));
    }

    @Test
    public void rotationAndProcessDeathKeepListsAndSelectionsWithoutRequests() {
        // The controller is kept so the same activity can be recreated and its state saved.
        ActivityController<VehicleDetailsActivity> controller = Robolectric.buildActivity(VehicleDetailsActivity.class).setup();
        VehicleDetailsActivity activity = controller.get();
        pick(activity, R.id.year_spinner_list_item, "2018", R.id.make_spinner_list_item);
        // Changing the type after the year reloads the makes for that type, and the third entry
        // shows that the list changed.
        pick(activity, R.id.vehicle_type_spinner_list_item, "Bakkie", R.id.make_spinner_list_item);
        assertEquals("FORD", spinner(activity, R.id.make_spinner_list_item).getItemAtPosition(2).toString());
        pick(activity, R.id.make_spinner_list_item, "TOYOTA", R.id.model_spinner_list_item);
        pick(activity, R.id.model_spinner_list_item, "HILUX", R.id.model_type_spinner_list_item);
        pick(activity, R.id.model_type_spinner_list_item, "Hilux 2.8 GD-6 Raider", 0);
        // From here on any request would fail and show an alert, so the later checks prove the
        // lists came from saved state.
        backend.stop();

        // recreate rebuilds the activity the way a configuration change such as rotation does.
        VehicleDetailsActivity rotated = controller.recreate().get();
        idleUntil(() -> true);
        assertNotSame(activity, rotated);
        // No progress dialog or alert means recreation sent no request.
        assertTrue(noDialog(rotated));
        assertEquals("Bakkie", selected(rotated, R.id.vehicle_type_spinner_list_item));
        assertEquals("2018", selected(rotated, R.id.year_spinner_list_item));
        assertEquals("TOYOTA", selected(rotated, R.id.make_spinner_list_item));
        assertEquals("HILUX", selected(rotated, R.id.model_spinner_list_item));
        assertEquals("Hilux 2.8 GD-6 Raider", selected(rotated, R.id.model_type_spinner_list_item));
        // The year is still chosen, so the edit area stays visible.
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.edit_area).getVisibility());

        // After the process was killed, the saved state comes back from a parcel.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // A round trip through a parcel keeps only what was really written into the bundle, as
        // after process death, where reusing the same Bundle object would pass live objects along.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the activity's class loader, the app's own parcelable classes in the bundle
        // could not be read back.
        restored.setClassLoader(rotated.getClassLoader());
        // setup(restored) hands the bundle to creation, just as the system does when it restarts a
        // killed process.
        VehicleDetailsActivity revived = Robolectric.buildActivity(VehicleDetailsActivity.class).setup(restored).get();
        idleUntil(() -> true);
        // The backend is still down, so these selections can only have come from the parcel.
        assertEquals("HILUX", selected(revived, R.id.model_spinner_list_item));
        assertEquals("Hilux 2.8 GD-6 Raider", selected(revived, R.id.model_type_spinner_list_item));
    }
}
