/*
 * Checks that building a KLParticleSystem over a view adds one layer to the activity's content
 * frame next to the existing content.
 */
package com.ixleria.plugin.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KLParticleSystemTest {

	@Test
	public void theStarBurstLaysItsLayerOverTheContent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View star = new View(activity);
		activity.setContentView(star);
		new KLParticleSystem(activity, star, 1, "star.png");
		// The two children are the star view set as content and the layer added by the
		// constructor.
		assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}
}
