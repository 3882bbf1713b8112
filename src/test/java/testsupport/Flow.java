package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the SDK's threads talk to the stand-in server. */
public final class Flow {
    private Flow() {
    }

    /** Idles the main looper (its clock moving with real time) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // Gives up after 30 seconds of real time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Advances the looper's clock by 50 ms and runs the tasks that come due. The real
            // sleep below keeps this clock in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after idling, so the looper runs at least once even if
            // it already holds.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives the SDK's background threads real time to reach the server.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity that the given one started last, or null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // every start is also kept in the for-result list; take it there too, or a peek there sees it still
        shadowOf(from).getNextStartedActivityForResult();
        try {
            // Only explicit intents work here, because the class comes from the component name.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
