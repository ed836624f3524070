/*
 * Robolectric tests of MainActivity and the screens it opens. They cover the storage permission
 * flow, the four tabs, the options menu items (settings, share, privacy, rate, language,
 * WhatsApp), the back-press exit dialog, and the chosen language lasting across restarts. started
 * grants the storage permission before building the activity, so tabs are built at once. The
 * permission tests build the activity without that grant to reach the request, the rationale
 * dialog and the denial.
 */
package com.welteria.downloadvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welteria.downloadvideo.extraFeatures.instagramHashtagGenarator.SettingsActivity;

import device.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void registerDevice() throws Exception {
        DeviceStandIns.register();
    }

    /** MainActivity started with storage permission given. */
    public static ActivityController<MainActivity> started(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Reading a tab's title is how the language tests see which resources are in use.
     */
    static String tabTitle(MainActivity activity, int index) {
        return ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).getText().toString();
    }

    @Test
    public void opensOnFourTabsWithIconsAndBanner() {
        MainActivity activity = started(null).get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Download", "Gallery", "Status Saver", "Extras"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // The ad view must be shown on screen, not merely present in the layout.
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }

    @Test
    public void asksForStorageThenBuildsTabsOrCloses() {
        // Without a grant the activity must request STORAGE and build no tabs until the answer
        // arrives.
        ActivityController<MainActivity> denied = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied.get()).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        assertEquals(0, ((TabLayout) denied.get().findViewById(R.id.tabs)).getTabCount());
        denied.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        // A denial shows a toast and finishes, so the app does not run without storage.
        assertTrue(denied.get().isFinishing());

        MainActivity allowed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second activity reuses the first request's code and permissions; a grant must then
        // build all four tabs.
        allowed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, ((TabLayout) allowed.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void explainsAfterARefusalWithGrantAndCancel() {
        // Making the rationale due sends the activity to its explanation dialog instead of a
        // direct request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Video Downloader"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1001 is the request code PermissionClickListener uses when its code is 0, so the neutral
        // button must ask again.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);

        MainActivity cancelled = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest alert is now the second activity's, and its negative button must finish that
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void backShowsExitDialogThatNoCloses() {
        MainActivity activity = started(null).get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing no must close the dialog and keep the activity open.
        dialog.findViewById(R.id.btn_exitdialog_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void extrasTabOpensSettings() {
        MainActivity activity = started(null).get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.extra_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChoosesTheLanguage() {
        MainActivity activity = started(null).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the exact intent the menu started.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // Tapping Arabic stores "ar" and starts MainActivity again; starting that intent must show
        // the Gallery tab title from the Arabic resources.
        screen.findViewById(R.id.l_arabic).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals("المعرض", tabTitle(started(main).get(), 1));
    }

    @Test
    public void sharesTheStoreLink() {
        MainActivity activity = started(null).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is wrapped in a chooser, so it is read from the inner intent.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.mssg_share)));
        // The text must carry the store listing id of this package.
        assertTrue(text.contains("details?id=com.welteria.downloadvideo"));
    }

    @Test
    public void privacyShowsItsDialog() {
        started(null).get().onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy));
        assertEquals("Privacy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void rateOpensTheStore() {
        MainActivity activity = started(null).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        // Only the positive button of the rate dialog leads to the store; idling runs its click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The market URI names this package's listing.
        assertEquals("market://details?id=com.welteria.downloadvideo",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void languageIsAppliedAndKeptAfterARestart() {
        ActivityController<MainActivity> controller = started(null);
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_language));
        // The language dialog changes the running activity's tab titles right after the tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.l_arabic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("تنزيل", tabTitle(controller.get(), 0));
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_language));
        // A second choice replaces the first, so the last tapped language wins.
        ShadowDialog.getLatestDialog().findViewById(R.id.l_turkey).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("İndir", tabTitle(controller.get(), 0));
        // A freshly started activity must show the same title, so the choice is kept and applied
        // on launch.
        assertEquals("İndir", tabTitle(started(null).get(), 0));
    }

    @Test
    public void whatsAppOpensWhereInstalledElseSaysSo() {
        MainActivity activity = started(null).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ic_whatapp));
        // With no WhatsApp package, a toast is shown and the activity stays open.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // A MAIN/LAUNCHER filter makes the package look launchable to the package manager.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ic_whatapp));
        // Once a launcher activity exists for the package, the same menu item must start it.
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
