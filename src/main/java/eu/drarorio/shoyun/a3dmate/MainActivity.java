/*
 * Hosts a five-page swipe interface whose pages come from the shared FRAG array, plus full-screen
 * dialogs for settings and an about screen. onCreate sets the storage paths, the database handler
 * and the pager; the action-bar menu and the Back key move the pager between fixed page indexes.
 * Settings live in the default SharedPreferences through the save_variable and read_variable
 * pairs: the settings dialog reads them to fill its fields and writes them back on save, then
 * calls raffraichi so the pages are rebuilt. Export and import go through DBHandler only after a
 * runtime check of the storage permission, and every outcome is reported with popup, which can
 * close itself on a Timer.
 */
package eu.drarorio.shoyun.a3dmate;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Preference keys for the four unit toggles; each holds a boolean, and false, the default used
     * when reading, matches the unchecked state of its toggle.
     */
    static final String POIDS_LBS = "POIDS_LBS";
    static final String DEGREE_F = "DEGREE_F";
    static final String DEVISE_DOLLAR = "DEVISE_DOLLAR";
    /**
     * The array order is the page order: index 0 is Dashboard through index 4 Prints, and
     * onOptionsItemSelected and onBackPressed rely on those fixed indexes. Being static final,
     * these same instances are what PlaceholderFragment.newInstance hands out every time, for as
     * long as the class is loaded.
     */
    static final PlaceholderFragment[] FRAG = {new Dashboard(), new Calculs(), new Depenses(), new Reglages(), new Prints()} ; // Liste des FRAG affichées : Modifier ICI pour en ajouter
    static final String DISTANCE_FT = "DISTANCE_FT";
    /**
     * Indexed by page position in getPageTitle, so the TITLES resource array needs at least
     * FRAG.length entries in the same order as FRAG.
     */
    String[] FRAG_TITLES; // Variable préparée dans le OnCreate

    public ViewPager mViewPager;

    /**
     * Set in onCreate to the databases folder beside the app's files directory; the code here only
     * assigns it.
     */
    String DB_FILEPATH; // Should be accessible from Affiche_Parametres as well
    /**
     * External-storage folder that the export and import success messages name as destination and
     * source.
     */
    String DB_FILEPATH_FOR_EXPORT; // Should be accessible from Affiche_Parametres as well
    DBHandler db; // Should be accessible from Affiche_Parametres as well

    /**
     * Checked at each export or import through getPermissionsGranted; index 0 of the result
     * corresponds to this single entry.
     */
    String PERMISSION[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE}; // Liste des permissions nécessaires pour l'application

    Timer timerPopup; // Minuterie du dernier popup qui se ferme seul, arrêtée avec l'activité

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FRAG_TITLES = getResources().getStringArray(R.array.TITLES);

        DB_FILEPATH_FOR_EXPORT = Environment.getExternalStorageDirectory() + "/3DMate";

        DB_FILEPATH = getFilesDir().getParent() + "/databases/3dmate_DB"; // Chemin interne de la base de données de l'application

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created once per activity instance and used by the export and import buttons of the
        // settings dialog.
        db = new DBHandler(this);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Only the scroll-state callback does work; it fires when a drag starts, while settling
        // and on idle, so the keyboard is hidden as soon as a swipe begins, and repeated hides are
        // harmless.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) { // Si on change de page, tout d'abord on cache le clavier.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
                imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            }
        });

    }

    /**
     * A fresh adapter makes the pager drop and recreate its pages and can leave it on the first
     * page; saving the index first and restoring it afterwards keeps the user where they were,
     * e.g. on Reglages (3) after saving settings.
     */
    public void raffraichi() { // Recrée l'adapter pour rafraîchir les pages en restant sur la page courante
        int i = mViewPager.getCurrentItem();
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(i);
    }

    @Override
    public void onBackPressed() { // Back that no page caught (a text field has the focus): pages 1 to 4 go to Dashboard
        // Any page from 1 to 4 goes back to page 0; only when already on page 0 does Back reach
        // the default handling that finishes the activity.
        if (mViewPager.getCurrentItem() != 0) mViewPager.setCurrentItem(0);
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // timerPopup stays null until popup is first called with a positive TIME.
        if (timerPopup != null) timerPopup.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean super_return = true;

        // The five page items map to FRAG indexes 0 to 4 and consume the click by returning true,
        // as do the settings and about items; unknown ids fall through to the superclass, whose
        // result is returned instead.
        switch (item.getItemId()) {
            case R.id.action_dashboard:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.action_calculs:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.action_depenses:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.action_reglages:
                mViewPager.setCurrentItem(3);
                break;
            case R.id.action_prints:
                mViewPager.setCurrentItem(4);
                break;
            case R.id.action_settings:
                affiche_parametres();
                break;
            case R.id.action_about:
                affiche_a_propos();
                break;
            default:
                super_return = super.onOptionsItemSelected(item);
                break;
        }

        return super_return;
    }

    /**
     * Builds a full-screen settings dialog with six length fields, four unit toggles and four
     * buttons. Nothing is written to preferences until the save button is pressed; cancel closes
     * the dialog and discards any edits.
     */
    void affiche_parametres(){
        // Préparation du dialog pour la saisie des paramètres
        final Dialog dia_param = new Dialog(this, R.style.cust_dialog);
        dia_param.setContentView(R.layout.affiche_parametres);
        dia_param.setTitle(getResources().getText(R.string.action_settings));

        EditText et_m_par_k_pla_175 = (EditText)dia_param.findViewById(R.id.editText_m_par_k_pla_175);
        EditText et_m_par_k_pla_285 = (EditText)dia_param.findViewById(R.id.editText_m_par_k_pla_285);
        EditText et_m_par_k_pla_300 = (EditText)dia_param.findViewById(R.id.editText_m_par_k_pla_300);

        EditText et_m_par_k_abs_175 = (EditText)dia_param.findViewById(R.id.editText_m_par_k_abs_175);
        EditText et_m_par_k_abs_285 = (EditText)dia_param.findViewById(R.id.editText_m_par_k_abs_285);
        EditText et_m_par_k_abs_300 = (EditText)dia_param.findViewById(R.id.editText_m_par_k_abs_300);

        // Remplissage des champs avec les valeurs sauvées dans SP ou les valeurs par défaut
        if (read_variable(FunctionLib.longueurPLA175, "").equals("")){
            et_m_par_k_pla_175.setHint(FunctionLib.LONGUEURS_BASE[0]);
        }
        else {
            et_m_par_k_pla_175.setText(read_variable(FunctionLib.longueurPLA175, ""));
        }

        if (read_variable(FunctionLib.longueurPLA285, "").equals("")){
            et_m_par_k_pla_285.setHint(FunctionLib.LONGUEURS_BASE[1]);
        }
        else {
            et_m_par_k_pla_285.setText(read_variable(FunctionLib.longueurPLA285, ""));
        }

        if (read_variable(FunctionLib.longueurPLA300, "").equals("")){
            et_m_par_k_pla_300.setHint(FunctionLib.LONGUEURS_BASE[2]);
        }
        else {
            et_m_par_k_pla_300.setText(read_variable(FunctionLib.longueurPLA300, ""));
        }

        if (read_variable(FunctionLib.longueurABS175, "").equals("")){
            et_m_par_k_abs_175.setHint(FunctionLib.LONGUEURS_BASE[3]);
        }
        else {
            et_m_par_k_abs_175.setText(read_variable(FunctionLib.longueurABS175, ""));
        }

        if (read_variable(FunctionLib.longueurABS285, "").equals("")){
            et_m_par_k_abs_285.setHint(FunctionLib.LONGUEURS_BASE[4]);
        }
        else {
            et_m_par_k_abs_285.setText(read_variable(FunctionLib.longueurABS285, ""));
        }

        if (read_variable(FunctionLib.longueurABS300, "").equals("")){
            et_m_par_k_abs_300.setHint(FunctionLib.LONGUEURS_BASE[5]);
        }
        else {
            et_m_par_k_abs_300.setText(read_variable(FunctionLib.longueurABS300, ""));
        }

        // Préparation des Toggle Buttons
        final ToggleButton tb_devise = (ToggleButton)dia_param.findViewById(R.id.toggleButton_devise);
        final ToggleButton tb_poids = (ToggleButton)dia_param.findViewById(R.id.toggleButton_poids);
        final ToggleButton tb_distance = (ToggleButton)dia_param.findViewById(R.id.toggleButton_distance);
        final ToggleButton tb_temperature = (ToggleButton)dia_param.findViewById(R.id.toggleButton_temperature);

        // Toggles start unchecked, so only a stored true needs to change them.
        if (read_variable_bool(DEVISE_DOLLAR, false)){
            tb_devise.setChecked(true);
        }
        if (read_variable_bool(POIDS_LBS, false)){
            tb_poids.setChecked(true);
        }
        if (read_variable_bool(DISTANCE_FT, false)){
            tb_distance.setChecked(true);
        }
        if (read_variable_bool(DEGREE_F, false)){
            tb_temperature.setChecked(true);
        }

        // Préparation des boutons
        Button bt_annuler = (Button)dia_param.findViewById(R.id.button_annuler);
        Button bt_enregistrer = (Button)dia_param.findViewById(R.id.button_enregistrer);
        Button bt_exporter = (Button)dia_param.findViewById(R.id.button_exporter);
        Button bt_importer = (Button)dia_param.findViewById(R.id.button_importer);

        /************************ Gestion de la Permission d'accès à la sauvegarde ***************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //Demander la permission à partir de la version 4.1.0 (API 16)
            // The request is made every time the settings dialog opens, before any button is
            // pressed, with request code 1; the answer itself is not used here, the grant is
            // checked again when export or import is confirmed.
            ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        /******************************************************************************************************/

        bt_exporter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog runs first; its cancel button has no listener, so it only
                // closes the confirmation and leaves the settings dialog open.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.dialog_message_sure_export)
                        .setPositiveButton(R.string.bouton_valider, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The permission is tested at click time because the request made
                                // when the dialog opened may have been refused or still be
                                // pending.
                                if (getPermissionsGranted(getBaseContext(),PERMISSION)[0]){
                                Boolean succes = false;
                                    try {
                                        Log.e("EXPORT", "Lancement de l'export !");
                                        // backupDatabase reports success as its return value; any
                                        // exception leaves succes false, so a throw and a false
                                        // result both lead to the same failure message.
                                        succes = db.backupDatabase();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("EXPORT", "Bug !");
                                    }
                                if (succes){ // Copie OK
                                    // On success the settings dialog closes and a popup with TIME
                                    // 4000 disappears by itself after four seconds; on failure
                                    // TIME 0 gives an OK button instead and the settings dialog
                                    // stays open for a retry.
                                    dia_param.dismiss();
                                    String msg = getResources().getString(R.string.export_succes) + "\n\n" + getResources().getString(R.string.export_destination) + " " + DB_FILEPATH_FOR_EXPORT;
                                    popup("" , msg, 4000, 0);
                                }
                                else{
                                    String msg = getResources().getString(R.string.export_fail) + "\n\n" + getResources().getString(R.string.export_verify_permissions);
                                    popup("" , msg, 0, 0);
                                }
                                }
                                else{ // else permission non accordée
                                    popup("", getResources().getString(R.string.export_need_permissions), 0, 0);
                                }
                            }
                        })
                        .setNegativeButton(R.string.bouton_annuler, null)
                        .show();
            }
        });

        bt_importer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.dialog_message_sure_import)
                        .setPositiveButton(R.string.bouton_valider, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (getPermissionsGranted(getBaseContext(),PERMISSION)[0]){
                                    Boolean succes = false;
                                    try {
                                        Log.e("IMPORT", "Lancement de l'import !");
                                        // Only IOException is caught here; it leaves succes false
                                        // and leads to the failure message.
                                        succes = db.importDatabase();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.e("IMPORT", "Bug !");
                                    }
                                    if (succes){ // import reussi
                                        dia_param.dismiss();
                                        String msg = getResources().getString(R.string.import_succes) + "\n\n" + getResources().getString(R.string.import_source) + " " + DB_FILEPATH_FOR_EXPORT;
                                        popup("" , msg, 4000, 0);
                                        // Pages are rebuilt after the database has been replaced
                                        // so they are recreated from the imported data, and the
                                        // current page is kept by raffraichi.
                                        raffraichi();
                                    }
                                    else{
                                        String msg = getResources().getString(R.string.import_fail) + "\n\n" + getResources().getString(R.string.import_verify_file);
                                        popup("" , msg, 0, 0);
                                    }

                                }
                                else { // else permission non accordée
                                    popup("", getResources().getString(R.string.import_need_permissions), 0, 0);
                                }
                            }
                        })
                        .setNegativeButton(R.string.bouton_annuler, null)
                        .show();
            }
        });

        bt_annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia_param.dismiss();
            }
        });

        bt_enregistrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field text is saved exactly as typed, including an empty string, which the
                // dialog treats as unset on its next opening.
                save_variable(FunctionLib.longueurPLA175, et_m_par_k_pla_175.getText().toString());
                save_variable(FunctionLib.longueurPLA285, et_m_par_k_pla_285.getText().toString());
                save_variable(FunctionLib.longueurPLA300, et_m_par_k_pla_300.getText().toString());

                save_variable(FunctionLib.longueurABS175, et_m_par_k_abs_175.getText().toString());
                save_variable(FunctionLib.longueurABS285, et_m_par_k_abs_285.getText().toString());
                save_variable(FunctionLib.longueurABS300, et_m_par_k_abs_300.getText().toString());

                // Each toggle's state is written under its key whether or not it changed, so all
                // four keys exist after the first save.
                if (tb_devise.isChecked()){
                    save_variable_bool(DEVISE_DOLLAR, true);
                }
                else{
                    save_variable_bool(DEVISE_DOLLAR, false);
                }

                if (tb_poids.isChecked()){
                    save_variable_bool(POIDS_LBS, true);
                }
                else{
                    save_variable_bool(POIDS_LBS, false);
                }

                if (tb_distance.isChecked()){
                    save_variable_bool(DISTANCE_FT, true);
                }
                else{
                    save_variable_bool(DISTANCE_FT, false);
                }

                if (tb_temperature.isChecked()){
                    save_variable_bool(DEGREE_F, true);
                }
                else{
                    save_variable_bool(DEGREE_F, false);
                }

                raffraichi(); // Rafraîchit les pages avec les nouveaux réglages

                dia_param.dismiss();
            }
        });

        // Affichage du dialog
        dia_param.show();
        // The window is stretched to the full screen width and height after show, overriding the
        // size the dialog style would give it.
        dia_param.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows a full-screen about dialog: tapping the background layout closes it, and each of the
     * three images opens a web page in a browser through an ACTION_VIEW intent.
     */
    void affiche_a_propos(){
        // Préparation du dialog « à propos »
        final Dialog dia_about = new Dialog(this, R.style.cust_dialog);
        dia_about.setContentView(R.layout.affiche_a_propos);
        dia_about.setTitle(getResources().getText(R.string.action_about));

        ImageView iv_logo = (ImageView)dia_about.findViewById(R.id.imageView_logo);
        ImageView iv_thingiverse = (ImageView)dia_about.findViewById(R.id.imageView_thingiverse);
        ImageView iv_beer = (ImageView)dia_about.findViewById(R.id.imageView_beer);
        TextView tv_date_copyright = (TextView)dia_about.findViewById(R.id.textView_date_copyright);

        LinearLayout LL_Main = (LinearLayout)dia_about.findViewById(R.id.LL_Main);

        LL_Main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia_about.dismiss();
            }
        });

        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://3d.printmaker.example"));
                // startActivity throws ActivityNotFoundException if no installed app can handle a
                // browsable view intent.
                startActivity(intent);
            }
        });


        iv_thingiverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://www.thingiverse.com/SampleMaker/designs"));
                startActivity(intent);
            }
        });

        iv_beer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://paypal.me/SampleMaker"));
                startActivity(intent);
            }
        });

        // The typeface is loaded from the app assets each time the dialog opens; the path must
        // match a file under assets or createFromAsset fails with an exception.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/freehand-521-bt.ttf");
        tv_date_copyright.setTypeface(tf);

        // Affichage du dialog
        dia_about.show();

        dia_about.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read_variable right after already sees the new value.
     */
    public void save_variable (String var, String value){ // Nous permet de sauvegarder définitivement des variables. Appel de la fonction : save_variable("err_sd", "coucou");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString(var, value).apply();
    }

    public String read_variable (String var, String def){ // ===> (var = variable à chercher, def = valeur à retourner si la variable n'existe pas).
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // getString throws ClassCastException if the key holds a non-string, such as one of the
        // boolean unit keys.
        return sp.getString(var, def);
    }

    public void save_variable_bool (String var, boolean value){ // Nous permet de sauvegarder définitivement des variables booléennes.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean(var, value).apply();
    }

    public boolean read_variable_bool (String var, boolean def){ // ===> (var = variable à chercher, def = valeur à retourner si la variable n'existe pas).
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns def when the key is absent, e.g. false for a unit toggle never saved.
        return sp.getBoolean(var, def);
    }

    /**
     * Shows an alert anchored at the bottom centre of the screen. An empty TITLE leaves the title
     * out; TIME 0 adds an OK button and the popup stays until pressed, a positive TIME omits it
     * and closes the popup after that many milliseconds, and a negative TIME gets neither. A
     * non-zero LAYOUT is a layout resource inflated as the dialog's view.
     */
    public void popup (String TITLE, String MESSAGE, int TIME, int LAYOUT){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogMaterial);
        if (!TITLE.equals(""))
        {
            builder.setTitle(TITLE);
        }
        builder.setMessage(MESSAGE);
        if (TIME == 0){
            // The empty listener is enough: an AlertDialog button dismisses the dialog by itself
            // after the click.
            builder.setPositiveButton(R.string.dialog_sure_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }
        final AlertDialog pop = builder.create();

        // Positionne le dialog en bas de l'écran, centré horizontalement
        pop.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        //Si l'on veut afficher le layout
        if (LAYOUT != 0){
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(LAYOUT, null);
            pop.setView(view);
        }

        // For example popup("", msg, 4000, 0) schedules one task 4000 ms later that dismisses the
        // popup and ends its timer.
        if (TIME > 0){
            // The timer is one-shot: the task cancels its own Timer so the background thread ends
            // after the dismiss. onDestroy cancels it first when the activity goes, as its windows
            // go with it.
            final Timer t = new Timer();
            // Only the latest timed popup is kept here, so a newer call replaces the reference
            // held for onDestroy.
            timerPopup = t;
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    pop.dismiss(); // when the task active then close the dialog
                    t.cancel(); // also stop the timer thread
                }
            }, TIME); // after TIME milliseconds, the task will be active.
        }
        pop.show();
    }

    /**
     * Returns one flag per requested permission, in the same order as the input.
     * checkCallingOrSelfPermission counts permissions held by this app, so
     * {WRITE_EXTERNAL_STORAGE} gives {true} once storage access is granted; an empty input gives
     * an empty array.
     */
    public static boolean[] getPermissionsGranted(Context context, String permissions[])
    {
        boolean permissionsGranted[] = new boolean[permissions.length];
        for (int i=0; i<permissions.length; i++) {
            int check = context.checkCallingOrSelfPermission(permissions[i]);
            permissionsGranted[i] = check == PackageManager.PERMISSION_GRANTED;
        }
        return permissionsGranted;
    }


    /**
     * Lets pages change the visible page; the index must lie between 0 and FRAG.length - 1, as
     * values outside are clamped by the pager.
     */
    public void setCurrentPagerItem(int item){
        mViewPager.setCurrentItem(item);
    }

    /**
     * Lets pages find which index is visible, e.g. 0 while on the dashboard.
     */
    public int getCurrentPagerItem(){
        return mViewPager.getCurrentItem();
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * As a state adapter it may remove pages far from the current one and restore them later
         * from saved state instead of keeping every view alive.
         */
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to get the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Notez que l'on va chercher dans la liste des FRAGS afin que si on les ajoute ou supprime il n'y ai qu'à changer celle-ci.
            return FRAG.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the resource array filled in onCreate, indexed by the same 0-based
            // position.
            return FRAG_TITLES[position];
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns the shared fragment from FRAG for the given section
         * number, with the section number set as its argument.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // No new fragment is created: the section number goes into a fresh Bundle set on the
            // FRAG entry at index sectionNumber - 1, so valid numbers run from 1 to FRAG.length
            // and anything else throws ArrayIndexOutOfBoundsException.
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            FRAG[sectionNumber-1].setArguments(args);
            return FRAG[sectionNumber-1];
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // This base version inflates the generic fragment_main layout without attaching it to
            // the container, which leaves adding the view to the pager.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }
}
