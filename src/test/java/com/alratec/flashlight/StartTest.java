package com.alratec.flashlight;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends FlashlightTestBase {

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void storesTheChannelOnceAndOpensTheLightPageThenTheStoredOne() {
        assertTrue(FlashLightApplication.preferences.hasChannel());
        assertEquals("default", FlashLightApplication.preferences.getChannel());
        FlashLightApplication.preferences.setChannel("other");
        freshStart(true);
        assertEquals("other", FlashLightApplication.preferences.getChannel());

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(first.get().getCurrentFragment() instanceof com.alratec.flashlight.fragment.LightFragment);
        assertEquals("手电筒", ((AppCompatActivity) first.get()).getSupportActionBar().getTitle().toString());
        first.get().findViewById(R.id.fab_sos).performClick();
        first.pause().stop().destroy();

        MainActivity second = start();
        assertTrue(second.getCurrentFragment() instanceof com.alratec.flashlight.fragment.SOSFragment);
    }
}
