package com.solretor.beginnerkurdish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    <T extends Activity> T next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    CardDatabase db() {
        return new CardDatabase(app).open();
    }

    String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void startOnFreshInstallShowsDayZeroStoresDaysAndOpensLearn() throws Exception {
        Op op = launch();
        assertEquals("Day 0", text(op, R.id.mod_t));
        long today = db().toJulianDay(Calendar.getInstance().getTimeInMillis() / 1000);
        Cursor settings = db().getSettings();
        assertEquals(today, settings.getLong(1));
        assertEquals(today, settings.getLong(2));
        idle(1000);
        assertEquals("0 words learnt.", text(op, R.id.mod_c));
        idle(800);
        assertEquals(Bp.class, next(op).getClass());
    }
}
