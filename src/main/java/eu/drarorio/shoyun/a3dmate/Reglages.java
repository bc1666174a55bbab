/*
 * Shows the stored settings records as collapsible cards and lets the user add, edit, delete and
 * filter them by brand, with every view built in code rather than from layout files. onCreateView
 * reads all records from DBHandler, builds one card for each record whose brand matches
 * MARQUE_CHOISIE through cree_mainlinearlayout and cree_bloc, and keeps the ids of the built cards
 * in tab_reglages_affiches. Each card's detail panel gets a view id derived from its record id,
 * which lets affiche_cache_all find all panels again and expand or collapse them together through
 * expand, collapse and slideAnimator. The add/edit dialog and the delete confirmation write to the
 * database and then call refresh_fragments. The Animation fields are shared state: cree_bloc and
 * affiche_cache_all reload them, and the click listeners read them at the moment of the tap.
 */
package eu.drarorio.shoyun.a3dmate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen for the settings records, rebuilt from the database on each onCreateView; the fields at
 * the bottom carry state between that build and the click handlers.
 */
public class Reglages extends FunctionLib {

    /**
     * Builds the whole screen: one card per record passing the brand filter, or the hint when the
     * database holds no record at all, then wires the filter, hide-all, add and clear controls. If
     * records exist but none matches the filter, neither cards nor hint appear and the hide button
     * is made invisible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reglages, container, false);
        final TextView tv_title = (TextView) v.findViewById(R.id.textView_title);
        SET_TITLE(tv_title, 3);

        // fade_in plays once on the main layout after every card is added; image_click is the tap
        // feedback for the add and hide buttons.
        fade_in = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.fade_in);
        image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        final LinearLayout ll_main = (LinearLayout) v.findViewById(R.id.ll_main);

        db = new DBHandler(getActivity());
        // tab_reglages holds every record, unfiltered, and the filter's brand list is built from
        // it below, so all brands stay on offer while one is selected.
        tab_reglages = db.getAllReglages();
        // Gets only the ids whose card is built, so hide-all never looks up a panel that was never
        // created.
        tab_reglages_affiches = new ArrayList<Integer>();

        if (tab_reglages.size() > 0) {
            for (int i = 0; i < tab_reglages.size(); i++) {
                // A null MARQUE_CHOISIE means no filter. The test is equals, so it is exact and
                // case-sensitive: a filter "Acme" does not match a record "acme".
                if (MARQUE_CHOISIE == null || tab_reglages.get(i).getMarque().equals(MARQUE_CHOISIE)) {
                    int ID = tab_reglages.get(i).getReglageID();
                    // The record id plus 1000 goes to cree_mainlinearlayout, which adds 150000, so
                    // record 7 gets the container id 151007; cree_bloc then finds that container
                    // by the returned id and fills it.
                    cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));
                    tab_reglages_affiches.add(ID);
                }
            }
        }
        else {
            // The hint depends on the unfiltered list, so it shows only when the database has no
            // record.
            cree_tuto(v);
        }

        final ImageView iv_add = (ImageView) v.findViewById(R.id.imageView_add);
        final ImageView iv_hide = (ImageView) v.findViewById(R.id.imageView_hide);
        final AutoCompleteTextView actv_filtre_marque = (AutoCompleteTextView) v.findViewById(R.id.autoComplete_filtre_marque);
        final Button bt_clear = (Button) v.findViewById(R.id.button_clear);

        List<String> MARQUES_IN_DB = new ArrayList<String>();

        // Collects each brand once, in the order first met, adding a brand only when SearchInList
        // gives false for it.
        for (int i = 0; i < tab_reglages.size(); i++) {
            if (!SearchInList(MARQUES_IN_DB, tab_reglages.get(i).getMarque())){
                MARQUES_IN_DB.add(tab_reglages.get(i).getMarque());
            }
        }

        // The filter's suggestions are the brands found in the database, drawn with the
        // spinner_perso row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_perso, MARQUES_IN_DB);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actv_filtre_marque.setAdapter(adapter);

        // The clear button takes the primary color while a filter is active, and the plain text
        // color otherwise.
        if (MARQUE_CHOISIE != null) {
            bt_clear.setTextColor(C(R.color.colorPrimary));
        }
        else {
            bt_clear.setTextColor(C(R.color.textColorPrimary));
        }

        // Only picking a suggestion sets the filter; typing text without picking one changes
        // nothing until a suggestion is chosen.
        actv_filtre_marque.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fermeClavier(actv_filtre_marque);
                // The field text equals the picked suggestion here, so the filter is one of the
                // stored brand strings.
                MARQUE_CHOISIE = actv_filtre_marque.getText().toString();
                refresh_fragments();
            }
        });
        // Every card is built collapsed, so the next tap on the button expands them.
        ivhideReg = true;
        // With no card shown the button is hidden; its click handler also checks the count before
        // doing anything.
        if (tab_reglages_affiches.size() == 0) {
            iv_hide.setVisibility(View.INVISIBLE);
        }
        // Each tap passes ivhideReg to affiche_cache_all and then flips it: true expands every
        // panel and switches the icon to ic_visibility_off, false collapses them and switches it
        // back to ic_visibility.
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab_reglages_affiches.size() > 0) {
                    v.startAnimation(image_click);
                    affiche_cache_all(tab_reglages_affiches, ivhideReg);
                    if (ivhideReg) {
                        ivhideReg = false;
                        iv_hide.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off));
                    } else {
                        ivhideReg = true;
                        iv_hide.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility));
                    }
                }
            }
        });
        // Opens the dialog in add mode; the 0 passed as id is not read when MODIFY is false.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(image_click);
                ajoute_reglage(false, 0);
            }
        });
        // Acts only when the filter field has text: it empties the field, drops the filter to null
        // and calls refresh_fragments.
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actv_filtre_marque.getText().toString().equals("")) {
                    actv_filtre_marque.setText("");
                    MARQUE_CHOISIE = null;
                    refresh_fragments();
                }
            }
        });

        // Started after all cards are in place, so the fade covers the finished list.
        ll_main.startAnimation(fade_in);

        return v;
    }

    /**
     * Adds to ll_main a row aligned bottom-end holding a bold shadowed hint text and an upward
     * arrow image; onCreateView calls it only when the database is empty.
     */
    public void cree_tuto(View v) {
        View LL_Main = v.findViewById(R.id.ll_main);

        LinearLayout LL = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LL.setLayoutParams(layoutParams);
        // Bottom and end gravity push the text and arrow to the end side of the row.
        LL.setGravity(Gravity.BOTTOM | Gravity.END);
        ((LinearLayout) LL_Main).addView(LL);

        LinearLayout.LayoutParams layoutParams_TV_Tuto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView TV_Tuto = new TextView(getActivity());
        TV_Tuto.setText(getResources().getText(R.string.tv_tuto_reg));
        TV_Tuto.setLayoutParams(layoutParams_TV_Tuto);
        TV_Tuto.setTextColor(C(R.color.TV_Date));
        TV_Tuto.setTypeface(null, Typeface.BOLD);
        TV_Tuto.setShadowLayer(4, 4, 4, Color.BLACK);
        TV_Tuto.setPadding(0, 0, 20, 0);
        LL.addView(TV_Tuto);

        ImageView iv_arrow = new ImageView(getActivity());
        iv_arrow.setImageResource(R.drawable.ic_arrow_upward);
        iv_arrow.setAdjustViewBounds(true);
        LL.addView(iv_arrow);
    }

