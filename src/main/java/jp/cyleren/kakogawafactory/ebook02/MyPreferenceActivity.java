/*
 * Shows the settings screen built from the mysetting XML resource; MainActivity opens it with
 * request code 1 and rereads its preferences on return.
 */
package jp.cyleren.kakogawafactory.ebook02;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MyPreferenceActivity extends PreferenceActivity{
	

	    @Override
	    public void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);

	        addPreferencesFromResource(R.xml.mysetting);

	    }

}
