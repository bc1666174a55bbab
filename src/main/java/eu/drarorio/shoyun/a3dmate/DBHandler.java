/*
 * Keeps the app's SQLite file through SQLiteOpenHelper: it creates three tables for expenses,
 * filament settings and prints, and migrates version 1 files. For each table it offers the same
 * add, get-one, get-all, count, update and delete calls, mapping rows to DBDepense, DBReglage and
 * DBPrint by column position. Every read parses numeric columns from their string form, so the
 * column order in the CREATE strings, the projection arrays and the entity constructors must stay
 * aligned. Export and import copy the whole database file to and from a fixed path on external
 * storage. Import closes the helper first so the copied file is reopened, and upgraded if old,
 * afterwards.
 */
package eu.drarorio.shoyun.a3dmate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

class DBHandler extends SQLiteOpenHelper {

    // Version de la Database
    private static final int DATABASE_VERSION = 2;
    // Nom de la Database
    private static final String DATABASE_NAME = "3dmate_DB";

    // Nom de la Table
    private static final String TABLE_DEPENSES = "table_depenses";
    private static final String TABLE_REGLAGES = "table_reglages";
    private static final String TABLE_PRINTS = "table_prints";
    // TABLE DEPENSES : noms des COLUMNS
    private static final String DepKEY_ID = "depenseID";
    private static final String DepKEY_date = "date";
    private static final String DepKEY_montant = "montant";
    private static final String DepKEY_categorie = "categorie";
    private static final String DepKEY_detail = "detail";
    // TABLE REGLAGES : noms des COLUMNS
    private static final String RegKEY_ID = "reglageID";
    private static final String RegKEY_marque = "marque";
    private static final String RegKEY_couleur = "couleur";
    private static final String RegKEY_poids_bobine = "poids_bobine";
    private static final String RegKEY_prix = "prix";
    private static final String RegKEY_temp = "temp";
    private static final String RegKEY_flux = "flux";
    private static final String RegKEY_prix_kilo = "prix_kilo";
    private static final String RegKEY_rate = "rate";
    private static final String RegKEY_detail = "detail";
    /**
     * Column that exists from version 2 on: onCreate creates it directly, while onUpgrade adds it
     * with ALTER TABLE to version 1 files.
     */
    private static String RegKEY_tempBed = "tempBed";
    // TABLE PRINTS : noms des COLUMNS
    private static final String PriKEY_ID = "printsID";
    private static final String PriKEY_Photo = "photo";
    private static final String PriKEY_Date = "date";
    private static final String PriKEY_Titre = "titre";
    private static final String PriKEY_Difficulte = "difficulte";
    private static final String PriKEY_Categorie = "categorie";
    private static final String PriKEY_Imprimante = "imprimante";
    private static final String PriKEY_Duree = "duree";
    private static final String PriKEY_Filament = "filament";
    private static final String PriKEY_Temp = "temp";
    private static final String PriKEY_TempBed = "tempBed";
    private static final String PriKEY_Flux = "flux";
    private static final String PriKEY_Couche = "couche";
    private static final String PriKEY_Vitesse = "vitesse";
    private static final String PriKEY_Poids = "poids";
    private static final String PriKEY_Prix_kilo = "prix_kilo";
    private static final String PriKEY_Details = "details";

