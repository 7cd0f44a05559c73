/*
 * Collects a vehicle's details through a chain of dropdowns (vehicle type and year, then make,
 * model and model type) plus text fields, and stores them in SessionVariables before opening
 * AccidentDetailsActivity. Each dependent list is fetched over HTTP with Volley and starts with a
 * "-1" placeholder, and changing a parent empties the lists below it. The autoLoadChildren flag
 * stops selection callbacks from starting those fetches while the code makes selections itself.
 * Orientation is locked for each asynchronous step and unlocked when it ends, and one
 * DialogFragment field holds whichever progress or alert dialog was shown last. A camera scan
 * fills identity fields and then a VIN lookup selects make, model and model type through the same
 * loaders.
 */
package com.drarador.selfinspect.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drarador.selfinspect.R;
import com.drarador.selfinspect.customcomponents.adapters.OptionListArrayAdapter;
import com.drarador.selfinspect.dataobjects.ModelTypeOption;
import com.drarador.selfinspect.dataobjects.SimpleOption;
import com.drarador.selfinspect.dataobjects.VehicleDetails;
import com.drarador.selfinspect.models.HTTPModel;
import com.drarador.selfinspect.utils.AlertDialogFragment;
import com.drarador.selfinspect.utils.DialogUtil;
import com.drarador.selfinspect.utils.KeyValuePair;
import com.drarador.selfinspect.utils.SessionVariables;
import com.drarador.selfinspect.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailsActivity extends AppCompatActivity
{
	/**
	 * Tag under which every progress and alert dialog of this screen is shown.
	 */
	private static final String  DIALOG_TAG                 = "VEHICLE_DIALOG";
	private Spinner              modelTypeListItem;
	private Spinner              yearListItem;
	private Spinner              modelListItem;
	private Spinner              makeListItem;
	private Spinner              vehicleTypeListItem;
	private EditText             regNoEditTextItem;
	private EditText             vinNoEditTextItem;
	private EditText             engineNoEditTextItem;
	private EditText             validEditTextItem;
	private EditText             askingPriceEditTextItem;
	private EditText             mileageEditTextItem;
	private EditText             tradePriceEditTextItem;
	private EditText             retailPriceEditTextItem;
	/**
	 * Most recently shown dialog; each loader stores a progress dialog here, and its callback
	 * dismisses whatever the field holds at that moment and may replace it with an alert.
	 */
	private DialogFragment       mDialog;
	/**
	 * Option lists behind the spinners, kept in step with each spinner's adapter so that a spinner
	 * position indexes the matching list; every list here gets its "-1" placeholder at index 0
	 * when it is filled.
	 */
	private List<SimpleOption>   years          = new ArrayList<>();
	private List<SimpleOption>   makes          = new ArrayList<>();
	private List<SimpleOption>   models         = new ArrayList<>();
	/**
	 * Model type entries also carry a trade and a retail price, which the model type listener
	 * copies into the price fields.
	 */
	private List<ModelTypeOption> modelTypes    = new ArrayList<>();
	/**
	 * Request code that onActivityResult matches to recognise the scanner's result.
	 */
	private static final int SCAN_ACTIVITY_REQUEST_CODE = 2;
	/**
	 * Request code for the camera permission, matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA             = 1;
	/**
	 * While false, selection callbacks skip the network loads of child lists; it is cleared during
	 * onCreate and while loadSpinnersFromPreExistingData selects entries itself, and each of those
	 * paths sets it back to true when it ends.
	 */
	private boolean              autoLoadChildren       = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Orientation stays locked until the initial make load or the state restore finishes; each
		// branch of onCreate below ends in unlockOrientation, directly or through a load callback.
		Utils.lockCurrentOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_details);
		vehicleTypeListItem = findViewById(R.id.vehicle_type_spinner_list_item);
		yearListItem = findViewById(R.id.year_spinner_list_item);
		modelListItem = findViewById(R.id.model_spinner_list_item);
		makeListItem = findViewById(R.id.make_spinner_list_item);
		modelTypeListItem = findViewById(R.id.model_type_spinner_list_item);
		regNoEditTextItem = findViewById(R.id.reg_no_edit_text_list_item);
		vinNoEditTextItem = findViewById(R.id.vin_no_edit_text_list_item);
		engineNoEditTextItem = findViewById(R.id.engine_no_edit_text_list_item);
		validEditTextItem = findViewById(R.id.valid_edit_text_list_item);
		tradePriceEditTextItem = findViewById(R.id.trading_price_edit_text_list_item);
		retailPriceEditTextItem = findViewById(R.id.retail_price_edit_text_list_item);
		askingPriceEditTextItem = findViewById(R.id.asking_price_edit_text_list_item);
		mileageEditTextItem = findViewById(R.id.mileage_edit_text_list_item);
		// Cleared before any spinner is filled so that selections made during setup cannot trigger
		// loads; the branches further down turn it back on.
		autoLoadChildren = false;
		vehicleTypeListItem.setAdapter(
				new OptionListArrayAdapter(VehicleDetailsActivity.this, SessionVariables.vehicleTypes.toArray(new SimpleOption[SessionVariables.vehicleTypes.size()])));
		// After recreation the saved position is restored; on a fresh start the type identifier
		// stored by onBackPressed, if any, is looked up in the session's type list and selected
		// without animation.
		if (savedInstanceState != null)
		{
			vehicleTypeListItem.setSelection(savedInstanceState.getInt("vehicle_type_selection", -1));
		} else
		{
			if (SessionVariables.selectedType != null && !SessionVariables.selectedType.isEmpty())
			{
				for (int i = 0; i < SessionVariables.vehicleTypes.size(); i++)
				{
					if (SessionVariables.selectedType.equals(SessionVariables.vehicleTypes.get(i).getIdentifier()))
					{
						vehicleTypeListItem.setSelection(i, false);
						break;
					}
				}
			}
		}
		// Index 0 is the placeholder, index 1 the current year, and each following index one year
		// earlier down to 1987, so the list holds the current year minus 1987 plus 2 entries.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		years.add(new SimpleOption("-1", "-- Year --"));
		while (year >= 1987)
		{
			years.add(
					new SimpleOption(String.format(Locale.ENGLISH, "%d", year), String.format(Locale.ENGLISH, "%d", year)));
			year--;
		}
		yearListItem.setAdapter(new OptionListArrayAdapter(VehicleDetailsActivity.this, years.toArray(new SimpleOption[years.size()])));
		if (savedInstanceState != null)
		{
			yearListItem.setSelection(savedInstanceState.getInt("year_selection", -1));
			// A restored real year means the input areas were visible before recreation, so they
			// are shown again.
			if (years.size() > 0 && !(years.get(yearListItem.getSelectedItemPosition()).getIdentifier().equals("-1")))
			{
				setEditAreaVisible(true);
			}
		} else
		{
			// Year identifiers are the year's own digits, so the stored selectedYear string is
			// compared directly against them.
			if (SessionVariables.selectedYear != null && !SessionVariables.selectedYear.isEmpty())
			{
				for (int i = 0; i < years.size(); i++)
				{
					if (SessionVariables.selectedYear.equals(years.get(i).getIdentifier()))
					{
						yearListItem.setSelection(i, false);
						break;
					}
				}
			}
		}
		// Each selection listener is attached in a posted Runnable, so it is registered after the
		// work already queued on the main thread instead of during onCreate itself.
		vehicleTypeListItem.post(new Runnable()
		{
			public void run()
			{
				vehicleTypeListItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
					{
						Log.i("SpinnerListItem", "onItemSelected: " + position);
						// A type change only matters once a real year is chosen: makes for the new
						// type are fetched when autoLoadChildren allows, and models and model
						// types are emptied and disabled because they belonged to the previous
						// choice.
						if (years.size() <= 0 || !years.get(yearListItem.getSelectedItemPosition()).getIdentifier().equals("-1"))
						{
							setEditAreaVisible(true);
							if (autoLoadChildren)
							{
								Utils.lockCurrentOrientation(VehicleDetailsActivity.this);
								loadMakes(new LoadListCompleteListener()
								{
									@Override
									public void onLoadListComplete(boolean success)
									{
										Utils.unlockOrientation(VehicleDetailsActivity.this);
									}
								});
							}
							modelTypeListItem.setAdapter(null);
							modelTypes.clear();
							modelTypeListItem.setEnabled(false);
							modelListItem.setAdapter(null);
							models.clear();
							modelListItem.setEnabled(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						Log.i("SpinnerListItem", "Nothing selected.");
					}
				});
			}
		});
		yearListItem.post(new Runnable()
		{
			public void run()
			{
				yearListItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
					{
						Log.i("SpinnerListItem", "onItemSelected: " + position);
						// Picking the year placeholder hides the input areas; any real year shows
						// them, refetches makes and empties the model and model type spinners the
						// same way a type change does.
						if (years.size() > 0 && years.get(position).getIdentifier().equals("-1"))
						{
							setEditAreaVisible(false);
						}
						else
						{
							setEditAreaVisible(true);
							if (autoLoadChildren)
							{
								Utils.lockCurrentOrientation(VehicleDetailsActivity.this);
								loadMakes(new LoadListCompleteListener()
								{
									@Override
									public void onLoadListComplete(boolean success)
									{
										Utils.unlockOrientation(VehicleDetailsActivity.this);
									}
								});
							}
							modelTypeListItem.setAdapter(null);
							modelTypes.clear();
							modelTypeListItem.setEnabled(false);
							modelListItem.setAdapter(null);
							models.clear();
							modelListItem.setEnabled(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						Log.i("SpinnerListItem", "Nothing selected.");
					}
				});
			}
		});
		modelListItem.post(new Runnable()
		{
			public void run()
			{
				modelListItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
					{
						Log.i("SpinnerListItem", "onItemSelected: " + position);
						// Only a real model starts a model type fetch; the model type spinner is
						// enabled when that fetch ends, whether it succeeded or not.
						if (autoLoadChildren && models.size() > 0 && !models.get(position).getIdentifier().equals("-1"))
						{
							Utils.lockCurrentOrientation(VehicleDetailsActivity.this);
							loadModelTypes(new LoadListCompleteListener()
							{
								@Override
								public void onLoadListComplete(boolean success)
								{
									modelTypeListItem.setEnabled(true);
									Utils.unlockOrientation(VehicleDetailsActivity.this);
								}
							});
						}
						// Returning to the model placeholder disables and empties the model types,
						// which depended on the previous model.
						if (models.get(position).getIdentifier().equals("-1"))
						{
							modelTypeListItem.setEnabled(false);
							modelTypeListItem.setAdapter(null);
							modelTypes.clear();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						Log.i("SpinnerListItem", "Nothing selected.");
					}
				});
			}
		});
		makeListItem.post(new Runnable()
		{
			public void run()
			{
				makeListItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
					{
						Log.i("SpinnerListItem", "onItemSelected: " + position);
						// A real make fetches its models; when that ends, models are enabled and
						// model types are emptied, since they belonged to the previous model.
						if (autoLoadChildren && makes.size() > 0 && !makes.get(position).getIdentifier().equals("-1"))
						{
							Utils.lockCurrentOrientation(VehicleDetailsActivity.this);
							loadModels(new LoadListCompleteListener()
							{
								@Override
								public void onLoadListComplete(boolean success)
								{
									modelListItem.setEnabled(true);
									modelTypeListItem.setAdapter(null);
									modelTypes.clear();
									modelTypeListItem.setEnabled(false);
									Utils.unlockOrientation(VehicleDetailsActivity.this);
								}
							});
						}
						// Returning to the make placeholder disables and empties the models.
						if (makes.size() > 0 && makes.get(position).getIdentifier().equals("-1"))
						{
							modelListItem.setEnabled(false);
							modelListItem.setAdapter(null);
							models.clear();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						Log.i("SpinnerListItem", "Nothing selected.");
					}
				});
			}
		});
		modelTypeListItem.post(new Runnable()
		{
			public void run()
			{
				modelTypeListItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
					{
						Log.i("SpinnerListItem", "ModelType: " + position);
						Log.i("SpinnerListItem", "ModelType: " + modelTypes.get(position).getIdentifier());
						// The chosen entry's prices fill the two price fields; the placeholder
						// carries empty prices, so picking it clears them.
						tradePriceEditTextItem.setText(modelTypes.get(position).getTradePrice());
						retailPriceEditTextItem.setText(modelTypes.get(position).getRetailPrice());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						Log.i("SpinnerListItem", "Nothing selected.");
					}
				});
			}
		});
		// The scan button goes through the camera permission check before the scanner opens.
		findViewById(R.id.button_scan_car_license).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openScannerWithPermissionCheck();
			}
		});
		if (savedInstanceState == null)
		{
			// Makes can only be fetched when a real year is already selected, which on a fresh
			// start happens when onBackPressed stored one earlier.
			if (years.size() > 0 && !years.get(yearListItem.getSelectedItemPosition()).getIdentifier().equals("-1"))
			{
				loadMakes(new LoadListCompleteListener()
				{
					@Override
					public void onLoadListComplete(boolean success)
					{
						// Models and model types stay disabled until
						// loadSpinnersFromPreExistingData or a user selection fills them.
						modelTypeListItem.setEnabled(false);
						modelListItem.setEnabled(false);
						// Details stored by an earlier back press or Next hold full identifiers,
						// so fromScan is false and no prefixes are added; that method unlocks
						// orientation and turns autoLoadChildren back on.
						if (SessionVariables.vehicleDetails != null)
						{
							vinNoEditTextItem.setText(SessionVariables.vehicleDetails.getVinNo());
							mileageEditTextItem.setText(SessionVariables.vehicleDetails.getMileage());
							regNoEditTextItem.setText(SessionVariables.vehicleDetails.getRegNo());
							engineNoEditTextItem.setText(SessionVariables.vehicleDetails.getEngineNo());
							validEditTextItem.setText(SessionVariables.vehicleDetails.getLicenseDiscValidDate());
							askingPriceEditTextItem.setText(SessionVariables.vehicleDetails.getAskingPrice());
							loadSpinnersFromPreExistingData(SessionVariables.vehicleDetails.getMake(), SessionVariables.vehicleDetails.getModel(),
									SessionVariables.vehicleDetails.getModelType(), false, null);
						} else
						{
							autoLoadChildren = true;
							Utils.unlockOrientation(VehicleDetailsActivity.this);
						}
					}
				});
			} else
			{
				autoLoadChildren = true;
				Utils.unlockOrientation(VehicleDetailsActivity.this);
			}
		} else
		{
			// Lists are restored from the bundle instead of fetched again, and each spinner gets
			// its saved position back.
			SimpleOption[] makesBasic = typedArray(savedInstanceState.getParcelableArray("makes"), SimpleOption[].class);
			if (makesBasic != null)
			{
				Collections.addAll(makes, makesBasic);
				makeListItem.setAdapter(new OptionListArrayAdapter(VehicleDetailsActivity.this, makesBasic));
				makeListItem.setSelection(savedInstanceState.getInt("make_selection", -1));
			}
			SimpleOption[] modelsBasic = typedArray(savedInstanceState.getParcelableArray("models"), SimpleOption[].class);
			if (modelsBasic != null)
			{
				Collections.addAll(models, modelsBasic);
				modelListItem.setAdapter(new OptionListArrayAdapter(VehicleDetailsActivity.this, modelsBasic));
				modelListItem.setSelection(savedInstanceState.getInt("model_selection", -1));
			}
			// A model or model type list that was saved empty leaves its spinner disabled.
			if (modelsBasic == null || modelsBasic.length == 0)
			{
				modelListItem.setEnabled(false);
			}
			ModelTypeOption[] modelTypesBasic = typedArray(savedInstanceState.getParcelableArray("modelTypes"), ModelTypeOption[].class);
			if (modelTypesBasic != null)
			{
				Collections.addAll(modelTypes, modelTypesBasic);
				modelTypeListItem.setAdapter(new OptionListArrayAdapter(VehicleDetailsActivity.this, modelTypesBasic));
				modelTypeListItem.setSelection(savedInstanceState.getInt("model_type_selection", -1));
			}
			if (modelTypesBasic == null || modelTypesBasic.length == 0)
			{
				modelTypeListItem.setEnabled(false);
			}
			Utils.unlockOrientation(VehicleDetailsActivity.this);
			autoLoadChildren = true;
		}
		// Runs for both paths: a preselected or restored real year shows the input areas; with the
		// placeholder the areas keep their layout visibility.
		if (!(years.get(yearListItem.getSelectedItemPosition()).getIdentifier().equals("-1")))
		{
			setEditAreaVisible(true);
		}
	}
	/**
	 * After process death a saved array comes back as a plain Parcelable[], so it is copied into
	 * the given array type. A missing array stays null.
	 */
	private static <T> T[] typedArray(Parcelable[] parcels, Class<T[]> type)
	{
		// Arrays.copyOf with a target class builds a new array of that component type, so each
		// element must be an instance of it.
		return parcels == null ? null : Arrays.copyOf(parcels, parcels.length, type);
	}
	/**
	 * Opens the scanner at once when camera permission is held; otherwise the outcome of the
	 * request arrives in onRequestPermissionsResult, which opens the scanner on a grant.
	 */
	private void openScannerWithPermissionCheck()
	{
		if (ActivityCompat.checkSelfPermission(VehicleDetailsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			// Camera permission has been granted
			startScanner();
		} else
		{
			requestCameraPermission(VehicleDetailsActivity.this);
		}
	}
	/**
	 * The context is cast to Activity for the permission calls; the one caller passes this
	 * activity.
	 */
	private void requestCameraPermission(final Context context)
	{
		// When a rationale is due, the request is made only after the user confirms the
		// explanatory dialog.
		if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
				Manifest.permission.CAMERA))
		{

			// Provide an additional rationale to the user if the permission was not
			// granted and the user would benefit from additional context for the use
			// of the permission. For example if the user has previously denied the
			// permission.
			DialogUtil.showAlertDialog(context,
					"This app needs permission to use the camera to scan and take photos","Allow", new DialogUtil.OnDialogCompleteListener()
					{
						@Override
						public void onDialogComplete()
						{
							ActivityCompat
									.requestPermissions((Activity)context, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
						}
					}).show();

		} else
		{

			// Camera permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}
	}
	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults)
	{
		// Only the camera request code is handled; a single granted result opens the scanner, and
		// any other request code returns without reaching super.
		switch (requestCode)
		{
			case REQUEST_CAMERA:
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// We have permission to use the camera
					startScanner();
				} else
				{
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				return;
		}
	}
	private void startScanner()
	{
		// Orientation stays locked until onActivityResult, which unlocks it on each path or hands
		// over to loadVehicleDetailsByVin, which unlocks it when its lookup ends.
		Utils.lockCurrentOrientation(VehicleDetailsActivity.this);
		Intent intent = new Intent(this, ActivityCapture.class);
		// The capture screen receives its help text as the "helpLabel" extra.
		intent.putExtra("helpLabel", getString(R.string.vehicle_scan_help_label));
		startActivityForResult(intent, SCAN_ACTIVITY_REQUEST_CODE);
	}
	private void setEditAreaVisible(boolean visible)
	{
		if (visible)
		{
			findViewById(R.id.button_area).setVisibility(View.VISIBLE);
			findViewById(R.id.edit_area).setVisibility(View.VISIBLE);
		} else
		{
			findViewById(R.id.button_area).setVisibility(View.GONE);
			findViewById(R.id.edit_area).setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// check that it is the scanner activity with an OK result
		if (requestCode == SCAN_ACTIVITY_REQUEST_CODE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String result = data.getStringExtra("result_string");
				// String.split drops trailing empty parts, so "a%b%c%%" gives 3 parts rather than
				// 5; a result with empty trailing fields therefore fails the count check.
				String[] resultArray = result.split("%");
				// Only a result of exactly 15 parts is used; parts 6, 12, 13 and 14 go into the
				// reg, VIN, engine and valid fields, and any errors left by a failed checkComplete
				// on them are cleared.
				if (resultArray.length == 15)
				{
					for (int i = 0; i < resultArray.length; i++)
					{
						Log.i("LOG", "part " + i + ": " + resultArray[i]);
					}
					regNoEditTextItem.setText(resultArray[6]);
					regNoEditTextItem.setError(null);
					vinNoEditTextItem.setText(resultArray[12]);
					vinNoEditTextItem.setError(null);
					engineNoEditTextItem.setText(resultArray[13]);
					engineNoEditTextItem.setError(null);
					validEditTextItem.setText(resultArray[14]);
					validEditTextItem.setError(null);
					// The scanned VIN then drives the make, model and model type lookup; that call
					// locks orientation again and unlocks it when finished.
					loadVehicleDetailsByVin(resultArray[12]);
				}
				else
				{
					// Any other part count is reported as an invalid scan, and the lock taken in
					// startScanner ends here.
					mDialog = AlertDialogFragment.newAlertInstance(getString(R.string.app_name), getString(R.string.invalid_scan));
					mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
					Utils.unlockOrientation(VehicleDetailsActivity.this);
				}
				Log.i("LOG", "onActivityResult: " + result);
			} else
			{
				// A cancelled or failed scan only releases the orientation lock.
				Utils.unlockOrientation(VehicleDetailsActivity.this);
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_vehicle_details, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Only the Next action is handled here; when every required input is present the choices
		// are stored as identifiers and the next screen opens, otherwise checkComplete has already
		// marked the fields and shown the alert.
		if (id == R.id.action_next)
		{
			Log.i("optionSelected", "onOptionsItemSelected: Next");
			if (checkComplete())
			{
				SessionVariables.vehicleDetails = new VehicleDetails(
						SessionVariables.vehicleTypes.get(vehicleTypeListItem.getSelectedItemPosition()).getIdentifier(),
						years.get(yearListItem.getSelectedItemPosition()).getIdentifier(),
						makes.get(makeListItem.getSelectedItemPosition()).getIdentifier(),
						models.get(modelListItem.getSelectedItemPosition()).getIdentifier(),
						modelTypes.get(modelTypeListItem.getSelectedItemPosition()).getIdentifier(),
						regNoEditTextItem.getText().toString(),
						vinNoEditTextItem.getText().toString(),
						engineNoEditTextItem.getText().toString(),
						validEditTextItem.getText().toString(),
						askingPriceEditTextItem.getText().toString(),
						mileageEditTextItem.getText().toString()
				);
				Intent intent = new Intent(VehicleDetailsActivity.this, AccidentDetailsActivity.class);
				startActivity(intent);
			}
		}
		// Every item, handled or not, also goes through the default handling, whose result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Checks each required input, marks every failing one with an error and lists it in a single
	 * alert, so the user sees all gaps at once instead of one at a time.
	 */
	private boolean checkComplete()
	{
		boolean complete = true;
		StringBuilder missingFieldsText = new StringBuilder("All input required, missing:\n");
		if (vehicleTypeListItem.getSelectedItemPosition() < 0)
		{
			complete = false;
			missingFieldsText.append("\n- Vehicle Type");
			Utils.setErrorForSpinner(vehicleTypeListItem, getString(R.string.required));
		}
		// A spinner fails when nothing is selected (position below 0) or its selection is a "-1"
		// placeholder; for example a make spinner left on "-- Make --" adds "- Make" to the
		// message.
		if (yearListItem.getSelectedItemPosition() < 0 || (years.size() > 0 && years.get(yearListItem.getSelectedItemPosition()).getIdentifier().equals("-1")))
		{
			complete = false;
			missingFieldsText.append("\n- Year");
			Utils.setErrorForSpinner(yearListItem, getString(R.string.required));
		}
		if (makeListItem.getSelectedItemPosition() < 0 || (makes.size() > 0 && makes.get(makeListItem.getSelectedItemPosition()).getIdentifier().equals("-1")))
		{
			complete = false;
			missingFieldsText.append("\n- Make");
			Utils.setErrorForSpinner(makeListItem, getString(R.string.required));
		}
		if (modelListItem.getSelectedItemPosition() < 0 || (models.size() > 0 && models.get(modelListItem.getSelectedItemPosition()).getIdentifier().equals("-1")))
		{
			complete = false;
			missingFieldsText.append("\n- Model");
			Utils.setErrorForSpinner(modelListItem, getString(R.string.required));
		}
		if (modelTypeListItem.getSelectedItemPosition() < 0 || (modelTypes.size() > 0 && modelTypes.get(modelTypeListItem.getSelectedItemPosition()).getIdentifier().equals("-1")))
		{
			complete = false;
			missingFieldsText.append("\n- Model Type");
			Utils.setErrorForSpinner(modelTypeListItem, getString(R.string.required));
		}
		// Text fields fail when empty after trimming, so a field holding only spaces counts as
		// missing; the valid field is not among the checked ones.
		if (regNoEditTextItem.getText().toString().trim().isEmpty())
		{
			complete = false;
			missingFieldsText.append("\n- Reg No");
			regNoEditTextItem.setError(getString(R.string.required));
		}
		if (vinNoEditTextItem.getText().toString().trim().isEmpty())
		{
			complete = false;
			missingFieldsText.append("\n- Vin No");
			vinNoEditTextItem.setError(getString(R.string.required));
		}
		if (engineNoEditTextItem.getText().toString().trim().isEmpty())
		{
			complete = false;
			missingFieldsText.append("\n- Engine No");
			engineNoEditTextItem.setError(getString(R.string.required));
		}
		if (askingPriceEditTextItem.getText().toString().trim().isEmpty())
		{
			complete = false;
			missingFieldsText.append("\n- Asking Price");
			askingPriceEditTextItem.setError(getString(R.string.required));
		}
		if (mileageEditTextItem.getText().toString().trim().isEmpty())
		{
			complete = false;
			missingFieldsText.append("\n- Mileage");
			mileageEditTextItem.setError(getString(R.string.required));
		}
		if (!complete)
		{
			mDialog = AlertDialogFragment.newAlertInstance(getString(R.string.app_name), missingFieldsText.toString());
			mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
		}
		return complete;
	}
	/**
	 * Fetches the makes for the selected vehicle type and year; makes is cleared before the
	 * request, so while it is in flight the list is empty even though the spinner still shows its
	 * old adapter.
	 */
	private void loadMakes( @Nullable final LoadListCompleteListener completionListener)
	{
		mDialog = AlertDialogFragment.newProgressInstance(getString(R.string.load_make));
		mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
		makes.clear();
		// The query names the list wanted ("make") and passes the selected type and year
		// identifiers plus the session's one-time pin.
		String url = HTTPModel.buildURL(SessionVariables.api, HTTPModel.URL_VEHICLE_DATA_EXTENSION, new KeyValuePair[]{
				new KeyValuePair("type", "make"),
				new KeyValuePair("vehicle_type", SessionVariables.vehicleTypes.get(vehicleTypeListItem.getSelectedItemPosition()).getIdentifier()),
				new KeyValuePair("year", years.get(yearListItem.getSelectedItemPosition()).getIdentifier()),
				new KeyValuePair("one_time_pin", SessionVariables.otp)
		});
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i("LOG", "loadMakes onSuccess: " + response);
				try
				{
					// The placeholder is added only once the body parses as a JSON array; a parse
					// error part-way keeps the entries read so far, and the listener still
					// receives true.
					JSONArray json = new JSONArray(response);
					makes.add(new SimpleOption("-1", "-- Make --"));
					for (int index = 0; index < json.length(); index++)
					{
						JSONObject make = json.getJSONObject(index);
						makes.add(new SimpleOption(make.getString("id"),make.getString("description")));
					}
				} catch (JSONException e)
				{
				}
				// A new adapter built from the list replaces the old one, which puts the spinner
				// back on its first entry.
				makeListItem.setAdapter(new OptionListArrayAdapter(VehicleDetailsActivity.this, makes.toArray(new SimpleOption[makes.size()])));
				mDialog.dismiss();
				if (completionListener != null)
				{
					completionListener.onLoadListComplete(true);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// On a network error the progress dialog is replaced by an alert and the listener
				// receives false; the list stays empty.
				mDialog.dismiss();
				mDialog = AlertDialogFragment.newAlertInstance(getString(R.string.app_name), getString(R.string.load_make_error));
				mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
				if (completionListener != null)
				{
					completionListener.onLoadListComplete(false);
				}
			}
		});
		// Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
		// multiplier.
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The request joins the queue that HTTPModel returns for the application context; the
		// response arrives on the main thread, where the listeners update the views.
		HTTPModel.getRequestQueue(getApplicationContext()).add(stringRequest);
	}
	/**
	 * Fetches the models for the selected make; callers reach it only with a real make selected,
	 * since the make's identifier is read from the current position.
	 */
	private void loadModels(@Nullable final LoadListCompleteListener completionListener)
	{
		mDialog = AlertDialogFragment.newProgressInstance(getString(R.string.load_model));
		mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
		models.clear();
		// Same query as for makes, with list type "model" and the selected make's identifier
		// added.
		String url = HTTPModel.buildURL(SessionVariables.api, HTTPModel.URL_VEHICLE_DATA_EXTENSION, new KeyValuePair[]{
				new KeyValuePair("type", "model"),
				new KeyValuePair("vehicle_type", SessionVariables.vehicleTypes.get(vehicleTypeListItem.getSelectedItemPosition()).getIdentifier()),
				new KeyValuePair("year", years.get(yearListItem.getSelectedItemPosition()).getIdentifier()),
				new KeyValuePair("one_time_pin", SessionVariables.otp),
				new KeyValuePair("make", makes.get(makeListItem.getSelectedItemPosition()).getIdentifier())
		});
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i("onSuccess", "onSuccess: " + response);
				try
				{
					JSONArray json = new JSONArray(response);
					models.add(new SimpleOption("-1", "-- Model --"));
					for (int index = 0; index < json.length(); index++)
					{
						JSONObject model = json.getJSONObject(index);
						models.add(new SimpleOption(model.getString("id"),model.getString("description")));
					}
				} catch (JSONException e)
				{
				}
				modelListItem.setAdapter(new OptionListArrayAdapter(VehicleDetailsActivity.this, models.toArray(new SimpleOption[models.size()])));
				mDialog.dismiss();
				if (completionListener != null)
				{
					completionListener.onLoadListComplete(true);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mDialog.dismiss();
				mDialog = AlertDialogFragment.newAlertInstance(getString(R.string.app_name), getString(R.string.load_model_error));
				mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
				if (completionListener != null)
				{
					completionListener.onLoadListComplete(false);
				}
			}
		});
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		HTTPModel.getRequestQueue(getApplicationContext()).add(stringRequest);
	}
	/**
	 * Fetches the model types with their trade and retail prices for the selected model; callers
	 * reach it only with a real model selected.
	 */
	private void loadModelTypes(@Nullable final LoadListCompleteListener completionListener)
	{
		mDialog = AlertDialogFragment.newProgressInstance(getString(R.string.load_modeltype));
		mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
		modelTypes.clear();
		String url = HTTPModel.buildURL(SessionVariables.api, HTTPModel.URL_VEHICLE_DATA_EXTENSION, new KeyValuePair[]{
				new KeyValuePair("type", "type"),
				new KeyValuePair("vehicle_type", SessionVariables.vehicleTypes.get(vehicleTypeListItem.getSelectedItemPosition()).getIdentifier()),
				new KeyValuePair("year", years.get(yearListItem.getSelectedItemPosition()).getIdentifier()),
				new KeyValuePair("one_time_pin", SessionVariables.otp),
				new KeyValuePair("make", makes.get(makeListItem.getSelectedItemPosition()).getIdentifier()),
				new KeyValuePair("model", models.get(modelListItem.getSelectedItemPosition()).getIdentifier())
		});
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i("onSuccess", "onSuccess: " + response);
				try
				{
					JSONArray json = new JSONArray(response);
					// The placeholder carries empty prices so that selecting it clears the price
					// fields.
					modelTypes.add(new ModelTypeOption("-1", "-- Model Type --", "", ""));
					for (int index = 0; index < json.length(); index++)
					{
						JSONObject modelType = json.getJSONObject(index);
						// Each entry needs "trade_price" and "retail_price" besides "id" and
						// "description"; a missing key ends parsing at that entry.
						modelTypes.add(new ModelTypeOption(modelType.getString("id"),modelType.getString("description"),
								modelType.getString("trade_price"), modelType.getString("retail_price")));
					}
				} catch (JSONException e)
				{
				}
				modelTypeListItem.setAdapter(new OptionListArrayAdapter(VehicleDetailsActivity.this, modelTypes.toArray(new ModelTypeOption[modelTypes.size()])));
				mDialog.dismiss();
				if (completionListener != null)
				{
					completionListener.onLoadListComplete(true);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mDialog.dismiss();
				mDialog = AlertDialogFragment.newAlertInstance(getString(R.string.app_name), getString(R.string.load_modeltype_error));
				mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
				if (completionListener != null)
				{
					completionListener.onLoadListComplete(false);
				}
			}
		});
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		HTTPModel.getRequestQueue(getApplicationContext()).add(stringRequest);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Years and vehicle types are rebuilt in onCreate, so for them only the positions are
		// saved; the fetched lists are saved whole.
		super.onSaveInstanceState(outState);
		outState.putParcelableArray("makes", makes.toArray(new SimpleOption[makes.size()]));
		outState.putParcelableArray("models", models.toArray(new SimpleOption[models.size()]));
		outState.putParcelableArray("modelTypes", modelTypes.toArray(new ModelTypeOption[modelTypes.size()]));
		outState.putInt("year_selection", yearListItem.getSelectedItemPosition());
		outState.putInt("vehicle_type_selection", vehicleTypeListItem.getSelectedItemPosition());
		outState.putInt("make_selection", makeListItem.getSelectedItemPosition());
		outState.putInt("model_selection", modelListItem.getSelectedItemPosition());
		outState.putInt("model_type_selection", modelTypeListItem.getSelectedItemPosition());
	}
	/**
	 * Looks up make, model and model code for a scanned VIN and the selected year, then selects
	 * them through loadSpinnersFromPreExistingData.
	 */
	private void loadVehicleDetailsByVin(String vinNo)
	{
		Utils.lockCurrentOrientation(VehicleDetailsActivity.this);
		mDialog = AlertDialogFragment.newProgressInstance(getString(R.string.load_veh_details));
		mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
		String url = HTTPModel.buildURL(SessionVariables.api, HTTPModel.URL_VEHICLE_BY_VIN_EXTENSION, new KeyValuePair[]{
				new KeyValuePair("vin_no", vinNo),
				new KeyValuePair("year", years.get(yearListItem.getSelectedItemPosition()).getIdentifier()),
				new KeyValuePair("one_time_pin", SessionVariables.otp)
		});
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i("onSuccess", "onSuccess: " + response);
				boolean success = false;
				String model, make, mmCode;
				// The three values start empty so that keys missing from the response leave empty
				// strings.
				make = model = mmCode = "";
				try
				{
					JSONArray json = new JSONArray(response);
					// Only the first array element is read; success turns true as soon as it
					// exists, so a missing key stops parsing with that value and the later ones
					// left empty.
					if (json.length() > 0)
					{
						JSONObject data = json.getJSONObject(0);
						success = true;
						make = data.getString("make");
						model = data.getString("model");
						mmCode = data.getString("mmcode");
					}
				} catch (JSONException e)
				{
				}
				if (!success)
				{
					// An empty array or unparseable body is shown as no information found, and the
					// orientation lock ends.
					mDialog.dismiss();
					mDialog = AlertDialogFragment.newAlertInstance(getString(R.string.app_name), getString(R.string.load_no_info));
					mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
					Utils.unlockOrientation(VehicleDetailsActivity.this);
				} else
				{
					// The progress dialog is kept open and handed over, so it stays up through the
					// model and model type loads and is dismissed when that chain ends.
					autoLoadChildren = false;
					loadSpinnersFromPreExistingData(make, model, mmCode, true, mDialog);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mDialog.dismiss();
				mDialog = AlertDialogFragment.newAlertInstance(getString(R.string.app_name), getString(R.string.load_no_info));
				mDialog.show(getSupportFragmentManager(), DIALOG_TAG);
				Utils.unlockOrientation(VehicleDetailsActivity.this);
			}
		});
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		HTTPModel.getRequestQueue(getApplicationContext()).add(stringRequest);
	}
	/**
	 * Selects make, model and model type from known values, loading models and model types in
	 * turn; every path ends by dismissing the given progress dialog, unlocking orientation and
	 * turning autoLoadChildren back on.
	 */
	private void loadSpinnersFromPreExistingData(String make, final String model, final String mmCode, boolean fromScan, final DialogFragment progress)
	{
		// Kept false while this chain runs so that its own selection callbacks start no extra
		// loads.
		autoLoadChildren = false;
		String makeSel;
		// A scanned make is a bare value while make identifiers carry the vehicle type in front:
		// type "T" and make "M" give "T|M".
		if (fromScan)
		{
			makeSel = String.format("%s|%s", SessionVariables.vehicleTypes.get(vehicleTypeListItem.getSelectedItemPosition()).getIdentifier(),
					make);
		} else
		{
			makeSel = make;
		}
		// Without a match the make spinner keeps its current position, which after a fresh load is
		// the placeholder.
		for (int i = 0; i < makes.size(); i++)
		{
			if (makes.get(i).getIdentifier().equals(makeSel))
			{
				makeListItem.setSelection(i);
				break;
			}
		}
		final String finalModel;
		if (fromScan && !makes.isEmpty())
		{
			// Model identifiers nest one level deeper. With make identifier "T|M" and scanned
			// model N, the target is "T|M|N". If no make matched, the position is still the
			// placeholder's or whatever was selected before. A make list that failed to load is
			// empty, and then the scanned model stays as it is.
			finalModel = String.format("%s|%s", makes.get(makeListItem.getSelectedItemPosition()).getIdentifier(), model);
		} else
		{
			finalModel = model;
		}
		// Position 0 is the "-1" placeholder, so a position above 0 means a real make is selected
		// and models can be fetched for it, unless the make list failed to load and is empty.
		if (makeListItem.getSelectedItemPosition() > 0 && !makes.isEmpty())
		{
			// Models are fetched for the matched make; its callback tries to select the target
			// model and goes on to model types only if one was selected.
			loadModels(new LoadListCompleteListener()
			{
				@Override
				public void onLoadListComplete(boolean success)
				{
					if (success)
					{
						modelListItem.setEnabled(true);
						for (int i = 0; i < models.size(); i++)
						{
							if (models.get(i).getIdentifier().equals(finalModel))
							{
								modelListItem.setSelection(i);
								break;
							}
						}
						// After loadModels sets a fresh adapter the position starts at 0, so a
						// position above 0 means the target model was found.
						if (modelListItem.getSelectedItemPosition() > 0)
						{
							loadModelTypes(new LoadListCompleteListener()
							{
								@Override
								public void onLoadListComplete(boolean success)
								{
									if (success)
									{
										modelTypeListItem.setEnabled(true);
										// The loop has no break, so if several entries match
										// mmCode the last one stays selected.
										for (int i = 0; i < modelTypes.size(); i++)
										{
											if (modelTypes.get(i).getIdentifier().equals(mmCode))
											{
												modelTypeListItem.setSelection(i);
											}
										}
									}
									// The handed-over dialog is dismissed here rather than the
									// shared field, which may by now hold another dialog.
									if (progress != null)
									{
										progress.dismiss();
									}
									Utils.unlockOrientation(VehicleDetailsActivity.this);
									autoLoadChildren = true;
								}
							});
						} else
						{
							if (progress != null)
							{
								progress.dismiss();
							}
							Utils.unlockOrientation(VehicleDetailsActivity.this);
							autoLoadChildren = true;
						}

					} else
					{
						if (progress != null)
						{
							progress.dismiss();
						}
						Utils.unlockOrientation(VehicleDetailsActivity.this);
						autoLoadChildren = true;
					}
				}
			});
		} else
		{
			if (progress != null)
			{
				progress.dismiss();
			}
			Utils.unlockOrientation(VehicleDetailsActivity.this);
			autoLoadChildren = true;
		}
	}
	@Override
	public void onBackPressed()
	{
		// Captures the current screen so that returning to it restores the inputs; a list that was
		// never loaded yields a null identifier, and a placeholder yields "-1".
		String modelSelection = null;
		if (!models.isEmpty())
		{
			modelSelection = models.get(modelListItem.getSelectedItemPosition()).getIdentifier();
		}
		String makeSelection = null;
		if (!makes.isEmpty())
		{
			makeSelection = makes.get(makeListItem.getSelectedItemPosition()).getIdentifier();
		}
		String modelTypeSelection = null;
		if (!modelTypes.isEmpty())
		{
			modelTypeSelection = modelTypes.get(modelTypeListItem.getSelectedItemPosition()).getIdentifier();
		}
		// Unlike Next, no completeness check runs here, so partial input is stored as it stands.
		SessionVariables.vehicleDetails = new VehicleDetails(
				SessionVariables.vehicleTypes.get(vehicleTypeListItem.getSelectedItemPosition()).getIdentifier(),
				years.get(yearListItem.getSelectedItemPosition()).getIdentifier(),
				makeSelection,
				modelSelection,
				modelTypeSelection,
				regNoEditTextItem.getText().toString(),
				vinNoEditTextItem.getText().toString(),
				engineNoEditTextItem.getText().toString(),
				validEditTextItem.getText().toString(),
				askingPriceEditTextItem.getText().toString(),
				mileageEditTextItem.getText().toString()
		);
		// Type and year are stored separately so that the next onCreate can preselect them before
		// any list is fetched.
		SessionVariables.selectedType = SessionVariables.vehicleTypes.get(vehicleTypeListItem.getSelectedItemPosition()).getIdentifier();
		SessionVariables.selectedYear = years.get(yearListItem.getSelectedItemPosition()).getIdentifier();
		super.onBackPressed();
	}
	/**
	 * Called when a list fetch ends: true for any HTTP response, even one whose body did not
	 * parse, and false for a Volley error.
	 */
	interface LoadListCompleteListener
	{
		void onLoadListComplete(boolean success);
	}
}
