/*
 * Builds the print-journal screen as a fragment. onCreateView loads every print and settings row
 * through DBHandler, creates one collapsible card for each print that matches the chosen year
 * and/or month, and shows the summed duration of those cards. The same pass collects printer names
 * and filament names (from the prints, and from the settings table's brand plus colour) that feed
 * the autocomplete fields of the add/edit dialog. ajoute_print and efface_print write to the
 * database and then call refresh_fragments, while onActivityResult passes a picked image back into
 * the open dialog through the shared iv_photo and tempURI fields. Cards are found again by
 * computed view IDs (30000 plus the print ID for the content panel), which affiche_cache_all uses
 * to open or close them all at once through expand, collapse and slideAnimator.
 */
package eu.drarorio.shoyun.a3dmate;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Prints extends FunctionLib {
    /**
     * Category labels read from a string-array resource. The form's spinner lists them, and edit
     * mode selects the stored category by its index in this array.
     */
    String[] categories;
    /**
     * Opened once in onCreateView and used by every later read and write, including the card
     * builder and the dialog listeners that run long after onCreateView has returned.
     */
    DBHandler db;
    /**
     * Title field of the add/edit form that is currently open. Saving is refused while its text is
     * empty.
     */
    EditText et_titre;
    /**
     * Loaded in onCreateView; only fade_in is started, on the main list.
     */
    Animation fade_in;
    Animation fade_out;
    /**
     * Suggestion source for the form's filament field. It holds each distinct entry split out of
     * the prints' filament text, followed by each distinct brand-plus-colour pair from the
     * settings table.
     */
    List<String> filaments;
    /**
     * Reloaded by cree_bloc and by affiche_cache_all. Card listeners read this field at click
     * time, so every card uses whichever instance was loaded last.
     */
    Animation image_click;
    /**
     * Suggestion source for the printer field: one entry for each print whose printer text is
     * non-empty, in the order getAllPrints returns them.
     */
    List<String> imprimantes;
    /**
     * Preview image of the open add/edit form. It is a field because onActivityResult writes the
     * chosen picture into it after ajoute_print has already returned.
     */
    ImageView iv_photo;
    /**
     * True while the next press of the hide button should open every card. It is flipped after
     * each press, together with the button icon.
     */
    Boolean ivhidePri;
    /**
     * Like image_click, this is reloaded for each card and shared by all card listeners, which
     * read it when clicked.
     */
    Animation slide_down;
    Animation slide_up;
    /**
     * Every stored print, loaded in onCreateView. The filter loop walks this list, but cree_bloc
     * reads each card's data again through db.getPrint.
     */
    List<DBPrint> tab_prints;
    /**
     * Print IDs whose cards were created under the current filter. affiche_cache_all turns each ID
     * into a content-panel ID, and an empty list hides the show/hide button.
     */
    List<Integer> tab_prints_affiches;
    /**
     * Settings rows. Here only their brand and colour are used, to extend the filament
     * suggestions.
     */
    List<DBReglage> tab_reglages;
    /**
     * Photo for the add/edit form: cleared when the form opens, set from the stored value in edit
     * mode or from the picker result, and cleared by the remove choice.
     */
    Uri tempURI = null;

    /**
     * Rebuilds the whole list on each creation. The filter buttons reflect the year and month
     * filter, one card per matching print is added under ll_main, and the period total and the
     * suggestion lists are computed in the same pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it to the container; the view is returned once all cards and
        // listeners are in place.
        final View v = inflater.inflate(R.layout.prints, container, false);
        final TextView tv_title = (TextView) v.findViewById(R.id.textView_title);
        SET_TITLE(tv_title, 4);

        // Definition du LL principal
        final LinearLayout ll_main = (LinearLayout) v.findViewById(R.id.ll_main);

        // Animation
        fade_in = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.fade_in);
        fade_out = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.fade_out);

        // These lists are recreated on every onCreateView, so suggestions and displayed IDs never
        // carry over from an earlier build of the view.
        tab_prints_affiches = new ArrayList<>();
        imprimantes = new ArrayList<>();
        filaments = new ArrayList<>();
        categories =  getResources().getStringArray(R.array.liste_categories_pri);
        // MOIS holds the labels for indexes 0 to 11, the same range that the month picker and
        // iMOIS_Pri use.
        final String[] MOIS = getResources().getStringArray(R.array.mois);

        // On définit les boutons ANNEE - MOIS - CLEAR
        final Button bt_annee = (Button) v.findViewById(R.id.button_annee);
        final Button bt_mois = (Button) v.findViewById(R.id.button_mois);
        final Button bt_clear = (Button) v.findViewById(R.id.button_clear);

        // A value of -1 in iANNEE_Pri or iMOIS_Pri means that part of the filter is off. The
        // button then keeps its layout text and takes the plain text colour instead of the
        // highlight.
        if (iANNEE_Pri != -1) { // Il y a une année sélectionnée
            bt_annee.setText(String.valueOf(iANNEE_Pri));
            bt_annee.setTextColor(C(R.color.colorPrimary));
        } else
            bt_annee.setTextColor(C(R.color.textColorPrimary));
        if (iMOIS_Pri != -1) { // Il y a un mois sélectionné
            bt_mois.setText(MOIS[iMOIS_Pri]);
            bt_mois.setTextColor(C(R.color.colorPrimary));
        } else
            bt_mois.setTextColor(C(R.color.textColorPrimary));

        // Si une année ou un mois est sélectionné, le bouton CLEAR prend la couleur principale
        if ((iANNEE_Pri == -1) && (iMOIS_Pri == -1))
            bt_clear.setTextColor(C(R.color.textColorPrimary));
        else
            bt_clear.setTextColor(C(R.color.colorPrimary));

        // On définit les variables Calendrier
        final Calendar calendar = Calendar.getInstance();
        // Captured once, when the view is built. The pickers open on this year and month, not on
        // the filter that is currently set.
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);

        // Le clic sur le bouton ANNEE affiche la boite de dialogue du NumberPicker Année
        bt_annee.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each click builds a fresh dialog from affiche_numpicker, so no picker state
                // survives from one opening to the next.
                final Dialog dia_annee = new Dialog(getActivity(), R.style.np_dialog);
                dia_annee.setContentView(R.layout.affiche_numpicker);
                final TextView tv_label = (TextView) dia_annee.findViewById(R.id.textView_label);
                final NumberPicker np_annee = (NumberPicker) dia_annee.findViewById(R.id.numberPicker);
                final Button bt_annuler = (Button) dia_annee.findViewById(R.id.button_annuler);
                final Button bt_valider = (Button) dia_annee.findViewById(R.id.button_calculer);

                // Titre du Dialog
                tv_label.setText(getResources().getString(R.string.label_np_annee));

                // The range spans DeltaYEAR years on each side of the current year. Wrapping is
                // off, so scrolling stops at both ends instead of jumping from the last year to
                // the first.
                np_annee.setMaxValue(year + DeltaYEAR);
                np_annee.setMinValue(year - DeltaYEAR);
                np_annee.setWrapSelectorWheel(false);
                np_annee.setValue(year);

                // Pour le scroll...
                np_annee.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                bt_annuler.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dia_annee.dismiss();
                    }
                });
                bt_valider.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only the validate button writes the filter. This view reads the filter
                        // only in onCreateView, so the list stays as it is until refresh_fragments
                        // is called on the next line.
                        iANNEE_Pri = np_annee.getValue();
                        dia_annee.dismiss();
                        refresh_fragments();
                    }
                });
                dia_annee.show();
                // setLayout is called after show so the wrap-content size applies to the window
                // the dialog has created.
                dia_annee.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
        });

        // Le clic sur le bouton MOIS affiche la boite de dialogue du NumberPicker Mois
        bt_mois.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Dialog dia_mois = new Dialog(getActivity(), R.style.np_dialog);
                dia_mois.setContentView(R.layout.affiche_numpicker);
                final TextView tv_label = (TextView) dia_mois.findViewById(R.id.textView_label);
                final NumberPicker np_mois = (NumberPicker) dia_mois.findViewById(R.id.numberPicker);
                final Button bt_annuler = (Button) dia_mois.findViewById(R.id.button_annuler);
                final Button bt_valider = (Button) dia_mois.findViewById(R.id.button_calculer);

                // Titre du Dialog
                tv_label.setText(getResources().getString(R.string.label_np_mois));

                // Values 0 to 11 remain the stored month index. setDisplayedValues only replaces
                // what is shown with the MOIS labels, so the array needs exactly twelve entries
                // for this range.
                np_mois.setMaxValue(11);
                np_mois.setMinValue(0);
                np_mois.setValue(month);
                np_mois.setDisplayedValues(MOIS); // On change les valeurs du NP
                np_mois.setWrapSelectorWheel(false);

                // Pour le scroll...
                np_mois.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                bt_annuler.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dia_mois.dismiss();
                    }
                });
                bt_valider.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // iMOIS_Pri is 0-based, so the first month is stored as 0. The filter loop
                        // adds 1 before comparing it with the month digits of the date.
                        iMOIS_Pri = np_mois.getValue();
                        dia_mois.dismiss();
                        refresh_fragments();
                    }
                });
                dia_mois.show();
                dia_mois.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
        });

        // Quand on clique sur le clear, raz des iMOIS et iANNEE
        bt_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refreshes only when a filter was set, so pressing clear with no filter active
                // does nothing.
                if ((iANNEE_Pri != -1) || (iMOIS_Pri != -1)) {
                    iANNEE_Pri = -1;
                    iMOIS_Pri = -1;
                    refresh_fragments();
                }
            }
        });

        db = new DBHandler(getActivity());
        // Both tables are read once here. Later card building and the form prefill read single
        // prints again through db.getPrint.
        tab_prints = db.getAllPrints();
        tab_reglages = db.getAllReglages();

        // Sum, in seconds, of the durations of the cards shown. It is a long so that large totals
        // do not overflow.
        long total_seconds = 0;
        // Import des donnees sauvegardees
        if (tab_prints.size() > 0) {
            // Printer and filament suggestions are gathered from every print, whatever the filter.
            // Only card creation and the total depend on the filter.
            for (int i = 0; i < tab_prints.size(); i++) {
                final String timestamp = tab_prints.get(i).getDate();
                // The date is expected as dd/MM/yyyy, the form the add dialog writes. Characters 3
                // and 4 are the month digits and everything from index 6 on is the year, so the
                // year is compared as a plain string with the text of iANNEE_Pri.
                String A = timestamp.substring(6);
                String M = timestamp.substring(3, 5);

                // Creation de la liste des imprimantes
                if ((tab_prints.get(i).getImprimante() != null) && (!tab_prints.get(i).getImprimante().equals("")))
                    imprimantes.add(tab_prints.get(i).getImprimante());

                // Creation de la liste des filaments
                if ((tab_prints.get(i).getFilament() != null) && (!tab_prints.get(i).getFilament().equals("")))
                    extract_and_add_filaments(tab_prints.get(i).getFilament());

                // The four branches cover the four on/off combinations of the year and month
                // filters. In each branch, a matching print gets a container and a card, its
                // duration is added to the total and its ID is recorded, in that order.
                if ((iANNEE_Pri == -1) && (iMOIS_Pri == -1)) { // Aucune année et aucun mois de sélectionné
                    final int ID = tab_prints.get(i).getPrintID();
                    // cree_mainlinearlayout adds the container to ll_main and returns its view ID.
                    // cree_bloc then looks that ID up in v to attach the card, so the container
                    // has to exist first.
                    cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));

                    // Calcul du total sur la période
                    total_seconds = total_seconds + getTimeInSeconds(tab_prints.get(i).getDuree());

                    // The print ID is recorded, not the container ID, because affiche_cache_all
                    // adds 30000 to it to reach the content panel.
                    tab_prints_affiches.add(ID);
                } else if ((iANNEE_Pri != -1) && (iMOIS_Pri == -1)) { // Année sélectionnée et aucun mois de sélectionné
                    if (A.equals(String.valueOf(iANNEE_Pri))) {
                        final int ID = tab_prints.get(i).getPrintID();
                        cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));

                        // Calcul du total sur la période
                        total_seconds = total_seconds + getTimeInSeconds(tab_prints.get(i).getDuree());

                        tab_prints_affiches.add(ID);
                    }
                } else if ((iANNEE_Pri == -1) && (iMOIS_Pri != -1)) { // Mois sélectionné et aucune année de sélectionnée
                    // Turns the 0-based month index into the two-digit text used in the date:
                    // index 2 gives "03", and index 9 gives "10" without padding.
                    String sM;
                    if (iMOIS_Pri < 9)
                        sM = "0" + String.valueOf(iMOIS_Pri + 1);
                    else
                        sM = String.valueOf(iMOIS_Pri + 1);
                    if (M.equals(sM)) {
                        final int ID = tab_prints.get(i).getPrintID();
                        cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));

                        // Calcul du total sur la période
                        total_seconds = total_seconds + getTimeInSeconds(tab_prints.get(i).getDuree());

                        tab_prints_affiches.add(ID);
                    }
                } else if ((iANNEE_Pri != -1) && (iMOIS_Pri != -1) ) { // Année et mois sélectionnés
                    String sM;
                    if (iMOIS_Pri < 9)
                        sM = "0" + String.valueOf(iMOIS_Pri + 1);
                    else
                        sM = String.valueOf(iMOIS_Pri + 1);
                    // Both the year text and the two-digit month must match for the card to
                    // appear.
                    if ((A.equals(String.valueOf(iANNEE_Pri)) && (M.equals(sM)))) {
                        final int ID = tab_prints.get(i).getPrintID();
                        cree_bloc(v, ID, cree_mainlinearlayout(v, ID + 1000));

                        // Calcul du total sur la période
                        total_seconds = total_seconds + getTimeInSeconds(tab_prints.get(i).getDuree());

                        tab_prints_affiches.add(ID);
                    }
                }
            }
        } else { // Pas d'enregistrement en base, affiche du tuto
            // The tutorial appears only when the database holds no print at all. If prints exist
            // but all fail the filter, the list stays empty and the hide button is hidden instead.
            cree_tuto(v);
        }

        // Affichage du total sur la période
        final TextView tv_total_periode = (TextView) v.findViewById(R.id.textView_total_periode);
        // When no matching print has a duration, the total view keeps whatever text its layout
        // gives it.
        if (total_seconds > 0) {
            String totalText = getResources().getString(R.string.total_print_time) + " " + calculateTime(total_seconds);
            // In portrait the font shrinks as the text grows. A 40-character text falls in the 30
            // to 44 band and gets size 13, while text of 75 characters or more keeps the layout's
            // size.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (totalText.length() < 30)
                    tv_total_periode.setTextSize(15);
                else if (totalText.length() < 45)
                    tv_total_periode.setTextSize(13);
                else if (totalText.length() < 60)
                    tv_total_periode.setTextSize(11);
                else if (totalText.length() < 75)
                    tv_total_periode.setTextSize(9);
            }
            tv_total_periode.setText(totalText);
        }

        // Ajout des filaments de la table des filaments
        for (int i = 0; i < tab_reglages.size(); i++) {
            // A brand-plus-colour pair is added only if it is not already in the list, so a name
            // typed on a print that also exists in the settings appears once.
            if (!SearchInList(filaments, tab_reglages.get(i).getMarque() + " " + tab_reglages.get(i).getCouleur()))
                filaments.add(tab_reglages.get(i).getMarque() + " " + tab_reglages.get(i).getCouleur());
        }

        // Mise en place des boutons ajouter et afficher/cacher
        final ImageView imageView_add = (ImageView) v.findViewById(R.id.imageView_add);
        final ImageView imageView_hide = (ImageView) v.findViewById(R.id.imageView_hide);
        // Cards start collapsed, so the first press of the hide button opens them all.
        ivhidePri = true;

        // On cache le bouton imageView_hide s'il n'y a pas de blocs
        if (tab_prints_affiches.size() == 0)
            imageView_hide.setVisibility(View.INVISIBLE);

        // Animation image click
        final Animation image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        imageView_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(image_click);
                // false asks for a new print, and the ID argument is then not used.
                ajoute_print(false, 0);
            }
        });

        imageView_hide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing the button does nothing while no card is displayed.
                if (tab_prints_affiches.size() > 0) {
                    v.startAnimation(image_click);
                    // The flag is passed before it is flipped: true opens every displayed card and
                    // false closes them. The icon then shows the opposite action.
                    affiche_cache_all(tab_prints_affiches, ivhidePri);
                    if (ivhidePri) {
                        ivhidePri = false;
                        imageView_hide.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off));
                    } else {
                        ivhidePri = true;
                        imageView_hide.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility));
                    }
                }
            }
        });

        ll_main.startAnimation(fade_in);

        return v;
    }

    /**
     * Shown in place of cards when no print is stored: a bold hint text followed by an upward
     * arrow, both pushed to the end and bottom of a full-width row added under ll_main.
     */
    public void cree_tuto(View v) {
        View LL_Main = v.findViewById(R.id.ll_main);

        // Création d'un LinearLayout pour y ajouter le TextView
        final LinearLayout LL = new LinearLayout(getActivity());
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LL.setLayoutParams(layoutParams);
        LL.setGravity(Gravity.END | Gravity.BOTTOM);
        ((LinearLayout)LL_Main).addView(LL);

        // Définition d'un TextView
        final LinearLayout.LayoutParams layoutParams_TV_Tuto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView TV_Tuto = new TextView(getActivity());
        TV_Tuto.setText(getResources().getText(R.string.tv_tuto_pri));
        TV_Tuto.setLayoutParams(layoutParams_TV_Tuto);
        TV_Tuto.setTextColor(C(R.color.TV_Date));
        TV_Tuto.setTypeface(null, Typeface.BOLD);
        TV_Tuto.setShadowLayer(4, 4, 4, Color.BLACK);
        TV_Tuto.setPadding(0, 0, 20, 0);
        LL.addView(TV_Tuto);

        // Definition d'une image
        final ImageView iv_arrow = new ImageView(getActivity());
        iv_arrow.setImageResource(R.drawable.ic_arrow_upward);
        iv_arrow.setAdjustViewBounds(true);
        LL.addView(iv_arrow);
    }

    /**
     * Adds an empty vertical card container to ll_main and returns its view ID. Called with ID +
     * 1000 from onCreateView, print 5 gets 100 * 2000 + 1005 = 201005.
     */
    public int cree_mainlinearlayout(View v, int ID) {
        View LL_Main = v.findViewById(R.id.ll_main);

        // Création d'un LinearLayout qui accueillera le bloc d'impression
        final LinearLayout LL = new LinearLayout(getActivity());
        LL.setId(100*2000 + ID);
        LL.setOrientation(LinearLayout.VERTICAL);
        LL.setBackgroundResource(R.drawable.main_linear_layout_prints);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int MMLL = 10;  // Marges Main Linear Layout
        // A margin of 10 above and 20 below separates consecutive cards.
        layoutParams.setMargins(0, MMLL, 0, 20);
        LL.setLayoutParams(layoutParams);
        LL.setGravity(Gravity.CENTER_HORIZONTAL);
        ((LinearLayout)LL_Main).addView(LL);

        return LL.getId();
    }

    /**
     * Builds one card for print ID inside the container whose view ID is CIBLE. The card has a
     * header row with the date, title, difficulty stars and edit/delete icons, then a content
     * panel holding the category, photo, summary, one row per positive setting and the details.
     * The content panel gets ID 30000 + ID and starts GONE; clicking the header toggles it.
     */
    public void cree_bloc(View v, final int ID, int CIBLE) {
        // Récupération du linearLayout cible pour l'ajout du bloc d'impression
        final View LL = v.findViewById(CIBLE);
        // These fields are reloaded for every card. The listeners below read the fields when
        // clicked, so every card uses the instances from the last load.
        slide_up = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_down);
        image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        // Récupération des données
        final String Date = db.getPrint(ID).getDate();
        // Converted to float because that is what the RatingBar takes.
        final Float Difficulte = db.getPrint(ID).getDifficulte().floatValue();

        // A null or empty photo string leaves Photo null, which also decides further down whether
        // the photo can be clicked.
        Uri Photo = null;
        if ((db.getPrint(ID).getPhoto() != null) && (!db.getPrint(ID).getPhoto().equals("")))
            Photo = Uri.parse(db.getPrint(ID).getPhoto());

        final String Titre = db.getPrint(ID).getTitre();
        final String Categorie = db.getPrint(ID).getCategorie();
        final String Imprimante = db.getPrint(ID).getImprimante();
        String Filament = db.getPrint(ID).getFilament();
        // Each filament is shown on its own line: "PLA red, PETG" or "PLA red,PETG" becomes two
        // lines.
        Filament = Filament.replaceAll(", *", "\n");
        final String Duree = db.getPrint(ID).getDuree();
        // Units are appended even when the value is 0. Rows holding 0 are never attached, so those
        // strings are not seen.
        final String Flux = String.valueOf(db.getPrint(ID).getFlux()) + "%";
        final String Temp = String.valueOf(db.getPrint(ID).getTemp()) + "°";
        final String TempBed = String.valueOf(db.getPrint(ID).getTempBed()) + "°";
        final String Couche = db.getPrint(ID).getCouche() + "mm";
        final String Vitesse = db.getPrint(ID).getVitesse() + "mm/s";
        final String Poids = db.getPrint(ID).getPoids() + "g";
        final String PrixKilo = db.getPrint(ID).getPrix_kilo() + CUR + "/Kg";
        final String Details = db.getPrint(ID).getDetail();
        final String SEP = ": ";

        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            LL.setElevation(12);

        // Création d'un LinearLayout qui contient la date, les difficultés et les boutons ajouter/supprimer (HORIZONTAL)
        final LinearLayout linearLayout_date_et_buttons = new LinearLayout(getActivity());
        final LinearLayout.LayoutParams layoutParams_date_et_buttons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_date_et_buttons.setLayoutParams(layoutParams_date_et_buttons);
        linearLayout_date_et_buttons.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_date_et_buttons.setBackgroundResource(R.drawable.linear_layout_buttons_prints);
        ((LinearLayout)LL).addView(linearLayout_date_et_buttons);

        // Création d'un LinearLayout pour y ajouter la date et les difficultés
        final LinearLayout linearLayout_date = new LinearLayout(getActivity());
        // Weight 1 with MATCH_PARENT width lets the date area take the row's free space, which
        // pushes the edit and delete icons to the end.
        final LinearLayout.LayoutParams layoutParams_date = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        linearLayout_date.setLayoutParams(layoutParams_date);
        linearLayout_date.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_date.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_date.setPadding(30, 0, 0, 0);
        linearLayout_date_et_buttons.addView(linearLayout_date);

        // Création d'un LinearLayout pour y ajouter les 2 boutons (HORIZONTAL)
        final LinearLayout linearLayout_buttons = new LinearLayout(getActivity());
        final LinearLayout.LayoutParams layoutParams_buttons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_buttons.setLayoutParams(layoutParams_buttons);
        linearLayout_buttons.setGravity(Gravity.END);
        linearLayout_buttons.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_date_et_buttons.addView(linearLayout_buttons);

        // On ajoute tout ça au LinearLayout master
        final LinearLayout linearLayout_content = new LinearLayout(getActivity());
        linearLayout_content.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams layoutParams_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_content.setLayoutParams(layoutParams_content);
        int pad = 15;
        linearLayout_content.setPadding(30, pad, 30, pad);
        // affiche_cache_all finds the panel by this ID: print 5 gets 30005.
        linearLayout_content.setId(30000 + ID);
        ((LinearLayout) LL).addView(linearLayout_content);

        // Création d'un LinearLayout qui contient la Catégorie (HORIZONTAL)
        final LinearLayout linearLayout_categorie = new LinearLayout(getActivity());
        linearLayout_categorie.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParams_categorie = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_categorie.setLayoutParams(layoutParams_categorie);
        linearLayout_categorie.setGravity(Gravity.END);
        linearLayout_content.addView(linearLayout_categorie);

        // Création d'un LinearLayout qui contient la Photo et le résumé (HORIZONTAL)
        final LinearLayout linearLayout_photo_et_resume = new LinearLayout(getActivity());
        linearLayout_photo_et_resume.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParams_photo_et_impri_fil = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_photo_et_resume.setLayoutParams(layoutParams_photo_et_impri_fil);
        linearLayout_photo_et_resume.setGravity(Gravity.START);
        linearLayout_photo_et_resume.setPadding(0, 30, 0, pad);
        linearLayout_content.addView(linearLayout_photo_et_resume);

        // Création d'un LinearLayout qui pour la photo (HORIZONTAL)
        final LinearLayout linearLayout_photo = new LinearLayout(getActivity());
        linearLayout_photo.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParams_photo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_photo.setLayoutParams(layoutParams_photo);
        linearLayout_photo.setGravity(Gravity.START);
        linearLayout_photo_et_resume.addView(linearLayout_photo);

        // Création d'un LinearLayout qui pour le résumé (VERTICAL)
        final LinearLayout linearLayout_resume = new LinearLayout(getActivity());
        linearLayout_resume.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the summary column fill whatever width the photo leaves.
        final LinearLayout.LayoutParams layoutParams_resume = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        linearLayout_resume.setPadding(pad, 0, 0, 0);
        linearLayout_resume.setGravity(Gravity.END);
        linearLayout_resume.setLayoutParams(layoutParams_resume);
        linearLayout_photo_et_resume.addView(linearLayout_resume);

        // Icones modification et suppression
        final ImageView iv_modify = new ImageView(getActivity());
        iv_modify.setImageResource(R.drawable.ic_edit);
        iv_modify.setAdjustViewBounds(true);
        linearLayout_buttons.addView(iv_modify);

        final ImageView iv_delete = new ImageView(getActivity());
        iv_delete.setImageResource(R.drawable.ic_delete);
        iv_delete.setAdjustViewBounds(true);
        linearLayout_buttons.addView(iv_delete);

        // Ajout de la date
        final LinearLayout.LayoutParams layoutParams_TV_Date = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_TV_Date.setMargins(0, 0, 60, 0);
        final TextView TV_Date = new TextView(getActivity());
        TV_Date.setText(Date);
        TV_Date.setLayoutParams(layoutParams_TV_Date);
        TV_Date.setTextColor(C(R.color.TV_Date));
        TV_Date.setTypeface(null, Typeface.BOLD);
        TV_Date.setShadowLayer(4, 4, 4, Color.BLACK);
        TV_Date.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_date.addView(TV_Date);

        // Ajout du titre
        final TextView TV_Titre = new TextView(getActivity());
        TV_Titre.setText(Titre);
        // The title reuses the date area's weighted params, so it takes the space left between the
        // date and the stars.
        TV_Titre.setLayoutParams(layoutParams_date);
        TV_Titre.setTextColor(C(R.color.TV_Montant));
        TV_Titre.setTypeface(null, Typeface.BOLD);
        TV_Titre.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_Titre.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_date.addView(TV_Titre);

        // Ajout des difficultes
        final RatingBar RB_Difficulte = new RatingBar(getActivity(), null, android.R.attr.ratingBarStyleSmall);
        RB_Difficulte.setRating(Difficulte);
        RB_Difficulte.setStepSize(1);
        RB_Difficulte.setMax(3);
        RB_Difficulte.setNumStars(3);
        linearLayout_date.addView(RB_Difficulte);

        // Ajout de la categorie
        final TextView TV_Categorie = new TextView(getActivity());
        TV_Categorie.setText(Categorie);
        TV_Categorie.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Categorie.setPadding(5, 5, 5, 5);
        TV_Categorie.setTextColor(C(R.color.TV_Date));
        TV_Categorie.setTypeface(null, Typeface.BOLD);
        TV_Categorie.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        TV_Categorie.setShadowLayer(18, 8, 8, Color.BLACK);
        TV_Categorie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_label_outline, 0, 0, 0);
        // Empty text values in this card have their views created but not attached, so they take
        // no space.
        if (!Categorie.equals(""))
            linearLayout_categorie.addView(TV_Categorie);

        // Ajout de la photo
        final ImageView IV_Photo = new ImageView(getActivity());
        IV_Photo.setImageURI(Photo);
        IV_Photo.setAdjustViewBounds(true);
        IV_Photo.setMaxHeight(300);
        // At most 300 pixels on each side; adjustViewBounds keeps the picture's aspect ratio while
        // it shrinks.
        IV_Photo.setMaxWidth(300);
        linearLayout_photo.addView(IV_Photo);

        // Ajout de l'imprimante dans le layout résumé
        final TextView TV_Imprimante = new TextView(getActivity());
        TV_Imprimante.setText(Imprimante);
        TV_Imprimante.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Imprimante.setTextColor(C(R.color.TV_Date));
        TV_Imprimante.setTypeface(null, Typeface.BOLD);
        TV_Imprimante.setShadowLayer(14, 4, 4, Color.BLACK);
        if (!Imprimante.equals(""))
            linearLayout_resume.addView(TV_Imprimante);

        // Ajout du filament dans le layout résumé
        final TextView TV_Filament = new TextView(getActivity());
        TV_Filament.setText(Filament);
        TV_Filament.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Filament.setTextColor(C(R.color.TV_Date));
        TV_Filament.setTypeface(null, Typeface.BOLD);
        TV_Filament.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_Filament.setGravity(Gravity.END);
        // The filament text has already been split into lines at commas; an empty value is not
        // attached.
        if (!Filament.equals(""))
            linearLayout_resume.addView(TV_Filament);

        // Ajout de la duree
        final TextView TV_Duree = new TextView(getActivity());
        TV_Duree.setText(Duree);
        TV_Duree.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Duree.setTextColor(C(R.color.TV_Date));
        TV_Duree.setTypeface(null, Typeface.BOLD);
        TV_Duree.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_Duree.setGravity(Gravity.CENTER_VERTICAL);
        TV_Duree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hourglass_empty, 0, 0, 0);
        // The duration is shown as stored, for example "3:00" for a duration entered as "3".
        if (!Duree.equals(""))
            linearLayout_resume.addView(TV_Duree);

        // Weight 1 on each label makes it take the row's free width, so the value that follows
        // sits at the end of the row.
        final LinearLayout.LayoutParams layoutParams_Labels = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        // On ajoute une ligne de séparation
        final LinearLayout linearLayout_separateur1 = new LinearLayout(getActivity());
        linearLayout_separateur1.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParams_separateur1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
        layoutParams_separateur1.setMargins(0, 10, 0, 10);
        linearLayout_separateur1.setLayoutParams(layoutParams_separateur1);
        linearLayout_separateur1.setBackgroundColor(C(R.color.fond_titre_reglages));
        linearLayout_content.addView(linearLayout_separateur1);

        // Ajout du bandeau Flux (ne s'affiche que si le flux est supérieur à 0)
        final LinearLayout linearLayout_flux = new LinearLayout(getActivity());
        linearLayout_flux.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_flux.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A row is attached only for a value above 0, matching the save code, which stores 0 for
        // an empty field. The row's children are built either way.
        if (db.getPrint(ID).getFlux() > 0)
            linearLayout_content.addView(linearLayout_flux);
        final TextView TV_LabelFlux = new TextView(getActivity());
        TV_LabelFlux.setText(getResources().getString(R.string.label_flux) + SEP);
        TV_LabelFlux.setLayoutParams(layoutParams_Labels);
        TV_LabelFlux.setTextColor(C(R.color.TV_Flux));
        TV_LabelFlux.setPadding(0, 10, 0, 10);
        TV_LabelFlux.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_flux.addView(TV_LabelFlux);
        final TextView TV_Flux = new TextView(getActivity());
        TV_Flux.setText(Flux);
        TV_Flux.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Flux.setTextColor(C(R.color.TV_Date));
        TV_Flux.setTypeface(null, Typeface.BOLD);
        TV_Flux.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_Flux.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_flux.addView(TV_Flux);

        // Ajout du bandeau Température (ne s'affiche que si la température est supérieure à 0)
        final LinearLayout linearLayout_temp = new LinearLayout(getActivity());
        linearLayout_temp.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (db.getPrint(ID).getTemp() > 0)
            linearLayout_content.addView(linearLayout_temp);
        final TextView TV_LabelTemp = new TextView(getActivity());
        TV_LabelTemp.setText(getResources().getString(R.string.label_temperature) + SEP);
        TV_LabelTemp.setLayoutParams(layoutParams_Labels);
        TV_LabelTemp.setTextColor(C(R.color.TV_Flux));
        TV_LabelTemp.setPadding(0, 10, 0, 10);
        TV_LabelTemp.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_temp.addView(TV_LabelTemp);
        final TextView TV_Temp = new TextView(getActivity());
        TV_Temp.setText(Temp);
        TV_Temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Temp.setTextColor(C(R.color.TV_Date));
        TV_Temp.setTypeface(null, Typeface.BOLD);
        TV_Temp.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_Temp.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_temp.addView(TV_Temp);

        // Ajout du bandeau Temp Bed (ne s'affiche que si la température du plateau est supérieure à 0)
        final LinearLayout linearLayout_tempBed = new LinearLayout(getActivity());
        linearLayout_tempBed.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_tempBed.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (db.getPrint(ID).getTempBed() > 0)
            linearLayout_content.addView(linearLayout_tempBed);
        final TextView TV_LabelTempBed = new TextView(getActivity());
        TV_LabelTempBed.setText(getResources().getString(R.string.label_temperature_bed) + SEP);
        TV_LabelTempBed.setLayoutParams(layoutParams_Labels);
        TV_LabelTempBed.setTextColor(C(R.color.TV_Flux));
        TV_LabelTempBed.setPadding(0, 10, 0, 10);
        TV_LabelTempBed.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_tempBed.addView(TV_LabelTempBed);
        final TextView TV_TempBed = new TextView(getActivity());
        TV_TempBed.setText(TempBed);
        TV_TempBed.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_TempBed.setTextColor(C(R.color.TV_Date));
        TV_TempBed.setTypeface(null, Typeface.BOLD);
        TV_TempBed.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_TempBed.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_tempBed.addView(TV_TempBed);

        // Ajout du bandeau Epaisseur de couche (ne s'affiche que si l'épaisseur est supérieure à 0)
        final LinearLayout linearLayout_couche = new LinearLayout(getActivity());
        linearLayout_couche.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_couche.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (db.getPrint(ID).getCouche() > 0)
            linearLayout_content.addView(linearLayout_couche);
        final TextView TV_LabelCouche = new TextView(getActivity());
        TV_LabelCouche.setText(getResources().getString(R.string.label_couche) + SEP);
        TV_LabelCouche.setLayoutParams(layoutParams_Labels);
        TV_LabelCouche.setTextColor(C(R.color.TV_Flux));
        TV_LabelCouche.setPadding(0, 10, 0, 10);
        TV_LabelCouche.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_couche.addView(TV_LabelCouche);
        final TextView TV_Couche = new TextView(getActivity());
        TV_Couche.setText(Couche);
        TV_Couche.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Couche.setTextColor(C(R.color.TV_Date));
        TV_Couche.setTypeface(null, Typeface.BOLD);
        TV_Couche.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_Couche.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_couche.addView(TV_Couche);

        // Ajout du bandeau Vitesse (ne s'affiche que si la vitesse est supérieure à 0)
        final LinearLayout linearLayout_vitesse = new LinearLayout(getActivity());
        linearLayout_vitesse.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_vitesse.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (db.getPrint(ID).getVitesse() > 0)
            linearLayout_content.addView(linearLayout_vitesse);
        final TextView TV_LabelVitesse = new TextView(getActivity());
        TV_LabelVitesse.setText(getResources().getString(R.string.label_vitesse) + SEP);
        TV_LabelVitesse.setLayoutParams(layoutParams_Labels);
        TV_LabelVitesse.setTextColor(C(R.color.TV_Flux));
        TV_LabelVitesse.setPadding(0, 10, 0, 10);
        TV_LabelVitesse.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_vitesse.addView(TV_LabelVitesse);
        final TextView TV_Vitesse = new TextView(getActivity());
        TV_Vitesse.setText(Vitesse);
        TV_Vitesse.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Vitesse.setTextColor(C(R.color.TV_Date));
        TV_Vitesse.setTypeface(null, Typeface.BOLD);
        TV_Vitesse.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_Vitesse.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_vitesse.addView(TV_Vitesse);

        // Ajout du bandeau Poids (ne s'affiche que si le poids est supérieur à 0)
        final LinearLayout linearLayout_poids = new LinearLayout(getActivity());
        linearLayout_poids.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_poids.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (db.getPrint(ID).getPoids() > 0)
            linearLayout_content.addView(linearLayout_poids);
        final TextView TV_LabelPoids = new TextView(getActivity());
        TV_LabelPoids.setText(getResources().getString(R.string.label_poids) + SEP);
        TV_LabelPoids.setLayoutParams(layoutParams_Labels);
        TV_LabelPoids.setTextColor(C(R.color.TV_Flux));
        TV_LabelPoids.setPadding(0, 10, 0, 10);
        TV_LabelPoids.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_poids.addView(TV_LabelPoids);
        final TextView TV_Poids = new TextView(getActivity());
        TV_Poids.setText(Poids);
        TV_Poids.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Poids.setTextColor(C(R.color.TV_Date));
        TV_Poids.setTypeface(null, Typeface.BOLD);
        TV_Poids.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_Poids.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_poids.addView(TV_Poids);

        // Ajout du bandeau Prix au kilo (ne s'affiche que si le prix au kilo est supérieur à 0)
        final LinearLayout linearLayout_prix_kilo = new LinearLayout(getActivity());
        linearLayout_prix_kilo.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_prix_kilo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (db.getPrint(ID).getPrix_kilo() > 0)
            linearLayout_content.addView(linearLayout_prix_kilo);
        final TextView TV_LabelPrixKilo = new TextView(getActivity());
        TV_LabelPrixKilo.setText(getResources().getString(R.string.label_prix_au_kilo) + SEP);
        TV_LabelPrixKilo.setLayoutParams(layoutParams_Labels);
        TV_LabelPrixKilo.setTextColor(C(R.color.TV_Flux));
        TV_LabelPrixKilo.setPadding(0, 10, 0, 10);
        TV_LabelPrixKilo.setShadowLayer(4, 2, 2, Color.BLACK);
        linearLayout_prix_kilo.addView(TV_LabelPrixKilo);
        final TextView TV_PrixKilo = new TextView(getActivity());
        TV_PrixKilo.setText(PrixKilo);
        TV_PrixKilo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_PrixKilo.setTextColor(C(R.color.TV_Date));
        TV_PrixKilo.setTypeface(null, Typeface.BOLD);
        TV_PrixKilo.setShadowLayer(14, 4, 4, Color.BLACK);
        TV_PrixKilo.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_prix_kilo.addView(TV_PrixKilo);

        // Si les poids et cout au kilo sont différents de 0, alors on ajoute le coût de l'impression
        if ((db.getPrint(ID).getPrix_kilo() > 0) && (db.getPrint(ID).getPoids() > 0)) {
            final TextView TV_Cout = new TextView(getActivity());
            String Cout = String.format(Locale.ROOT, "%.2f", (db.getPrint(ID).getPrix_kilo()*db.getPrint(ID).getPoids()/1000)) + CUR;
            TV_Cout.setText(Cout);
            TV_Cout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TV_Cout.setTextColor(C(R.color.TV_Date));
            TV_Cout.setTypeface(null, Typeface.BOLD);
            TV_Cout.setShadowLayer(14, 4, 4, Color.BLACK);
            TV_Cout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout_resume.addView(TV_Cout);
        }

        // Ajout d'un OnClickListener sur la photo pour l'afficher en grand
        if (Photo != null) {
            IV_Photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    affiche_photo(ID);
                }
            });
        }

        // On ajoute une ligne de séparation
        final LinearLayout linearLayout_separateur2 = new LinearLayout(getActivity());
        linearLayout_separateur2.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParams_separateur2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
        layoutParams_separateur2.setMargins(0, 10, 0, 10);
        linearLayout_separateur2.setLayoutParams(layoutParams_separateur2);
        linearLayout_separateur2.setBackgroundColor(C(R.color.fond_titre_reglages));
        // The separator and the details are attached only when the details are non-empty.
        if (Details.length() > 0)
            linearLayout_content.addView(linearLayout_separateur2);

        // Ajout des details
        final TextView TV_Details = new TextView(getActivity());
        TV_Details.setText(Details);
        TV_Details.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TV_Details.setTextColor(C(R.color.TV_Details_Dep));
        TV_Details.setTypeface(null, Typeface.NORMAL);
        TV_Details.setShadowLayer(4, 2, 2, Color.BLACK);
        TV_Details.setPadding(0, 10, 0, 10);
        if (Details.length() > 0)
            linearLayout_content.addView(TV_Details);

        // OnClickListener sur le bouton modifier
        iv_modify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(image_click);
                // true with this card's ID opens the form prefilled from the stored print.
                ajoute_print(true, ID);
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(image_click);
                efface_print(ID);
            }
        });

        // Renseignement du OnClickListener du LL TitreDate
        linearLayout_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(image_click);
                if (linearLayout_content.getVisibility() == View.VISIBLE) {
                    linearLayout_content.startAnimation(slide_up);
                    collapse(linearLayout_content);
                } else {
                    linearLayout_content.startAnimation(slide_down);
                    expand(linearLayout_content);
                }
            }
        });

        // Le contenu est replié par défaut
        linearLayout_content.setVisibility(View.GONE);
    }

    /**
     * Opens the full-screen form for a new print (MODIFY false) or for editing print MODIFY_ID.
     * What the user enters stays in the dialog's views until validate reads them, writes one
     * DBPrint through addPrint or updatePrint, dismisses the dialog and calls refresh_fragments.
     * The picked photo travels through tempURI and iv_photo, which onActivityResult fills.
     */
    void ajoute_print(final boolean MODIFY, final int MODIFY_ID) {
        final Dialog dia_add = new Dialog(getActivity(), R.style.cust_dialog);
        dia_add.setContentView(R.layout.ajoute_print);
        if (!MODIFY) dia_add.setTitle(getResources().getText(R.string.ajoute_print));
        else dia_add.setTitle(getResources().getText(R.string.modifie_print));

        final Button bt_date = (Button) dia_add.findViewById(R.id.button_date);
        final TextView tv_difficulte = (TextView) dia_add.findViewById(R.id.textView_difficulte);
        final RatingBar rb_difficulte = (RatingBar) dia_add.findViewById(R.id.ratingBar_difficulte);
        // Stored in fields rather than locals because onActivityResult and the photo listener
        // reach them after this method returns. Each opening replaces them and clears any photo
        // left from an earlier form.
        iv_photo = (ImageView) dia_add.findViewById(R.id.imageView_photo);
        tempURI = null;
        et_titre = (EditText) dia_add.findViewById(R.id.editText_titre);
        final Spinner sp_categorie = (Spinner) dia_add.findViewById(R.id.spinner_categorie);
        final AutoCompleteTextView actv_imprimante = (AutoCompleteTextView) dia_add.findViewById(R.id.autoCompleteTextView_imprimante);
        final MultiAutoCompleteTextView mactv_filament =(MultiAutoCompleteTextView) dia_add.findViewById(R.id.autoCompleteTextView_filament);
        final EditText et_duree = (EditText) dia_add.findViewById(R.id.editText_duree);
        final EditText et_flow = (EditText) dia_add.findViewById(R.id.editText_flux);
        final EditText et_temp = (EditText) dia_add.findViewById(R.id.editText_temp);
        final EditText et_tempBed = (EditText) dia_add.findViewById(R.id.editText_tempBed);
        final TextView tv_DEGREE = (TextView) dia_add.findViewById(R.id.textView_DEGREE);
        final TextView tv_DEGREE_Bed = (TextView) dia_add.findViewById(R.id.textView_DEGREE_Bed);
        final EditText et_couche = (EditText) dia_add.findViewById(R.id.editText_couche);
        final EditText et_vitesse = (EditText) dia_add.findViewById(R.id.editText_vitesse);
        final EditText et_poids = (EditText) dia_add.findViewById(R.id.editText_poids);
        final EditText et_prix_kilo = (EditText) dia_add.findViewById(R.id.editText_prix_kilo);
        final EditText et_details = (EditText) dia_add.findViewById(R.id.editText_details);
        final TextView tv_CUR_KILO = (TextView) dia_add.findViewById(R.id.textView_CUR_KILO);
        EnableScroll(et_details, R.id.editText_details);

        // Mise en place de l'unité de cout
        tv_CUR_KILO.setText(CUR + "/Kg");

        // Mise en place du symbole de degré
        tv_DEGREE.setText(DEGREE);
        tv_DEGREE_Bed.setText(DEGREE);

        // Par defaut, on met comme date la date du moment
        String pattern = "dd/MM/yyyy";
        // Produces the same dd/MM/yyyy form that onCreateView slices by position when filtering.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String currentDate = sdf.format(new Date());
        bt_date.setText(currentDate);

        // Définition des variables de date
        Calendar calendar = Calendar.getInstance();
        // The date picker opens on today's date even in edit mode, where the button shows the
        // stored date.
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        bt_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On ferme le clavier
                fermeClavier(bt_date);

                // date picker dialog
                final DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month, month and year value in the button
                                String jour;
                                // Day and month are padded to two digits so the text keeps the
                                // dd/MM/yyyy positions the filter relies on. monthOfYear is
                                // 0-based, so 8 becomes "09".
                                if (dayOfMonth < 10)
                                    jour = "0" + String.valueOf(dayOfMonth);
                                else
                                    jour = String.valueOf(dayOfMonth);
                                String mois;
                                if (monthOfYear + 1 < 10)
                                    mois = "0" + String.valueOf(monthOfYear + 1);
                                else
                                    mois = String.valueOf(monthOfYear + 1);
                                bt_date.setText(jour + "/" + mois + "/" + year);
                            }
                        }, year, month, day);
                dpd.show();
            }
        });

        // Renseignement du libellé de difficulté en fonction de la valeur cliquée
        rb_difficulte.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Labels by range: above 0 up to 1 gives the first label, above 1 up to 2 the
                // second, above 2 the third, and 0 restores the neutral label.
                if ((rating > 0) && (rating <= 1))
                    tv_difficulte.setText(getResources().getString(R.string.tv_Pri_difficulte_facile));
                else if ((rating > 1) && (rating <= 2))
                    tv_difficulte.setText(getResources().getString(R.string.tv_Pri_difficulte_moyenne));
                else if (rating > 2)
                    tv_difficulte.setText(getResources().getString(R.string.tv_Pri_difficulte_dure));
                else
                    tv_difficulte.setText(getResources().getString(R.string.tv_Pri_difficulte));
            }
        });

        // Photo qui peut être sélectionnée par l'utilisateur
        iv_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Demande des autorisations
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                // Si les permissions sont ok, alors on peut importer le fichier
                if (getPermissionsGranted(getActivity(), PERMISSION)[0]) {
                    // When a photo is already set, the user chooses between picking another one
                    // and removing it; otherwise the picker opens directly.
                    if ((tempURI != null) && (!tempURI.equals(Uri.EMPTY))) {
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_message_choose_delete)
                                .setPositiveButton(R.string.dialog_picture_from_files_choose, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        take_pic_from_files();
                                    }
                                })
                                .setNegativeButton(R.string.dialog_picture_from_files_delete, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removing the photo clears tempURI, so the save stores a
                                        // null photo.
                                        tempURI = null;
                                        iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_camera));
                                    }
                                })
                                .show();
                    } else {
                        take_pic_from_files();
                    }
                } else
                    popup("", getResources().getString(R.string.import_need_permissions), 0, 0);
            }
        });

        // spinner_perso is used for the closed spinner and the platform dropdown layout for the
        // open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_perso, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_categorie.setAdapter(adapter);

        // On définit l'autocomplete imprimante
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, imprimantes);
        actv_imprimante.setAdapter(adapter2);

        // On définit l'autocomplete filament
        ArrayAdapter<String>adapter3 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, filaments);
        mactv_filament.setAdapter(adapter3);
        // The comma tokenizer offers suggestions for each entry after a comma. cree_bloc and
        // extract_and_add_filaments split the saved text at the same commas.
        mactv_filament.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        // On definit les valeurs par défaut si on est en modification
        if (MODIFY) {
            bt_date.setText(db.getPrint(MODIFY_ID).getDate());
            rb_difficulte.setRating(db.getPrint(MODIFY_ID).getDifficulte().floatValue());
            // If the stored URI yields no drawable, the camera icon is shown instead, but tempURI
            // still takes the stored value, so saving keeps it.
            if ((db.getPrint(MODIFY_ID).getPhoto() != null) && (!db.getPrint(MODIFY_ID).getPhoto().equals(""))) {
                iv_photo.setImageURI(Uri.parse(db.getPrint(MODIFY_ID).getPhoto()));
                if (iv_photo.getDrawable() == null)
                    iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_camera));
                tempURI = Uri.parse(db.getPrint(MODIFY_ID).getPhoto());
            }
            et_titre.setText(db.getPrint(MODIFY_ID).getTitre());
            // Selects the spinner position from the stored category's place in categories.
            sp_categorie.setSelection(getStringIndex(db.getPrint(MODIFY_ID).getCategorie(), categories));
            actv_imprimante.setText(db.getPrint(MODIFY_ID).getImprimante());
            mactv_filament.setText(db.getPrint(MODIFY_ID).getFilament());
            // Numbers are written back as text with String.valueOf, so a stored 0 appears as "0"
            // rather than as an empty field.
            et_duree.setText(String.valueOf(db.getPrint(MODIFY_ID).getDuree()));
            et_flow.setText(String.valueOf(db.getPrint(MODIFY_ID).getFlux()));
            et_temp.setText(String.valueOf(db.getPrint(MODIFY_ID).getTemp()));
            et_tempBed.setText(String.valueOf(db.getPrint(MODIFY_ID).getTempBed()));
            et_couche.setText(String.valueOf(db.getPrint(MODIFY_ID).getCouche()));
            et_vitesse.setText(String.valueOf(db.getPrint(MODIFY_ID).getVitesse()));
            et_poids.setText(String.valueOf(db.getPrint(MODIFY_ID).getPoids()));
            et_prix_kilo.setText(String.valueOf(db.getPrint(MODIFY_ID).getPrix_kilo()));
            et_details.setText(db.getPrint(MODIFY_ID).getDetail());
        }

        final Button bt_annuler = (Button) dia_add.findViewById(R.id.button_annuler);
        final Button bt_valider = (Button) dia_add.findViewById(R.id.button_calculer);

        bt_annuler.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dia_add.dismiss();
                fermeClavier(bt_annuler);
            }
        });
        bt_valider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The title is the only required field. Empty numeric fields, and those that hold
                // no number (a lone ".", an integer too large), are saved as 0, which cree_bloc
                // treats as "not set" and hides.
                if (!et_titre.getText().toString().equals("")) {
                    int tmp_temp = 0, tmp_tempBed = 0, tmp_flow = 0;
                    double tmp_couche = 0, tmp_vitesse = 0, tmp_poids = 0, tmp_prixKilo = 0;
                    // duree stays empty when the duration field is empty, and the card then shows
                    // no duration line.
                    String photo = null, duree = "";
                    // With no photo chosen, the record gets a null photo string, which the card
                    // and the form treat like an empty one.
                    if (tempURI != null)
                        photo = String.valueOf(tempURI);
                    // Each numeric field is parsed only when it is non-empty; otherwise its value
                    // stays at 0.
                    if (!et_temp.getText().toString().equals(""))
                        tmp_temp = lire_entier(et_temp.getText().toString());
                    if (!et_tempBed.getText().toString().equals(""))
                        tmp_tempBed = lire_entier(et_tempBed.getText().toString());
                    if (!et_flow.getText().toString().equals(""))
                        tmp_flow = lire_entier(et_flow.getText().toString());
                    if (!et_couche.getText().toString().equals(""))
                        tmp_couche = lire_nombre(et_couche.getText().toString());
                    if (!et_vitesse.getText().toString().equals(""))
                        tmp_vitesse = lire_nombre(et_vitesse.getText().toString());
                    if (!et_poids.getText().toString().equals(""))
                        tmp_poids = lire_nombre(et_poids.getText().toString());
                    if (!et_prix_kilo.getText().toString().equals(""))
                        tmp_prixKilo = lire_nombre(et_prix_kilo.getText().toString());
                    // A duration without a colon gets ":00" appended, so "3" is saved as "3:00".
                    // Text that already contains a colon is saved unchanged.
                    if (!et_duree.getText().toString().equals("")) {
                        if (et_duree.getText().toString().contains(":"))
                            duree = et_duree.getText().toString();
                        else
                            duree = et_duree.getText().toString() + ":00";
                    }
                    // An add passes 0 as the ID, while an edit passes MODIFY_ID so that
                    // updatePrint targets the same record.
                    if (!MODIFY) { // Si on est pas en mode MODIFY
                        db.addPrint(new DBPrint(
                                0,  // Placeholder pour l'ID qui est en auto increment
                                photo,
                                bt_date.getText().toString(),
                                et_titre.getText().toString(),
                                (double) rb_difficulte.getRating(),
                                sp_categorie.getSelectedItem().toString(),
                                actv_imprimante.getText().toString(),
                                duree,
                                mactv_filament.getText().toString(),
                                tmp_temp,
                                tmp_tempBed,
                                tmp_flow,
                                tmp_couche,
                                tmp_vitesse,
                                tmp_poids,
                                tmp_prixKilo,
                                et_details.getText().toString()
                        ));
                    } else { // Si on est en MODIFY
                        db.updatePrint(new DBPrint(
                                MODIFY_ID,
                                photo,
                                bt_date.getText().toString(),
                                et_titre.getText().toString(),
                                (double) rb_difficulte.getRating(),
                                sp_categorie.getSelectedItem().toString(),
                                actv_imprimante.getText().toString(),
                                duree,
                                mactv_filament.getText().toString(),
                                tmp_temp,
                                tmp_tempBed,
                                tmp_flow,
                                tmp_couche,
                                tmp_vitesse,
                                tmp_poids,
                                tmp_prixKilo,
                                et_details.getText().toString()
                        ));
                    }
                    // The form closes only after a save. With an empty title it stays open and a
                    // popup reports the error.
                    dia_add.dismiss();
                    refresh_fragments();
                } else
                    popup(getResources().getString(R.string.error), getResources().getString(R.string.pri_pas_de_titre), 2000, 0);
            }
        });

        // Affichage de la boite de dialogue en plein écran
        dia_add.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dia_add.show();
        // The window is resized after show so the form fills the screen.
        dia_add.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Receives picker results for the form opened by ajoute_print, through the iv_photo and
        // tempURI fields.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) {
            case REQUEST_CAPTURE_FROM_CAMERA:
                // The camera case shows the bitmap from the result's "data" extra in the preview.
                if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null && resultCode != 0) {
                    Bitmap imageBitmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
                    iv_photo.setImageBitmap(imageBitmap);
                }
                break;
            case REQUEST_PICK_FROM_FILE:
                // The picked file's URI becomes tempURI, which validate stores as the photo
                // string, and is shown in the preview.
                if (resultCode == Activity.RESULT_OK){
                    Uri selectedImage = imageReturnedIntent.getData();
                    tempURI = selectedImage;
                    iv_photo.setImageURI(selectedImage);
                }
                break;
        }
    }


    /**
     * Deletes only after confirmation. The record is fetched again by ID so its DBPrint can be
     * passed to deletePrint, and refresh_fragments follows. The negative button has no listener
     * and just closes the dialog.
     */
    void efface_print(final int ID) {
        // On demande confirmation immédiate
        new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_sure_delete_print)
                .setPositiveButton(R.string.dialog_sure_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        db.deletePrint(db.getPrint(ID));
                        refresh_fragments();
                    }
                })
                .setNegativeButton(R.string.dialog_sure_no, null).show();
    }

    /**
     * Opens (AFFICHE true) or closes every card whose ID is listed. It looks up each content panel
     * at ID + 30000 in the activity and runs the same slide animation and height animator used for
     * a single card.
     */
    void affiche_cache_all(List<Integer> tab_prints_affiches, final boolean AFFICHE) {
        slide_up = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_down);
        // Reloaded here, and the same slide instance is started on every panel in the loop.
        image_click = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.image_click);

        if (AFFICHE) {
            for (int i = 0; i < tab_prints_affiches.size(); i++) {
                int ID = tab_prints_affiches.get(i);
                // Panel IDs are 30000 plus the print ID, as set in cree_bloc. The lookup goes
                // through the activity, so the cards must be attached to its view hierarchy at the
                // time.
                final LinearLayout linearLayout_content = (LinearLayout) getActivity().findViewById(ID + 30000);
                linearLayout_content.startAnimation(slide_down);
                expand(linearLayout_content);
            }
        } else {
            for (int i = 0; i < tab_prints_affiches.size(); i++) {
                int ID = tab_prints_affiches.get(i);
                final LinearLayout linearLayout_content = (LinearLayout) getActivity().findViewById(ID + 30000);
                linearLayout_content.startAnimation(slide_up);
                collapse(linearLayout_content);
            }
        }
    }

    /**
     * Shows the stored photo of print ID in a dialog with a transparent background; tapping the
     * image closes it.
     */
    private void affiche_photo(final int ID) {
        final Dialog dia_photo = new Dialog(getActivity(), R.style.np_dialog);
        dia_photo.setContentView(R.layout.photo_pop);
        final ImageView iv_photo = (ImageView) dia_photo.findViewById(R.id.imageView_photo);

        // Affichage de la photo
        iv_photo.setImageURI(Uri.parse(db.getPrint(ID).getPhoto()));

        iv_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dia_photo.dismiss();
            }
        });

        // Affichage de la boite de dialogue avec un fond transparent
        dia_photo.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dia_photo.show();
        // The transparent background is applied after show.
        dia_photo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Adds each comma-separated entry of str to filaments unless SearchInList already finds it
     * there.
     */
    private void extract_and_add_filaments(String str) {
        Log.e("TAG", "str = " + str);
        // Entries are separated by a comma; the comma tokenizer writes ", ", and cree_bloc splits
        // on the comma too. The comma and the spaces after it are skipped: "PLA red, PETG" and
        // "PLA red,PETG" both yield "PLA red" and "PETG".
        while (str.contains(",")) {
            int iVirg = str.indexOf(",");
            if (!SearchInList(filaments, str.substring(0, iVirg)))
                filaments.add(str.substring(0, iVirg));
            str = str.substring(iVirg + 1).trim();
            Log.e("extract_and_add_fil", "new str length = " + str.length());
        }
        // The last piece after the final comma is added only if it is not empty, so "PLA," yields
        // "PLA" alone.
        if ((str.length() > 0) && (!SearchInList(filaments, str)))
            filaments.add(str);
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes, the root view takes focus so it receives key events.
        // Releasing the back key then calls SwitchPage(0) and consumes the event.
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one back press triggers one switch; every
                // other key returns false and falls through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    SwitchPage(0);
                    return true;
                }
                return false;
            }
        });
    }

    // Méthodes d'animation pour collapse et expand

    ValueAnimator mAnimator;
    /**
     * Measuring at the block's width with UNSPECIFIED height gives the panel's full natural height,
     * wrapped text included, even while it is GONE or squeezed to 0. That height is the end value
     * of the 0-to-height animation, and the panel keeps that fixed height once the animation ends.
     */
    private void expand(LinearLayout mLinearLayout){
        // Made visible first so the panel is laid out and drawn while its height grows from 0.
        mLinearLayout.setVisibility(View.VISIBLE);
        final int widthSpec = largeur_dans_parent(mLinearLayout);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mLinearLayout.measure(widthSpec,heightSpec);
        mAnimator = slideAnimator(mLinearLayout, 0, mLinearLayout.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * Animates from the current height down to 0 and sets GONE when the animation ends, so the
     * panel stops taking space. expand measures the panel again rather than reusing this height.
     */
    private void collapse(final LinearLayout mLinearLayout){
        int finalHeight = mLinearLayout.getHeight();
        // A new local animator, separate from the mAnimator field that expand uses, so a collapse
        // does not replace that reference.
        ValueAnimator mAnimator = slideAnimator(mLinearLayout, finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                mLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        mAnimator.start();
    }

    /**
     * Returns an animator that has not been started. It writes each animated integer into the
     * panel's layout height, and the caller adds listeners and starts it.
     */
    private ValueAnimator slideAnimator(final LinearLayout mLinearLayout, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update of height value
                int value = (Integer) valueAnimator.getAnimatedValue();
                //Apply on view.
                ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
                layoutParams.height = value;
                // Setting the params again makes the view lay out with the new height on each
                // frame.
                mLinearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
