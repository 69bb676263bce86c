package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsVersionFromTheAppsResources() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = (TextView) activity.findViewById(R.id.tv_version);
		assertEquals("Version 1.0", version.getText().toString());
	}
}
