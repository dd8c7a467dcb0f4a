/*
 * Drives MainActivity through its drawer, tabs, settings, help, FAQ, about and store entries,
 * checking the toolbar title, dialogs, saved preferences and started intents. Most tests begin
 * with startMain so the first-launch help is skipped; firstLaunchOpensHelp builds the activity
 * directly to see that help. open performs a drawer menu action and idles the main looper so the
 * chosen screen is in place before assertions. tearDown destroys whichever controller a test left
 * in the field.
 */
package studio.solrivel.numerickeyboardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import studio.solrivel.numerickeyboardpro.dialog.AnswerDialog;
import studio.solrivel.numerickeyboardpro.dialog.InfoDialog;
import studio.solrivel.numerickeyboardpro.dialog.KeyboardTextSizeDialog;
import studio.solrivel.numerickeyboardpro.dialog.KeyboardThemeDialog;
import studio.solrivel.numerickeyboardpro.dialog.SelectSeparatorDialog;
import studio.solrivel.numerickeyboardpro.fragments.HelpFragment;
import studio.solrivel.numerickeyboardpro.utils.FaqQuestions;
import studio.solrivel.numerickeyboardpro.utils.PasswordsDb;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

/** The main screen, its drawer and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private MainActivity open(int menuItemId) {
        MainActivity activity = controller.get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Runs the menu item's action directly, without opening the drawer.
        navigationView.getMenu().performIdentifierAction(menuItemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String title() {
        return ((Toolbar) controller.get().findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void startShowsListWithTabsAndRemembersTheChosenOne() {
        controller = TestSupport.startMain();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select computer", title());
        TabLayout tabs = activity.findViewById(R.id.device_list_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(R.drawable.tab_icon_wifi, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.tab_icon_bluetooth, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        // The Bluetooth help item is hidden while the Wi-Fi tab is current.
        MenuItem bluetoothHelp = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.bluetooth_help);
        assertFalse(bluetoothHelp.isVisible());

        ((ViewPager) activity.findViewById(R.id.device_list_pager)).setCurrentItem(1);
        assertTrue(bluetoothHelp.isVisible());
        // Selecting it shows the answer of FAQ question 1.
        activity.onOptionsItemSelected(bluetoothHelp);
        AnswerDialog dialog = (AnswerDialog) ShadowDialog.getLatestDialog();
        assertEquals(FaqQuestions.getAnswer(1), ((TextView) dialog.findViewById(R.id.answer_text)).getText().toString());
        dialog.dismiss();
        // The first activity is destroyed so a fresh one can show which tab was remembered.
        controller.pause().stop().destroy();

        // Built without startMain because startMain already cleared the first-launch flag earlier
        // in this test, so the list opens instead of help.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.device_list_pager)).getCurrentItem());
        assertTrue(((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.bluetooth_help).isVisible());
    }

    @Test
    public void firstLaunchOpensHelp() {
        // Without startMain the first-launch flag is unset, so help must open in the frame layout.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Help", title());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HelpFragment);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.frameLayout).getVisibility());
    }

    @Test
    public void settingsOpenTheirDialogsAndSaveSwitches() {
        controller = TestSupport.startMain();
        MainActivity activity = open(R.id.settings);
        assertEquals("Settings", title());

        activity.findViewById(R.id.keyboard_theme).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof KeyboardThemeDialog);
        activity.findViewById(R.id.keyboard_text_size).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof KeyboardTextSizeDialog);
        activity.findViewById(R.id.separator).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectSeparatorDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Choosing the comma must save separator type 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.comma_button).performClick();
        assertEquals(1, Prefs.getSeparatorType(activity));

        // Each switch starts on and one click saves it off.
        activity.findViewById(R.id.haptic_feedback_switch).performClick();
        assertFalse(Prefs.getHapticFeedback(activity));
        activity.findViewById(R.id.align_letters_switch).performClick();
        assertFalse(Prefs.getAlignLetterUp(activity));

        // A stored password must be removed once remembering passwords is turned off; a missing
        // entry reads back as "".
        new PasswordsDb(activity).updatePassword("secret", "Office PC");
        activity.findViewById(R.id.remember_passwords_switch).performClick();
        assertFalse(Prefs.getRememberPasswords(activity));
        assertEquals("", new PasswordsDb(activity).getPassword("Office PC"));

        // The preview starts the keyboard with neither an address nor a MAC address, so it sends
        // nothing.
        activity.findViewById(R.id.show_preview).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeyboardActivity.class.getName(), preview.getComponent().getClassName());
        assertFalse(preview.hasExtra("pc_id_address") || preview.hasExtra("mac_address"));
    }

    @Test
    public void helpHasThreePagesWithDots() {
        controller = TestSupport.startMain();
        MainActivity activity = open(R.id.help);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabDots)).getTabCount());
        // Idling lets the pager add the third page's view, which is then its last child.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.help_third_page),
                ((TextView) pager.getChildAt(pager.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void faqListsTheQuestionsAndShowsTheTappedAnswer() {
        controller = TestSupport.startMain();
        MainActivity activity = open(R.id.faq);
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        // The FAQ list has 8 rows, and row 5 holds question 5 because positions follow question
        // values.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(FaqQuestions.getQuestion(5), list.getAdapter().getItem(5));
        // Tapping row 5 must show answer 5 in the dialog.
        list.performItemClick(null, 5, 5);
        TextView answer = ShadowDialog.getLatestDialog().findViewById(R.id.answer_text);
        assertEquals(FaqQuestions.getAnswer(5), answer.getText().toString());
    }

    @Test
    public void aboutButtonsEachOpenTheirOwnAddress() {
        controller = TestSupport.startMain();
        MainActivity activity = open(R.id.about);
        InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
        int[] buttons = {R.id.social11, R.id.social12, R.id.social13, R.id.social21, R.id.social22,
                R.id.social23, R.id.social31, R.id.social32, R.id.social33};
        Set<String> addresses = new HashSet<>();
        for (int id : buttons) {
            dialog.findViewById(id).performClick();
            // The started intent is read from the application's shadow.
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            addresses.add(intent.getDataString());
        }
        // Nine distinct strings in the set show that no two buttons share an address.
        assertEquals(9, addresses.size());
        assertTrue(addresses.contains("https://github.com/person-two"));
    }

    @Test
    public void proOpensTheStorePage() {
        controller = TestSupport.startMain();
        MainActivity activity = open(R.id.pro);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page is opened with the app's own package name as its id.
        assertEquals("https://play.google.com/store/apps/details?id=studio.solrivel.numerickeyboardpro", intent.getDataString());
    }

    @Test
    public void backClosesDrawerThenScreenThenApp() {
        controller = TestSupport.startMain();
        MainActivity activity = open(R.id.settings);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, but back closes it with one.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Sixty steps of 20 ms give the close animation 1.2 s of looper time, and computeScroll
        // advances the drawer each step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());

        // The second back hides the settings frame and returns to the computer list without
        // finishing.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertEquals("Select computer", title());
        assertFalse(activity.isFinishing());

        // Only the third back, from the list, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
