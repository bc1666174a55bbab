/*
 * Drives the calculator page (pager page 1) and the settings dialog through their widgets and
 * checks the figures they show. Length and weight convert through a metres-per-kilogram ratio
 * picked by the checked material and diameter, and a ratio saved in the settings replaces the base
 * one. Remaining length and price per kilo use the same ratio or the typed prices. The real-cost
 * dialog turns print and machine data into weight, electricity and wear costs and a total, and it
 * keeps machine values between openings. Each test launches the activity first and then keeps the
 * current page's root in v, which field and text read from.
 */
package eu.drarorio.shoyun.a3dmate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.*;

import org.junit.Test;

public class CalculsTest extends AppTest {

    /**
     * Root view of the page under test. It is set from page(1) before field or text is called.
     */
    View v;

    EditText field(int id) {
        return (EditText) v.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Checks a material (0 PLA, 1 ABS) and a diameter (0 1.75mm, 1 2.85mm, 2 3.00mm). */
    void choose(int type, int taille) {
        ((RadioButton) ((RadioGroup) v.findViewById(R.id.radioGroup_type)).getChildAt(type)).setChecked(true);
        ((RadioButton) ((RadioGroup) v.findViewById(R.id.radioGroup_taille)).getChildAt(taille)).setChecked(true);
        // Lets the listeners that react to the new checks recompute before the test reads any
        // field.
        idle();
    }

    /** Opens the settings dialog from the toolbar menu. */
    Dialog settings() {
        // Robolectric's activity shadow fires the options item as if it were picked from the
        // toolbar menu, so the dialog it opens is then the latest one.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        return dialog();
    }

    /** Saves the PLA 1.75mm ratio in the settings, then types a length of 330 with PLA 1.75mm. */
    void ratioThen330(String ratio) {
        Dialog d = settings();
        type((EditText) d.findViewById(R.id.editText_m_par_k_pla_175), ratio);
        click(d.findViewById(R.id.button_enregistrer));
        // Fetched again after the dialog closes, so v holds the calculator view that the following
        // calls read.
        v = page(1);
        choose(0, 0);
        type(field(R.id.editText_longueur), "330");
    }

    @Test
    public void lengthAndWeightUseTheSavedRatio() {
        launch();
        v = page(1);
        choose(0, 0);
        type(field(R.id.editText_longueur), "330");
        assertEquals("992.18", text(R.id.editText_poids)); // 330 × 1000 / 332.60

        ratioThen330("300");
        // The base PLA 1.75mm ratio is 332.60 m/kg. With 300 saved, 330 m gives 330 × 1000 / 300 =
        // 1100.0 g, and 500 g gives back 500 × 300 / 1000 = 150.0 m.
        assertEquals("1100.0", text(R.id.editText_poids));
        type(field(R.id.editText_poids), "500");
        assertEquals("150.0", text(R.id.editText_longueur));

        ratioThen330("."); // a ratio that is no number gives way to the base one
        assertEquals("992.18", text(R.id.editText_poids));
    }

    @Test
    public void sectionsStartCollapsedAndToggle() {
        launch();
        v = page(1);
        // Each pair is a tappable title row and the panel it shows or hides. Every panel must
        // start GONE and flip on each tap.
        int[][] sections = {{R.id.linearLayout_titre_calcul_rapport, R.id.linearLayout_calcul_rapport},
                {R.id.linearLayout_titre_longueur_restante, R.id.linearLayout_longueur_restante},
                {R.id.linearLayout_titre_prix_au_kilo, R.id.linearLayout_prix_au_kilo}};
        for (int[] s : sections) {
            assertEquals(View.GONE, v.findViewById(s[1]).getVisibility());
            click(v.findViewById(s[0]));
            assertEquals(View.VISIBLE, v.findViewById(s[1]).getVisibility());
            click(v.findViewById(s[0]));
            assertEquals(View.GONE, v.findViewById(s[1]).getVisibility());
        }
    }

    @Test
    public void ratioFollowsMaterialAndDiameter() {
        launch();
        v = page(1);
        type(field(R.id.editText_longueur), "100");
        assertEquals("", text(R.id.editText_poids)); // nothing checked yet
        choose(0, 0);
        type(field(R.id.editText_longueur), "100");
        // The expected weights run PLA then ABS, each for 1.75, 2.85 and 3.00mm. For example, 100
        // m of PLA 1.75mm gives 100 × 1000 / 332.60 = 300.66 g, and 797.45 g fits the 125.40 m/kg
        // that the settings test shows as the PLA 2.85mm hint.
        String[] expected = {"300.66", "797.45", "883.39", "242.95", "644.33", "713.78"};
        for (int type = 0; type < 2; type++)
            for (int taille = 0; taille < 3; taille++) {
                choose(type, taille); // recomputes from the focused length
                // The index is type * 3 + taille, so ABS 2.85mm, which is (1, 1), reads
                // expected[4].
                assertEquals(expected[type * 3 + taille], text(R.id.editText_poids));
            }
        type(field(R.id.editText_poids), "1000");
        choose(0, 0); // now from the focused weight
        // 1000 g at 332.60 m/kg is 332.6 m. The weight field has held the focus since the last
        // type call, so changing the material recomputes the length from it.
        assertEquals("332.6", text(R.id.editText_longueur));
        type(field(R.id.editText_poids), "0");
        // A zero weight leaves the length empty instead of showing 0.
        assertEquals("", text(R.id.editText_longueur));
        type(field(R.id.editText_longueur), "."); // the first key of ".5"
        assertEquals("", text(R.id.editText_poids));
    }

    @Test
    public void remainingLengthAndPricePerKilo() {
        launch();
        v = page(1);
        choose(1, 2); // ABS 3.00mm: 140.10 m/kg
        type(field(R.id.editText_poids_bob_vide), "250");
        type(field(R.id.editText_poids_avec_fil), "1250");
        // A 1250 g spool with filament minus its 250 g empty weight leaves 1000 g, which at 140.10
        // m/kg is 140.1 m.
        assertEquals("140.1", text(R.id.editText_longueur_restante));
        choose(0, 0); // "a" mode recomputes it too
        assertEquals("332.6", text(R.id.editText_longueur_restante));
        type(field(R.id.editText_poids_avec_fil), "200");
        // A full spool lighter than the empty one would give a negative weight, and the field
        // stays empty.
        assertEquals("", text(R.id.editText_longueur_restante));

        // While the currency setting is off, the unit label reads in euros.
        assertEquals("€ / Kg", text(R.id.textView_CUR_KILO));
        type(field(R.id.editText_prix_bobine), "22");
        // With only a price typed, the price per kilo stays empty until the spool weight is typed.
        assertEquals("", text(R.id.editText_prix_kilo));
        type(field(R.id.editText_poids_bobine), "750");
        // 22 for a 750 g spool is 22 × 1000 / 750 = 29.33 per kilo.
        assertEquals("29.33", text(R.id.editText_prix_kilo));
        type(field(R.id.editText_prix_bobine), "");
        assertEquals("", text(R.id.editText_prix_kilo));
        type(field(R.id.editText_prix_bobine), "."); // the first key of ".5"
        assertEquals("", text(R.id.editText_prix_kilo));
        type(field(R.id.editText_prix_bobine), "22");
        type(field(R.id.editText_poids_bobine), "0"); // the first key of "0.75"
        // A zero spool weight leaves the price per kilo empty instead of dividing by it.
        assertEquals("", text(R.id.editText_prix_kilo));
    }

    /**
     * Opens the real-cost dialog from the calculator page; page(1) first swipes there if another
     * page is showing.
     */
    Dialog costDialog() {
        click(page(1).findViewById(R.id.button_calc_cout_reel));
        return dialog();
    }

    static void set(Dialog d, int id, String text) {
        type((EditText) d.findViewById(id), text);
    }

    static String get(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void realCostOfAPrint() {
        launch();
        Dialog d = costDialog();
        // Machine lifetime and average use start at 3 and 2 before anything is typed.
        assertEquals("3", get(d, R.id.editText_duree_de_vie_machine));
        assertEquals("2", get(d, R.id.editText_utilisation_moyenne));
        set(d, R.id.editText_poids_impression, "250");
        set(d, R.id.editText_prix_kilo, "20");
        set(d, R.id.editText_duree_impression, "2");
        set(d, R.id.editText_prix_KW, "0.15");
        set(d, R.id.editText_consommation_KW, "120");
        set(d, R.id.editText_prix_machine, "500");
        click(d.findViewById(R.id.button_calculer));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tableLayout_results).getVisibility());
        // Weight cost: 250 g at 20 per kg = 5.00€. Electricity: 2 h × 120 W = 0.24 kWh × 0.15 =
        // 0.036, shown as 0.04€. Wear of 0.46€ fits 500 spread over 3 × 365 days of 2 hours, times
        // the 2-hour print, which gives about 0.457.
        assertEquals("5.00€", get(d, R.id.textView_prix_fonction_poids));
        assertEquals("0.04€", get(d, R.id.textView_prix_electricite));
        assertEquals("0.46€", get(d, R.id.textView_prix_usure));
        // 5.50€ is the three shown amounts added: 5.00 + 0.04 + 0.46.
        assertEquals("5.50€", get(d, R.id.textView_prix_total));
        // After a calculation the same button reads as a back button, and a second tap returns to
        // the data table.
        assertEquals(activity.getString(R.string.bouton_retour), get(d, R.id.button_calculer));
        click(d.findViewById(R.id.button_calculer));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tableLayout_donnees).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tableLayout_results).getVisibility());
        set(d, R.id.editText_poids_impression, ""); // cleared after a first calculation
        click(d.findViewById(R.id.button_calculer));
        assertEquals(activity.getString(R.string.donnees_manquantes), get(d, R.id.textView_prix_fonction_poids));
        // A missing weight drops only its own term: 0.04 + 0.46 = 0.50€.
        assertEquals("0.50€", get(d, R.id.textView_prix_total));
        d.dismiss();

        // Reopening gives a fresh dialog. The machine values come back, while the print values
        // start empty.
        d = costDialog(); // machine values kept, print values not
        assertEquals("0.15", get(d, R.id.editText_prix_KW));
        assertEquals("500", get(d, R.id.editText_prix_machine));
        assertEquals("", get(d, R.id.editText_poids_impression));
        set(d, R.id.editText_duree_impression, "1:30");
        click(d.findViewById(R.id.button_calculer));
        String manque = activity.getString(R.string.donnees_manquantes);
        assertEquals(manque, get(d, R.id.textView_prix_fonction_poids));
        // A duration typed as h:mm counts hours and minutes: 1:30 is 1.5 h × 0.12 kW × 0.15 =
        // 0.027, shown as 0.03€.
        assertEquals("0.03€", get(d, R.id.textView_prix_electricite));
        d.dismiss();

        d = costDialog();
        set(d, R.id.editText_prix_machine, "");
        set(d, R.id.editText_prix_KW, "");
        click(d.findViewById(R.id.button_calculer));
        assertEquals(manque, get(d, R.id.textView_prix_electricite));
        assertEquals(manque, get(d, R.id.textView_prix_usure));
        // When the weight, electricity and wear costs are all missing, the total shows a dash.
        assertEquals("-", get(d, R.id.textView_prix_total));
    }

    @Test
    public void settingsShowAndSaveRatiosAndUnits() {
        launch();
        Dialog d = settings();
        EditText pla285 = (EditText) d.findViewById(R.id.editText_m_par_k_pla_285);
        assertEquals("125.40", pla285.getHint().toString());
        assertEquals("", pla285.getText().toString());
        // The field shows the base ratio as a hint and stays empty until a value is typed and
        // saved.
        type(pla285, "130");
        ((ToggleButton) d.findViewById(R.id.toggleButton_devise)).setChecked(true);
        ((ToggleButton) d.findViewById(R.id.toggleButton_temperature)).setChecked(true);
        // Cancelling closes without saving, so the next opening shows the old values.
        click(d.findViewById(R.id.button_annuler));
        d = settings();
        assertEquals("", ((EditText) d.findViewById(R.id.editText_m_par_k_pla_285)).getText().toString());
        assertFalse(((ToggleButton) d.findViewById(R.id.toggleButton_devise)).isChecked());

        type((EditText) d.findViewById(R.id.editText_m_par_k_pla_285), "130");
        ((ToggleButton) d.findViewById(R.id.toggleButton_devise)).setChecked(true);
        ((ToggleButton) d.findViewById(R.id.toggleButton_temperature)).setChecked(true);
        // Saving closes the dialog and applies the units to the other pages at once.
        click(d.findViewById(R.id.button_enregistrer));
        assertFalse(d.isShowing());
        v = page(1);
        assertEquals("$ / Kg", text(R.id.textView_CUR_KILO));
        // The add button of page 3 opens a form whose temperature unit follows the saved setting.
        click(page(3).findViewById(R.id.imageView_add));
        assertEquals("°F", ((TextView) dialog().findViewById(R.id.textView_DEGREE)).getText());
        dialog().dismiss();

        d = settings();
        assertEquals("130", ((EditText) d.findViewById(R.id.editText_m_par_k_pla_285)).getText().toString());
        // The PLA 1.75mm field was left untouched in this test, so it keeps an empty text with the
        // base ratio as hint, and the weight toggle stays off.
        assertEquals("332.60", ((EditText) d.findViewById(R.id.editText_m_par_k_pla_175)).getHint().toString());
        assertTrue(((ToggleButton) d.findViewById(R.id.toggleButton_devise)).isChecked());
        assertFalse(((ToggleButton) d.findViewById(R.id.toggleButton_poids)).isChecked());
        assertTrue(((ToggleButton) d.findViewById(R.id.toggleButton_temperature)).isChecked());
    }
}
