/*
 * Receives shared text. When the launching intent carries EXTRA_TEXT, it stores that text in the
 * static sharedText, closes itself and starts acti_alpha; without the extra it only closes.
 */
package com.jaldalia.genlang.classes;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldalia.genlang.acti_proto.acti_alpha;

public class acti_receiver extends AppCompatActivity
{

	/**
	 * Static, so the value outlives this short-lived activity and stays readable by other classes.
	 */
	public static String sharedText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if ( getIntent().hasExtra (Intent.EXTRA_TEXT))
		{
			sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);


			finish();
			Intent openMainActivity = new Intent(this, acti_alpha.class);
			startActivity(openMainActivity);
		}
		else
		{
			// Without EXTRA_TEXT the activity just closes and sharedText keeps its earlier value.
			finish();
		}
	}
}