    /**
     * Adds one empty vertical card container to ll_main and returns its view id, which is 150000
     * plus the given ID; cree_bloc later looks the container up by that returned id.
     */
    public int cree_mainlinearlayout(View v, int ID) {
        View LL_Main = v.findViewById(R.id.ll_main);

        LinearLayout LL = new LinearLayout(getActivity());
        LL.setId(150000+ID);
        LL.setOrientation(LinearLayout.VERTICAL);
        LL.setBackgroundResource(R.drawable.main_linear_layout_reglages);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int MMLL = 10;
        // setMargins takes raw pixels, not dp: 10 above and 20 below each card.
        layoutParams.setMargins(0, MMLL, 0, 20);
        LL.setLayoutParams(layoutParams);
        LL.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout) LL_Main).addView(LL);
        return LL.getId();
    }

    /**
     * Fills the card container CIBLE with a header row (brand, color, edit and delete icons) and a
     * detail panel with price, rating, spool weight, temperatures, flow and detail text. Rows for
     * a value of 0, and the price line, the second separator and the detail text when empty, are
     * built but never added. The panel gets the id ID + 15000 and starts GONE; tapping the title
     * area toggles it.
     */
    public void cree_bloc(View v, int ID, int CIBLE) {
        View LL = v.findViewById(CIBLE);
        // The three Animation fields are reloaded for every card; the listeners read the fields
        // when tapped, so all cards use the instances loaded last.
        slide_up = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_down);
        image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        String SEP = ": ";
        String Marque = db.getReglage(ID).getMarque();
        String Couleur = db.getReglage(ID).getCouleur();
        // Locale.ROOT keeps a dot as decimal mark whatever the device language: a 750 g spool
        // prints as 750.00g.
        String PoidsBobine = String.format(Locale.ROOT, "%.2f", db.getReglage(ID).getPoidsBobine()) + "g";
        String PrixKilo = String.format(Locale.ROOT, "%.2f", db.getReglage(ID).getPrixKilo()) + CUR + " / Kg";
        String Prix;
        // With a per-kilo price stored, it follows the price in brackets: price 20 and per-kilo
        // 26.666 give "20.00" + CUR + " (26.67" + CUR + " / Kg)"; with per-kilo 0 only "20.00" +
        // CUR is shown.
        if (db.getReglage(ID).getPrixKilo() > 0) {
            Prix = String.format(Locale.ROOT, "%.2f", db.getReglage(ID).getPrix()) + CUR + " (" + PrixKilo + ")";
        } else {
            Prix = String.format(Locale.ROOT, "%.2f", db.getReglage(ID).getPrix()) + CUR;
        }
        String Temp = String.valueOf(db.getReglage(ID).getTemp()) + DEGREE;
        String TempBed = String.valueOf(db.getReglage(ID).getTempBed()) + DEGREE;
        String Flux = String.valueOf(db.getReglage(ID).getFlux()) + "%";
        // The stored rating is converted to float here for the RatingBar and the text printed
        // beside it.
        Float Rate = db.getReglage(ID).getRate().floatValue();
        String Details = db.getReglage(ID).getDetail();

        // setElevation exists only from Lollipop on; older devices show the card without that
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LL.setElevation(12);
        }

        LinearLayout linearLayout_titre_et_buttons = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams_titre_et_buttons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_titre_et_buttons.setLayoutParams(layoutParams_titre_et_buttons);
        linearLayout_titre_et_buttons.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_titre_et_buttons.setBackgroundResource(R.drawable.linear_layout_buttons_reglages);
        ((LinearLayout) LL).addView(linearLayout_titre_et_buttons);

        LinearLayout linearLayout_titre = new LinearLayout(getActivity());
        // Weight 1 lets the title take all the width the wrapped button row leaves, which makes
        // the whole title area the tap target for collapse and expand.
        LinearLayout.LayoutParams layoutParams_titre = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        linearLayout_titre.setLayoutParams(layoutParams_titre);
        linearLayout_titre.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_titre.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_titre.setPadding(30, 0, 0, 0);
        linearLayout_titre_et_buttons.addView(linearLayout_titre);

        LinearLayout linearLayout_buttons = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams_buttons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_buttons.setLayoutParams(layoutParams_buttons);
        linearLayout_buttons.setGravity(Gravity.END);
        linearLayout_buttons.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_titre_et_buttons.addView(linearLayout_buttons);

        final LinearLayout linearLayout_content = new LinearLayout(getActivity());
        linearLayout_content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_content.setLayoutParams(layoutParams_content);
        int pad = 15;
        linearLayout_content.setPadding(30, pad, 30, pad);
        // affiche_cache_all looks this panel up through the activity by the same ID + 15000, so
        // record 7 gives 15007; both places must change together.
        linearLayout_content.setId(ID + 15000);
        ((LinearLayout) LL).addView(linearLayout_content);

        LinearLayout linearLayout_categorie = new LinearLayout(getActivity());
        linearLayout_categorie.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams_categorie = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_categorie.setLayoutParams(layoutParams_categorie);
        // Price, rating stars and rating number sit at the end of the first panel row, vertically
        // centred.
        linearLayout_categorie.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        linearLayout_content.addView(linearLayout_categorie);

        final ImageView iv_modify = new ImageView(getActivity());
        iv_modify.setImageResource(R.drawable.ic_edit);
        iv_modify.setAdjustViewBounds(true);
        linearLayout_buttons.addView(iv_modify);

        final ImageView iv_delete = new ImageView(getActivity());
        iv_delete.setImageResource(R.drawable.ic_delete);
        iv_delete.setAdjustViewBounds(true);
        linearLayout_buttons.addView(iv_delete);

        // layoutParams_TV_Marque, with weight 1, is one object shared by the brand, the price and
        // every label, so each of them fills its row and pushes the value to the end.
        LinearLayout.LayoutParams layoutParams_TV_Marque = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams layoutParams_TV_Couleur = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_TV_Couleur.setMargins(20, 0, 20, 0);
        LinearLayout.LayoutParams layoutParams_RatingBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_RatingBar.gravity = Gravity.CENTER;

        TextView TV_Marque = new TextView(getActivity());
        TV_Marque.setText(Marque);
        TV_Marque.setLayoutParams(layoutParams_TV_Marque);
        TV_Marque.setTextColor(C(R.color.TV_Date));
        TV_Marque.setTypeface(null, Typeface.BOLD);
        TV_Marque.setShadowLayer(4, 4, 4, Color.BLACK);
        linearLayout_titre.addView(TV_Marque);

        TextView TV_Couleur = new TextView(getActivity());
        TV_Couleur.setText(Couleur);
        TV_Couleur.setLayoutParams(layoutParams_TV_Couleur);
        TV_Couleur.setTextColor(C(R.color.TV_Couleur));
        TV_Couleur.setTypeface(null, Typeface.BOLD);
        TV_Couleur.setShadowLayer(4, 4, 4, Color.BLACK);
        linearLayout_titre.addView(TV_Couleur);

        TextView TV_Prix = new TextView(getActivity());
        TV_Prix.setText(Prix);
        TV_Prix.setLayoutParams(layoutParams_TV_Marque);
        TV_Prix.setTextColor(C(R.color.TV_Prix));
        TV_Prix.setPadding(0, 10, 0, 10);
        TV_Prix.setTypeface(null, Typeface.BOLD);
        TV_Prix.setShadowLayer(4, 2, 2, Color.BLACK);
        // The price line is added only for a price above 0; the rating bar and its number are
        // always added.
        if (db.getReglage(ID).getPrix() > 0) {
            linearLayout_categorie.addView(TV_Prix);
        }

        // Small style with five stars in half steps, so a rating of 3.5 draws three and a half
        // stars and the text beside it prints 3.5.
        RatingBar RB_Rate = new RatingBar(getActivity(), null, android.R.attr.ratingBarStyleSmall);
        RB_Rate.setNumStars(5);
        RB_Rate.setStepSize(0.5f);
        RB_Rate.setRating(Rate);
        RB_Rate.setPadding(0, 10, 0, 10);
        linearLayout_categorie.addView(RB_Rate);

        TextView TV_Rate = new TextView(getActivity());
        TV_Rate.setText(String.valueOf(Rate));
        TV_Rate.setLayoutParams(layoutParams_TV_Couleur);
        TV_Rate.setTextColor(C(R.color.TV_Rate));
        TV_Rate.setTypeface(null, Typeface.BOLD);
        TV_Rate.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_categorie.addView(TV_Rate);

        LinearLayout linearLayout_separateur1 = new LinearLayout(getActivity());
        linearLayout_separateur1.setOrientation(LinearLayout.HORIZONTAL);
        // A bar 4 pixels high in the title background color separates the price and rating line
        // from the value rows.
        LinearLayout.LayoutParams layoutParams_separateur1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
        layoutParams_separateur1.setMargins(0, 10, 0, 10);
        linearLayout_separateur1.setLayoutParams(layoutParams_separateur1);
        linearLayout_separateur1.setBackgroundColor(C(R.color.fond_titre_reglages));
        linearLayout_content.addView(linearLayout_separateur1);

        LinearLayout linearLayout_poids_bobine = new LinearLayout(getActivity());
        linearLayout_poids_bobine.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams_poids_bobine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_poids_bobine.setLayoutParams(layoutParams_poids_bobine);
        // A row is added only for a value above 0, which is what the dialog stores for an empty
        // field; its label and value views are still built below and go into a row that may stay
        // detached.
        if (db.getReglage(ID).getPoidsBobine() > 0) {
            linearLayout_content.addView(linearLayout_poids_bobine);
        }

        TextView TV_LabelPoidsBobine = new TextView(getActivity());
        TV_LabelPoidsBobine.setText(getResources().getString(R.string.label_poids_bobine) + SEP);
        TV_LabelPoidsBobine.setLayoutParams(layoutParams_TV_Marque);
        TV_LabelPoidsBobine.setTextColor(C(R.color.TV_Poids_Bobine));
        TV_LabelPoidsBobine.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_poids_bobine.addView(TV_LabelPoidsBobine);

        TextView TV_PoidsBobine = new TextView(getActivity());
        TV_PoidsBobine.setText(PoidsBobine);
        TV_PoidsBobine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_PoidsBobine.setTextColor(C(R.color.TV_Poids_Bobine));
        TV_PoidsBobine.setGravity(Gravity.END);
        TV_PoidsBobine.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_poids_bobine.addView(TV_PoidsBobine);

        LinearLayout linearLayout_temp = new LinearLayout(getActivity());
        linearLayout_temp.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams_temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_temp.setLayoutParams(layoutParams_temp);
        // Same rule for Temp: a row only for a value above 0, shown with DEGREE after the whole
        // number.
        if (db.getReglage(ID).getTemp() > 0) {
            linearLayout_content.addView(linearLayout_temp);
        }

        TextView TV_LabelTemp = new TextView(getActivity());
        TV_LabelTemp.setText(getResources().getString(R.string.label_temperature) + SEP);
        TV_LabelTemp.setLayoutParams(layoutParams_TV_Marque);
        TV_LabelTemp.setTextColor(C(R.color.TV_Temp));
        TV_LabelTemp.setPadding(0, 10, 0, 10);
        TV_LabelTemp.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_temp.addView(TV_LabelTemp);

        TextView TV_Temp = new TextView(getActivity());
        TV_Temp.setText(Temp);
        TV_Temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Temp.setTextColor(C(R.color.TV_Temp));
        TV_Temp.setPadding(0, 10, 0, 10);
        TV_Temp.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_temp.addView(TV_Temp);

        LinearLayout linearLayout_tempBed = new LinearLayout(getActivity());
        linearLayout_tempBed.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams_tempBed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_tempBed.setLayoutParams(layoutParams_tempBed);
        // Same rule for TempBed, with its own label and color.
        if (db.getReglage(ID).getTempBed() > 0) {
            linearLayout_content.addView(linearLayout_tempBed);
        }

        TextView TV_LabelTempBed = new TextView(getActivity());
        TV_LabelTempBed.setText(getResources().getString(R.string.label_temperature_bed) + SEP);
        TV_LabelTempBed.setLayoutParams(layoutParams_TV_Marque);
        TV_LabelTempBed.setTextColor(C(R.color.TV_TempBed));
        TV_LabelTempBed.setPadding(0, 10, 0, 10);
        TV_LabelTempBed.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_tempBed.addView(TV_LabelTempBed);

        TextView TV_TempBed = new TextView(getActivity());
        TV_TempBed.setText(TempBed);
        TV_TempBed.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_TempBed.setTextColor(C(R.color.TV_TempBed));
        TV_TempBed.setPadding(0, 10, 0, 10);
        TV_TempBed.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_tempBed.addView(TV_TempBed);

        LinearLayout linearLayout_flux = new LinearLayout(getActivity());
        linearLayout_flux.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams_flux = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_flux.setLayoutParams(layoutParams_flux);
        // Same rule for flow, printed as a whole number followed by "%".
        if (db.getReglage(ID).getFlux() > 0) {
            linearLayout_content.addView(linearLayout_flux);
        }

        TextView TV_LabelFlux = new TextView(getActivity());
        TV_LabelFlux.setText(getResources().getString(R.string.label_flux) + SEP);
        TV_LabelFlux.setLayoutParams(layoutParams_TV_Marque);
        TV_LabelFlux.setTextColor(C(R.color.TV_Flux));
        TV_LabelFlux.setPadding(0, 10, 0, 10);
        TV_LabelFlux.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_flux.addView(TV_LabelFlux);

        TextView TV_Flux = new TextView(getActivity());
        TV_Flux.setText(Flux);
        TV_Flux.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Flux.setTextColor(C(R.color.TV_Flux));
        TV_Flux.setPadding(0, 10, 0, 10);
        TV_Flux.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_flux.addView(TV_Flux);

        LinearLayout linearLayout_separateur2 = new LinearLayout(getActivity());
        linearLayout_separateur2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams_separateur2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
        layoutParams_separateur2.setMargins(0, 10, 0, 10);
        linearLayout_separateur2.setLayoutParams(layoutParams_separateur2);
        linearLayout_separateur2.setBackgroundColor(C(R.color.fond_titre_reglages));
        // The second separator appears only when detail text follows and at least one of the spool
        // weight, Temp or flow rows sits above it.
        if ((db.getReglage(ID).getPoidsBobine() > 0 || db.getReglage(ID).getTemp() > 0 || db.getReglage(ID).getFlux() > 0) && !db.getReglage(ID).getDetail().equals("")) {
            linearLayout_content.addView(linearLayout_separateur2);
        }

        TextView TV_Details = new TextView(getActivity());
        TV_Details.setText(Details);
        TV_Details.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Details.setTextColor(C(R.color.TV_Details_Reg));
        TV_Details.setTypeface(null, Typeface.NORMAL);
        TV_Details.setPadding(0, 10, 0, 10);
        TV_Details.setShadowLayer(4, 2, 2, Color.BLACK);
        // Detail text is added only when not empty; it spans the panel width and wraps.
        if (!db.getReglage(ID).getDetail().equals("")) {
            linearLayout_content.addView(TV_Details);
        }

        // Both icon listeners capture this card's ID, so edit and delete always act on the record
        // the card was built from.
        iv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(image_click);
                ajoute_reglage(true, ID);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(image_click);
                efface_reglage(ID);
            }
        });
        // Visibility decides the direction: a VISIBLE panel slides up and collapses to GONE, any
        // other state slides down and expands.
        linearLayout_titre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linearLayout_content.getVisibility() == View.VISIBLE) {
                    linearLayout_content.startAnimation(slide_up);
                    collapse(linearLayout_content);
                } else {
                    linearLayout_content.startAnimation(slide_down);
                    expand(linearLayout_content);
                }
            }
        });
        // Set last so every card starts collapsed, which the ivhideReg = true set in onCreateView
        // relies on.
        linearLayout_content.setVisibility(View.GONE);
    }

    /**
     * Shows a full-screen dialog for one record: empty for a new record, or filled from record
     * MODIFY_ID when MODIFY is true. Saving needs a brand and a color, derives the per-kilo price,
     * writes through addReglage or updateReglage, then dismisses the dialog and calls
     * refresh_fragments. Only the title and the database call differ between the two modes.
     */
    void ajoute_reglage(boolean MODIFY, final int MODIFY_ID) {
        final Dialog dia_add = new Dialog(getActivity(), R.style.cust_dialog);

        dia_add.setContentView(R.layout.ajoute_reglage);
        if (!MODIFY) {
            dia_add.setTitle(getResources().getText(R.string.ajoute_reglage));
        } else {
            dia_add.setTitle(getResources().getText(R.string.modifie_reglage));
        }

        final AutoCompleteTextView actv_marque = (AutoCompleteTextView) dia_add.findViewById(R.id.autoComplete_marque);
        final EditText et_couleur = (EditText) dia_add.findViewById(R.id.editText_couleur);
        final EditText et_poids_bobine = (EditText) dia_add.findViewById(R.id.editText_poids_bobine);
        final EditText et_prix = (EditText) dia_add.findViewById(R.id.editText_prix);
        final TextView tv_CUR = (TextView) dia_add.findViewById(R.id.textView_CUR);
        final TextView tv_DEGREE = (TextView) dia_add.findViewById(R.id.textView_DEGREE);
        final TextView tv_DEGREE_Bed = (TextView) dia_add.findViewById(R.id.textView_DEGREE_Bed);
        final EditText et_temp = (EditText) dia_add.findViewById(R.id.editText_temp);
        final EditText et_tempBed = (EditText) dia_add.findViewById(R.id.editText_tempBed);
        final EditText et_flow = (EditText) dia_add.findViewById(R.id.editText_flow);
        final TextView tv_rating = (TextView) dia_add.findViewById(R.id.textView_rating);
        final RatingBar ratingBar = (RatingBar) dia_add.findViewById(R.id.ratingBar);
        final EditText et_details = (EditText) dia_add.findViewById(R.id.editText_details);

        // EnableScroll is given the details field and its id before the dialog is shown.
        EnableScroll(et_details, R.id.editText_details);

        tv_CUR.setText(CUR);
        tv_DEGREE.setText(DEGREE);
        tv_DEGREE_Bed.setText(DEGREE);

        // Brand suggestions in the dialog come from LIST_MARQUES, not from the brands stored in
        // the database.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, LIST_MARQUES);
        actv_marque.setAdapter(adapter);

        // The listener is set before the prefill below, so the programmatic setRating also updates
        // tv_rating.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                tv_rating.setText(String.valueOf(rating));
            }
        });

        if (MODIFY) {
            actv_marque.setText(db.getReglage(MODIFY_ID).getMarque());
            et_couleur.setText(db.getReglage(MODIFY_ID).getCouleur());
            // Prefill writes two decimals with a dot, such as 750.00, and whole numbers for the
            // temperatures and flow, so a stored 0 shows as 0.00 or 0 rather than an empty field.
            et_poids_bobine.setText(String.format(Locale.ROOT, "%.02f", db.getReglage(MODIFY_ID).getPoidsBobine()));
            et_prix.setText(String.format(Locale.ROOT, "%.02f", db.getReglage(MODIFY_ID).getPrix()));
            et_temp.setText(String.valueOf(db.getReglage(MODIFY_ID).getTemp()));
            et_tempBed.setText(String.valueOf(db.getReglage(MODIFY_ID).getTempBed()));
            et_flow.setText(String.valueOf(db.getReglage(MODIFY_ID).getFlux()));
            ratingBar.setRating(db.getReglage(MODIFY_ID).getRate().floatValue());
            et_details.setText(db.getReglage(MODIFY_ID).getDetail());
        }

        final Button bt_annuler = (Button) dia_add.findViewById(R.id.button_annuler);
        final Button bt_valider = (Button) dia_add.findViewById(R.id.button_calculer);

        // Closes without saving; no database call is made.
        bt_annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia_add.dismiss();
                fermeClavier(bt_annuler);
            }
        });

        bt_valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brand is checked before color, so with both empty only the brand error shows;
                // either error leaves the dialog open for another try.
                if (!actv_marque.getText().toString().equals("")) {
                    if (!et_couleur.getText().toString().equals("")) {
                        Double tmp_pds_bobine = 0.0;
                        Double tmp_prix = 0.0;
                        int tmp_temp = 0;
                        int tmp_tempBed = 0;
                        int tmp_flow = 0;

                        // An empty numeric field, or one that holds no number (a lone ".", an
                        // integer too large), is stored as 0. The cards treat 0 as "not set" and
                        // hide that row.
                        if (!et_poids_bobine.getText().toString().equals(""))
                            tmp_pds_bobine = lire_nombre(et_poids_bobine.getText().toString());
                        if (!et_prix.getText().toString().equals(""))
                            tmp_prix = lire_nombre(et_prix.getText().toString());
                        if (!et_temp.getText().toString().equals(""))
                            tmp_temp = lire_entier(et_temp.getText().toString());
                        if (!et_tempBed.getText().toString().equals(""))
                            tmp_tempBed = lire_entier(et_tempBed.getText().toString());
                        if (!et_flow.getText().toString().equals(""))
                            tmp_flow = lire_entier(et_flow.getText().toString());
                        // The per-kilo price needs both values above 0, which also keeps the
                        // division off zero: price 20.00 for a 750 g spool gives 20 * 1000 / 750 =
                        // 26.67 per kg. Otherwise it is 0, which cree_bloc reads as no per-kilo
                        // price to show.
                        if (tmp_pds_bobine > 0 && tmp_prix > 0) {
                            prix_kilo = (tmp_prix * 1000) / tmp_pds_bobine;
                        } else
                            prix_kilo = 0.0;

                        // Constructor order is id, brand, color, spool weight, price, Temp, flow,
                        // per-kilo price, rating, details, and TempBed last; a new record passes 0
                        // as its id.
                        if (!MODIFY) {
                            db.addReglage(new DBReglage(0,
                                    actv_marque.getText().toString(),
                                    et_couleur.getText().toString(),
                                    tmp_pds_bobine, tmp_prix, tmp_temp, tmp_flow, prix_kilo,
                                    Double.valueOf(ratingBar.getRating()),
                                    et_details.getText().toString(), tmp_tempBed));
                        } else {
                            // Keeps MODIFY_ID, so the edited values go to the record the dialog
                            // was filled from.
                            db.updateReglage(new DBReglage(MODIFY_ID,
                                    actv_marque.getText().toString(),
                                    et_couleur.getText().toString(),
                                    tmp_pds_bobine, tmp_prix, tmp_temp, tmp_flow, prix_kilo,
                                    Double.valueOf(ratingBar.getRating()),
                                    et_details.getText().toString(), tmp_tempBed));
                        }
                        // The dialog closes before refresh_fragments is called.
                        dia_add.dismiss();
                        refresh_fragments();
                    } else {
                        popup(getResources().getString(R.string.error), getResources().getString(R.string.pas_de_couleur), 2000, 0);
                    }
                } else {
                    popup(getResources().getString(R.string.error), getResources().getString(R.string.pas_de_marque), 2000, 0);
                }
            }
        });
        // The animation style is put on the window attributes before show(), and the full-screen
        // size is applied once the dialog is shown.
        dia_add.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dia_add.show();
        dia_add.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Asks for confirmation, and only the positive button deletes: the record is read again by ID,
     * passed to deleteReglage, and refresh_fragments follows. The negative button has no listener,
     * so it only closes the dialog.
     */
    public void efface_reglage(final int ID) {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_sure_delete_reglage)
                .setPositiveButton(R.string.dialog_sure_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        db.deleteReglage(db.getReglage(ID));
                        refresh_fragments();
                    }
                })
                .setNegativeButton(R.string.dialog_sure_no, null).show();
    }

    /**
     * Expands (AFFICHE true) or collapses (false) the detail panel of every id in the list,
     * finding each through the activity at 15000 + id. A panel's current state is not checked, so
     * expanding a panel that is already open restarts it from height 0.
     */
    void affiche_cache_all (List<Integer> tab_reglages_affiches, boolean AFFICHE) {
        slide_up = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_down);
        image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        if (AFFICHE) {
            for (int i = 0; i < tab_reglages_affiches.size(); i++) {
                int ID = tab_reglages_affiches.get(i);
                // The id must match the one cree_bloc gave the panel; record 7 is found at 15007.
                final LinearLayout linearLayout_content = (LinearLayout) getActivity().findViewById(15000 + ID);
                linearLayout_content.startAnimation(slide_down);
                expand(linearLayout_content);
            }
        } else {
            for (int i = 0; i < tab_reglages_affiches.size(); i++) {
                int ID = tab_reglages_affiches.get(i);
                final LinearLayout linearLayout_content = (LinearLayout) getActivity().findViewById(15000 + ID);
                linearLayout_content.startAnimation(slide_up);
                collapse(linearLayout_content);
            }
        }
    }

    /**
     * Every record read in onCreateView, before the brand filter.
     */
    List<DBReglage> tab_reglages;
    /**
     * Ids of the records whose card was built; it drives the hide-all button.
     */
    List<Integer> tab_reglages_affiches;
    /**
     * Database access, created in onCreateView and used by cree_bloc, the dialog and deletion.
     */
    DBHandler db;

    /**
     * These Animation instances are shared by the listeners of all cards and reloaded by cree_bloc
     * and affiche_cache_all.
     */
    Animation slide_up;
    Animation slide_down;
    Animation fade_in;
    Animation image_click;

    /**
     * true means the next hide-all tap expands every panel; false means it collapses them.
     */
    Boolean ivhideReg = true;

    /**
     * Brand filter; null shows every record. A picked suggestion sets it and the clear button sets
     * it back to null.
     */
    String MARQUE_CHOISIE = null;
    /**
     * Per-kilo price computed on save and passed straight to the database call.
     */
    Double prix_kilo = 0.0;
    /**
     * Holds the animator of the latest expand; collapse uses its own local animator instead.
     */
    ValueAnimator mAnimator;

    /**
     * Makes the panel VISIBLE before measuring so it has a height to measure. Measured at its
     * card's width with no height limit, it gives its natural height, wrapped text included. It
     * then grows from 0 to that height and keeps it as a fixed pixel height.
     */
    private void expand(LinearLayout mLinearLayout){
        mLinearLayout.setVisibility(View.VISIBLE);
        final int widthSpec = largeur_dans_parent(mLinearLayout);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        mLinearLayout.measure(widthSpec,heightSpec);
        mAnimator = slideAnimator(mLinearLayout, 0, mLinearLayout.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * Animates from the panel's current height down to 0 and sets it GONE when the animation ends,
     * so the closed panel takes no space. Only onAnimationEnd does work; the other callbacks are
     * there because the interface requires them.
     */
    private void collapse(final LinearLayout mLinearLayout){
        // After an expand this is the fixed pixel height that expand left in the layout params.
        int finalHeight = mLinearLayout.getHeight();
        ValueAnimator mAnimator = slideAnimator(mLinearLayout, finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mLinearLayout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        mAnimator.start();
    }

    /**
     * Returns an unstarted int animator from start to end, running for ValueAnimator's default
     * duration; each frame writes the current value into the panel's height.
     */
    private ValueAnimator slideAnimator(final LinearLayout mLinearLayout, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt produces Integer values, so the cast holds for every frame.
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
                layoutParams.height = value;
                // Setting the changed params back is what makes the view lay out again at the new
                // height.
                mLinearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Gives the root view focus so its key listener receives the Back key; releasing Back calls
     * SwitchPage(0) and consumes the key, while every other key passes on.
     */
    @Override
    public void onResume(){
        super.onResume();

        // Without being focusable in touch mode the root view would not keep focus after a touch,
        // and the key listener would get no events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Matching only ACTION_UP runs SwitchPage once per press instead of on both key
                // down and key up.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    SwitchPage(0);
                    return true;
                }
                return false;
            }
        });
    }
}
