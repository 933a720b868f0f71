/*
 * Shows a preference screen whose entries are built from the set_preference XML resource when the
 * activity is created.
 */
package com.drabedex.android.character;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SetPreference extends PreferenceActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.set_preference);
    }
}