    /**
     * The column order here fixes the index each read uses. getAllDepenses runs SELECT * and reads
     * indexes 0 to 4, so a column inserted in the middle would shift every later value.
     */
    String CREATE_DEPENSES_TABLE = "CREATE TABLE " + TABLE_DEPENSES + "(" +
            DepKEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            DepKEY_date + " TEXT," +
            DepKEY_montant + " DOUBLE," +
            DepKEY_categorie + " TEXT," +
            DepKEY_detail + " TEXT" +
            ")";
    /**
     * onCreate is the only user of this string. Version 1 files reach this shape through the ALTER
     * in onUpgrade, which appends tempBed as the last column, matching its place here, so index 10
     * in the reads fits both new and upgraded files.
     */
    String CREATE_REGLAGES_TABLE = "CREATE TABLE " + TABLE_REGLAGES + "(" +
            RegKEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            RegKEY_marque + " TEXT," +
            RegKEY_couleur + " TEXT," +
            RegKEY_poids_bobine + " DOUBLE," +
            RegKEY_prix + " DOUBLE," +
            RegKEY_temp + " INTEGER," +
            RegKEY_flux + " INTEGER," +
            RegKEY_prix_kilo + " DOUBLE," +
            RegKEY_rate + " DOUBLE," +
            RegKEY_detail + " TEXT," +
            RegKEY_tempBed + " INTEGER" +
            ")";
    /**
     * Executed both by onCreate and by the version 1 upgrade, since version 1 files have no prints
     * table. The reads take its seventeen columns by index 0 to 16.
     */
    String CREATE_PRINTS_TABLE = "CREATE TABLE " +
            TABLE_PRINTS + "(" +
            PriKEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PriKEY_Photo + " TEXT," +
            PriKEY_Date + " TEXT," +
            PriKEY_Titre + " TEXT," +
            PriKEY_Difficulte + " DOUBLE," +
            PriKEY_Categorie + " TEXT," +
            PriKEY_Imprimante + " TEXT," +
            PriKEY_Duree + " TEXT," +
            PriKEY_Filament + " TEXT," +
            PriKEY_Temp + " INTEGER," +
            PriKEY_TempBed + " INTEGER," +
            PriKEY_Flux + " INTEGER," +
            PriKEY_Couche + " DOUBLE," +
            PriKEY_Vitesse + " DOUBLE," +
            PriKEY_Poids + " DOUBLE," +
            PriKEY_Prix_kilo + " DOUBLE," +
            PriKEY_Details + " TEXT" +
            ")";

    // chemin de la database
    private final String DB_FILEPATH;

    // chemin de la database seule au tel
    private final String DB_FILEPATH_FOR_EXPORT = Environment.getExternalStorageDirectory() + "/3DMate";

    /**
     * DB_FILEPATH is built from the parent of the app's files directory plus databases and the
     * database name. importDatabase overwrites that file and backupDatabase reads it.
     */
    DBHandler(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        DB_FILEPATH = ctx.getFilesDir().getParent() + "/databases/" + DATABASE_NAME;
    }

    /**
     * SQLiteOpenHelper runs this only when the database is first created, so new installs get all
     * three tables straight at version 2 and never pass through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DEPENSES_TABLE);
        db.execSQL(CREATE_REGLAGES_TABLE);
        db.execSQL(CREATE_PRINTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from version 1 to 2 runs this branch. Existing settings rows get tempBed 0 from
        // the column default, which keeps Integer.parseInt on index 10 from failing when those
        // rows are read.
        if (oldVersion < 2) { // si migration depuis version inférieure à 2
            String upgradeQuery = "ALTER TABLE " + TABLE_REGLAGES + " ADD COLUMN " + RegKEY_tempBed + " INTEGER DEFAULT \"0\"";
            db.execSQL(upgradeQuery);
            // Version 1 files have no prints table, so it is created here with the full current
            // schema rather than altered.
            db.execSQL(CREATE_PRINTS_TABLE); // on prépare la table PrintS
        }
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default downgrade, which throws. A file with a
     * version above 2 therefore opens with its tables left as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Pas de downgrade de la database pour l'instant
    }

    /**
     * Opening writable first runs onCreate or onUpgrade if needed, so after a normal open this
     * returns DATABASE_VERSION, 2. The connection is left open.
     */
    int getVERSION() {
        // retourne la version de la database
        SQLiteDatabase db = this.getWritableDatabase();
        return db.getVersion();
    }

    // CRUD : CREATE, READ, UPDATE and DELETE Operations

    void addDepense(DBDepense depense) {
        // The key column is not put, so AUTOINCREMENT picks a new key. The row ID returned by
        // insert is not kept, so the object still holds its old depenseID afterwards.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DepKEY_date, depense.getDate());
        values.put(DepKEY_montant, depense.getMontant());
        values.put(DepKEY_categorie, depense.getCategorie());
        values.put(DepKEY_detail, depense.getDetail());

        // insertion de la ROW
        db.insert(TABLE_DEPENSES, null, values);
        db.close(); // on ferme l'outil de connection de la database pour eviter les fuites
    }

