/*
 * Robolectric tests of the settings page (pager page 3), where each saved filament setting (brand,
 * colour, spool weight, price, temperatures, flow, rating, details) is shown as a card. add()
 * opens the form from the page's add icon, and fill() completes the latest dialog and saves it.
 * The tests then check the cards, the DBHandler records and the dashboard's settings button. They
 * cover the brand filter, expanding and collapsing cards, editing, deleting, and the checks on
 * required fields.
 */
package eu.drarorio.shoyun.a3dmate;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class ReglagesTest extends AppTest {

    /** Fills the form open in the latest dialog and saves it. */
    void fill(String marque, String couleur, String poids, String prix, String temp, String tempBed, String flow, float rate, String details) {
        // The form is read through dialog(), so no other dialog may be left open between opening
        // and filling.
        Dialog d = dialog();
        type((EditText) d.findViewById(R.id.autoComplete_marque), marque);
        type((EditText) d.findViewById(R.id.editText_couleur), couleur);
        type((EditText) d.findViewById(R.id.editText_poids_bobine), poids);
        type((EditText) d.findViewById(R.id.editText_prix), prix);
        type((EditText) d.findViewById(R.id.editText_temp), temp);
        type((EditText) d.findViewById(R.id.editText_tempBed), tempBed);
        type((EditText) d.findViewById(R.id.editText_flow), flow);
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(rate);
        type((EditText) d.findViewById(R.id.editText_details), details);
        // Saves the form; a refused form leaves a message dialog, which the caller must dismiss
        // before the next add.
        click(d.findViewById(R.id.button_calculer));
    }

    void add(String marque, String couleur, String poids, String prix, String temp, String tempBed, String flow, float rate, String details) {
        click(page(3).findViewById(R.id.imageView_add));
        fill(marque, couleur, poids, prix, temp, tempBed, flow, rate, details);
    }

    LinearLayout cards() {
        // One child card per setting the page shows.
        return (LinearLayout) page(3).findViewById(R.id.ll_main);
    }

    @Test
    public void addedSettingsAreListedAsCards() {
        launch();
        click(page(3).findViewById(R.id.imageView_add));
        Dialog d = dialog();
        AutoCompleteTextView marque = (AutoCompleteTextView) d.findViewById(R.id.autoComplete_marque);
        // Brand suggestions exist before any setting is saved; position 5 is ColorFabb.
        assertEquals("ColorFabb", marque.getAdapter().getItem(5));
        assertEquals("€", ((TextView) d.findViewById(R.id.textView_CUR)).getText());
        assertEquals("°C", ((TextView) d.findViewById(R.id.textView_DEGREE)).getText());
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(3.5f);
        // Half stars are allowed, and the label follows the bar.
        assertEquals("3.5", ((TextView) d.findViewById(R.id.textView_rating)).getText());
        fill("ColorFabb", "Rouge", "1250", "25", "210", "60", "", 3.5f, "Très bon");

        assertEquals(1, cards().getChildCount());
        View card = cards().getChildAt(0);
        // The price per kilo comes from price over spool weight: 25 € / 1.25 kg = 20.00 €/Kg. The
        // empty flow gets no line on the card.
        assertEquals("ColorFabb|Rouge|25.00€ (20.00€ / Kg)|3.5|Poids de la bobine: |1250.00g|Température: |210°C|"
                + "Température du plateau: |60°C|Très bon|", texts(card));
        // Card views get ids counted from 15001, and the one for the first card starts hidden.
        assertEquals(View.GONE, card.findViewById(15001).getVisibility());
        Button bt = (Button) page(0).findViewById(R.id.button_graph_reglages);
        // The dashboard button counts the settings, singular for one.
        assertEquals("1 réglage", bt.getText().toString());
    }

    /** Types the start of a brand in the filter and taps the first suggestion. */
    void filterOn(String start) {
        AutoCompleteTextView filtre = (AutoCompleteTextView) page(3).findViewById(R.id.autoComplete_filtre_marque);
        type(filtre, start);
        // Shows the list, selects its first row and completes with it, so the filter acts as on a
        // chosen suggestion; each idle() lets the page rebuild.
        filtre.showDropDown();
        idle();
        filtre.setListSelection(0);
        filtre.performCompletion();
        idle();
    }

    @Test
    public void brandFilterShowsOneBrandAndClearShowsAll() {
        launch();
        add("ColorFabb", "Rouge", "", "", "", "", "", 0, "");
        add("BQ", "Noir", "", "", "", "", "", 0, "");
        add("ColorFabb", "Bleu", "", "", "", "", "", 0, "");
        AutoCompleteTextView filtre = (AutoCompleteTextView) page(3).findViewById(R.id.autoComplete_filtre_marque);
        assertEquals(2, filtre.getAdapter().getCount()); // each saved brand once
        assertEquals("ColorFabb", filtre.getAdapter().getItem(0));
        assertEquals("BQ", filtre.getAdapter().getItem(1));

        filterOn("Colo");
        // Only the two ColorFabb cards remain; Bleu, with every other field empty, shows just its
        // 0.0 rating.
        assertEquals(2, cards().getChildCount());
        assertEquals("ColorFabb|Bleu|0.0|", texts(cards().getChildAt(1)));
        click(page(3).findViewById(R.id.button_clear));
        // Clear shows all three cards again.
        assertEquals(3, cards().getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps as on a phone
    public void eyeIconAndTitleExpandAndCollapse() {
        launch();
        add("BQ", "Noir", "", "", "", "", "", 0, LONG);
        add("BQ", "Blanc", "", "", "", "", "", 0, "");
        ImageView eye = (ImageView) page(3).findViewById(R.id.imageView_hide);
        // The first tap on the eye expands every card, and the second collapses them all.
        click(eye);
        assertEquals(View.VISIBLE, activity.findViewById(15001).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(15002).getVisibility());
        click(eye);
        assertEquals(View.GONE, activity.findViewById(15002).getVisibility());
        // The first card's title and its hidden view 15001 go to expandsWhole; the second card
        // stays collapsed.
        expandsWhole(((ViewGroup) ((ViewGroup) cards().getChildAt(0)).getChildAt(0)).getChildAt(0), (ViewGroup) activity.findViewById(15001));
        assertEquals(View.GONE, activity.findViewById(15002).getVisibility());

        // Cards are built collapsed again after a change, and the next tap expands them all.
        click(page(3).findViewById(R.id.imageView_hide));
        add("BQ", "Gris", "", "", "", "", "", 0, "");
        assertEquals(View.GONE, activity.findViewById(15001).getVisibility());
        click(page(3).findViewById(R.id.imageView_hide));
        // 15003 belongs to the newly added Gris card.
        assertEquals(View.VISIBLE, activity.findViewById(15003).getVisibility());
    }

    @Test
    public void editOverwritesTheSetting() {
        launch();
        add("BQ", "Noir", "750", "20", "200", "", "95", 2, "x");
        // Header icon 0 opens the form filled from the record, with the weight shown to two
        // decimals and an empty bed temperature shown as 0.
        click(headerIcon(cards().getChildAt(0), 0));
        Dialog d = dialog();
        assertEquals("BQ", ((EditText) d.findViewById(R.id.autoComplete_marque)).getText().toString());
        assertEquals("750.00", ((EditText) d.findViewById(R.id.editText_poids_bobine)).getText().toString());
        assertEquals("0", ((EditText) d.findViewById(R.id.editText_tempBed)).getText().toString());
        assertEquals(2f, ((RatingBar) d.findViewById(R.id.ratingBar)).getRating(), 0);
        type((EditText) d.findViewById(R.id.editText_couleur), "Gris");
        type((EditText) d.findViewById(R.id.editText_prix), "15");
        // Saving overwrites the record: one card remains. The price per kilo is recomputed as 15 €
        // / 0.75 kg = 20.0, and flow 95 is kept.
        click(d.findViewById(R.id.button_calculer));
        assertEquals(1, cards().getChildCount());
        DBReglage r = new DBHandler(activity).getAllReglages().get(0);
        assertEquals("Gris", r.getCouleur());
        assertEquals(20.0, r.getPrixKilo(), 1e-9);
        assertEquals(95, r.getFlux());
    }

    @Test
    public void deleteAsksFirst() {
        launch();
        add("BQ", "Noir", "", "", "", "", "", 0, "");
        // Header icon 1 asks first: the negative answer keeps the setting, the positive one
        // deletes it, and the dashboard button then reads Aucun réglage.
        click(headerIcon(cards().getChildAt(0), 1));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new DBHandler(activity).getReglagesCount());
        click(headerIcon(cards().getChildAt(0), 1));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new DBHandler(activity).getReglagesCount());
        assertEquals("Aucun réglage", ((Button) page(0).findViewById(R.id.button_graph_reglages)).getText().toString());
    }

    @Test
    public void brandAndColourAreRequiredAndPricePerKiloNeedsAWeight() {
        launch();
        // A missing brand, then a missing colour, each gets its own message and saves nothing; the
        // message is dismissed so the next add reads the new form.
        add("", "Noir", "750", "20", "", "", "", 0, "");
        assertEquals(activity.getString(R.string.pas_de_marque), message(dialog()));
        dialog().dismiss();
        add("BQ", "", "750", "20", "", "", "", 0, "");
        assertEquals(activity.getString(R.string.pas_de_couleur), message(dialog()));
        assertEquals(0, new DBHandler(activity).getReglagesCount());
        dialog().dismiss();
        // With no weight the price per kilo stays 0.0, and the card shows only the price, with no
        // per-kilo part.
        add("BQ", "Noir", "", "20", "", "", "", 0, "");
        assertEquals(0.0, new DBHandler(activity).getAllReglages().get(0).getPrixKilo(), 0);
        assertEquals("BQ|Noir|20.00€|0.0|", texts(cards().getChildAt(0)));
        add("BQ", "Gris", ".", "20", "99999999999", "", "", 0, ""); // no number: kept as 0, like an empty field
        assertEquals("BQ|Gris|20.00€|0.0|", texts(cards().getChildAt(1)));
    }

    @Test
    public void dashboardButtonGoesToTheSettings() {
        launch();
        add("BQ", "Noir", "", "", "", "", "", 0, "");
        add("BQ", "Blanc", "", "", "", "", "", 0, "");
        Button bt = (Button) page(0).findViewById(R.id.button_graph_reglages);
        assertEquals("2 réglages", bt.getText().toString());
        // The button switches the pager to the settings page, 3.
        click(bt);
        assertEquals(3, activity.getCurrentPagerItem());
    }
}
