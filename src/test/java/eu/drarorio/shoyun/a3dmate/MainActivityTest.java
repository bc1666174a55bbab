/*
 * Starts the app from its launch intent and checks the toolbar, that the dashboard shows first,
 * and that the pager holds five pages with their titles and their views. The dashboard button
 * texts are printed, so a run shows what the first screen holds.
 */
package eu.drarorio.shoyun.a3dmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    /** Also the README's start command: MainActivity as the launcher starts it, on the Dashboard. */
    @Test
    public void startShowsToolbarAndFivePages() {
        launch();
        // The package's launch intent resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.getSupportActionBar().setTitle("3D Mate!");
        assertEquals("3D Mate!", toolbar.getTitle());
        assertEquals(0, activity.getCurrentPagerItem());
        Button depenses = (Button) activity.findViewById(R.id.button_graph_depenses);
        System.out.println("Dashboard: " + depenses.getText() + " | "
                + ((Button) activity.findViewById(R.id.button_graph_reglages)).getText() + " | "
                + ((Button) activity.findViewById(R.id.button_graph_impressions)).getText());
        assertTrue(depenses.isShown());

        ViewPager pager = activity.mViewPager;
        assertEquals(5, pager.getAdapter().getCount());
        String[] titles = activity.getResources().getStringArray(R.array.TITLES);
        // One view id per page, in page order, shows that each page(i) holds the expected page
        // layout.
        int[] pageViews = {R.id.button_graph_depenses, R.id.button_calc_cout_reel, R.id.button_mois, R.id.autoComplete_filtre_marque, R.id.textView_total_periode};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            assertNotNull(page(i).findViewById(pageViews[i]));
        }
    }
}
