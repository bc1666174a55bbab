/*
 * Shared base for the app's fragments, built on MainActivity.PlaceholderFragment, with helpers for
 * display, input parsing, preferences, dialogs, photos and expense totals. onCreate must run
 * first: it fills the static title array and screen size, and picks each unit label from a stored
 * boolean preference. Later helpers such as SET_TITLE and the unit strings read that state. Most
 * helpers call getActivity(), so they only work while the fragment is attached. Preferences are
 * written and read through the app's default SharedPreferences, so keys saved by one fragment are
 * seen by all the others.
 */
package eu.drarorio.shoyun.a3dmate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FunctionLib extends MainActivity.PlaceholderFragment{

	//VARIABLES
	static String[] FRAG_TITLES;
	/**
	 * Static, so all fragments share one screen size, and it is overwritten each time any instance
	 * runs onCreate.
	 */
	static int HAUTEUR_E;
	static int LARGEUR_E;
	static final String POIDS_LBS = "POIDS_LBS";
	static final String DEVISE_DOLLAR = "DEVISE_DOLLAR";
	static final String DISTANCE_FT = "DISTANCE_FT";
	static final String DEGREE_F = "DEGREE_F";
	static final String SV_DUREE_DE_VIE = "SV_DUREE_DE_VIE";
	static final String SV_PRIX_IMPRIMANTE = "SV_PRIX_IMPRIMANTE";
	static final String SV_UTILISATION_MOY = "SV_UTILISATION_MOY";
	static final String SV_PRIX_KW = "SV_PRIX_KW";
	static final String SV_CONSO = "SV_CONSO";
	static final int DeltaYEAR = 15;
	String CUR;
	String POIDS;
	String DISTANCE;
	String DEGREE;
	Boolean FIRST_BACK;

	static final String longueurABS175 = "longueurABS175";
	static final String longueurABS285 = "longueurABS285";
	static final String longueurABS300 = "longueurABS300";

	static final String longueurPLA175 = "longueurPLA175";
	static final String longueurPLA285 = "longueurPLA285";
	static final String longueurPLA300 = "longueurPLA300";

	String[] PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


	int iANNEE_Dep = -1;
	int iMOIS_Dep = -1;
	int iANNEE_Pri = -1;
	int iMOIS_Pri = -1;
	int iANNEE_Dash = -1;
	static final int REQUEST_CAPTURE_FROM_CAMERA = 0;
	static final int REQUEST_PICK_FROM_FILE = 1;
	String mCurrentPhotoPath;
	protected static final String[] LONGUEURS_BASE = { "332.60","125.40","113.20","411.60","155.20","140.10"};
	static final String[] MARQUES = {"ICE Filaments","BQ","SOVB 3D","ArianePlast","Dutch Filaments","ColorFabb","ESUN","FormFutura","Verbatim","Voltivo","Fiberlogy","Dailyfil","Addifrance","NinjaFlex","FilaFlex","Proto Pasta","Lay Filaments","Taulman 3D","Owa","Igus","Chromatik","LV3D"};
	int nbBACK = 0;

	List<String> LIST_MARQUES;

	/**
	 * ############ FONCTIONS #############
	 */
	
	@Override
    public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FIRST_BACK = true;
		
		/** REMPLI LES TITRES DES FRAGMENTS **/
		FRAG_TITLES = getResources().getStringArray(R.array.TITLES);	
		
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list, and a copy
		// allows entries to be added or removed.
		LIST_MARQUES = new ArrayList<>(Arrays.asList(MARQUES));

		/** Récupère la dimension de l'écran **/
		LARGEUR_E = largeur_ecran();
		// getActivity() is already available in onCreate, so the window's display can be measured
		// here.
		HAUTEUR_E = hauteur_ecran();

		/**DEVISE **/
		if (read_variable_bool(DEVISE_DOLLAR,false)) {
			CUR = getResources().getString(R.string.cur_dollard);
		} else {
			CUR = getResources().getString(R.string.cur_euro);
		}

		/**POIDS **/
		if (read_variable_bool(POIDS_LBS,false)) {
			POIDS = getResources().getString(R.string.poids_lbs);
		} else {
			POIDS = getResources().getString(R.string.poids_kg);
		}

		/**DISTANCE **/
		if (read_variable_bool(DISTANCE_FT,false)) {
			DISTANCE = getResources().getString(R.string.distance_ft);
		} else {
			DISTANCE = getResources().getString(R.string.distance_m);
		}

		/**DEGREE **/
		if (read_variable_bool(DEGREE_F,false)) {
			DEGREE = getResources().getString(R.string.degree_f);
		} else {
			DEGREE = getResources().getString(R.string.degree_c);
		}
    }

	/**
	 * POS indexes FRAG_TITLES, so onCreate must have run and POS must be within R.array.TITLES, or
	 * this throws ArrayIndexOutOfBoundsException.
	 */
	void SET_TITLE(TextView TV, int POS) {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/freehand-521-bt.ttf");
		TV.setTypeface(tf);
		TV.setText(FRAG_TITLES[POS]);
		TV.setTextSize(32);
		TV.setShadowLayer(15, 15, 15, Color.BLACK);
	}

	//DONNE LA DUREE D UNE IMPRESSION
	public String calculateTime(long seconds) {

		// Months are counted as 30 days (2592000 s) and years as 360 days (31104000 s), and
		// leftover seconds are dropped. For example, 90061 s gives 1 day, 1 hour and 1 minute, and
		// under 60 s gives an empty string.
		long minutes = (seconds % 3600) / 60;
		long hours = (seconds % 86400) / 3600;
		long days = (seconds % 2592000) / 86400;
		long months = (seconds % 31104000) / 2592000;
		long years = (seconds / 31104000);
		long[] time = {years,months,days,hours,minutes};
		String str = "";
		if (time[0]>1){str = str + time[0] + " "+getString(R.string.annees)+" "; }
			else if (time[0]>0) {str = str + time[0]+" "+getString(R.string.annee)+" ";}
		// Months have no singular branch, so one month and several months use the same string.
		if (time[1]>0){str = str + time[1] + " "+getString(R.string.mois)+" "; }
		if (time[2]>1){str = str + time[2] + " "+getString(R.string.jours)+" "; }
		else if (time[2]>0) {str = str + time[2]+" "+getString(R.string.jour)+" ";}
		if (time[3]>1){str = str + time[3] + " "+getString(R.string.heures)+" "; }
			else if (time[3]>0) {str = str + time[3]+" "+getString(R.string.heure)+" ";}
		// Every part but minutes ends with a space, so a result with no minutes keeps a trailing
		// space.
		if (time[4]>1){str = str + time[4] + " "+getString(R.string.minutes); }
			else if (time[4]>0){str = str + time[4]+" "+getString(R.string.minute);}

		return str;
	}

			
	// Polices des textes
	void TF(TextView TV, int size, Boolean shadow) {
		// The font is loaded from assets again on every call. The shadow is smaller than the one
		// SET_TITLE uses.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/freehand-521-bt.ttf");
		TV.setTypeface(tf);
		TV.setTextSize(size);
		if (shadow) {
			TV.setShadowLayer(8, 8, 8, Color.BLACK);
		}	
	}

    // Récupère la largeur de l'écran
 	public int largeur_ecran() {      
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
 	}
 	// Récupère la hauteur de l'écran
 	public int hauteur_ecran() {      
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
 	}	
	// Largeur exacte qu'un panneau MATCH_PARENT prend dans son parent, pour le mesurer avant de le
	// déplier : le texte y passe à la ligne comme à l'écran.
	public static int largeur_dans_parent(View v) {
		View parent = (View) v.getParent();
		return View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
				View.MeasureSpec.EXACTLY);
	}

 	
 	// Crée un toast (notification)
 	void show_toast(CharSequence msg, int DURATION) {
 		// DURATION is both the first toast's length and the total number of toasts. For example, 3
 		// shows one toast, then queues two more short ones.
 		Context context = getActivity().getBaseContext();
 		// A DURATION of 0 or 1 matches Toast.LENGTH_SHORT or LENGTH_LONG and gives a single toast.
 		Toast.makeText(context, msg, DURATION).show();
 		if (DURATION>1){
 			for (int i=1;i<DURATION;i++) {
 				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
 			}
 		}
 	}
 	
 	// Cache le clavier
 	public void fermeClavier(View view) {
 		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    	// Uses the given view's window token, so any view in the current window can be passed.
    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  	}
 	/**
 	 * Arrondi décimal
 	 */
 	public static double round(double value, int places) {
 	    if (places < 0) throw new IllegalArgumentException();

 	    // The BigDecimal is built from the exact binary value of the double, and a NaN or infinite
 	    // value makes the constructor throw NumberFormatException.
 	    BigDecimal bd = new BigDecimal(value);
 	    bd = bd.setScale(places, RoundingMode.HALF_UP);
 	    return bd.doubleValue();
 	}
 	
 	// Fenêtre popup
 	public void popup(String TITLE, String MESSAGE,int TIME,int LAYOUT) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogMaterial);
            // A null TITLE throws NullPointerException here. An empty one only leaves the title
            // out.
            if (!TITLE.equals("")) {
				builder.setTitle(TITLE);
			}
            builder.setMessage(MESSAGE);
			// TIME 0 gives an OK button that just closes the dialog. A positive TIME closes it
			// automatically after that many milliseconds. A negative TIME gives neither, so the
			// dialog stays until it is cancelled.
			if (TIME==0) {
				builder.setPositiveButton(R.string.dialog_sure_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
			}
			final AlertDialog pop = builder.create();
			// Gravity is set on the window before show(), so the dialog appears at the bottom of
			// the screen.
			pop.getWindow().getAttributes().gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			// LAYOUT 0 means no custom view. Any other value is inflated as a layout resource
			// under the message.
			if (LAYOUT!=0) {
				View view = (LayoutInflater.from(getActivity())).inflate(LAYOUT, null);
				pop.setView(view);
			}

			if (TIME>0){
				final Timer t = new Timer();
				t.schedule(new TimerTask() {
					public void run() {
						pop.dismiss(); // ferme la fenêtre une fois le délai écoulé
						t.cancel(); // arrête aussi le thread du timer
					}
				}, TIME); // délai en millisecondes
			}
			pop.show();
 	}

 	/*
	 * PRÉFÉRENCES
	 */
 	
 	// Enregistre une preference texte
 	public void save_variable(String var, String value) {
 		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
 		// apply() writes in the background, but later reads through read_variable already see the
 		// new value.
 		sp.edit().putString(var, value).apply();
 	}

	// Enregistre une preference boolean
	public void save_variable_bool(String var, boolean value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sp.edit().putBoolean(var, value).apply();
	}
 	// Lit une préférence
 	public String read_variable(String var,String def) {
 		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sp.getString(var, def);
 	}
	// Lit une préférence
	public boolean read_variable_bool(String var, boolean def) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return sp.getBoolean(var, def);
	}
	/*
		 * DIVERS
		 */

	/* Retourne l'index d'un string dans un tableau de String*/
	public int getStringIndex(String toSearch, String[] tab) {

		// Returns the first match, or -1 when there is none. A null toSearch never matches, and a
		// null entry in tab throws.
		int index = -1;
		for (int i = 0; i < tab.length; i++) {
			if (tab[i].equals(toSearch)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void refresh_fragments() {
		((MainActivity)getActivity()).raffraichi();
	}

	// Récupère une couleur comme R.color.*
	int C(int color) {
		// Turns a resource id such as R.color.x into its ARGB int.
		return ContextCompat.getColor(getActivity(), color);
	}

 	/**
 	 * Statistiques
 	 */

 	// Renvoie un tableau contenant les montant des dépenses par catégories
 	Double[][] depenses_par_cat() {
	   // Each row is {total amount, number of expenses} for the category at that position in
	   // R.array.liste_categories_dep. For example, expenses of 10.0 and 5.5 in the second
	   // category give row 1 = {15.5, 2.0}. Expenses whose category is not in the array are
	   // ignored.
	   DBHandler db = new DBHandler(getActivity());
	   List<DBDepense> tab_depenses = db.getAllDepenses();
	   String[] liste_types = getResources().getStringArray(R.array.liste_categories_dep);
	   String CAT;
	   Double MONTANT;
	   // Only five rows exist, so the category array must have at most five entries, or indexing
	   // montants throws.
	   Double[][] montants = {{0.0,0.0},{0.0,0.0},{0.0,0.0},{0.0,0.0},{0.0,0.0}};
	   if (tab_depenses.size()>0) {
		   for (int i = 0; i < tab_depenses.size(); i++) {
			   CAT = tab_depenses.get(i).getCategorie();
			   MONTANT = tab_depenses.get(i).getMontant();
			   for (int j = 0; j < liste_types.length; j++) {
				   if (CAT.equals(liste_types[j])) {
					   montants[j][0] = montants[j][0] + MONTANT;
					   montants[j][1]++;
				   }
			   }
		   }
	   }
		return  montants;
	}
	/*Rechercher un mot dans une liste de string*/
	public Boolean SearchInList (List<String> myList, String search) {
		Boolean b = false;

		for (String str : myList) {
			// Only the list entry is trimmed, not search, and the match is on a substring. An
			// empty search matches any entry, and a null search throws NullPointerException.
			if (str.trim().contains(search)) {
				b = true;
				break;
			}
		}
		return b;
	}

	public void take_pic_from_camera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Nothing happens when no app can take a picture or when the file cannot be created.
		if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority is the package name plus ".provider". It must match the
				// FileProvider declared in the manifest, or getUriForFile throws.
				Uri photoURI = FileProvider.getUriForFile(getActivity(),
						getActivity().getApplicationContext().getPackageName() + ".provider", photoFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				// The camera result comes back to onActivityResult with code 0, and the image is
				// at mCurrentPhotoPath.
				startActivityForResult(cameraIntent, REQUEST_CAPTURE_FROM_CAMERA);
			}
		}
	}

	public void take_pic_from_files() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The chosen image comes back to onActivityResult with code 1 as a content URI in the
		// result intent.
		startActivityForResult(pickPhoto, REQUEST_PICK_FROM_FILE);
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile adds a generated string between the prefix and ".jpg", so two calls in
		// the same second still give different files.
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);
		// Stored before the camera starts, so the result handler knows which file to read.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	//Convertie les heures et minutes en SECONDES
	public long getTimeInSeconds(String str) {
		long l=0;

		if (str!=null && !str.equals("") && str.contains(":")) {
			// "2:" gives 2 hours and ":30" 30 minutes; a part that is no number counts as 0.
			String[] time = str.split(":", -1);
			int hours = lire_entier(time[0]);
			int minutes = lire_entier(time[1]);
			l = (hours * 3600) + (minutes * 60);
		}

		return l;
	}

	// Nombre saisi dans un champ : un texte qui n'en est pas un (un "." seul) vaut 0, comme un champ
	// laissé vide.
	public static double lire_nombre(String str) {
		try {
			// parseDouble ignores surrounding spaces and accepts forms such as "1e3". A null str
			// throws NullPointerException rather than returning 0.
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Entier saisi dans un champ : vide ou trop grand, il vaut 0.
	public static int lire_entier(String str) {
		try {
			// Unlike lire_nombre, a null str gives 0 because parseInt reports it as
			// NumberFormatException, while "1.5" also gives 0.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Vrai si le texte saisi est un nombre
	public static boolean est_nombre(String str) {
		try {
			// Also true for "NaN", "Infinity" and exponent forms, since parseDouble accepts them.
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	//Vérifie pour chaque permission si elle est accordée.
	public static boolean[] getPermissionsGranted(Context context, String[] permissions) {
		// The result lines up with permissions by index.
		boolean[] permissionsGranted = new boolean[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			int check = context.checkCallingOrSelfPermission(permissions[i]);
			permissionsGranted[i] = check == PackageManager.PERMISSION_GRANTED;
		}
		return permissionsGranted;
	}

	/**
	 * Lets a scrollable child inside a ScrollView take the touch: while the finger is down on the
	 * view with this ID, the parent may not intercept.
	 */
	public void EnableScroll(View view, final int ID) {
	view.setOnTouchListener(new View.OnTouchListener() {
		// Setting on Touch Listener for handling the touch inside ScrollView
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Disallow the touch request for parent scroll on touch of child view
			if (v.getId() == ID) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
			}
			// Returning false leaves the event to the view's own handling, so it still scrolls or
			// clicks.
			return false;
		}
	});
}


	/**
	 * The host activity must be a MainActivity, or the cast throws ClassCastException. The same
	 * holds for refresh_fragments.
	 */
	public void SwitchPage(int position) {
		((MainActivity)getActivity()).setCurrentPagerItem(position);
	}

}
