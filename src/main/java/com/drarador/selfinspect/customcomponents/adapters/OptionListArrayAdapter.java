/*
 * Binds a fixed array of options to a spinner with the platform's stock layouts: one row layout
 * for the closed spinner and, set at construction, the dropdown layout for the open list.
 */
package com.drarador.selfinspect.customcomponents.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.drarador.selfinspect.dataobjects.OptionInterface;

/**
 * A spinner adapter over options; each row shows the option's description (its toString).
 */
public class OptionListArrayAdapter extends ArrayAdapter<OptionInterface> {

    public OptionListArrayAdapter(Context context, OptionInterface[] options) {
        super(context, android.R.layout.simple_spinner_item, options);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
