/*
 * Builds a summary screen: when its view is created it loads every expense, setting and print
 * record through DBHandler, sums expense amounts and print durations, and writes the counts and
 * totals onto three buttons. A short press on the expense or print button opens a full-screen
 * chart dialog, or calls SwitchPage when there are no records; the settings button and every long
 * press only call SwitchPage. The prints dialog filters by the inherited iANNEE_Dash year and
 * rebuilds itself whenever that filter changes. onResume adds a Back handler that needs two
 * releases to finish the activity.
 */
package eu.drarorio.shoyun.a3dmate;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Dashboard extends FunctionLib
{
    DBHandler db;
    List<DBDepense> DEPENSES;
    List<DBReglage> REGLAGES;
    List<DBPrint> PRINTS;

    /**
     * These counts come from the count queries, not from the list sizes; they choose the button
     * labels and whether a click opens a chart.
     */
    int nb_depenses=0, nb_reglages=0, nb_prints=0;
    double total_depenses=0;
    /**
     * Sum of all print durations in seconds, as returned by getTimeInSeconds.
     */
    long total_prints=0;

    /**
     * Both fields are reassigned each time the prints dialog is built, so they refer to the most
     * recent one.
     */
    HorizontalBarChart graph_nb_prints;
    BarDataSet bar_dataset;
    /**
     * Month names from resources; a name's position is the x index of the prints chart, so the
     * array must start with the first month.
     */
    String[] MOIS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dashboard, container,false);
        final TextView tv_title = (TextView) v.findViewById(R.id.textView_title);
        SET_TITLE(tv_title,0);

        // Records are read once per view creation and nothing here reloads them, so changes made
        // on other pages show only after the view is recreated.
        db = new DBHandler(getActivity());
        nb_depenses = db.getDepensesCount();
        nb_reglages = db.getReglagesCount();
        nb_prints = db.getPrintsCount();
        DEPENSES = db.getAllDepenses();
        REGLAGES = db.getAllReglages();
        PRINTS = db.getAllPrints();
        MOIS = getResources().getStringArray(R.array.mois);

        // The totals are reset first because the fields outlive a single view: a second
        // onCreateView on the same fragment would otherwise add onto the old sums.
        total_depenses = 0;
        for(int i=0;i<DEPENSES.size();i++)
            total_depenses = total_depenses+ DEPENSES.get(i).getMontant();

        total_prints=0;
        for(int i=0;i<PRINTS.size();i++)
            total_prints = total_prints+ getTimeInSeconds(PRINTS.get(i).getDuree());

        String label;

        ImageView iv_help = (ImageView) v.findViewById(R.id.imageView_help);
        Button bt_graph_depenses = (Button) v.findViewById(R.id.button_graph_depenses);
        Button bt_graph_reglages = (Button) v.findViewById(R.id.button_graph_reglages);
        Button bt_graph_prints = (Button) v.findViewById(R.id.button_graph_impressions);

        // Once zero is handled, a count below 2 means exactly one record and takes the singular
        // resource; two or more take the plural one.
        if(nb_depenses==0) {
            label = getString(R.string.no_depense);
            bt_graph_depenses.setText(label);
        }
        else {
            if(nb_depenses<2)
                label = getString(R.string.depense).toLowerCase();
            else
                label = getString(R.string.depenses).toLowerCase();
            // Locale.ROOT fixes a decimal point whatever the device language, so a total of 12.5
            // shows as 12.50 followed by CUR.
            bt_graph_depenses.setText(nb_depenses+" "+label+"\n\n"+getString(R.string.Total)+": "+String.format(Locale.ROOT,"%.2f",total_depenses)+CUR);
        }
        bt_graph_depenses.setShadowLayer(8, 8, 8, Color.BLACK);

        if(nb_reglages==0) {
            label = getString(R.string.no_reglage);
            bt_graph_reglages.setText(label);
        }
        else {
            if(nb_reglages<2)
                label = getString(R.string.reglage).toLowerCase();
            else
                label = getString(R.string.reglages).toLowerCase();
            bt_graph_reglages.setText(nb_reglages+" "+label);
        }
        bt_graph_reglages.setShadowLayer(8, 8, 8, Color.BLACK);

        if(nb_prints==0) {
            label = getString(R.string.no_print);
            bt_graph_prints.setText(label);
        }
        else {
            if(nb_prints<2)
                label = getString(R.string.print).toLowerCase();
            else
                label = getString(R.string.prints).toLowerCase();
            // The seconds total is turned into display text by the inherited calculateTime.
            bt_graph_prints.setText(nb_prints+" "+label+"\n\n"+getString(R.string.Total)+": "+calculateTime(total_prints));
        }
        bt_graph_prints.setShadowLayer(8, 8, 8, Color.BLACK);

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup("",getString(R.string.dash_help),0, 0);
            }
        });

        bt_graph_depenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no expenses there is nothing to chart, so the press goes straight to page
                // 2, the same target as the long press.
                if(nb_depenses>0)
                    show_graph_depenses();
                else
                    SwitchPage(2);
            }
        });

        bt_graph_reglages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchPage(3);
            }
        });

        bt_graph_prints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(nb_prints>0)
                    show_graph_prints(false);
                else
                    SwitchPage(4);
            }
        });

        // Long presses ignore the counts and always switch page; returning true consumes the
        // event, so no short click follows.
        bt_graph_depenses.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                    SwitchPage(2);
                return true;
            }
        });
        bt_graph_reglages.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                SwitchPage(3);
                return true;
            }
        });
        bt_graph_prints.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                SwitchPage(4);
                return true;
            }
        });

    return v;
    }

    /**
     * Fills a full-screen dialog with a pie of amount per category and a bar chart of entries per
     * category, both taken from depenses_par_cat(). As used here, column 0 of a row is the amount
     * and column 1 the number of entries.
     */
    private void show_graph_depenses()
    {
        final Dialog dia_graph_depenses = new Dialog(getActivity(), R.style.cust_dialog);
        dia_graph_depenses.setContentView(R.layout.graphs_depenses);
        dia_graph_depenses.setTitle(getString(R.string.action_depenses));

        final TextView tv_dep_par_cat = (TextView) dia_graph_depenses.findViewById(R.id.textView_dep_par_cat);
        final TextView tv_nb_entrees = (TextView) dia_graph_depenses.findViewById(R.id.textView_nb_entrees);
        tv_dep_par_cat.setShadowLayer(8, 8, 8, Color.BLACK);
        tv_nb_entrees.setShadowLayer(8, 8, 8, Color.BLACK);

        PieChart graph_depenses = (PieChart) dia_graph_depenses.findViewById(R.id.graph_depenses);
        ArrayList<Entry> liste_depenses = new ArrayList<Entry>();
        // This local list shadows the nb_depenses count field for the rest of the method.
        ArrayList<BarEntry> nb_depenses = new ArrayList<BarEntry>();
        Double[][] montants = depenses_par_cat();
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();

        int[] colorsArray = getActivity().getResources().getIntArray(R.array.cat_colors);

        int index = 0;
        Double total=0.0, nb=0.0;
        // Row 0 is skipped, and so is any row whose amount is not above zero, even if it has
        // entries. index numbers the kept rows from 0 so that entries, labels and colours stay
        // aligned. For example, if only rows 2 and 5 have amounts, they get x 0 and 1 but take the
        // label and colour at 2 and 5.
        for(int i=1;i<montants.length;i++)
        {
            if(montants[i][0]>0)
            {
                liste_depenses.add(new BarEntry(montants[i][0].floatValue(), index));
                labels.add(getResources().getStringArray(R.array.liste_categories_dep)[i]);
                nb_depenses.add(new BarEntry(montants[i][1].floatValue(), index));
                colors.add(colorsArray[i]);
                index++;
                total+=montants[i][0];
                nb+=montants[i][1];
            }
        }

        // The total is appended to the layout's own heading text, and only when some category was
        // kept.
        if(total>0)
            tv_dep_par_cat.setText(tv_dep_par_cat.getText().toString() + " (" + getString(R.string.Total) + ": " + String.format(Locale.ROOT, "%.2f",total) + CUR + ")");
        if(nb>0)
            tv_nb_entrees.setText(tv_nb_entrees.getText().toString()+": "+nb.intValue());

        // Slice values show two decimals plus CUR, with Locale.ROOT again fixing the decimal
        // point.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.format(Locale.ROOT, "%.2f", value)+ CUR;
            }
        };

        PieDataSet pie_dataset = new PieDataSet(liste_depenses, "");
        pie_dataset.setColors(colors);
        pie_dataset.setValueTextColor(C(R.color.textColorPrimary));
        pie_dataset.setValueFormatter(formatter);

        // Category labels act as the pie's x values and are matched to entries through the index
        // assigned above.
        PieData pie_data = new PieData(labels, pie_dataset);
        pie_data.setValueTextSize(10);

        graph_depenses.setData(pie_data);
        graph_depenses.animateY(2000);
        graph_depenses.setDescription("");
        graph_depenses.getLegend().setEnabled(false);
        graph_depenses.setHoleColor(C(R.color.hole_color));


        // Counts are whole numbers held as floats, so %.0f drops the fraction: 3.0 shows as 3.
        ValueFormatter formatter_nb = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.format(Locale.ROOT, "%.0f", value);
            }
        };

        HorizontalBarChart graph_nb_depenses = (HorizontalBarChart) dia_graph_depenses.findViewById(R.id.graph_nb_entrees);

        BarDataSet bar_dataset = new BarDataSet(nb_depenses,"");
        bar_dataset.setColors(colors);
        bar_dataset.setValueFormatter(formatter_nb);
        BarData bar_data = new BarData(labels, bar_dataset);

        bar_data.setValueTextColor(C(R.color.icon));
        // The bar chart gets data only when at least one category was kept; otherwise it is left
        // without data.
        if(nb_depenses.size()>0)
            graph_nb_depenses.setData(bar_data);
        graph_nb_depenses.setDescription("");
        graph_nb_depenses.setGridBackgroundColor(Color.TRANSPARENT);
        graph_nb_depenses.animateY(2000);
        graph_nb_depenses.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
        graph_nb_depenses.getLegend().setEnabled(false);
        graph_nb_depenses.getXAxis().setTextColor(C(R.color.icon));
        // Right-axis labels are hidden by painting them transparent and the left axis is turned
        // off, which leaves only the category labels along the top.
        graph_nb_depenses.getAxisRight().setTextColor(Color.TRANSPARENT);
        graph_nb_depenses.getAxisLeft().setEnabled(false);

        //afficher la boite de dialogue
        dia_graph_depenses.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The animation style is set before show() so it applies to the opening, and the
        // full-screen size is set on the window after show().
        dia_graph_depenses.show();
        dia_graph_depenses.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
