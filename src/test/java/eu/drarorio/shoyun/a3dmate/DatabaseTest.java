/*
 * Exports and imports the app's SQLite database through the settings dialog, then checks the
 * popups, the copied file and the rows that come back. Storage state and the write permission are
 * set through Robolectric shadows before launch. DBHandler instances opened on the activity read
 * and write rows directly. Further tests check that rows outlive a relaunch and that a database
 * built with the version 1 schema is upgraded to version 2 with its rows kept.
 */
package eu.drarorio.shoyun.a3dmate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class DatabaseTest extends AppTest {

    /** Taps Exporter or Importer in the settings dialog and confirms; returns the popup shown. */
    Dialog confirm(int button) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        // The export or import button opens a confirmation, and its positive button starts the
        // copy. The popup shown after that is the latest dialog.
        click(dialog().findViewById(button));
        answer(DialogInterface.BUTTON_POSITIVE);
        return dialog();
    }

    void phoneStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The tests that succeed set both mounted storage and this permission; the failure tests
        // leave out one of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    DBHandler db() {
        // Each call opens a new handler on the activity, so its reads see what the app wrote.
        return new DBHandler(activity);
    }

    @Test
    public void importBringsBackWhatWasExported() {
        phoneStorage();
        launch();
        db().addDepense(new DBDepense(0, "01/02/2024", 10.0, "Filament", "a"));
        db().addReglage(new DBReglage(0, "BQ", "Noir", 0.0, 0.0, 0, 0, 0.0, 0.0, "", 0));
        Dialog popup = confirm(R.id.button_exporter);
        String file = Environment.getExternalStorageDirectory() + "/3DMate";
        assertTrue(message(popup).contains(file));
        // The success message names the export path under external storage, and a non-empty file
        // must be there.
        assertTrue(new File(file).length() > 0);

        db().deleteDepense(db().getDepense(1));
        db().addDepense(new DBDepense(0, "02/02/2024", 99.0, "Outils", "b"));
        // The rows change after the export: id 1 is deleted and another row is added. Import then
        // leaves one row, the exported one, so it replaces the table rather than merging.
        popup = confirm(R.id.button_importer);
        assertTrue(message(popup).startsWith(activity.getString(R.string.import_succes)));
        assertEquals(1, db().getDepensesCount());
        assertEquals("a", db().getAllDepenses().get(0).getDetail());
        // The expense list and the dashboard button are refreshed from the imported rows.
        assertEquals("■  |01/02/2024|10.00€|Filament|a|", texts(page(2).findViewById(R.id.ll_main)));
        assertEquals("1 dépense\n\nTotal: 10.00€", ((android.widget.Button) page(0).findViewById(R.id.button_graph_depenses)).getText().toString());
    }

    @Test
    public void theActivityCanGoWhileTheSuccessPopupWaits() throws Exception {
        phoneStorage();
        launch();
        Dialog popup = confirm(R.id.button_exporter);
        // Taken before close, because the popup window must be removed through this window manager
        // after the activity is gone.
        android.view.WindowManager windows = activity.getWindowManager();
        close(); // e.g. the phone is turned
        windows.removeViewImmediate(popup.getWindow().getDecorView()); // as Android does with the windows of a destroyed activity
        // Real time passes beyond the popup's 4-second timer. The idle that follows lets the main
        // looper run whatever is due, and the test fails only if that throws.
        Thread.sleep(4500);
        idle(); // the 4-second timer must not close that window again
    }

    @Test
    public void withoutPermissionExportAndImportSaySo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        assertEquals(activity.getString(R.string.export_need_permissions), message(confirm(R.id.button_exporter)));
        // Export also asked the system for the write-external-storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(activity.getString(R.string.import_need_permissions), message(confirm(R.id.button_importer)));
        // Neither action created the export file.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "3DMate").exists());
    }

    @Test
    public void failedCopiesSaySo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        // Storage not mounted: nothing is copied.
        assertTrue(message(confirm(R.id.button_exporter)).startsWith(activity.getString(R.string.export_fail)));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "3DMate").exists());
        // No exported file to import.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db().addDepense(new DBDepense(0, "01/02/2024", 10.0, "Filament", ""));
        assertTrue(message(confirm(R.id.button_importer)).startsWith(activity.getString(R.string.import_fail)));
        // The existing row stays when import finds no file.
        assertEquals(1, db().getDepensesCount());
    }

    @Test
    public void rowsOutliveTheActivity() {
        launch();
        db().addPrint(new DBPrint(0, null, "01/02/2024", "Vase", 0.0, "", "", "1:00", "", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        close();
        launch();
        // The row written under one activity is read by the dashboard of the next launch. Its 1:00
        // duration gives the "1 heure" total.
        assertEquals("1 print\n\nTotal: 1 heure ", ((android.widget.Button) page(0).findViewById(R.id.button_graph_impressions)).getText().toString());
    }

    @Test
    public void aVersion1DatabaseIsUpgradedWithItsRows() {
        // Builds the database file that the app opens by this name, with the version 1 tables and
        // one row in each, before the first launch.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("3dmate_DB");
        path.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        v1.execSQL("CREATE TABLE table_depenses(depenseID INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,montant DOUBLE,categorie TEXT,detail TEXT)");
        v1.execSQL("CREATE TABLE table_reglages(reglageID INTEGER PRIMARY KEY AUTOINCREMENT,marque TEXT,couleur TEXT,poids_bobine DOUBLE,prix DOUBLE,temp INTEGER,flux INTEGER,prix_kilo DOUBLE,rate DOUBLE,detail TEXT)");
        v1.execSQL("INSERT INTO table_depenses(date,montant,categorie,detail) VALUES (?,?,?,?)", new Object[]{"01/02/2016", 12.5, "Filament", ""});
        v1.execSQL("INSERT INTO table_reglages(marque,couleur,poids_bobine,prix,temp,flux,prix_kilo,rate,detail) VALUES (?,?,?,?,?,?,?,?,?)",
                new Object[]{"BQ", "Noir", 750.0, 15.0, 200, 100, 20.0, 4.0, ""});
        // Marks the file as version 1, so that launching upgrades it.
        v1.setVersion(1);
        v1.close();

        launch();
        DBHandler db = db();
        assertEquals(2, db.getVERSION());
        assertEquals(12.5, db.getAllDepenses().get(0).getMontant(), 0);
        DBReglage r = db.getAllReglages().get(0);
        assertEquals("BQ", r.getMarque());
        // There is no tempBed column in version 1, so it reads 0 after the upgrade.
        assertEquals(0, r.getTempBed());
        assertEquals(0, db.getPrintsCount());
        db.addPrint(new DBPrint(0, null, "01/02/2024", "Vase", 0.0, "", "", "", "", 0, 0, 0, 0.0, 0.0, 0.0, 0.0, ""));
        // After the upgrade the prints table exists, starts empty and accepts a row.
        assertEquals(1, db.getPrintsCount());
    }
}
