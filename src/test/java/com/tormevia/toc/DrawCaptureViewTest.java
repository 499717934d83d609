/*
 * Checks the drawing layer's pointer tracking by dispatching hand-built MotionEvents to it and
 * reading the last script the activity evaluated. Each script carries a direction code (1 down, 2
 * move, 3 up, 4 another pointer taking over) and the tracked pointer's coordinates. The tests show
 * that a stylus always takes over, while a finger takes over only from a finger and only when it
 * is higher on screen (smaller y). They also show that the tracked pointer is followed as its
 * index shifts.
 */
package com.tormevia.toc;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.tormevia.toc.activities.LoaderWebViewActivity;
import com.tormevia.toc.jsAdapters.HarnessAndroidJsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawCaptureViewTest {

    private static final int FINGER = MotionEvent.TOOL_TYPE_FINGER;
    private static final int STYLUS = MotionEvent.TOOL_TYPE_STYLUS;

    private LoaderWebViewActivity activity;
    private View layer;

    @Before
    public void setUp() {
        activity = Launch.activity(null);
        // The layer is INVISIBLE after launch, so it is shown first through the same bridge call
        // the page uses.
        Launch.bridge(activity, HarnessAndroidJsAdapter.class).showHideDrawCaptureLayer("true");
        layer = activity.findViewById(R.id.view_draw_capture);
    }

    /** Sends a touch to the layer; pointers are given as tool type, x, y. */
    private String touch(int action, int actionIndex, float... pointers) {
        // Each pointer takes three floats, and the tool type is cast back from its float.
        int count = pointers.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal array positions, so a pointer whose position changes also changes id; in
            // the third test the tracked finger goes from id 0 to id 1.
            properties[i].id = i;
            properties[i].toolType = (int) pointers[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[3 * i + 1];
            coords[i].y = pointers[3 * i + 2];
        }
        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT: ACTION_POINTER_DOWN (5) for
        // index 2 gives 5 | (2 << 8) = 517.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Returns the latest evaluated script even when this event relayed nothing, so an
        // unchanged result means no new relay.
        return Launch.web(activity).getLastEvaluatedJavascript();
    }

    @Test
    public void strokeIsRelayedToTheWebApp() {
        assertEquals("NativePlatformAdapter.relayCapturedPoints(1, 10.0, 200.0);", touch(MotionEvent.ACTION_DOWN, 0, FINGER, 10, 200));
        assertEquals("NativePlatformAdapter.relayCapturedPoints(2, 15.5, 210.0);", touch(MotionEvent.ACTION_MOVE, 0, FINGER, 15.5f, 210));
        assertEquals("NativePlatformAdapter.relayCapturedPoints(3, 15.5, 210.0);", touch(MotionEvent.ACTION_UP, 0, FINGER, 15.5f, 210));
    }

    @Test
    public void stylusOrHigherFingerTakesOver() {
        touch(MotionEvent.ACTION_DOWN, 0, FINGER, 10, 200);
        String lowerFinger = touch(MotionEvent.ACTION_POINTER_DOWN, 1, FINGER, 10, 200, FINGER, 50, 300);
        // The new finger at y 300 is below the tracked one at y 200, so nothing is relayed and the
        // down script is still the last one.
        assertEquals("NativePlatformAdapter.relayCapturedPoints(1, 10.0, 200.0);", lowerFinger);
        assertEquals("NativePlatformAdapter.relayCapturedPoints(4, 60.0, 100.0);",
                touch(MotionEvent.ACTION_POINTER_DOWN, 2, FINGER, 10, 200, FINGER, 50, 300, FINGER, 60, 100));
        assertEquals("NativePlatformAdapter.relayCapturedPoints(2, 61.0, 101.0);",
                touch(MotionEvent.ACTION_MOVE, 0, FINGER, 11, 201, FINGER, 51, 301, FINGER, 61, 101));
        // These lifts end the gesture, so the next ACTION_DOWN starts tracking afresh.
        touch(MotionEvent.ACTION_POINTER_UP, 2, FINGER, 11, 201, FINGER, 51, 301, FINGER, 61, 101);
        touch(MotionEvent.ACTION_UP, 0, FINGER, 11, 201);

        touch(MotionEvent.ACTION_DOWN, 0, FINGER, 10, 100);
        assertEquals("NativePlatformAdapter.relayCapturedPoints(4, 40.0, 300.0);",
                touch(MotionEvent.ACTION_POINTER_DOWN, 1, FINGER, 10, 100, STYLUS, 40, 300));
        touch(MotionEvent.ACTION_POINTER_DOWN, 2, FINGER, 10, 100, STYLUS, 40, 300, FINGER, 5, 5);
        assertEquals("a higher finger does not take over from a stylus",
                "NativePlatformAdapter.relayCapturedPoints(2, 42.0, 302.0);",
                touch(MotionEvent.ACTION_MOVE, 0, FINGER, 10, 100, STYLUS, 42, 302, FINGER, 5, 5));
    }

    @Test
    public void trackingFollowsPointersThatComeAndGo() {
        touch(MotionEvent.ACTION_DOWN, 0, FINGER, 10, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN, 0, FINGER, 50, 300, FINGER, 10, 100);
        assertEquals("a lower finger landing before the tracked one shifts its index",
                "NativePlatformAdapter.relayCapturedPoints(2, 11.0, 101.0);",
                touch(MotionEvent.ACTION_MOVE, 0, FINGER, 50, 301, FINGER, 11, 101));
        // Lifts the untracked finger, which leaves the tracked one alone at index 0 for the next
        // events.
        touch(MotionEvent.ACTION_POINTER_UP, 0, FINGER, 50, 301, FINGER, 11, 101);

        touch(MotionEvent.ACTION_POINTER_DOWN, 1, FINGER, 11, 101, STYLUS, 40, 300);
        assertEquals("NativePlatformAdapter.relayCapturedPoints(3, 40.0, 300.0);",
                touch(MotionEvent.ACTION_POINTER_UP, 1, FINGER, 11, 101, STYLUS, 40, 300));
        assertEquals("once the stylus lifts, the next pointer takes over",
                "NativePlatformAdapter.relayCapturedPoints(4, 60.0, 400.0);",
                touch(MotionEvent.ACTION_POINTER_DOWN, 1, FINGER, 11, 101, FINGER, 60, 400));
    }
}