///////////////////////////////////////////////////////////////////
    //                 afficher graph prints
///////////////////////////////////////////////////////////////////

    private void show_graph_prints(Boolean CHANGE_DATE)
    {
        // Builds a full-screen dialog with a bar chart of print hours per month for one year: the
        // chosen iANNEE_Dash, or the current year while it is -1. Every filter change dismisses
        // this dialog and calls the method again, so nothing from the old dialog is reused.
        final Dialog dia_graph_prints = new Dialog(getActivity(), R.style.cust_dialog);
        dia_graph_prints.setContentView(R.layout.graphs_prints);
        dia_graph_prints.setTitle(getString(R.string.action_prints));

        final Button bt_annee = (Button) dia_graph_prints.findViewById(R.id.button_annee);
        final Button bt_clear = (Button) dia_graph_prints.findViewById(R.id.button_clear);
        TextView tv_nb_prints = (TextView) dia_graph_prints.findViewById(R.id.textView_nb_prints);
        tv_nb_prints.setShadowLayer(8, 8, 8, Color.BLACK);

        // changer le style du bouton si sélectionné ou pas
        if(iANNEE_Dash != -1)
        {
            // -1 marks that no year is chosen; the year and clear buttons take the highlight
            // colour only while a year is set.
            bt_annee.setText(String.valueOf(iANNEE_Dash));
            bt_annee.setTextColor(C(R.color.colorPrimary));
        }else
            bt_annee.setTextColor(C(R.color.textColorPrimary));

        if(iANNEE_Dash != -1)
            bt_clear.setTextColor(C(R.color.colorPrimary));
        else
            bt_clear.setTextColor(C(R.color.textColorPrimary));

        // Read once when the dialog is built; it serves as the default year and as the centre of
        // the picker range.
        final int year = Calendar.getInstance().get(Calendar.YEAR);

        bt_annee.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dia_annee = new Dialog(getActivity(), R.style.np_dialog);

                dia_annee.setContentView(R.layout.affiche_numpicker);

                final TextView tv_label = (TextView) dia_annee.findViewById(R.id.textView_label);
                final NumberPicker np_annee = (NumberPicker) dia_annee.findViewById(R.id.numberPicker);
                final Button bt_annuler = (Button) dia_annee.findViewById(R.id.button_annuler);
                final Button bt_valider = (Button) dia_annee.findViewById(R.id.button_calculer);

                // définir les valeurs des NP
                tv_label.setText(getResources().getString(R.string.label_np_annee));
                // The picker spans DeltaYEAR years on either side of the current year without
                // wrapping, and it starts on the current year rather than on the chosen one. For
                // example, a DeltaYEAR of 5 offers eleven years.
                np_annee.setMaxValue(year + DeltaYEAR);
                np_annee.setMinValue(year - DeltaYEAR);
                np_annee.setWrapSelectorWheel(false);
                np_annee.setValue(year);
                // Blocking focus on descendants keeps the picker's inner text field from taking
                // focus, so the year is changed by scrolling.
                np_annee.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                bt_annuler.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) { dia_annee.dismiss(); }
                });

                bt_valider.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The choice is stored in the inherited iANNEE_Dash, so it outlives this
                        // dialog and applies each later time show_graph_prints runs.
                        iANNEE_Dash = np_annee.getValue();
                        dia_annee.dismiss();

                        // changer le style du bouton si sélectionné
                        bt_annee.setText(String.valueOf(iANNEE_Dash));
                        bt_annee.setTextColor(C(R.color.colorPrimary));
                        bt_clear.setTextColor(C(R.color.colorPrimary));

                        // The old chart dialog is dismissed before the rebuild, so only one stays
                        // open.
                        dia_graph_prints.dismiss();
                        show_graph_prints(true);
                    }
                });
                dia_annee.show();
                dia_annee.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        // Bouton pour réinitialiser les filtres
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With no filter set, the press does nothing and no rebuild happens.
                if(iANNEE_Dash != -1)
                {
                    iANNEE_Dash = -1;
                    bt_annee.setTextColor(C(R.color.textColorPrimary));
                    bt_clear.setTextColor(C(R.color.textColorPrimary));

                    dia_graph_prints.dismiss();
                    show_graph_prints(true);
                }
            }
        });
        /*
         * Filtrer les impressions par année
         */
        ArrayList<BarEntry> PRINTS_FILTRES = new ArrayList<BarEntry>();
        // TreeMap keeps its keys in ascending order, so the bars are added lowest month first.
        TreeMap<Integer, Double> HEURES_MOIS = new TreeMap<Integer, Double>(); // heures cumulées par mois
        for(int i=0;i<PRINTS.size();i++)
        {
            // The date is read by position, with characters 3 and 4 as the month and everything
            // from index 6 on as the year, so a string shaped dd/MM/yyyy fits. A shorter string
            // throws StringIndexOutOfBoundsException, and a non-numeric month throws
            // NumberFormatException.
            String timestamp = PRINTS.get(i).getDate();
            String A = timestamp.substring(6);
            String M = timestamp.substring(3,5);

            if(iANNEE_Dash == -1) { // aucune année choisie : année en cours
                bt_annee.setText(String.valueOf(year));
                if (A.equals(String.valueOf(year)))
                {
                    long duree = getTimeInSeconds(PRINTS.get(i).getDuree());
                    // Seconds become fractional hours, so 5400 s gives 1.5.
                    double value = (double) duree/3600;
                    Log.e("TAG", "value = "+value);
                    // Months 1 to 12 become keys 0 to 11 to match MOIS, and durations in the same
                    // month add up: prints of 1.5 h and 0.5 h in one month give a single bar of
                    // 2.0.
                    int mois = Integer.valueOf(M) - 1;
                    HEURES_MOIS.put(mois, HEURES_MOIS.containsKey(mois) ? HEURES_MOIS.get(mois) + value : value);
                }
            }
            else
            if (A.equals(String.valueOf(iANNEE_Dash)))
            {
                long duree = getTimeInSeconds(PRINTS.get(i).getDuree());
                double value = (double) duree/3600;
                int mois = Integer.valueOf(M) - 1;
                HEURES_MOIS.put(mois, HEURES_MOIS.containsKey(mois) ? HEURES_MOIS.get(mois) + value : value);
            }
        }
        // Une seule barre par mois ayant des prints
        for(Map.Entry<Integer, Double> e : HEURES_MOIS.entrySet())
            PRINTS_FILTRES.add(new BarEntry(e.getValue().floatValue(), e.getKey()));
        ValueFormatter formatter_nb = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Bar values show one decimal and an h suffix, so 2.0 shows as 2.0h.
                return String.format(Locale.ROOT, "%.1fh", value);
            }
        };

        graph_nb_prints = (HorizontalBarChart) dia_graph_prints.findViewById(R.id.graph_nb_prints);

        bar_dataset = new BarDataSet(PRINTS_FILTRES,"");
        bar_dataset.setValueFormatter(formatter_nb);
        // MOIS supplies every x label, so a bar keyed by month m sits on MOIS[m], and months
        // without prints stay as empty slots.
        BarData bar_data = new BarData(MOIS, bar_dataset);

        bar_data.setValueTextColor(C(R.color.icon));
        bar_data.setValueTextSize(12);
        // With no prints in the selected year, the chart is left without data.
        if(PRINTS_FILTRES.size()>0)
            graph_nb_prints.setData(bar_data);
        graph_nb_prints.setDescription("");
        graph_nb_prints.setGridBackgroundColor(Color.TRANSPARENT);
        graph_nb_prints.animateY(2000);
        graph_nb_prints.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        graph_nb_prints.getLegend().setEnabled(false);
        graph_nb_prints.getXAxis().setTextColor(C(R.color.icon));
        graph_nb_prints.getAxisRight().setTextColor(Color.WHITE);
        graph_nb_prints.getAxisLeft().setEnabled(false);

        //afficher la boite de dialogue
        dia_graph_prints.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dia_graph_prints.show();
        dia_graph_prints.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The root view must be focusable and focused to receive key events; otherwise the
        // listener below never sees Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only key releases are handled, so each press counts once rather than once for
                // the press and again for the release.
                if( event.getAction() == KeyEvent.ACTION_UP )
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // The first Back shows a toast and clears FIRST_BACK; the next Back, while
                        // it stays false, finishes the activity. Returning true keeps Back from
                        // the default handling, while other keys return false and pass on.
                        if(FIRST_BACK)
                        {
                            show_toast(getString(R.string.quitter), 0);
                            FIRST_BACK = false;
                        }
                        else
                            getActivity().finish();
                        return true;
                    }
                return false;
            }
        } );
    }
}