    /**
     * Selects by primary key, so at most one row matches. When none does, the empty DBDepense
     * comes back instead of null; since AUTOINCREMENT keys start at 1, an ID of 0 marks the miss.
     */
    DBDepense getDepense(int num) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_DEPENSES, new String[]{DepKEY_ID,
                DepKEY_date, DepKEY_montant, DepKEY_categorie, DepKEY_detail}, DepKEY_ID + "=?",
                new String[]{String.valueOf(num)}, null, null, null, null);
        DBDepense depense = new DBDepense();
        if (cursor != null) {
            if (cursor.moveToFirst()) // cursor EXISTE et donc n'est pas NULL
                depense = new DBDepense(Integer.parseInt(cursor.getString(0)),        // DepKEY_ID
                        cursor.getString(1),        // DepKEY_date
                        Double.parseDouble(cursor.getString(2)), // DepKEY_montant
                        cursor.getString(3),        // DepKEY_categorie
                        cursor.getString(4));       // DepKEY_detail
            cursor.close();
        }
        return depense;
    }

    // RETOURNE TOUTES LES DEPENSES
    List<DBDepense> getAllDepenses() {
        // Builds one DBDepense per row through the setters. On an empty table moveToFirst is
        // false, so an empty list is returned rather than null.
        List<DBDepense> depenseList = new ArrayList<DBDepense>();
        String selectQuery = "SELECT  * FROM " + TABLE_DEPENSES; // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) { // tant qu'on n'est pas arrivé à la fin de la liste
            do {
                DBDepense depense = new DBDepense();
                // SELECT * returns columns in CREATE order, so indexes 0 to 4 here depend on
                // CREATE_DEPENSES_TABLE. A stored amount of 12.5 comes back as the string "12.5"
                // and parses to 12.5.
                depense.setDepenseID(Integer.parseInt(cursor.getString(0)));  // DepKEY_ID
                depense.setDate(cursor.getString(1));         // DepKEY_date
                depense.setMontant(Double.parseDouble(cursor.getString(2))); // DepKEY_montant
                depense.setCategorie(cursor.getString(3));    // DepKEY_categorie
                depense.setDetail(cursor.getString(4));       // DepKEY_detail

                // ajout de la depense à la liste
                depenseList.add(depense);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return depenseList;
    }

    /**
     * Counts by loading every row and asking the cursor for its size: three rows give 3, an empty
     * table gives 0.
     */
    public int getDepensesCount() {
        String countQuery = "SELECT  * FROM " + TABLE_DEPENSES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int getCount = cursor.getCount();
        cursor.close();
        return getCount;
    }

    // UPDATE une DEPENSE
    int updateDepense(DBDepense depense) {
        // Rewrites every column of the row whose key equals depenseID, including the key itself
        // with the same value. Returns the number of rows changed: 1 when the row exists, 0 when
        // no row has that ID. Null fields on the object overwrite stored values with NULL.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DepKEY_ID, depense.getDepenseID());
        values.put(DepKEY_date, depense.getDate());
        values.put(DepKEY_montant, depense.getMontant());
        values.put(DepKEY_categorie, depense.getCategorie());
        values.put(DepKEY_detail, depense.getDetail());

        // puis updates the row
        return db.update(TABLE_DEPENSES, values, DepKEY_ID + " = ?",
                new String[]{String.valueOf(depense.getDepenseID())});
    }

    //DELETE une DEPENSE
    void deleteDepense(DBDepense depense) {
        // Removes the row whose key equals depenseID. An ID with no row deletes nothing and raises
        // no error. The connection is closed at the end, as in addDepense, and the helper reopens
        // it on the next call.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DEPENSES, DepKEY_ID + " = ?",
                new String[]{String.valueOf(depense.getDepenseID())});
        updateDepense(depense);
        db.close();
    }


    // CRUD REGLAGES : CREATE, READ, UPDATE and DELETE Operations

    void addReglage(DBReglage reglage) {
        // Writes the ten non-key columns, tempBed included, and leaves the key to AUTOINCREMENT
        // before closing the connection.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RegKEY_marque, reglage.getMarque());
        values.put(RegKEY_couleur, reglage.getCouleur());
        values.put(RegKEY_poids_bobine, reglage.getPoidsBobine());
        values.put(RegKEY_prix, reglage.getPrix());
        values.put(RegKEY_temp, reglage.getTemp());
        values.put(RegKEY_flux, reglage.getFlux());
        values.put(RegKEY_prix_kilo, reglage.getPrixKilo());
        values.put(RegKEY_rate, reglage.getRate());
        values.put(RegKEY_detail, reglage.getDetail());
        values.put(RegKEY_tempBed, reglage.getTempBed());

        // insertion de la ROW
        db.insert(TABLE_REGLAGES, null, values);
        db.close(); // on ferme l'outil de connection de la database pour eviter les fuites
    }

    /**
     * A miss returns an object from DBReglage's no-argument constructor instead of null. A hit
     * parses four doubles (indexes 3, 4, 7, 8) and three ints (5, 6, 10) from text, so each of
     * those columns must hold a number. tempBed holds one even on upgraded rows because of its
     * default 0.
     */
    DBReglage getReglage(int num) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_REGLAGES, new String[]{
                RegKEY_ID, RegKEY_marque, RegKEY_couleur, RegKEY_poids_bobine,
                RegKEY_prix, RegKEY_temp, RegKEY_flux, RegKEY_prix_kilo,
                RegKEY_rate, RegKEY_detail, RegKEY_tempBed}, RegKEY_ID + "=?",
                new String[]{String.valueOf(num)}, null, null, null, null);
        DBReglage reglage = new DBReglage();
        if (cursor != null) {
            if (cursor.moveToFirst()) // cursor EXISTE et donc n'est pas NULL
                reglage = new DBReglage(Integer.parseInt(cursor.getString(0)),    // RegKEY_ID
                        cursor.getString(1),       // RegKEY_marque
                        cursor.getString(2),       // RegKEY_couleur
                        Double.parseDouble(cursor.getString(3)),  // RegKEY_poids_bobine
                        Double.parseDouble(cursor.getString(4)),  // RegKEY_prix
                        Integer.parseInt(cursor.getString(5)),    // RegKEY_temp
                        Integer.parseInt(cursor.getString(6)),    // RegKEY_flux
                        Double.parseDouble(cursor.getString(7)),  // RegKEY_prix_kilo
                        Double.parseDouble(cursor.getString(8)),  // RegKEY_rate
                        cursor.getString(9),       // RegKEY_detail
                        Integer.parseInt(cursor.getString(10)));  // RegKEY_tempBed
            cursor.close();
        }
        return reglage;
    }

    // RETOURNE TOUS LES REGLAGES
    List<DBReglage> getAllReglages() {
        // Follows getAllDepenses over eleven columns read by position; an empty table yields an
        // empty list.
        List<DBReglage> reglageList = new ArrayList<DBReglage>();
        String selectQuery = "SELECT  * FROM " + TABLE_REGLAGES; // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) { // tant qu'on n'est pas arrivé à la fin de la liste
            do {
                DBReglage reglage = new DBReglage();
                reglage.setReglageID(Integer.parseInt(cursor.getString(0)));      // RegKEY_ID
                reglage.setMarque(cursor.getString(1));                // RegKEY_marque
                reglage.setCouleur(cursor.getString(2));               // RegKEY_couleur
                reglage.setPoidsBobine(Double.parseDouble(cursor.getString(3)));   // RegKEY_poids_bobine
                reglage.setPrix(Double.parseDouble(cursor.getString(4)));          // RegKEY_prix
                reglage.setTemp(Integer.parseInt(cursor.getString(5)));            // RegKEY_temp
                reglage.setFlux(Integer.parseInt(cursor.getString(6)));            // RegKEY_flux
                reglage.setPrixKilo(Double.parseDouble(cursor.getString(7)));      // RegKEY_prix_kilo
                reglage.setRate(Double.parseDouble(cursor.getString(8)));          // RegKEY_rate
                reglage.setDetail(cursor.getString(9));                // RegKEY_detail
                reglage.setTempBed(Integer.parseInt(cursor.getString(10)));        // RegKEY_tempBed

                // ajout du reglage à la liste
                reglageList.add(reglage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return reglageList;
    }

    /**
     * Same row-loading count as getDepensesCount, applied to the settings table.
     */
    public int getReglagesCount() {
        String countQuery = "SELECT  * FROM " + TABLE_REGLAGES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int getCount = cursor.getCount();
        cursor.close();
        return getCount;
    }

    // UPDATE un REGLAGE
    int updateReglage(DBReglage reglage) {
        // Returns 1 when a settings row with getReglageID exists and 0 otherwise. All eleven
        // columns are overwritten, so any field left at its default in the object replaces the
        // stored value.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RegKEY_ID, reglage.getReglageID());
        values.put(RegKEY_marque, reglage.getMarque());
        values.put(RegKEY_couleur, reglage.getCouleur());
        values.put(RegKEY_poids_bobine, reglage.getPoidsBobine());
        values.put(RegKEY_prix, reglage.getPrix());
        values.put(RegKEY_temp, reglage.getTemp());
        values.put(RegKEY_flux, reglage.getFlux());
        values.put(RegKEY_prix_kilo, reglage.getPrixKilo());
        values.put(RegKEY_rate, reglage.getRate());
        values.put(RegKEY_detail, reglage.getDetail());
        values.put(RegKEY_tempBed, reglage.getTempBed());

        // puis updates the row
        return db.update(TABLE_REGLAGES, values, RegKEY_ID + " = ?",
                new String[]{String.valueOf(reglage.getReglageID())});
    }

    // DELETE un REGLAGE
    void deleteReglage(DBReglage reglage) {
        // Deletes by getReglageID and closes the connection; the next helper call reopens it.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_REGLAGES, RegKEY_ID + " = ?",
                new String[]{String.valueOf(reglage.getReglageID())});
        updateReglage(reglage);
        db.close();
    }


    // CRUD PRINTS : CREATE, READ, UPDATE and DELETE Operations

    void addPrint(DBPrint print) {
        // Stores the sixteen non-key columns, with photo and duree kept as text exactly as DBPrint
        // holds them. printID is left to AUTOINCREMENT.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PriKEY_Photo, print.getPhoto());
        values.put(PriKEY_Date, print.getDate());
        values.put(PriKEY_Titre, print.getTitre());
        values.put(PriKEY_Difficulte, print.getDifficulte());
        values.put(PriKEY_Categorie, print.getCategorie());
        values.put(PriKEY_Imprimante, print.getImprimante());
        values.put(PriKEY_Duree, print.getDuree());
        values.put(PriKEY_Filament, print.getFilament());
        values.put(PriKEY_Temp, print.getTemp());
        values.put(PriKEY_TempBed, print.getTempBed());
        values.put(PriKEY_Flux, print.getFlux());
        values.put(PriKEY_Couche, print.getCouche());
        values.put(PriKEY_Vitesse, print.getVitesse());
        values.put(PriKEY_Poids, print.getPoids());
        values.put(PriKEY_Prix_kilo, print.getPrix_kilo());
        values.put(PriKEY_Details, print.getDetail());

        // insertion de la ROW
        db.insert(TABLE_PRINTS, null, values);
        db.close(); // on ferme l'outil de connection de la database pour eviter les fuites
    }

    /**
     * Reads one print by key, parsing indexes 4 and 12 to 15 as doubles and 9 to 11 as ints. A
     * miss returns the empty DBPrint, with printID 0, zero ints and null object fields.
     */
    DBPrint getPrint(int num) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_PRINTS, new String[]{PriKEY_ID,
                PriKEY_Photo, PriKEY_Date, PriKEY_Titre, PriKEY_Difficulte,
                PriKEY_Categorie, PriKEY_Imprimante, PriKEY_Duree, PriKEY_Filament,
                PriKEY_Temp, PriKEY_TempBed, PriKEY_Flux, PriKEY_Couche,
                PriKEY_Vitesse, PriKEY_Poids, PriKEY_Prix_kilo, PriKEY_Details}, PriKEY_ID + "=?",
                new String[]{String.valueOf(num)}, null, null, null, null);
        DBPrint print = new DBPrint();
        if (cursor != null) {
            if (cursor.moveToFirst()) // cursor EXISTE et donc n'est pas NULL
                print = new DBPrint(Integer.parseInt(cursor.getString(0)),          //printID
                        cursor.getString(1),                                        //photo
                        cursor.getString(2),                                        //date
                        cursor.getString(3),                                        //titre
                        Double.parseDouble(cursor.getString(4)),                    //difficulte
                        cursor.getString(5),                                        //categorie
                        cursor.getString(6),                                        //imprimante
                        cursor.getString(7),                                        //duree
                        cursor.getString(8),                                        //filament
                        Integer.parseInt(cursor.getString(9)),                      //temp
                        Integer.parseInt(cursor.getString(10)),                     //tempBed
                        Integer.parseInt(cursor.getString(11)),                     //flux
                        Double.parseDouble(cursor.getString(12)),                   //couche
                        Double.parseDouble(cursor.getString(13)),                   //vitesse
                        Double.parseDouble(cursor.getString(14)),                   //poids
                        Double.parseDouble(cursor.getString(15)),                   //prix_kilo
                        cursor.getString(16));                                      //details
            cursor.close();
        }
        return print;
    }

    // RETOURNE TOUTES LES IMPRESSIONS
    List<DBPrint> getAllPrints() {
        // Builds the list through the setters rather than the full constructor, using the same
        // index-to-column mapping as getPrint. That mapping holds only because SELECT * follows
        // the order of CREATE_PRINTS_TABLE.
        List<DBPrint> printList = new ArrayList<DBPrint>();
        String selectQuery = "SELECT  * FROM " + TABLE_PRINTS; // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) { // tant qu'on n'est pas arrivé à la fin de la liste
            do {
                DBPrint print = new DBPrint();
                print.setPrintID(Integer.parseInt(cursor.getString(0)));          //printID
                print.setPhoto(cursor.getString(1));                                        //photo
                print.setDate(cursor.getString(2));                                         //date
                print.setTitre(cursor.getString(3));                                        //titre
                print.setDifficulte(Double.parseDouble(cursor.getString(4)));               //difficulte
                print.setCategorie(cursor.getString(5));                                    //categorie
                print.setImprimante(cursor.getString(6));                                   //imprimante
                print.setDuree(cursor.getString(7));                                        //duree
                print.setFilament(cursor.getString(8));                                     //filament
                print.setTemp(Integer.parseInt(cursor.getString(9)));                       //temp
                print.setTempBed(Integer.parseInt(cursor.getString(10)));                   //tempBed
                print.setFlux(Integer.parseInt(cursor.getString(11)));                      //flux
                print.setCouche(Double.parseDouble(cursor.getString(12)));                  //couche
                print.setVitesse(Double.parseDouble(cursor.getString(13)));                 //vitesse
                print.setPoids(Double.parseDouble(cursor.getString(14)));                   //poids
                print.setPrix_kilo(Double.parseDouble(cursor.getString(15)));               //prix_kilo
                print.setDetail(cursor.getString(16));                                      //detail

                // ajout de l'impression à la liste
                printList.add(print);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return printList;
    }

    /**
     * Same row-loading count as the other tables; an empty prints table gives 0.
     */
    public int getPrintsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_PRINTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int getCount = cursor.getCount();
        cursor.close();
        return getCount;
    }

    // UPDATE une IMPRESSION
    int updatePrint(DBPrint print) {
        // Overwrites all seventeen columns of the row keyed by printID and returns how many rows
        // changed, 1 or 0.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PriKEY_ID, print.getPrintID());
        values.put(PriKEY_Photo, print.getPhoto());
        values.put(PriKEY_Date, print.getDate());
        values.put(PriKEY_Titre, print.getTitre());
        values.put(PriKEY_Difficulte, print.getDifficulte());
        values.put(PriKEY_Categorie, print.getCategorie());
        values.put(PriKEY_Imprimante, print.getImprimante());
        values.put(PriKEY_Duree, print.getDuree());
        values.put(PriKEY_Filament, print.getFilament());
        values.put(PriKEY_Temp, print.getTemp());
        values.put(PriKEY_TempBed, print.getTempBed());
        values.put(PriKEY_Flux, print.getFlux());
        values.put(PriKEY_Couche, print.getCouche());
        values.put(PriKEY_Vitesse, print.getVitesse());
        values.put(PriKEY_Poids, print.getPoids());
        values.put(PriKEY_Prix_kilo, print.getPrix_kilo());
        values.put(PriKEY_Details, print.getDetail());


        // puis updates la row
        return db.update(TABLE_PRINTS, values, PriKEY_ID + " = ?",
                new String[]{String.valueOf(print.getPrintID())});
    }

    // DELETE une IMPRESSION
    void deletePrint(DBPrint print) {
        // Deletes by printID and closes the connection, as the other delete calls do.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PRINTS, PriKEY_ID + " = ?",
                new String[]{String.valueOf(print.getPrintID())});
        updatePrint(print);
        db.close();
    }

    // IMPORT  de la database
    boolean importDatabase() throws IOException {
        // fermer la database existante
        this.close();
        // The close() just above drops the helper's open connection so the file can be replaced
        // under it. success stays false unless the export file is found and copied.
        boolean success = false;
        File newDb = new File(DB_FILEPATH_FOR_EXPORT);
        File oldDb = new File(DB_FILEPATH);
        // When nothing exists at DB_FILEPATH_FOR_EXPORT, the database file is left untouched and
        // false is returned. An IOException while copying propagates instead of returning false.
        if (newDb.exists()) {
            Log.e("IMPORT", "newDb.exists !");
            // copyFile vers dossier db de ANDROID
            this.copyFile(new FileInputStream(newDb), new FileOutputStream(oldDb));
            // Reopening makes the helper check the copied file's version: a version 1 copy is
            // upgraded here through onUpgrade, and a version 2 copy opens as it is. The connection
            // is closed again right away.
            this.getWritableDatabase().close();
            success = true;
        } else
            Log.e("IMPORT", "newDb.exists() = false !");

        return success;
    }

    // copie la database vers le dossier voulu
    private void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        // Copies the whole source with one transferTo, from position 0 to its size. The nested
        // finally closes the destination channel even if closing the source channel throws.
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            try {
                if (fromChannel != null)
                    fromChannel.close();
            } finally {
                if (toChannel != null)
                    toChannel.close();
            }
        }
    }

    // EXPORT vers un dossier specifique
    boolean backupDatabase() throws IOException {
        // Returns true only after the copy loop finishes. If external storage is not mounted it
        // returns false without reading the database. Errors while opening or copying propagate as
        // IOException.
        boolean success = false;
        // Open your local db as the input stream
        if (isSDCardWriteable()) {
            String inFileName = DB_FILEPATH; // dossier base de donnees sur le tel
            File dbFile = new File(inFileName);
            // Opened before the try, so a missing database file throws FileNotFoundException at a
            // point where nothing has been opened yet.
            FileInputStream fis = new FileInputStream(dbFile);
            // chemin du Backup à la racine de la SdCard
            String outFileName = DB_FILEPATH_FOR_EXPORT;
            // Open the empty db as the output stream
            OutputStream output = new FileOutputStream(outFileName);
            try {
                // transfers les bits de input file vers output file
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of file, which ends the loop. Each pass writes only the
                // bytes just read, so a 2500-byte file goes out as 1024, 1024 and 452.
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } finally {
                // Close the streams, after an error too
                output.close();
                fis.close();
            }
            success = true;
            Log.e("EXPORT", "Fini !");
        } else {
            Log.e("EXPORT", "SD pas Writeable !");
        }
        return success;
    }

    /* checks if external storage is available for read and write */
    private boolean isSDCardWriteable() {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount, an unmounted card or a removed
        // card all give false.
        boolean rc = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
            rc = true;

        return rc;
    }

}
