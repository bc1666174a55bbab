package eu.drarorio.shoyun.a3dmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Launches MainActivity as the launcher does and drives it as a user would. The pages are the
 * static FRAG objects, which outlive an activity; each test starts them as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void newProcess() throws Exception {
        // The app leaves its database connections to the garbage collector; no stack trace for each of them.
        dalvik.system.CloseGuard.setEnabled(false);
        // Fresh pages: no filter, flag or saved view state (typed text) from an earlier test.
        for (int i = 0; i < MainActivity.FRAG.length; i++)
            MainActivity.FRAG[i] = MainActivity.FRAG[i].getClass().newInstance();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("eu.drarorio.shoyun.a3dmate");
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        return activity;
    }

    /** Swipes the pager to page i and returns that page's view. */
    View page(int i) {
        activity.mViewPager.setCurrentItem(i);
        idle();
        return MainActivity.FRAG[i].getView();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void type(EditText et, String text) {
        et.requestFocus();
        et.setText(text);
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of an AlertDialog. */
    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the positive or negative button of the latest (support) AlertDialog. */
    static void answer(int which) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Taps a date button and picks the date (month from 0) in the date picker. */
    static void pickDate(View button, int year, int month, int day) {
        click(button);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a year or month button and picks value in the number picker that it opens. */
    static void pickNumber(View button, int value) {
        click(button);
        Dialog picker = dialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(value);
        click(picker.findViewById(R.id.button_calculer));
    }

    /** The edit (0) or delete (1) icon in the header of a list block. */
    static View headerIcon(View block, int i) {
        ViewGroup header = (ViewGroup) ((ViewGroup) block).getChildAt(0);
        return ((ViewGroup) header.getChildAt(1)).getChildAt(i);
    }

    /** Text long enough to wrap over several lines of a block. */
    static final String LONG = new String(new char[20]).replace("\0", "beau print ");

    /** Taps tap, lets the animation end and checks that the panel shows its last text whole, wrapped. */
    static void expandsWhole(View tap, ViewGroup panel) {
        click(tap);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView last = (TextView) panel.getChildAt(panel.getChildCount() - 1);
        assertTrue(last.getLineCount() > 1);
        assertEquals(last.getLayout().getHeight() + last.getCompoundPaddingTop() + last.getCompoundPaddingBottom(), last.getHeight());
    }

    /** The texts of a view and its children, each followed by "|". */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
