/*
 * Robolectric tests of the prints page (pager page 4) and of the dashboard chart fed by it. They
 * cover adding, editing and deleting print records through the form dialog, attaching a gallery
 * photo, the month and year filters with their total print time, the autocomplete suggestions and
 * the time parsing and formatting rules. Records are either entered through the form or written
 * straight through DBHandler, before or after launch(). The tests then read both what the page
 * builds and what the database holds. openForm() stores the dialog in form, which fill() and
 * pickPhoto() then use, so it has to be called before either of them.
 */
package eu.drarorio.shoyun.a3dmate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PrintsTest extends AppTest {

    /** Fills the open print form: date, title, stars, category, printer, filaments, duration, then flow, temperatures, layer, speed, weight, price per kilo, details. */
    void fill(String date, String titre, float stars, int cat, String imprimante, String filament, String duree, String... more) {
        // Works on the stored form, so openForm() or an assignment to form must come first; a null
        // date keeps whatever the date button already shows.
        Dialog d = form;
        if (date != null) ((Button) d.findViewById(R.id.button_date)).setText(date);
        type((EditText) d.findViewById(R.id.editText_titre), titre);
        ((RatingBar) d.findViewById(R.id.ratingBar_difficulte)).setRating(stars);
        ((Spinner) d.findViewById(R.id.spinner_categorie)).setSelection(cat);
        type((EditText) d.findViewById(R.id.autoCompleteTextView_imprimante), imprimante);
        type((EditText) d.findViewById(R.id.autoCompleteTextView_filament), filament);
        type((EditText) d.findViewById(R.id.editText_duree), duree);
        // The optional values go to these fields by position: the first to flow, the eighth to
        // details. Fields past more.length are left as the form set them.
        int[] ids = {R.id.editText_flux, R.id.editText_temp, R.id.editText_tempBed, R.id.editText_couche, R.id.editText_vitesse, R.id.editText_poids, R.id.editText_prix_kilo, R.id.editText_details};
        for (int i = 0; i < more.length; i++) type((EditText) d.findViewById(ids[i]), more[i]);
        // Saves the form; when the form is refused, the tests find a message dialog instead.
        click(d.findViewById(R.id.button_calculer));
    }

    Dialog form;

    void openForm() {
        click(page(4).findViewById(R.id.imageView_add));
        // Kept so later fill() and pickPhoto() calls reach this dialog even after other dialogs
        // open over it.
        form = dialog();
    }

    /**
     * The page's list container: one child block per shown print, or the tutorial text when there
     * are none (see deleteAsksFirst).
     */
    LinearLayout blocks() {
        return (LinearLayout) page(4).findViewById(R.id.ll_main);
    }

    /** A picture that a gallery app serves under uri. */
    Uri picture(String uri) {
        // Registers a stream for the uri on the shadow content resolver so the app can open it;
        // the bytes come from the app's own ic_edit drawable, so they decode as an image.
        Uri u = Uri.parse(uri);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(u, () -> activity.getResources().openRawResource(R.drawable.ic_edit));
        return u;
    }

    /** Taps the photo of the open form with the storage permission granted and picks a picture. */
    void pickPhoto(Uri uri) {
        // Granting the permission first lets the tap start the picker at once;
        // thePhotoNeedsTheStoragePermission covers the case without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form.findViewById(R.id.imageView_photo));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the uri back as the picker's result, then idles so the form can load the picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    static ImageView photoOf(View block) {
        // Reaches the photo by child position: child 1 of the block, its child 1, then the first
        // child twice. Any change to the order of the block's views breaks this lookup.
        ViewGroup content = (ViewGroup) ((ViewGroup) block).getChildAt(1);
        return (ImageView) ((ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void addWithPhotoThenListIt() {
        launch();
        openForm();
        Button date = (Button) form.findViewById(R.id.button_date);
        // The date button starts at today's date in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), date.getText().toString());
        // The month passed here is zero-based, so 10 shows as 11 in the text.
        pickDate(date, 2024, 10, 9);
        assertEquals("09/11/2024", date.getText().toString());
        assertEquals("€/Kg", ((TextView) form.findViewById(R.id.textView_CUR_KILO)).getText());
        assertEquals("°C", ((TextView) form.findViewById(R.id.textView_DEGREE)).getText());
        pickPhoto(picture("content://gallery.test/images/42"));
        assertNotNull(((ImageView) form.findViewById(R.id.imageView_photo)).getDrawable());
        // The filled date replaces the picked one. The call gives 2 stars, category 1
        // (Décoration), two filaments split by a comma, a duration of 3 and all eight optional
        // values.
        fill("03/02/2024", "Vase", 2, 1, "Prusa", "PLA rouge, PETG noir", "3", "95", "210", "60", "0.2", "50", "250", "20", "beau");

        DBPrint p = new DBHandler(activity).getAllPrints().get(0);
        assertEquals("content://gallery.test/images/42", p.getPhoto());
        // A bare hour count is stored as 3:00.
        assertEquals("3:00", p.getDuree());
        assertEquals(1, blocks().getChildCount());
        View block = blocks().getChildAt(0);
        // Block texts joined by texts(). The filament list is split onto two lines, and the cost
        // 5.00€ is 250 g at 20 €/Kg (0.25 × 20). Speed, weight and price per kilo show one
        // decimal.
        assertEquals("03/02/2024|Vase|Décoration|Prusa|PLA rouge\nPETG noir|3:00|5.00€|Flux (%): |95%|Température: |210°|"
                + "Température du plateau: |60°|Couche (mm): |0.2mm|Vitesse (mm/s): |50.0mm/s|Poids (g): |250.0g|"
                + "Prix au kilo: |20.0€/Kg|beau|", texts(block));
        // The rating bar is the third child of the first row in the block's header.
        assertEquals(2f, ((RatingBar) ((ViewGroup) ((ViewGroup) ((ViewGroup) block).getChildAt(0)).getChildAt(0)).getChildAt(2)).getRating(), 0);
        // The view with id 30001, inside the first block, starts hidden.
        assertEquals(View.GONE, block.findViewById(30001).getVisibility());
        // With no minutes, the hour part keeps its trailing space.
        assertEquals("Temps d'impression : 3 heures ", ((TextView) page(4).findViewById(R.id.textView_total_periode)).getText().toString());

        // Tapping the block's photo opens a dialog that shows the picture. The dashboard button
        // also counts this print and its time.
        click(photoOf(block));
        assertNotNull(((ImageView) dialog().findViewById(R.id.imageView_photo)).getDrawable());
        assertEquals("1 print\n\nTotal: 3 heures ", ((Button) page(0).findViewById(R.id.button_graph_impressions)).getText().toString());
    }

    @Test
    public void aPhotoIsKeptOnlyForItsPrint() {
        launch();
        openForm();
        pickPhoto(picture("content://gallery.test/images/1"));
        fill(null, "Vase", 0, 0, "", "", "");
        openForm();
        // A new form shows the camera placeholder again, so a picked photo does not carry over to
        // the next print; the drawables are compared by constant state.
        assertEquals(activity.getDrawable(R.drawable.ic_photo_camera).getConstantState(),
                ((ImageView) dialog().findViewById(R.id.imageView_photo)).getDrawable().getConstantState());
        fill(null, "Cube", 0, 0, "", "", "");
        // The second record, Cube, saved with no photo picked, has none.
        assertNull(new DBHandler(activity).getAllPrints().get(1).getPhoto());

        // With a photo set, a tap offers to pick another or to remove it.
        openForm();
        pickPhoto(picture("content://gallery.test/images/2"));
        // With a photo already set, the tap opens a choice, and its negative button removes the
        // photo.
        click(dialog().findViewById(R.id.imageView_photo));
        answer(DialogInterface.BUTTON_NEGATIVE);
        fill(null, "Boite", 0, 0, "", "", "");
        assertNull(new DBHandler(activity).getAllPrints().get(2).getPhoto());
    }

    @Test
    public void thePhotoNeedsTheStoragePermission() {
        launch();
        openForm();
        // Without the permission the tap requests it, starts no picker and shows a message.
        click(form.findViewById(R.id.imageView_photo));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every started intent, so a pick anywhere in the queue fails the test.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_PICK, started.getAction());
        assertEquals(activity.getString(R.string.import_need_permissions), message(dialog()));
    }

    @Test
    public void titleIsRequiredAndDifficultyLabelFollowsStars() {
        launch();
        openForm();
        RatingBar stars = (RatingBar) form.findViewById(R.id.ratingBar_difficulte);
        TextView label = (TextView) form.findViewById(R.id.textView_difficulte);
        String[] expected = {"Difficulté", "Facile", "Moyenne", "Difficile"};
        // Star counts 3 down to 0 map to the labels at the same index.
        for (int i = 3; i >= 0; i--) {
            stars.setRating(i);
            assertEquals(expected[i], label.getText().toString());
        }
        // An empty title is refused with a message, and nothing is saved even though a duration is
        // given.
        fill(null, "", 1, 0, "", "", "2");
        assertEquals(activity.getString(R.string.pri_pas_de_titre), message(dialog()));
        assertEquals(0, new DBHandler(activity).getPrintsCount());
    }


    String total() {
        return ((TextView) page(4).findViewById(R.id.textView_total_periode)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps as on a phone
    public void filtersSelectBlocksAndTotalTime() {
        launch();
        DBHandler db = new DBHandler(activity);
        // Four prints of 1 h, 2 h, 24 h and one minute, the last with long details; 27 h 1 min
        // reads as 1 jour 3 heures 1 minute.
        String[][] prints = {{"03/02/2024", "1:00", ""}, {"10/11/2024", "2:00", ""}, {"11/11/2023", "24:00", ""}, {"11/02/2023", "0:01", LONG}};
        for (String[] p : prints)
            db.addPrint(new DBPrint(0, null, p[0], "t", 0.0, "", "", p[1], "", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, p[2]));
        assertEquals("Temps d'impression : 1 jour 3 heures 1 minute", total());
        // Picker value 10 keeps the two prints dated in month 11 (10/11/2024, 11/11/2023): 2 h +
        // 24 h = 1 jour 2 heures.
        pickNumber(page(4).findViewById(R.id.button_mois), 10);
        assertEquals(2, blocks().getChildCount());
        assertEquals("Temps d'impression : 1 jour 2 heures ", total());
        // Adding year 2024 to the month leaves only 10/11/2024.
        pickNumber(page(4).findViewById(R.id.button_annee), 2024);
        assertEquals("Temps d'impression : 2 heures ", total());
        click(page(4).findViewById(R.id.button_clear));
        // After clearing, year 2023 alone keeps 11/11/2023 and 11/02/2023: 24 h + 1 min.
        pickNumber(page(4).findViewById(R.id.button_annee), 2023);
        assertEquals("Temps d'impression : 1 jour 1 minute", total());
        click(page(4).findViewById(R.id.button_clear));
        assertEquals(4, blocks().getChildCount());

        // View 30004 belongs to the fourth block, the one with long details. expandsWhole gets the
        // eye and that view, and after it one more tap on the eye hides the view.
        ImageView eye = (ImageView) page(4).findViewById(R.id.imageView_hide);
        expandsWhole(eye, (ViewGroup) activity.findViewById(30004));
        click(eye);
        assertEquals(View.GONE, activity.findViewById(30004).getVisibility());
    }

    @Test
    public void editKeepsThePhotoAndOverwrites() {
        launch();
        openForm();
        pickPhoto(picture("content://gallery.test/images/5"));
        // Of the optional values only weight 100 and price per kilo 30 are set; the five empty
        // strings go to flow, the two temperatures, layer and speed.
        fill("03/02/2024", "Vase", 3, 2, "Ender", "PLA", "1:15", "", "", "", "", "", "100", "30");
        // Header icon 0 of the block opens the form filled from the record; form is pointed at it
        // so later helpers work on it.
        click(headerIcon(blocks().getChildAt(0), 0));
        Dialog d = form = dialog();
        assertEquals("Vase", ((EditText) d.findViewById(R.id.editText_titre)).getText().toString());
        assertEquals(2, ((Spinner) d.findViewById(R.id.spinner_categorie)).getSelectedItemPosition());
        assertEquals("1:15", ((EditText) d.findViewById(R.id.editText_duree)).getText().toString());
        assertNotNull(((ImageView) d.findViewById(R.id.imageView_photo)).getDrawable());
        type((EditText) d.findViewById(R.id.editText_titre), "Grand vase");
        // Saving rewrites the same record instead of adding one, and keeps the photo and the price
        // per kilo.
        click(d.findViewById(R.id.button_calculer));
        DBHandler db = new DBHandler(activity);
        assertEquals(1, db.getPrintsCount());
        DBPrint p = db.getAllPrints().get(0);
        assertEquals("Grand vase", p.getTitre());
        assertEquals("content://gallery.test/images/5", p.getPhoto());
        assertEquals(30.0, p.getPrix_kilo(), 0);
    }

    @Test
    public void deleteAsksFirst() {
        launch();
        openForm();
        fill(null, "Vase", 0, 0, "", "", "");
        // Header icon 1 asks before deleting: the negative answer keeps the record, the positive
        // one removes it and leaves only the tutorial text.
        click(headerIcon(blocks().getChildAt(0), 1));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new DBHandler(activity).getPrintsCount());
        click(headerIcon(blocks().getChildAt(0), 1));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new DBHandler(activity).getPrintsCount());
        assertEquals(activity.getString(R.string.tv_tuto_pri), texts(blocks()).replace("|", ""));
    }

    @Test
    public void suggestionsComeFromEarlierPrintsAndSettings() {
        launch();
        DBHandler db = new DBHandler(activity);
        // Two settings give brand-and-colour filament names, and three prints give printer names
        // and comma-separated filament lists.
        db.addReglage(new DBReglage(0, "BQ", "Noir", 0.0, 0.0, 0, 0, 0.0, 0.0, "", 0));
        db.addReglage(new DBReglage(0, "ESUN", "Blanc", 0.0, 0.0, 0, 0, 0.0, 0.0, "", 0));
        db.addPrint(new DBPrint(0, null, "01/01/2024", "a", 0.0, "", "Prusa", "", "PLA rouge, BQ Noir", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        db.addPrint(new DBPrint(0, null, "01/01/2024", "b", 0.0, "", "Ender", "", "PETG", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        db.addPrint(new DBPrint(0, null, "01/01/2024", "c", 0.0, "", "", "", "PETG,ABS,", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, "")); // typed commas
        openForm();
        // The third block shows the list split on commas; the empty part after the last comma
        // leaves a final newline.
        assertTrue(texts(blocks().getChildAt(2)).contains("|PETG\nABS\n|"));
        Dialog d = dialog();
        ListAdapter imprimantes = ((AutoCompleteTextView) d.findViewById(R.id.autoCompleteTextView_imprimante)).getAdapter();
        // Printer suggestions skip the empty printer of print c and keep record order: Prusa, then
        // Ender.
        assertEquals(2, imprimantes.getCount());
        assertEquals("Ender", imprimantes.getItem(1));
        ListAdapter filaments = ((AutoCompleteTextView) d.findViewById(R.id.autoCompleteTextView_filament)).getAdapter();
        // Filament parts come in record order, without the empty part. BQ Noir appears once
        // although a setting also gives it, and ESUN Blanc comes last.
        String[] expected = {"PLA rouge", "BQ Noir", "PETG", "ABS", "ESUN Blanc"};
        assertEquals(expected.length, filaments.getCount());
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], filaments.getItem(i));
    }

    @Test
    public void timeRules() {
        launch();
        // FRAG[0] is cast to FunctionLib so its time helpers can be called directly.
        FunctionLib lib = (FunctionLib) MainActivity.FRAG[0];
        // h:mm is read as seconds, for example 1:30 = 3600 + 30 × 60 = 5400. Text without a colon
        // gives 0, and either side of the colon may be empty.
        assertEquals(5400, lib.getTimeInSeconds("1:30"));
        assertEquals(0, lib.getTimeInSeconds("3"));
        assertEquals(7200, lib.getTimeInSeconds("2:")); // saved as typed
        assertEquals(1800, lib.getTimeInSeconds(":30"));
        assertEquals(0, lib.getTimeInSeconds(null));
        // Parts under a minute are dropped, so 59 s gives "". Years count 360 days (31104000 = 360
        // × 86400) and months 30 days (2592000 = 30 × 86400), singular for 1 and plural above.
        assertEquals("", lib.calculateTime(59));
        assertEquals("1 année 1 mois 1 jour 1 heure 1 minute", lib.calculateTime(31104000L + 2592000 + 86400 + 3600 + 60));
        assertEquals("2 années 2 mois 2 jours 2 heures 2 minutes", lib.calculateTime(2 * (31104000L + 2592000 + 86400 + 3600 + 60)));
        openForm(); // the duration field takes digits and ':' only, so a keyboard's "1.5" cannot be saved
        EditText duree = (EditText) form.findViewById(R.id.editText_duree);
        // Committing through the input connection goes through the field's filter as typing does,
        // so the dot is dropped and 15 is left.
        duree.onCreateInputConnection(new EditorInfo()).commitText("1.5", 1);
        assertEquals("15", duree.getText().toString());
    }

    @Test
    public void dashboardChartSumsHoursPerMonthOfAYear() {
        // Using the current year and the one before keeps the dates valid whenever the test runs;
        // the records are written before launch so the dashboard sees them.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addPrint(new DBPrint(0, null, "03/02/" + year, "a", 0.0, "", "", "1:30", "", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        db.addPrint(new DBPrint(0, null, "03/11/" + year, "b", 0.0, "", "", "2:00", "", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        db.addPrint(new DBPrint(0, null, "25/02/" + year, "d", 0.0, "", "", "0:45", "", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        db.addPrint(new DBPrint(0, null, "03/05/" + (year - 1), "c", 0.0, "", "", "4:00", "", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        db.addPrint(new DBPrint(0, null, "12/05/" + (year - 1), "e", 0.0, "", "", "0:30", "", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        launch();
        Button bt = (Button) page(0).findViewById(R.id.button_graph_impressions);
        // All five prints count: 1:30 + 2:00 + 0:45 + 4:00 + 0:30 = 8 h 45 min.
        assertEquals("5 prints\n\nTotal: 8 heures 45 minutes", bt.getText().toString());
        click(bt);
        Dialog d = dialog();
        assertEquals(String.valueOf(year), ((Button) d.findViewById(R.id.button_annee)).getText().toString());
        HorizontalBarChart chart = (HorizontalBarChart) d.findViewById(R.id.graph_nb_prints);
        List<BarEntry> bars = chart.getData().getDataSet().getEntries();
        // Only months with prints get a bar: February (x index 1) sums 1:30 + 0:45 = 2.25 h, then
        // comes November.
        assertEquals(2, bars.size());
        assertEquals(2.25f, bars.get(0).getVal(), 1e-6);
        assertEquals(1, bars.get(0).getXIndex());
        assertEquals("Novembre", chart.getData().getXVals().get(bars.get(1).getXIndex()));

        // For the previous year, May adds 4:00 + 0:30 = 4.5 h into one bar; the dialog is fetched
        // again after the pick.
        pickNumber(d.findViewById(R.id.button_annee), year - 1);
        d = dialog();
        chart = (HorizontalBarChart) d.findViewById(R.id.graph_nb_prints);
        assertEquals(1, chart.getData().getDataSet().getEntries().size());
        assertEquals(4.5f, chart.getData().getDataSet().getEntries().get(0).getVal(), 1e-6);

        // Clear goes back to the current year's two bars.
        click(d.findViewById(R.id.button_clear));
        chart = (HorizontalBarChart) dialog().findViewById(R.id.graph_nb_prints);
        assertEquals(2, chart.getData().getDataSet().getEntries().size());
    }
}
