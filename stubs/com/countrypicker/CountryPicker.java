// Stand-in for CountryPicker's CountryPicker: a support DialogFragment holding its title.
package com.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows no country list, unlike the library's searchable picker.
 */
public class CountryPicker extends DialogFragment {

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }
}
