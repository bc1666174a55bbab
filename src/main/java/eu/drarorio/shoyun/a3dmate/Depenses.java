/*
 * Shows the saved expenses as a list of collapsible cards, filtered by an optional year and month
 * with a total for the shown period, and lets the user add, edit and delete expenses. onCreateView
 * reads every expense from DBHandler and keeps those whose "dd/MM/yyyy" date string matches the
 * filter. For each one it builds a card with cree_mainlinearlayout and cree_bloc and records its
 * ID in tab_depenses_affichees. Each card's content panel gets the view ID expense ID + 1000,
 * which is how the per-card toggle and affiche_cache_all reach it. Every change to the filter or
 * to the data ends in refresh_fragments rather than editing the views in place, and expand and
 * collapse animate a panel's height through slideAnimator.
 */
package eu.drarorio.shoyun.a3dmate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The filter is read from iANNEE_Dep and iMOIS_Dep, which are not declared in this class. A value
 * of -1 in either turns that part of the filter off, and the month is 0-based (0 to 11), like
 * Calendar.MONTH.
 */
public class Depenses extends FunctionLib {

    /**
     * Category names from R.array.liste_categories_dep, loaded in onCreateView. Their order both
     * indexes R.array.cat_colors in cree_bloc and fills the spinner in ajoute_depense, so spinner
     * positions and color positions match category positions.
     */
    String[] liste_types;
    List<DBDepense> tab_depenses;
    /**
     * IDs of the expenses drawn in the current view, in database order. The show/hide-all button
     * uses them to find each content panel at ID + 1000, and an empty list hides that button and
     * leaves the total line unset.
     */
    List<Integer> tab_depenses_affichees;
    /**
     * Holds only the most recent expand animator; collapse creates its own local one and never
     * touches this field.
     */
    ValueAnimator mAnimator;
    /**
     * State of the show/hide-all button: true means the next click expands every card, false means
     * it collapses them all. Toggling a single card does not change it.
     */
    Boolean ivhideDep;
    DBHandler db;
    /**
     * Shared by every card's click listener. cree_bloc and affiche_cache_all reload them each time
     * they run, so the listeners always use whichever instance was loaded last.
     */
    Animation slide_up, slide_down, fade_in, image_click;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.depenses, container, false);
        LinearLayout ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
        fade_in = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.fade_in);
        // Rebuilt empty on each view creation, so IDs from a previous view never reach the
        // hide-all button.
        tab_depenses_affichees = new ArrayList<>();

        /* DEFINITION DES BOUTONS */
        final String[] MOIS = getResources().getStringArray(R.array.mois);
        Button bt_annee = (Button) v.findViewById(R.id.button_annee);
        Button bt_mois = (Button) v.findViewById(R.id.button_mois);
        Button bt_clear = (Button) v.findViewById(R.id.button_clear);

        // Mise en forme des boutons, affichage des valeurs du filtre
        if (iANNEE_Dep!=-1) {
            bt_annee.setText(String.valueOf(iANNEE_Dep));
            bt_annee.setTextColor(C(R.color.colorPrimary));
        }
        else {
            bt_annee.setTextColor(C(R.color.textColorPrimary));
        }
        if (iMOIS_Dep!=-1) {
            // MOIS is indexed by the 0-based month, so iMOIS_Dep 2 shows the third name of
            // R.array.mois.
            bt_mois.setText(MOIS[iMOIS_Dep]);
            bt_mois.setTextColor(C(R.color.colorPrimary));
        }
        else {
            bt_mois.setTextColor(C(R.color.textColorPrimary));
        }
        // Suivant si le filtre est actif ou non, on modifie le texte du bouton bt_clear
        if (iANNEE_Dep==-1 && iMOIS_Dep==-1) {
            bt_clear.setTextColor(C(R.color.textColorPrimary));
        }
        else {
            bt_clear.setTextColor(C(R.color.colorPrimary));
        }

        // Today's year and month are read once here and become the starting values of both
        // pickers, whatever the current filter is.
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);

        // Définition du comportement du bouton bt_annee
        bt_annee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dia_annee = new Dialog(getActivity(), R.style.np_dialog);
                dia_annee.setContentView(R.layout.affiche_numpicker);
                TextView tv_label = (TextView) dia_annee.findViewById(R.id.textView_label);
                final NumberPicker np_annee = (NumberPicker) dia_annee.findViewById(R.id.numberPicker);
                Button bt_annuler = (Button) dia_annee.findViewById(R.id.button_annuler);
                Button bt_valider = (Button) dia_annee.findViewById(R.id.button_calculer);

                tv_label.setText(getResources().getString(R.string.label_np_annee));
                // The wheel spans year - DeltaYEAR to year + DeltaYEAR and does not wrap.
                // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking focus,
                // so the value can only be scrolled, not typed.
                np_annee.setMaxValue(year + DeltaYEAR);
                np_annee.setMinValue(year - DeltaYEAR);
                np_annee.setWrapSelectorWheel(false);
                np_annee.setValue(year);
                np_annee.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                bt_annuler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia_annee.dismiss();
                    }
                });

                bt_valider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the validate button stores the value. The list is not filtered here
                        // but rebuilt by refresh_fragments, which reads the new iANNEE_Dep.
                        iANNEE_Dep = np_annee.getValue();
                        dia_annee.dismiss();
                        refresh_fragments();
                    }
                });

                dia_annee.show();
                // The window is sized to wrap its content once the dialog is shown.
                dia_annee.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });

        // Définition du comportement du bouton bt_mois
        bt_mois.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dia_mois = new Dialog(getActivity(), R.style.np_dialog);
                dia_mois.setContentView(R.layout.affiche_numpicker);
                TextView tv_label = (TextView) dia_mois.findViewById(R.id.textView_label);
                final NumberPicker np_mois = (NumberPicker) dia_mois.findViewById(R.id.numberPicker);
                Button bt_annuler = (Button) dia_mois.findViewById(R.id.button_annuler);
                Button bt_valider = (Button) dia_mois.findViewById(R.id.button_calculer);

                tv_label.setText(getResources().getString(R.string.label_np_mois));
                // Values 0 to 11 match Calendar.MONTH and index MOIS for display, so the stored
                // iMOIS_Dep stays 0-based.
                np_mois.setMaxValue(11);
                np_mois.setMinValue(0);
                np_mois.setValue(month);
                np_mois.setDisplayedValues(MOIS);
                np_mois.setWrapSelectorWheel(false);
                np_mois.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                bt_annuler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia_mois.dismiss();
                    }
                });

                bt_valider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iMOIS_Dep = np_mois.getValue();
                        dia_mois.dismiss();
                        refresh_fragments();
                    }
                });

                dia_mois.show();
                dia_mois.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });

        // Définition du comportement du bouton bt_clear
        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes only when a filter part is set, so a click with no active filter does
                // nothing.
                if (iANNEE_Dep!=-1 || iMOIS_Dep!=-1) {
                    iANNEE_Dep = -1;
                    iMOIS_Dep = -1;
                    refresh_fragments();
                }
            }
        });


        /* UTILISER LA BASE DE DONNEES */
        db = new DBHandler(getActivity());
        // All expenses are read at once; the filtering below works on their date strings, not in
        // the query.
        tab_depenses = db.getAllDepenses();
        // Différentes catégories de dépenses
        liste_types = getResources().getStringArray(R.array.liste_categories_dep);

        /* AFFICHER LE TABLEAU */
        // Total des dépenses affichées
        Double total = 0d;
        // An empty database shows the tutorial hint instead of cards. A filter that matches
        // nothing shows neither cards nor hint.
        if (tab_depenses.size() > 0) {
            for (int i=0; i < tab_depenses.size(); i++) {

                // Récupération de l'année et du mois pour le filtre
                String timestamp = tab_depenses.get(i).getDate();
                // Dates are stored in the "dd/MM/yyyy" shape written by ajoute_depense, so
                // characters from index 6 on are the year and characters 3 to 4 are the two-digit
                // month.
                String A = timestamp.substring(6);
                String M = timestamp.substring(3,5);

                int ID;

                // Test: On affiche toutes les dépenses si le filtre est réglé à "Toutes"
                if(iANNEE_Dep==-1 && iMOIS_Dep==-1) {
                    ID = tab_depenses.get(i).getDepenseID();
                    // cree_mainlinearlayout receives ID + 1000 and sets the container's view ID to
                    // 100000 plus that value. For expense 7 the container is 101007, cree_bloc
                    // finds it through the returned ID, and the content panel becomes 1007.
                    cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));
                    total = total + tab_depenses.get(i).getMontant();
                    tab_depenses_affichees.add(ID);
                }

                // Test: on n'affiche que les dépenses de l'année choisie
                else if(iANNEE_Dep!=-1 && iMOIS_Dep==-1) {
                    // The year is compared as text against String.valueOf(iANNEE_Dep), so it must
                    // match the stored four characters exactly.
                    if (A.equals(String.valueOf(iANNEE_Dep))) {
                        ID = tab_depenses.get(i).getDepenseID();
                        cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));
                        total = total + tab_depenses.get(i).getMontant();
                        tab_depenses_affichees.add(ID);
                    }
                }

                // Test: on n'affiche que les dépenses du mois choisi
                else if(iANNEE_Dep==-1 && iMOIS_Dep!=-1) {

                    String sM;
                    // The filter month is 0-based, while dates hold 1-based two-digit months:
                    // iMOIS_Dep 2 gives "03", and iMOIS_Dep 10 gives "11".
                    if (iMOIS_Dep < 9) sM = "0"+String.valueOf(iMOIS_Dep+1);
                    else sM = String.valueOf(iMOIS_Dep+1);
                    if (M.equals(sM)) {
                        ID = tab_depenses.get(i).getDepenseID();
                        cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));
                        total = total + tab_depenses.get(i).getMontant();
                        tab_depenses_affichees.add(ID);
                    }
                }

                // Test: on n'affiche que les dépenses de l'année et du mois choisi
                else if(iANNEE_Dep!=-1 && iMOIS_Dep!=-1) {

                    String sM;
                    if (iMOIS_Dep < 9) sM = "0"+String.valueOf(iMOIS_Dep+1);
                    else sM = String.valueOf(iMOIS_Dep+1);
                    // Both the year and the month must match; this is the narrowest of the four
                    // filters.
                    if (A.equals(String.valueOf(iANNEE_Dep)) && M.equals(sM)) {
                        ID = tab_depenses.get(i).getDepenseID();
                        cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));
                        total = total + tab_depenses.get(i).getMontant();
                        tab_depenses_affichees.add(ID);
                    }
                }
            }
        }
        else {
            // Placed at the end of ll_main, where the cards would otherwise go.
            cree_tuto(v);
        }
        TextView tv_total_periode = (TextView) v.findViewById(R.id.textView_total_periode);
        // On affiche le total du mois s'il y a des dépenses dans la liste
        if (tab_depenses_affichees.size() > 0) {
            // Locale.ROOT forces a dot separator and two decimals, so a total of 12.5 prints as
            // "12.50" followed by CUR.
            tv_total_periode.setText(getResources().getString(R.string.total_periode)+" " +String.format(Locale.ROOT, "%.2f", total)+CUR);
        }
        tv_total_periode.setShadowLayer(8, 8, 8, Color.BLACK);

        /* GESTION DES BOUTONS */
        TextView tv_title = (TextView) v.findViewById(R.id.textView_title);
        SET_TITLE(tv_title, 2);

        // Boutons "Ajouter", "Afficher/cacher les détails"
        final ImageView imageView_add = (ImageView) v.findViewById(R.id.imageView_add);
        final ImageView imageView_hide = (ImageView) v.findViewById(R.id.imageView_hide);
        // Cards are built collapsed, so the first click on the hide button expands all of them.
        ivhideDep = true;

        // With nothing shown, the hide button is made invisible but still keeps its place in the
        // layout.
        if (tab_depenses_affichees.size() == 0) {
            imageView_hide.setVisibility(View.INVISIBLE);
        }

        // This local animation serves only the add and hide buttons. It shadows the field of the
        // same name, which cree_bloc reloads for the cards.
        final Animation image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        imageView_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(image_click);
                // false and 0 open the dialog in add mode, where the ID is not used.
                ajoute_depense(false, 0);
            }
        });

        imageView_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time, so the button does nothing if the list is empty.
                if (tab_depenses_affichees.size() > 0) {
                    v.startAnimation(image_click);
                    // The flag is passed before it is flipped. The icon then switches to
                    // visibility_off after an expand and back to visibility after a collapse.
                    affiche_cache_all(tab_depenses_affichees, ivhideDep);
                    if (ivhideDep) {
                        ivhideDep = false;
                        imageView_hide.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off));
                    } else {
                        ivhideDep = true;
                        imageView_hide.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility));
                    }
                }
            }
        });

        // On applique une animation sur le contour du tablau et le total du mois
        ll_main.startAnimation(fade_in);
        tv_total_periode.startAnimation(fade_in);
        return v;
    }

    /**
     * Adds a row at the end of ll_main with the hint text and an upward arrow, aligned to the end
     * and bottom. onCreateView calls it only when the database holds no expense.
     */
    public void cree_tuto(View v) {

        // Définition du linear layout
        View LL_Main = v.findViewById(R.id.ll_main);
        LinearLayout LL = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LL.setLayoutParams(layoutParams);
        LL.setGravity(Gravity.END|Gravity.BOTTOM);
        ((LinearLayout) LL_Main).addView(LL);

        LinearLayout.LayoutParams layoutParams_TV_Tuto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView TV_Tuto = new TextView(getActivity());

        TV_Tuto.setText(getResources().getText(R.string.tv_tuto_dep));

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
     * Appends an empty vertical card container to ll_main, gives it the view ID 100000 + ID, and
     * returns that ID. The caller passes the result to cree_bloc as the target to fill.
     */
    public int cree_mainlinearlayout(View v, int ID) {

        // Définition du premier linear layout
        View LL_Main = v.findViewById(R.id.ll_main);
        LinearLayout LL = new LinearLayout(getActivity());
        LL.setId(100000+ID);

        LL.setOrientation(LinearLayout.VERTICAL);
        LL.setBackgroundResource(R.drawable.main_linear_layout_depenses);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int MMLL = 10;
        // A 10 px top and 20 px bottom margin separate consecutive cards.
        layoutParams.setMargins(0, MMLL, 0, 20);
        LL.setLayoutParams(layoutParams);
        LL.setGravity(Gravity.CENTER_HORIZONTAL);

        ((LinearLayout) LL_Main).addView(LL);
        return LL.getId();
    }

    /**
     * Fills the container CIBLE with the card for expense ID. The header row holds a category
     * color square, the date and the amount, plus edit and delete icons. Below it sits a content
     * panel with the category name and, when present, the details. The panel has view ID ID + 1000
     * and starts GONE; a click on the date side of the header toggles it. db and liste_types must
     * already be set, as onCreateView does before calling this.
     */
    public void cree_bloc(final View v, final int ID, final int CIBLE) {

        // Définition du linear layout cible (MAIN linear layout)
        View LL = v.findViewById(CIBLE);

        // Reloaded for every card into the shared fields. Each card's listener reads the fields
        // when it is clicked, so all cards end up using the last loaded instances.
        slide_up = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_down);
        image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        // Détermination des chaines à afficher dans le MainLinearLayout
        String Date = db.getDepense(ID).getDate();
        String Montant = String.format(Locale.ROOT, "%.2f", db.getDepense(ID).getMontant())+CUR;
        String Categorie = db.getDepense(ID).getCategorie();
        String Details = db.getDepense(ID).getDetail();

        // Layout: date, montant et boutons
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            LL.setElevation(12);
        }
        LinearLayout linearLayout_date_et_buttons = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams_date_et_buttons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_date_et_buttons.setLayoutParams(layoutParams_date_et_buttons);
        linearLayout_date_et_buttons.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_date_et_buttons.setBackgroundResource(R.drawable.linear_layout_buttons_depenses);

        ((LinearLayout) LL).addView(linearLayout_date_et_buttons);

        LinearLayout linearLayout_date = new LinearLayout(getActivity());
        // Weight 1 lets the date part take all the width the wrap_content icon group leaves, which
        // pushes the icons to the right edge.
        LinearLayout.LayoutParams layoutParams_date = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        linearLayout_date.setLayoutParams(layoutParams_date);
        linearLayout_date.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_date.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_date.setPadding(30,0,0,0);
        linearLayout_date_et_buttons.addView(linearLayout_date);

        LinearLayout linearLayout_buttons = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams_buttons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_buttons.setLayoutParams(layoutParams_buttons);
        linearLayout_buttons.setGravity(Gravity.END);
        linearLayout_buttons.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_date_et_buttons.addView(linearLayout_buttons);


        final LinearLayout linearLayout_content = new LinearLayout(getActivity());
        linearLayout_content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_content.setLayoutParams(layoutParams_content);
        int pad = 15;
        linearLayout_content.setPadding(30,pad,30,pad);
        // The hide-all button finds the panel from the activity through this ID, so both sides
        // must keep using ID + 1000.
        linearLayout_content.setId(ID+1000);

        ((LinearLayout) LL).addView(linearLayout_content);

        LinearLayout linearLayout_categorie = new LinearLayout(getActivity());
        linearLayout_categorie.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams_categorie = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_categorie.setLayoutParams(layoutParams_categorie);
        linearLayout_categorie.setGravity(Gravity.END);
        linearLayout_content.addView(linearLayout_categorie);

        ImageView iv_modify = new ImageView(getActivity());
        iv_modify.setImageResource(R.drawable.ic_edit);
        iv_modify.setAdjustViewBounds(true);
        linearLayout_buttons.addView(iv_modify);

        ImageView iv_delete = new ImageView(getActivity());
        iv_delete.setImageResource(R.drawable.ic_delete);
        iv_delete.setAdjustViewBounds(true);
        linearLayout_buttons.addView(iv_delete);

        LinearLayout.LayoutParams layoutParams_TV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // An 80 px right margin separates the date from the amount.
        layoutParams_TV.setMargins(0,0,80,0);

        // Définition du carré (TV) de couleur en fonction du type de dépense
        TextView TV_Cat_Icon = new TextView(getActivity());

        // A filled square glyph, tinted with the category color below, acts as a color key for the
        // card.
        TV_Cat_Icon.setText("\u25A0  ");

        TV_Cat_Icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int[] colors = getActivity().getResources().getIntArray(R.array.cat_colors);
        // The color at the category's position in liste_types is used. When the lookup gives -1,
        // the square keeps the default text color.
        if (getStringIndex(Categorie, liste_types)!=-1) TV_Cat_Icon.setTextColor(colors[getStringIndex(Categorie, liste_types)]);
        TV_Cat_Icon.setTypeface(null, Typeface.BOLD);
        TV_Cat_Icon.setShadowLayer(4, 4, 4, Color.BLACK);
        linearLayout_date.addView(TV_Cat_Icon);

        // Définition du TextView qui contient la date de la dépense
        TextView TV_Date = new TextView(getActivity());

        TV_Date.setText(Date);

        TV_Date.setLayoutParams(layoutParams_TV);
        TV_Date.setTextColor(C(R.color.TV_Date));
        TV_Date.setTypeface(null, Typeface.BOLD);
        TV_Date.setShadowLayer(4, 4, 4, Color.BLACK);

        linearLayout_date.addView(TV_Date);

        // Définition du TextView qui contient le montant de la dépense
        TextView TV_Montant = new TextView(getActivity());

        TV_Montant.setText(Montant);

        TV_Montant.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Montant.setTextColor(C(R.color.TV_Montant));
        TV_Montant.setTypeface(null, Typeface.BOLD);
        TV_Montant.setShadowLayer(14, 4, 4, Color.BLACK);

        linearLayout_date.addView(TV_Montant);

        // Définition du TextView qui contient la catégorie de dépense (affiché à droite, en gras)
        TextView TV_Categorie = new TextView(getActivity());

        TV_Categorie.setText(Categorie);

        TV_Categorie.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Categorie.setPadding(5,5,5,5);
        // Same lookup as for the square, so the category name and the square always share a color.
        if (getStringIndex(Categorie, liste_types)!=-1) TV_Categorie.setTextColor(colors[getStringIndex(Categorie, liste_types)]);
        TV_Categorie.setTypeface(null, Typeface.BOLD);
        TV_Categorie.setGravity(Gravity.END);
        TV_Categorie.setShadowLayer(18, 8, 8, Color.BLACK);

        linearLayout_categorie.addView(TV_Categorie);

        // Définition du TextView qui contient les détails associés à la dépense (facultatif)
        TextView TV_Details = new TextView(getActivity());

        TV_Details.setText(Details);

        TV_Details.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Details.setTextColor(C(R.color.TV_Details_Dep));
        TV_Details.setTypeface(null, Typeface.NORMAL);
        TV_Details.setShadowLayer(4, 2, 2, Color.BLACK);
        TV_Details.setPadding(0, 10, 0, 10);

        // The details view is added only when the text is not empty, so an expense without details
        // shows just its category.
        if (Details.length()>0) linearLayout_content.addView(TV_Details);

        iv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(image_click);
                // true and the card's ID open the dialog in edit mode, prefilled from this
                // expense.
                ajoute_depense(true, ID);
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(image_click);
                // Deletion goes through a confirmation dialog; nothing is removed here.
                efface_depense(ID);
            }
        });

        linearLayout_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(image_click);
                // The toggle reads the panel's current visibility, so it works whatever the
                // hide-all button did last.
                if (linearLayout_content.getVisibility()==View.VISIBLE) {
                    linearLayout_content.startAnimation(slide_up);
                    collapse(linearLayout_content);
                }
                else {
                    linearLayout_content.startAnimation(slide_down);
                    expand(linearLayout_content);
                }
            }
        });

        // Set last, after all children are added, so every card starts collapsed.
        linearLayout_content.setVisibility(View.GONE);
    }

    /**
     * Opens a full-screen dialog that creates an expense, or edits expense MODIFY_ID when MODIFY
     * is true. On validation the record is written to the database and refresh_fragments rebuilds
     * the list. Fields start empty with today's date, unless MODIFY prefills them from the stored
     * record.
     */
    public void ajoute_depense(final boolean MODIFY, final int MODIFY_ID) {

        final Dialog dia_add = new Dialog(getActivity(), R.style.cust_dialog);
        dia_add.setContentView(R.layout.ajoute_depense);

        // Choix de la dialog box pour permettre la différenciation ajout de dépense/modification de dépense
        if (!MODIFY) dia_add.setTitle(getResources().getText(R.string.ajoute_depense));
        else dia_add.setTitle(getResources().getText(R.string.modifie_depense));

        // Création de la spinner avec les différents types de dépenses
        final Spinner spinner_type = (Spinner) dia_add.findViewById(R.id.spinner_type);
        // Built on liste_types, so spinner positions equal category indexes, position 0 included.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),R.layout.spinner_perso, liste_types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type.setAdapter(adapter);

        // Boutons Cancel / Ok
        final Button bt_annuler = (Button) dia_add.findViewById(R.id.button_annuler);
        final Button bt_valider = (Button) dia_add.findViewById(R.id.button_calculer);
        final Button bt_date = (Button) dia_add.findViewById(R.id.button_date);
        final EditText et_montant = (EditText) dia_add.findViewById(R.id.editText_montant);
        TextView tv_CUR = (TextView) dia_add.findViewById(R.id.textView_CUR);
        final EditText et_details = (EditText) dia_add.findViewById(R.id.editText_details);
        EnableScroll(et_details, R.id.editText_details);

        tv_CUR.setText(CUR);

        // On paramètre bt_date pour afficher la date par défaut (aujourd'hui)
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(new Date());
        bt_date.setText(currentDate);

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
                // An amount is required: empty or no number (a lone "."), it is refused. The first
                // entry of liste_types counts as "no category" and is rejected, so real categories
                // start at index 1.
                if (est_nombre(et_montant.getText().toString())) {
                    if (!spinner_type.getSelectedItem().toString().equals(liste_types[0])) {

                        // A new record is built with ID 0, while an edit reuses MODIFY_ID and goes
                        // to updateDepense.
                        if (!MODIFY)
                            db.addDepense(new DBDepense(0,
                                    bt_date.getText().toString(),
                                    Double.parseDouble(et_montant.getText().toString()),
                                    spinner_type.getSelectedItem().toString(),
                                    et_details.getText().toString()));
                        else
                            db.updateDepense(new DBDepense(MODIFY_ID,
                                    bt_date.getText().toString(),
                                    Double.parseDouble(et_montant.getText().toString()),
                                    spinner_type.getSelectedItem().toString(),
                                    et_details.getText().toString()));
                        dia_add.dismiss();
                        refresh_fragments();
                    } else {
                        popup(getResources().getString(R.string.error),getResources().getString(R.string.pas_de_cat),2000,0);
                    }
                } else {
                    popup(getResources().getString(R.string.error),getResources().getString(R.string.pas_de_montant),2000,0);
                }
            }
        });

        // Read when the dialog opens, so the date picker always starts at today, not at the date
        // on the button, even in edit mode.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        bt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared from both text fields and the keyboard is closed before the
                // picker opens.
                et_montant.clearFocus();
                et_details.clearFocus();
                fermeClavier(bt_date);
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String jour;
                        String mois;

                        // Pads to two digits and turns the 0-based month into a 1-based one: day 5
                        // with monthOfYear 0 gives "05/01/" followed by the year, the layout the
                        // filter expects.
                        if (dayOfMonth<10) jour= "0" + String.valueOf(dayOfMonth); else jour = String.valueOf(dayOfMonth);
                        if (monthOfYear<9) mois= "0" + String.valueOf(monthOfYear+1); else mois = String.valueOf(monthOfYear+1);

                        bt_date.setText(jour + "/" + mois + "/" + year);
                    }
                }, year, month, day);
                dpd.show();
            }
        });

        // The prefill runs after the listeners are set. The amount is formatted with Locale.ROOT
        // "%.2f", so it has a dot separator that Double.parseDouble reads back on validation.
        if (MODIFY) {
            bt_date.setText(db.getDepense(MODIFY_ID).getDate());
            et_montant.setText(String.format(Locale.ROOT, "%.2f", db.getDepense(MODIFY_ID).getMontant()));
            et_details.setText(db.getDepense(MODIFY_ID).getDetail());
            // Because the adapter is built on liste_types, the category's index is also its
            // spinner position.
            spinner_type.setSelection(getStringIndex(db.getDepense(MODIFY_ID).getCategorie(), liste_types));
        }

        // Apparition de la dialog box avec l'animation DialogAnimation
        dia_add.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dia_add.show();
        dia_add.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /* FONCTION QUI EFFACE LA DEPENSE DE LA BASE DE DONNEES */
    public void efface_depense(final int ID) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_sure_delete_depense)
                .setPositiveButton(R.string.dialog_sure_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        db.deleteDepense(db.getDepense(ID));
                        refresh_fragments();
                    }
                })
                .setNegativeButton(R.string.dialog_sure_no, null)
                .show();
    }

    /* FONCTION QUI PERMET DE TOUT CACHER OU TOUT DEPLOYER EN 1 CLIC */
    void affiche_cache_all(List<Integer> tab_depenses_affichees, boolean AFFICHE) {

        // One slide instance is started on every panel in the loop, so all panels animate
        // together.
        slide_up = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_down);
        image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        if (AFFICHE) {
            int ID;
            for (int i=0;i<tab_depenses_affichees.size(); i++) {
                ID = tab_depenses_affichees.get(i);
                // Looked up on the activity rather than the fragment view; the cast expects the
                // content LinearLayout that cree_bloc built with this ID.
                LinearLayout linearLayout_content = (LinearLayout) getActivity().findViewById(ID+1000);
                linearLayout_content.startAnimation(slide_down);
                expand(linearLayout_content);
            }
        }
        else {
            int ID;
            for (int i=0;i<tab_depenses_affichees.size(); i++) {
                ID = tab_depenses_affichees.get(i);

                LinearLayout linearLayout_content = (LinearLayout) getActivity().findViewById(ID+1000);
                linearLayout_content.startAnimation(slide_up);
                collapse(linearLayout_content);
            }
        }
    }

    /**
     * Makes the content visible and measures it at its block's width, with no height limit, to get
     * its full natural height, wrapped details included. It then animates the height from 0 to that
     * value. Afterwards the height stays at the measured pixel value rather than wrap_content.
     */
    private void expand(LinearLayout mLinearLayout) {
        //set Visible
        mLinearLayout.setVisibility(View.VISIBLE);

        final int widthSpec = largeur_dans_parent(mLinearLayout);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mLinearLayout.measure(widthSpec, heightSpec);

        // Stored in the mAnimator field, replacing the previous expand animator without cancelling
        // it.
        mAnimator = slideAnimator(mLinearLayout,0, mLinearLayout.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * Animates the panel from its current on-screen height down to 0, then sets it GONE when the
     * animation ends. The height in its layout params stays 0 afterwards; expand measures with an
     * unspecified height, so that stored 0 does not limit the next expansion.
     */
    private void collapse(final LinearLayout mLinearLayout) {
        int finalHeight = mLinearLayout.getHeight();
        // This local animator shadows the field, so mAnimator keeps pointing at the last expand
        // animator.
        ValueAnimator mAnimator = slideAnimator(mLinearLayout,finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to gone
                mLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Builds, without starting it, an animator that counts from start to end in pixels and writes
     * each value into the view's layout height. No duration is set, so ValueAnimator's default
     * applies.
     */
    private ValueAnimator slideAnimator(final LinearLayout mLinearLayout, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
                layoutParams.height = value;
                // Passing the params back through setLayoutParams makes the view lay itself out
                // again; changing the height field alone would not.
                mLinearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }


    @Override
    public void onResume(){
        super.onResume();

        // Retour à la page d'accueil avec la touche "retour"
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Only the release of the back key is consumed, and it switches to page 0. Other
                // keys, and the key-down of back itself, return false and go on to normal
                // handling.
                if (event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK)
                {
                    SwitchPage(0);
                    return true;
                }

                return false;
            }
        });
    }
}
