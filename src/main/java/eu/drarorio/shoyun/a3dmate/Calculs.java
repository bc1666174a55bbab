/*
 * Runs a filament calculator screen with three sections, a cost dialog and back-key handling. The
 * text watcher on each input field runs a calculation. The length and weight fields convert into
 * each other through a ratio picked by two radio groups. The full-spool and empty-spool weights
 * give a remaining length, and the spool weight and price give a price per kilo. All sections
 * start collapsed, and a tap on a section header animates its height while an arrow icon rotates.
 * A button opens a cost dialog that is pre-filled from read_variable; its calculate button
 * switches between a data page and a results page, where material, electricity and wear costs are
 * added up.
 */
package eu.drarorio.shoyun.a3dmate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Every helper and constant used here without a declaration comes from FunctionLib or its
 * ancestors: SET_TITLE, CUR, read_variable, save_variable, lire_nombre, round, getTimeInSeconds,
 * fermeClavier, SwitchPage, the SV_ keys, the longueur keys and LONGUEURS_BASE.
 */
public class Calculs extends FunctionLib {

    /**
     * These flags hold the expanded state of each section, and each header listener reads its flag
     * to choose between collapse and expand. The true initial values never reach the screen,
     * because onCreateView sets all three to false as it hides the sections.
     */
    Boolean ll_titre_deplie=true;
    Boolean ll_longueur_deplie=true;
    Boolean ll_prix_deplie=true;
    RadioGroup rg_type, rg_taille;
    EditText et_longueur, et_poids;  //calc plastique
    EditText et_poids_bobine, et_prix_bobine, et_prix_kilo;  //calc prix/kilo
    EditText et_poids_bob_vide, et_poids_avec_fil, et_longueur_restante;  //calc longueur restante
    /**
     * This holds the animator from the latest expand; collapse builds and starts its own local
     * animator and leaves this field untouched.
     */
    ValueAnimator mAnimator;
    /**
     * These are loaded once per onCreateView and reused: the two rotations by all three header
     * arrows, the four slides by the cost dialog's page switch.
     */
    Animation rotate_plus_90, rotate_moins_90, slide_to_left, slide_to_right, slide_from_left, slide_from_right;
    /**
     * This is true while the cost dialog shows its results page. Each calculate tap flips it, and
     * calc_cout_reel sets it back to false so a new dialog always starts on the data page.
     */
    Boolean CALC=false;
    /**
     * These are fields, not locals, so the dialog's click listener can fill them. calc_cout_reel
     * zeroes them on every opening, and the listener before each calculation.
     */
    double poids,prixKilo, prixKW, prixImprimante, cout_poids, cout_elec, cout_usure, cout_total, conso;
    /**
     * Once set, duree always contains a colon, since ":00" is appended to a time entered without
     * one; an empty string means no time was entered, and the cost checks test for that.
     */
    String duree, date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.calculs, container, false);
        TextView tv_title = (TextView)v.findViewById(R.id.textView_title);
        SET_TITLE(tv_title, 1);

        // These views are kept in fields rather than locals because Calcul_rapport_pl and
        // Calcul_prix_kilo read and write them outside this method.
        et_longueur=(EditText)v.findViewById(R.id.editText_longueur);
        et_poids=(EditText)v.findViewById(R.id.editText_poids);
        et_poids_bob_vide=(EditText)v.findViewById(R.id.editText_poids_bob_vide);
        et_poids_avec_fil=(EditText)v.findViewById(R.id.editText_poids_avec_fil);
        et_longueur_restante=(EditText)v.findViewById(R.id.editText_longueur_restante);
        et_poids_bobine =(EditText)v.findViewById(R.id.editText_poids_bobine);
        et_prix_bobine =(EditText)v.findViewById(R.id.editText_prix_bobine);
        et_prix_kilo=(EditText)v.findViewById(R.id.editText_prix_kilo);

        rg_type=(RadioGroup)v.findViewById(R.id.radioGroup_type);
        rg_taille=(RadioGroup)v.findViewById(R.id.radioGroup_taille);

        // These locals are final so that the anonymous click listeners below can capture them.
        final LinearLayout ll_titre_calcul_rapport=(LinearLayout)v.findViewById(R.id.linearLayout_titre_calcul_rapport);
        final LinearLayout ll_titre_longueur_restante=(LinearLayout)v.findViewById(R.id.linearLayout_titre_longueur_restante);
        final LinearLayout ll_titre_prix_au_kilo=(LinearLayout)v.findViewById(R.id.linearLayout_titre_prix_au_kilo);
        final LinearLayout ll_calcul_rapport=(LinearLayout)v.findViewById(R.id.linearLayout_calcul_rapport);
        final LinearLayout ll_longueur_restante=(LinearLayout)v.findViewById(R.id.linearLayout_longueur_restante);
        final LinearLayout ll_prix_au_kilo=(LinearLayout)v.findViewById(R.id.linearLayout_prix_au_kilo);

        final ImageView iv_titre_rapportPL=(ImageView)v.findViewById(R.id.imageView_titre_rapportPL);
        final ImageView iv_titre_longueurR=(ImageView)v.findViewById(R.id.imageView_titre_longueurR);
        final ImageView iv_titre_prixKilo=(ImageView)v.findViewById(R.id.imageView_titre_prixKilo);

        final Button bt_calc_cout_reel=(Button)v.findViewById(R.id.button_calc_cout_reel);

        rotate_plus_90 = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.rotate_plus_90);
        rotate_moins_90 = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.rotate_moins_90);
        slide_to_left = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_to_left);
        slide_to_right = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_to_right);
        slide_from_left = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_from_left);
        slide_from_right = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_from_right);


        //pré-traitement des linearlayout
        ll_calcul_rapport.setVisibility(View.GONE);
        // Each section is hidden with a right-pointing arrow and its flag is set to false to
        // match, so the first tap on any header expands it.
        iv_titre_rapportPL.setImageResource(R.drawable.ic_keyboard_arrow_right);
        ll_titre_deplie=false;
        ll_longueur_restante.setVisibility(View.GONE);
        iv_titre_longueurR.setImageResource(R.drawable.ic_keyboard_arrow_right);
        ll_longueur_deplie=false;
        ll_prix_au_kilo.setVisibility(View.GONE);
        iv_titre_prixKilo.setImageResource(R.drawable.ic_keyboard_arrow_right);
        ll_prix_deplie=false;

        ll_titre_calcul_rapport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image is swapped before the rotation starts, so the rotation plays on
                // the new icon. collapse hides the section only after it has shrunk to zero, while
                // expand makes it visible at once and then grows it.
                if (ll_titre_deplie) {
                    collapse(ll_calcul_rapport);
                    ll_titre_deplie = false;
                    iv_titre_rapportPL.setImageResource(R.drawable.ic_keyboard_arrow_right);
                    iv_titre_rapportPL.startAnimation(rotate_moins_90);
                } else {
                    expand(ll_calcul_rapport);
                    ll_titre_deplie = true;
                    iv_titre_rapportPL.setImageResource(R.drawable.ic_keyboard_arrow_down);
                    iv_titre_rapportPL.startAnimation(rotate_plus_90);
                }
            }
        });

        // This uses the same toggle as the first section, with its own flag and arrow so the
        // sections open and close independently.
        ll_titre_longueur_restante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_longueur_deplie) {
                    collapse(ll_longueur_restante);
                    ll_longueur_deplie = false;
                    iv_titre_longueurR.setImageResource(R.drawable.ic_keyboard_arrow_right);
                    iv_titre_longueurR.startAnimation(rotate_moins_90);
                } else {
                    expand(ll_longueur_restante);
                    ll_longueur_deplie = true;
                    iv_titre_longueurR.setImageResource(R.drawable.ic_keyboard_arrow_down);
                    iv_titre_longueurR.startAnimation(rotate_plus_90);
                }
            }
        });

        // This uses the same toggle again, for the price-per-kilo section.
        ll_titre_prix_au_kilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_prix_deplie) {
                    collapse(ll_prix_au_kilo);
                    ll_prix_deplie = false;
                    iv_titre_prixKilo.setImageResource(R.drawable.ic_keyboard_arrow_right);
                    iv_titre_prixKilo.startAnimation(rotate_moins_90);
                } else {
                    expand(ll_prix_au_kilo);
                    ll_prix_deplie = true;
                    iv_titre_prixKilo.setImageResource(R.drawable.ic_keyboard_arrow_down);
                    iv_titre_prixKilo.startAnimation(rotate_plus_90);
                }
            }
        });

        bt_calc_cout_reel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calc_cout_reel();
            }
        });

        // The currency labels are filled from CUR each time the view is created, so a change to
        // CUR appears only on the next creation.
        final TextView tv_CUR =(TextView)v.findViewById(R.id.textView_CUR);
        final TextView tv_CUR_KILO =(TextView)v.findViewById(R.id.textView_CUR_KILO);
        tv_CUR.setText(CUR);
        tv_CUR_KILO.setText(CUR+" / Kg");

        // A new material or diameter changes the ratio, so mode "a" rewrites the length or weight
        // field that lacks focus and also refreshes the remaining length. Here v is the inflated
        // root, which Calcul_rapport_pl searches for the checked buttons.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Calcul_rapport_pl(v,"a");
            }
        });

        rg_taille.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               Calcul_rapport_pl(v,"a");
            }
        });

        // Typing a length runs mode "p", which writes a weight. That setText fires the weight
        // watcher in mode "l", but the focus check in Calcul_rapport_pl stops it there, so the two
        // watchers never feed each other in a loop.
        et_longueur.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                Calcul_rapport_pl(v,"p"); //principal
            }
        });

        // This mirrors the length watcher: mode "l" computes the length from the weight, but only
        // while the weight field has focus.
        et_poids.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                Calcul_rapport_pl(v,"l"); //principal
            }
        });

        // Both spool weights run mode "lr", which writes only et_longueur_restante. That field has
        // no watcher, so no focus guard is needed.
        et_poids_bob_vide.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                //calcul longueur restante
                Calcul_rapport_pl(v,"lr"); // secondaire
            }
        });

        et_poids_avec_fil.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                //calcul longueur restante
                Calcul_rapport_pl(v,"lr"); // secondaire
            }
        });

        // Either spool field recomputes the price per kilo. The output field et_prix_kilo has no
        // watcher of its own, so writing to it triggers nothing.
        et_poids_bobine.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                Calcul_prix_kilo();
            }
        });

        et_prix_bobine.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                Calcul_prix_kilo();
            }
        });

        return v;
    }

    /**
     * A new Dialog and a new set of listeners are built on every call. Only the numeric fields,
     * duree, date and CALC are shared with earlier dialogs, which is why they are reset here
     * before anything else.
     */
    void calc_cout_reel(){
        final Dialog dia_calc = new Dialog(getActivity(),R.style.cust_dialog);
        dia_calc.setContentView(R.layout.calc_cout_reel_impression);
        dia_calc.setTitle(getResources().getText(R.string.button_calc_cout_reel));

        CALC=false;
        poids=0; prixKilo=0; prixKW=0; prixImprimante=0; cout_poids=0; cout_elec=0; cout_usure=0; cout_total=0; conso=0;  duree=""; date="";

        final TextView tv_titre=(TextView) dia_calc.findViewById(R.id.textView_titre_donnees);
        final TableLayout tl_donnees=(TableLayout)dia_calc.findViewById(R.id.tableLayout_donnees);
        final TableLayout tl_results=(TableLayout)dia_calc.findViewById(R.id.tableLayout_results);

        final EditText et_poidsImpr=(EditText)dia_calc.findViewById(R.id.editText_poids_impression);
        // This lookup searches the dialog's own layout, so it finds the dialog's field even though
        // the fragment's et_prix_kilo uses the same id.
        final EditText et_prixKilo=(EditText)dia_calc.findViewById(R.id.editText_prix_kilo);
        final EditText et_dureeImpr=(EditText)dia_calc.findViewById(R.id.editText_duree_impression);
        final EditText et_prixKW=(EditText)dia_calc.findViewById(R.id.editText_prix_KW);
        final EditText et_conso=(EditText)dia_calc.findViewById(R.id.editText_consommation_KW);
        final EditText et_prixImprimante=(EditText)dia_calc.findViewById(R.id.editText_prix_machine);
        final EditText et_duree_de_vie=(EditText)dia_calc.findViewById(R.id.editText_duree_de_vie_machine);
        final EditText et_utilisation_moy=(EditText)dia_calc.findViewById(R.id.editText_utilisation_moyenne);

        final Button bt_annuler=(Button)dia_calc.findViewById(R.id.button_annuler);
        final Button bt_calculer=(Button)dia_calc.findViewById(R.id.button_calculer);

        final TextView tv_prix_fonction_poids = (TextView)dia_calc.findViewById(R.id.textView_prix_fonction_poids);
        final TextView tv_prix_electricite= (TextView)dia_calc.findViewById(R.id.textView_prix_electricite);
        final TextView tv_prix_usure = (TextView)dia_calc.findViewById(R.id.textView_prix_usure);
        final TextView tv_prix_total = (TextView)dia_calc.findViewById(R.id.textView_prix_total);

        final TextView tv_CUR_prixImprimante = (TextView)dia_calc.findViewById(R.id.textView_CUR_prixImprimante);
        final TextView tv_CUR_prixKW = (TextView)dia_calc.findViewById(R.id.textView_CUR_prixKW);
        final TextView tv_CUR_prixKilo = (TextView)dia_calc.findViewById(R.id.textView_CUR_prixKilo);

        tv_CUR_prixImprimante.setText(CUR);
        tv_CUR_prixKW.setText(CUR+"/KW");
        tv_CUR_prixKilo.setText(CUR+"/Kg");

        // Only the data table is visible at first; the results table appears on the first
        // calculate tap.
        tl_results.setVisibility(View.GONE);

        // A saved value pre-fills its field only when it is non-empty. Service life and average
        // use fall back to "3" and "2"; the other three fields are left as the layout sets them.
        if(!read_variable(SV_PRIX_KW,"").equals("")){
            et_prixKW.setText(read_variable(SV_PRIX_KW,""));
        }
        if(!read_variable(SV_CONSO,"").equals("")){
            et_conso.setText(read_variable(SV_CONSO,""));
        }
        if(!read_variable(SV_PRIX_IMPRIMANTE,"").equals("")){
            et_prixImprimante.setText(read_variable(SV_PRIX_IMPRIMANTE,""));
        }
        if(!read_variable(SV_DUREE_DE_VIE,"").equals("")){
            et_duree_de_vie.setText(read_variable(SV_DUREE_DE_VIE,""));
        }else{
            et_duree_de_vie.setText("3");
        }
        if(!read_variable(SV_UTILISATION_MOY,"").equals("")){
            et_utilisation_moy.setText(read_variable(SV_UTILISATION_MOY,""));
        }else{
            et_utilisation_moy.setText("2");
        }

        bt_annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia_calc.dismiss();
            }
        });

        bt_calculer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fermeClavier(bt_calculer);
                // The first tap reads the inputs, saves the machine settings and shows the
                // results. The next tap returns to the data page with every typed value kept, so
                // the user can edit and calculate again.
                if(CALC==false){ CALC=true;
                    // Inputs cleared since the last calculation must not keep their old values.
                    poids=0; prixKilo=0; prixKW=0; prixImprimante=0; cout_poids=0; cout_elec=0; cout_usure=0; cout_total=0; conso=0;  duree="";
                    bt_calculer.setText(getResources().getString(R.string.bouton_retour));
                    tl_donnees.startAnimation(slide_to_left); tl_donnees.setVisibility(View.GONE);
                    tl_results.startAnimation(slide_from_right); tl_results.setVisibility(View.VISIBLE);
                    tv_titre.startAnimation(slide_from_right); tv_titre.setText(getResources().getString(R.string.titre_results));

                    // An empty field leaves its value at 0 from the reset above, and every cost
                    // check below treats 0 as missing data.
                    if (!et_poidsImpr.getText().toString().equals("")) {
                        poids = lire_nombre(et_poidsImpr.getText().toString());
                    }
                    if (!et_prixKilo.getText().toString().equals("")) {
                        prixKilo = lire_nombre(et_prixKilo.getText().toString());
                    }
                    if (!et_dureeImpr.getText().toString().equals("")) {
                        // A time without a colon gets ":00" appended before getTimeInSeconds
                        // receives it; for example, "2" becomes "2:00".
                        if(et_dureeImpr.getText().toString().contains(":")) {
                            duree = et_dureeImpr.getText().toString();
                        }else{
                            duree = et_dureeImpr.getText().toString()+":00";
                        }
                    }
                    if (!et_prixKW.getText().toString().equals("")) {
                        prixKW = lire_nombre(et_prixKW.getText().toString());
                    }
                    if (!et_conso.getText().toString().equals("")) {
                        conso = lire_nombre(et_conso.getText().toString());
                    }
                    if (!et_prixImprimante.getText().toString().equals("")) {
                        prixImprimante = lire_nombre(et_prixImprimante.getText().toString());
                    }

                    // The five machine settings are saved on every calculation, even when empty,
                    // under the keys read when the dialog opens. The weight, price per kilo and
                    // time of the print are not saved.
                    save_variable(SV_PRIX_KW, et_prixKW.getText().toString());
                    save_variable(SV_CONSO, et_conso.getText().toString());
                    save_variable(SV_PRIX_IMPRIMANTE, et_prixImprimante.getText().toString());
                    save_variable(SV_DUREE_DE_VIE, et_duree_de_vie.getText().toString());
                    save_variable(SV_UTILISATION_MOY, et_utilisation_moy.getText().toString());

                    // Material cost is weight × price per kilo / 1000; for example, 50 and 20 give
                    // 1.00. If either value is missing or not positive, the cost stays 0.
                    if(poids>0 && prixKilo>0){
                        cout_poids = (poids*prixKilo)/1000;
                        tv_prix_fonction_poids.setText(String.format(Locale.ROOT, "%.2f", cout_poids) +CUR);
                    }else{
                        tv_prix_fonction_poids.setText(getResources().getString(R.string.donnees_manquantes));
                    }

                    // Electricity cost is (seconds / 3600) × price × consumption / 1000, and the
                    // double cast keeps the division by 3600 fractional. For example, 7200
                    // seconds, 0.15 and 200 give 2 × 0.15 × 200 / 1000 = 0.06.
                    if(!duree.equals("") && prixKW>0 && conso>0){
                        cout_elec = ((double) getTimeInSeconds(duree)/3600) * prixKW *  conso / 1000;
                        tv_prix_electricite.setText(String.format(Locale.ROOT, "%.2f", cout_elec) + CUR);
                    }else{
                        tv_prix_electricite.setText(getResources().getString(R.string.donnees_manquantes));
                    }

                    // Wear cost divides the machine price by 1296000 × average use × service life
                    // to get a cost per second, then multiplies it by the print time. For example,
                    // 648, 2 and 3 give 648 / 7776000 ≈ 0.0000833 per second, so 7200 seconds cost
                    // 0.60.
                    if(!duree.equals("") && prixImprimante>0 &&
                            !et_duree_de_vie.getText().toString().equals("") &&
                            !et_utilisation_moy.getText().toString().equals("")){
                        Double cout_a_la_seconde = prixImprimante / ( 1296000*lire_nombre(et_utilisation_moy.getText().toString()) * lire_nombre(et_duree_de_vie.getText().toString()));
                        cout_usure = getTimeInSeconds(duree) * cout_a_la_seconde;
                        tv_prix_usure.setText(String.format(Locale.ROOT, "%.2f", cout_usure) +CUR);
                    }else{
                        tv_prix_usure.setText(getResources().getString(R.string.donnees_manquantes));
                    }

                    // The total adds whichever parts were computed, with skipped parts left at 0
                    // by the reset, so a partial total is still shown. "-" appears only when the
                    // sum is not positive.
                    Double tot= cout_poids+ cout_elec + cout_usure;
                    if(tot>0){
                        tv_prix_total.setText(String.format(Locale.ROOT, "%.2f", tot) +CUR);
                    }else{
                        tv_prix_total.setText("-");
                    }

                }else{CALC=false;
                    // Going back restores the data page and the button label. The cost fields keep
                    // their values until the next calculate tap resets them.
                    bt_calculer.setText(getResources().getString(R.string.bouton_calculer));
                    tl_donnees.startAnimation(slide_from_left); tl_donnees.setVisibility(View.VISIBLE);
                    tl_results.startAnimation(slide_to_right); tl_results.setVisibility(View.GONE);
                    tv_titre.startAnimation(slide_from_left); tv_titre.setText(getResources().getString(R.string.titre_donnees));
                }
            }
        });

        // The animation style is set on the window before show, and after show the window is
        // stretched to fill both dimensions.
        dia_calc.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dia_calc.show(); dia_calc.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
    }

    /**
     * Price per kilo is 1000 × spool price / spool weight. For example, 22 for 750 gives 29.33. A
     * non-positive or infinite result (a weight of 0) or a missing input clears the output field.
     */
    void Calcul_prix_kilo(){

        // Both fields must be filled. Since this runs after each edit of either field, a
        // half-entered pair clears the result.
        if((!et_prix_bobine.getText().toString().equals("")) && (!et_poids_bobine.getText().toString().equals(""))){
            //calcul prix au kilo
            Double prix_au_kilo=(1000*lire_nombre(et_prix_bobine.getText().toString()))/lire_nombre(et_poids_bobine.getText().toString());
            if (prix_au_kilo>0 && !prix_au_kilo.isInfinite())
            {
                // The value is rounded to two places, then formatted with Locale.ROOT, which gives
                // a dot separator and always two decimals; for example, 30 shows as 30.00.
                et_prix_kilo.setText(String.format(Locale.ROOT, "%.2f", round(prix_au_kilo,2)));
            }
            else
            {
                et_prix_kilo.setText("");
            }
        }else
        {
            et_prix_kilo.setText("");
        }
    }

    /**
     * The method converts between filament length and weight through a ratio, with unite_voulue
     * choosing the work. "p" computes the weight from the length, and "l" the length from the
     * weight. "a" does whichever direction focus allows and also recomputes the remaining length,
     * while "lr" recomputes only the remaining length. Nothing happens until one button is checked
     * in each radio group.
     */
    void Calcul_rapport_pl(View v, String unite_voulue){

        String Type;
        String Taille;
        int ID_type = rg_type.getCheckedRadioButtonId();
        int ID_taille = rg_taille.getCheckedRadioButtonId();

        // -1 is what getCheckedRadioButtonId returns when no button in the group is checked.
        if (ID_type!=-1 && ID_taille!=-1){
            // The buttons are looked up in the view passed in, and it is their displayed text, not
            // their id, that picks the ratio below.
            RadioButton RBType = (RadioButton) v.findViewById(ID_type);
            Type = RBType.getText().toString();
            RadioButton RBTaille = (RadioButton) v.findViewById(ID_taille);
            Taille = RBTaille.getText().toString();

            // définition des coeficients de ratio (double)
            double rapport;
            // One ratio per material and diameter, in a fixed order: PLA 1.75, 2.85, 3.00, then
            // ABS 1.75, 2.85, 3.00. A saved value overrides the LONGUEURS_BASE entry at the same
            // index, unless it is no positive number (a lone "." or 0 would break the division).
            String[] LONGUEURS=new String[LONGUEURS_BASE.length];

            if (lire_nombre(read_variable(longueurPLA175, "")) > 0){
                LONGUEURS[0]=read_variable(longueurPLA175, "");
            }else{LONGUEURS[0]= LONGUEURS_BASE[0];}
            if (lire_nombre(read_variable(longueurPLA285, "")) > 0){
                LONGUEURS[1]=read_variable(longueurPLA285, "");
            }else{LONGUEURS[1]= LONGUEURS_BASE[1];}
            if (lire_nombre(read_variable(longueurPLA300, "")) > 0){
                LONGUEURS[2]=read_variable(longueurPLA300, "");
            }else{LONGUEURS[2]= LONGUEURS_BASE[2];}

            if (lire_nombre(read_variable(longueurABS175, "")) > 0){
                LONGUEURS[3]=read_variable(longueurABS175, "");
            }else{LONGUEURS[3]= LONGUEURS_BASE[3];}
            if (lire_nombre(read_variable(longueurABS285, "")) > 0){
                LONGUEURS[4]=read_variable(longueurABS285, "");
            }else{LONGUEURS[4]= LONGUEURS_BASE[4];}
            if (lire_nombre(read_variable(longueurABS300, "")) > 0){
                LONGUEURS[5]=read_variable(longueurABS300, "");
            }else{LONGUEURS[5]= LONGUEURS_BASE[5];}

            // Any type other than "PLA" uses the ABS entries, and any size other than "1.75mm" or
            // "2.85mm" uses the 3.00 entry.
            if (Type.equals("PLA"))
            {
                if (Taille.equals("1.75mm"))
                {rapport=Double.valueOf(LONGUEURS[0]);}
                else if (Taille.equals("2.85mm"))
                {rapport=Double.valueOf(LONGUEURS[1]);}
                else
                {rapport=Double.valueOf(LONGUEURS[2]);}
            }else
            {
                if (Taille.equals("1.75mm"))
                {rapport=Double.valueOf(LONGUEURS[3]);}
                else if (Taille.equals("2.85mm"))
                {rapport=Double.valueOf(LONGUEURS[4]);}
                else
                {rapport=Double.valueOf(LONGUEURS[5]);}
            }

            //calcul en fonction de la longueur saisie
            if (unite_voulue.equals("p")){
                // Weight is length × 1000 / ratio; for example, a length of 10 with a ratio of 330
                // gives 30.303…, which rounds to 30.3. An empty, zero or negative length clears
                // the weight.
                if(et_longueur.isFocused()) {
                    if (!et_longueur.getText().toString().equals("") && lire_nombre(et_longueur.getText().toString()) > 0) {
                        double result = (lire_nombre(et_longueur.getText().toString()) * 1000) / rapport;
                        et_poids.setText(String.valueOf(round(result, 2)));
                    } else {
                        et_poids.setText("");
                    }
                }
            }
            //calcul en fonction du poids saisi
            if (unite_voulue.equals("l")){
                // Length is weight × ratio / 1000, the inverse of mode "p". For example, 30.3 with
                // a ratio of 330 gives 9.999, which rounds to 10, so the earlier rounding can show
                // up as a small drift.
                if(et_poids.isFocused()) {
                    if (!et_poids.getText().toString().equals("") && lire_nombre(et_poids.getText().toString()) > 0) {
                        double result = (lire_nombre(et_poids.getText().toString()) * rapport) / 1000;
                        et_longueur.setText(String.valueOf(round(result, 2)));
                    } else {
                        et_longueur.setText("");
                    }
                }
            }

            //on recalcul quelque soit le ratio suivant le focus
            if (unite_voulue.equals("a")){
                    // Both fields must be filled. The focused field is the source and the other is
                    // rewritten with the new ratio; if neither has focus, neither changes. Unlike
                    // modes "p" and "l", there is no check that the source value is positive.
                    if ((!et_poids.getText().toString().equals("")) && (!et_longueur.getText().toString().equals("")))
                    {
                        if(et_longueur.hasFocus()){
                            double result = (lire_nombre(et_longueur.getText().toString()) * 1000) / rapport;
                            et_poids.setText(String.valueOf(round(result, 2)));
                        }
                        if(et_poids.hasFocus()){
                            double result = (lire_nombre(et_poids.getText().toString()) * rapport) / 1000;
                            et_longueur.setText(String.valueOf(round(result, 2)));
                        }
                    }

                    // The filament weight is the full spool minus the empty spool. For example,
                    // 1000 and 250 with a ratio of 330 give 750 × 330 / 1000 = 247.5, and a
                    // difference of zero or less clears the field.
                    if ((!et_poids_bob_vide.getText().toString().equals("")) && (!et_poids_avec_fil.getText().toString().equals("")))
                    {
                        Double poids_de_fil=lire_nombre(et_poids_avec_fil.getText().toString())-lire_nombre(et_poids_bob_vide.getText().toString());
                        double result=(poids_de_fil * rapport)/1000;
                        if (result>0)
                        {
                            et_longueur_restante.setText(String.valueOf(round(result, 2)));
                        }
                        else
                        {
                            et_longueur_restante.setText("");
                        }
                    }
            }

            //on recalcul que la longueur restante suivant le focus
            if (unite_voulue.equals("lr")){
                // This is the same computation as in mode "a", run on its own. If either spool
                // field is empty, the remaining length keeps its previous text instead of being
                // cleared.
                if ((!et_poids_bob_vide.getText().toString().equals("")) && (!et_poids_avec_fil.getText().toString().equals("")))
                {
                    Double poids_de_fil=lire_nombre(et_poids_avec_fil.getText().toString())-lire_nombre(et_poids_bob_vide.getText().toString());
                    double result=(poids_de_fil * rapport)/1000;
                    if (result>0)
                    {
                        et_longueur_restante.setText(String.valueOf(round(result, 2)));
                    }
                    else
                    {
                        et_longueur_restante.setText("");
                    }
                }
            }
        }
    }

    /**
     * The section is made visible first so it can be measured. Unconstrained specs give its
     * natural height, and the height is then animated from 0 up to that value, where it stays as a
     * fixed pixel height.
     */
    private void expand(LinearLayout mLinearLayout)
    {
        mLinearLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mLinearLayout.measure(widthSpec, heightSpec);
        mAnimator = slideAnimator(mLinearLayout, 0, mLinearLayout.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * The section shrinks from its current on-screen height to 0 and is set to GONE only in
     * onAnimationEnd, so it stays visible while it shrinks.
     */
    private void collapse(LinearLayout mLinearLayout)
    {
        int finalHeight = mLinearLayout.getHeight();
        ValueAnimator mAnimator = slideAnimator(mLinearLayout, finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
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
     * The animator is returned unstarted so that collapse can attach its end listener before
     * start. On each frame the animated value is written into the layout height, and the params
     * are reapplied so the new height is laid out.
     */
    private ValueAnimator slideAnimator(LinearLayout mLinearLayout, int start, int end) //necessite l'importation de android.animation.ValueAnimator;
    {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
                layoutParams.height = value;
                mLinearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view is made focusable and given focus so that its key listener receives key
        // events. Only the release of the back key is handled, and returning true consumes it;
        // every other key returns false and passes on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode== KeyEvent.KEYCODE_BACK){
                    SwitchPage(0);
                    return true;
                }
                return false;
            }
        });
    }
}
