/*
 * Exercises the expenses page (pager page 2) and the expense chart on the dashboard. add fills the
 * expense form and submits it, so each accepted expense becomes one block in the list. blocks and
 * total re-fetch page 2, so every read sees the current views. The tests cover the date picker,
 * the year and month filters with their period total, expanding blocks, editing, deleting with
 * confirmation, refused input, and the per-category sums shown as pie and bar charts.
 */
package eu.drarorio.shoyun.a3dmate;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DepensesTest extends AppTest {

    /**
     * Sets the date button's text directly instead of using the picker and selects category cat in
     * the spinner before submitting. A refused form leaves its alert as the latest dialog.
     */
    void add(String date, String montant, int cat, String details) {
        click(page(2).findViewById(R.id.imageView_add));
        Dialog d = dialog();
        ((Button) d.findViewById(R.id.button_date)).setText(date);
        type((EditText) d.findViewById(R.id.editText_montant), montant);
        ((Spinner) d.findViewById(R.id.spinner_type)).setSelection(cat);
        type((EditText) d.findViewById(R.id.editText_details), details);
        click(d.findViewById(R.id.button_calculer));
    }

    LinearLayout blocks() {
        // The list container of page 2: one child per shown block, or a single tutorial child once
        // the last expense is deleted.
        return (LinearLayout) page(2).findViewById(R.id.ll_main);
    }

    String total() {
        return ((TextView) page(2).findViewById(R.id.textView_total_periode)).getText().toString();
    }


    @Test
    public void addedExpensesAreListedCollapsedWithTheirTotal() {
        launch();
        click(page(2).findViewById(R.id.imageView_add));
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        Dialog form = dialog();
        Button date = (Button) form.findViewById(R.id.button_date);
        // The form starts on today's date, written dd/MM/yyyy.
        assertEquals(today, date.getText().toString());
        // The picker counts months from 0, so month 1 is February and the button reads 03/02/2024.
        pickDate(date, 2024, 1, 3);
        assertEquals("03/02/2024", date.getText().toString());
        form.dismiss();

        add("03/02/2024", "12.5", 1, "PLA rouge");
        add("10/03/2024", "100", 2, "");
        LinearLayout ll = blocks();
        assertEquals(2, ll.getChildCount());
        // A block's texts are a coloured square, the date, the amount with two decimals and a euro
        // sign, the category name and the details.
        assertEquals("■  |03/02/2024|12.50€|Filament|PLA rouge|", texts(ll.getChildAt(0)));
        // Id 1001 is the collapsible content of the first block and 1002 that of the second;
        // blocks start collapsed.
        View content = ll.getChildAt(0).findViewById(1001);
        assertEquals(View.GONE, content.getVisibility());
        int[] colors = activity.getResources().getIntArray(R.array.cat_colors);
        TextView square = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ll.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The square's colour is the cat_colors entry at the category's index.
        assertEquals(colors[1], square.getCurrentTextColor());
        // With no filter set, the total is 12.50 + 100 = 112.50.
        assertEquals("Total de la période : 112.50€", total());
    }

    @Test
    public void yearAndMonthFiltersSelectBlocksAndTotal() {
        launch();
        add("03/02/2024", "1", 1, "");
        add("10/03/2024", "10", 2, "");
        add("11/03/2023", "100", 1, "");
        add("05/10/2024", "1000", 3, "");

        pickNumber(page(2).findViewById(R.id.button_mois), 2); // mars: "03"
        // March of any year matches 10/03/2024 and 11/03/2023: 10 + 100 = 110.
        assertEquals(2, blocks().getChildCount());
        assertEquals("Total de la période : 110.00€", total());
        assertEquals("Mars", ((Button) page(2).findViewById(R.id.button_mois)).getText());

        pickNumber(page(2).findViewById(R.id.button_annee), 2024); // 2024 and mars
        // Year and month combine, so only 10/03/2024 is left.
        assertEquals(1, blocks().getChildCount());
        assertEquals("Total de la période : 10.00€", total());

        click(page(2).findViewById(R.id.button_clear));
        pickNumber(page(2).findViewById(R.id.button_mois), 9); // octobre: "10", no padding
        // After clearing, October alone selects 05/10/2024.
        assertEquals("Total de la période : 1000.00€", total());

        click(page(2).findViewById(R.id.button_clear));
        pickNumber(page(2).findViewById(R.id.button_annee), 2023);
        assertEquals("Total de la période : 100.00€", total());
        pickNumber(page(2).findViewById(R.id.button_mois), 0); // nothing in janvier 2023: empty list, no tutorial
        assertEquals(0, blocks().getChildCount());

        click(page(2).findViewById(R.id.button_clear));
        // Clearing removes both filters, so all four blocks return, with a total of 1 + 10 + 100 +
        // 1000 = 1111.
        assertEquals(4, blocks().getChildCount());
        assertEquals("Total de la période : 1111.00€", total());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps as on a phone
    public void eyeIconAndHeaderExpandAndCollapse() {
        launch();
        add("03/02/2024", "1", 1, "a");
        add("04/02/2024", "2", 2, LONG);
        // The eye icon toggles every block at once, while a header tap toggles only its own block.
        ImageView eye = (ImageView) page(2).findViewById(R.id.imageView_hide);
        assertEquals(View.VISIBLE, eye.getVisibility());
        click(eye);
        assertEquals(View.VISIBLE, activity.findViewById(1001).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(1002).getVisibility());
        click(eye);
        assertEquals(View.GONE, activity.findViewById(1001).getVisibility());

        View header = ((ViewGroup) ((ViewGroup) blocks().getChildAt(1)).getChildAt(0)).getChildAt(0);
        // The second block holds the long details, so its last text must wrap and show in full
        // once the expand animation ends.
        expandsWhole(header, (ViewGroup) activity.findViewById(1002));
        assertEquals(View.VISIBLE, activity.findViewById(1002).getVisibility());
        // Expanding one block leaves the first one collapsed.
        assertEquals(View.GONE, activity.findViewById(1001).getVisibility());
    }

    @Test
    public void editOverwritesTheExpense() {
        launch();
        add("03/02/2024", "12.5", 1, "PLA");
        // The edit icon, index 0 among the header icons, opens the form filled with the stored
        // values, with the amount shown to two decimals.
        click(headerIcon(blocks().getChildAt(0), 0));
        Dialog d = dialog();
        assertEquals("03/02/2024", ((Button) d.findViewById(R.id.button_date)).getText().toString());
        assertEquals("12.50", ((EditText) d.findViewById(R.id.editText_montant)).getText().toString());
        assertEquals(1, ((Spinner) d.findViewById(R.id.spinner_type)).getSelectedItemPosition());
        type((EditText) d.findViewById(R.id.editText_montant), "20");
        ((Spinner) d.findViewById(R.id.spinner_type)).setSelection(4);
        click(d.findViewById(R.id.button_calculer));
        assertEquals(1, blocks().getChildCount());
        // Saving updates the same expense instead of adding one, and category 4 reads Outils.
        assertEquals("■  |03/02/2024|20.00€|Outils|PLA|", texts(blocks().getChildAt(0)));
    }

    @Test
    public void deleteAsksFirst() {
        launch();
        add("03/02/2024", "12.5", 1, "");
        click(headerIcon(blocks().getChildAt(0), 1));
        // Declining keeps the block.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, blocks().getChildCount());
        click(headerIcon(blocks().getChildAt(0), 1));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, blocks().getChildCount()); // the tutorial
        assertEquals(0, new DBHandler(activity).getDepensesCount());
        // With no expense left, the eye icon is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, page(2).findViewById(R.id.imageView_hide).getVisibility());
    }

    @Test
    public void anEmptyAmountOrNoCategoryIsRefused() {
        launch();
        add("03/02/2024", "", 1, "");
        assertEquals(activity.getString(R.string.pas_de_montant), message(dialog()));
        dialog().dismiss();
        add("03/02/2024", ".", 1, ""); // no number
        assertEquals(activity.getString(R.string.pas_de_montant), message(dialog()));
        dialog().dismiss();
        // Spinner position 0 counts as no category.
        add("03/02/2024", "5", 0, "");
        assertEquals(activity.getString(R.string.pas_de_cat), message(dialog()));
        // None of the three refused forms wrote a row.
        assertEquals(0, new DBHandler(activity).getDepensesCount());
    }

    @Test
    public void dashboardSumsExpensesPerCategory() {
        launch();
        click(page(0).findViewById(R.id.imageView_help));
        assertEquals(activity.getString(R.string.dash_help), message(dialog()));
        Button bt = (Button) page(0).findViewById(R.id.button_graph_depenses);
        assertEquals("Aucune dépense", bt.getText());
        click(bt);
        // With no expenses, the dashboard button moves to the expenses page instead of opening a
        // chart.
        assertEquals(2, activity.getCurrentPagerItem());

        add("03/02/2024", "12.5", 1, "");
        add("10/03/2024", "100", 2, "");
        add("11/03/2023", "7.25", 1, "");
        bt = (Button) page(0).findViewById(R.id.button_graph_depenses);
        assertEquals("3 dépenses\n\nTotal: 119.75€", bt.getText().toString());
        // depenses_par_cat gives one {sum, count} pair per category index. Category 1 holds 12.5 +
        // 7.25 = 19.75 over two entries, and category 2 holds 100 over one.
        Double[][] sums = ((Dashboard) MainActivity.FRAG[0]).depenses_par_cat();
        assertArrayEquals(new Double[][]{{0.0, 0.0}, {19.75, 2.0}, {100.0, 1.0}, {0.0, 0.0}, {0.0, 0.0}}, sums);

        // A long click also moves to the expenses page, even when expenses exist.
        bt.performLongClick();
        idle();
        assertEquals(2, activity.getCurrentPagerItem());
        bt = (Button) page(0).findViewById(R.id.button_graph_depenses);
        // The button is fetched again after page(0) swipes back. With expenses present, a tap
        // opens the chart dialog.
        click(bt);
        Dialog d = dialog();
        assertEquals("Dépenses par catégorie (Total: 119.75€)", ((TextView) d.findViewById(R.id.textView_dep_par_cat)).getText().toString());
        assertEquals("Nombre d'entrées: 3", ((TextView) d.findViewById(R.id.textView_nb_entrees)).getText().toString());
        PieChart pie = (PieChart) d.findViewById(R.id.graph_depenses);
        // The pie keeps only the two categories with a non-zero sum, in category order, so its
        // second entry is category 2's 100.
        assertEquals(2, pie.getData().getDataSet().getEntries().size());
        assertEquals(100f, pie.getData().getDataSet().getEntries().get(1).getVal(), 0);
        assertEquals("Imprimante", pie.getData().getXVals().get(1));
        HorizontalBarChart bars = (HorizontalBarChart) d.findViewById(R.id.graph_nb_entrees);
        // The bar chart's first entry is the entry count of category 1.
        assertEquals(2f, bars.getData().getDataSet().getEntries().get(0).getVal(), 0);
    }
}
