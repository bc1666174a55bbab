/*
 * Robolectric tests of the main screen: its options menu, the Back key and the about dialog, all
 * run on the activity that launch() starts. Five menu items are expected to move the pager to
 * pages 0 to 4, and two others to open dialogs. Back is expected to bring any page straight to
 * page 0. On page 0 the first Back shows a toast and the second finishes the activity. Every test
 * calls launch() first, since back() and the asserts read activity.
 */
package eu.drarorio.shoyun.a3dmate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTest {

    /**
     * Sends a down then an up event, as a real key press does, then lets posted work run before
     * the caller asserts.
     */
    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void menuItemsSwitchPagesAndOpenDialogs() {
        launch();
        int[] items = {R.id.action_dashboard, R.id.action_calculs, R.id.action_depenses, R.id.action_reglages, R.id.action_prints};
        // Walks from the last item to the first so the first click already leaves page 0, where
        // launch puts the pager; item i must land on page i.
        for (int i = 4; i >= 0; i--) {
            shadowOf(activity).clickMenuItem(items[i]);
            idle();
            assertEquals(i, activity.getCurrentPagerItem());
        }
        // These two items open dialogs, each recognised by a view that only its layout holds; the
        // first is dismissed before the second item is clicked.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertNotNull(dialog().findViewById(R.id.button_exporter));
        dialog().dismiss();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertNotNull(dialog().findViewById(R.id.imageView_beer));
    }

    /** On Dashboard: the first Back asks, the second quits. */
    void backAsksThenQuits() {
        // Expects page 0 to be shown: the first press only shows the quitter toast, and the second
        // finishes the activity.
        back();
        assertEquals(activity.getString(R.string.quitter), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToDashboardThenAsksThenQuits() {
        launch();
        backAsksThenQuits();
    }

    @Test
    public void backFromOtherPages() {
        launch();
        // Each page from 1 to 4 must drop to page 0 in a single press.
        for (int i = 1; i < 5; i++) {
            page(i);
            back();
            assertEquals("from page " + i, 0, activity.getCurrentPagerItem());
        }
        // After visiting 4 and then 2, Back still goes to 0 and not to the page seen before.
        page(4);
        page(2);
        back();
        assertEquals(0, activity.getCurrentPagerItem());
        // a text field holding the focus does not keep Back from going to Dashboard
        type((EditText) page(1).findViewById(R.id.editText_longueur), "12");
        back();
        assertEquals(0, activity.getCurrentPagerItem());
        // The same holds for the brand filter field on page 3.
        type((EditText) page(3).findViewById(R.id.autoComplete_filtre_marque), "eSun");
        back();
        assertEquals(0, activity.getCurrentPagerItem());
        assertFalse(activity.isFinishing());
        // Only after all these returns is the ask-then-quit sequence run on page 0.
        backAsksThenQuits();
    }

    @Test
    public void aboutLinksAndClose() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog d = dialog();
        int[] images = {R.id.imageView_logo, R.id.imageView_thingiverse, R.id.imageView_beer};
        // Each image must start a view intent on an http address; getNextStartedActivity takes the
        // started intents in order, one per click here.
        for (int id : images) {
            click(d.findViewById(id));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertTrue(started.getData().toString().startsWith("http://"));
        }
        // Tapping the root layout closes the dialog.
        click(d.findViewById(R.id.LL_Main));
        assertFalse(d.isShowing());
    }
}

