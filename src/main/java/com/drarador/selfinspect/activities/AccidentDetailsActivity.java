package com.drarador.selfinspect.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The next screen of the self-inspection flow, opened by Next on the vehicle details screen.
 */
public class AccidentDetailsActivity extends AppCompatActivity
{
}
