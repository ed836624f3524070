/*
 * Runs the app's main screen: a full-screen activity with a banner ad, four fragment tabs in a
 * ViewPager, an options menu and an exit dialog. onCreate passes shared plain text to
 * OverlayState, then checks the storage permission. The tabs are built right away only when no
 * permission request is pending; otherwise onRequestPermissionsResult builds them when the
 * permission is granted, or closes the activity when it is denied. The menu's language dialog
 * passes a locale code to LocaleHelper and recreates the activity, and attachBaseContext wraps
 * every new base context through LocaleHelper. TabPagerAdapter keeps fragments and titles in two
 * parallel lists, both indexed by tab position.
 */
package com.welteria.downloadvideo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import app.download.overlay.OverlayState
import app.video.core.home.DownloadFragment
import app.gallery.VideoGalleryFragment
import app.video.core.extras.ExtraFeaturesFragment
import app.gallery.StatusSaverFragment
import app.video.core.util.DeviceCheck
import app.video.core.util.LocaleHelper
import app.video.core.util.ToastHelper

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.welteria.downloadvideo.extraFeatures.instagramHashtagGenarator.SettingsActivity

import java.util.Random

class MainActivity : AppCompatActivity() {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private lateinit var mAdView: AdView
    /**
     * Matched in onRequestPermissionsResult, so that only the storage request started here builds
     * the tabs or closes the screen.
     */
    private val REQUEST_CODE = 1001
    private val storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    private val mainActivity: Activity = this@MainActivity
    /**
     * Called once, either from onCreate or after the permission is granted. The order of the
     * addFragment calls fixes the tab positions 0 to 3, and the icon calls below rely on that
     * order.
     */
    private fun setupViewPager() {
        viewPager = findViewById(R.id.viewpager)
        val adapter = TabPagerAdapter(supportFragmentManager)

        adapter.addFragment(DownloadFragment(), getString(R.string.download_fragment))
        adapter.addFragment(VideoGalleryFragment(), getString(R.string.gallery_fragment))
        adapter.addFragment(StatusSaverFragment(), getString(R.string.StatusSaver))
        adapter.addFragment(ExtraFeaturesFragment(), getString(R.string.extrafeatures))
        viewPager!!.adapter = adapter

        tabLayout = findViewById<TabLayout>(R.id.tabs)
        // setupWithViewPager creates one tab per adapter page and takes each tab's text from
        // getPageTitle, so icons can only be set after this call. getTabAt returns null for a
        // missing position, which the safe calls skip.
        tabLayout!!.setupWithViewPager(viewPager)

        tabLayout?.getTabAt(0)?.setIcon(R.drawable.ic_download_color_24dp)
        tabLayout?.getTabAt(1)?.setIcon(R.drawable.ic_gallery_color_24dp)
        tabLayout?.getTabAt(2)?.setIcon(R.drawable.statuspic)
        tabLayout?.getTabAt(3)?.setIcon(R.drawable.ic_puzzle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, or the framework throws, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main)
        // Runs after setContentView and before the banner request below, so MobileAds is set up
        // before the first ad request is built.
        MobileAds.initialize(this)
        mAdView = findViewById(R.id.adView)
        val bannerContainer = findViewById<LinearLayout>(R.id.banner_container)

        val rand = Random().nextInt(2)
        Log.e("myhdasbdhf ", rand.toString())
        
        // Handle intent from share
        val action = intent.action
        val type = intent.type
        // Only an ACTION_SEND share of type text/plain is forwarded. The EXTRA_TEXT value may be
        // null, and it is passed on unchanged.
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                OverlayState.show(this, intent.getStringExtra(Intent.EXTRA_TEXT), false)
            }        }
        // Each launch builds a fresh request for the banner found in activity_main.
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.e("AdLoadeed", "AdLoaded")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdClosed() {
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClicked() {
            }
        }

        var needPermission = false
        try{
            // Check for permission
            val checkWriteExternalPermission =
                if (DeviceCheck.isPermissionNeeded())
                    ContextCompat.checkSelfPermission(this, storagePermission)
                else
                    PackageManager.PERMISSION_GRANTED
            if (checkWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale is due, an explanation dialog is shown instead
                // of the system prompt. Its two buttons are handled by PermissionClickListener
                // with codes 0 and 1.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)) {
                    // Inserts the app name into the format_request_permision string.
                    val explanation = String.format(
                        getString(R.string.format_request_permision),
                        getString(R.string.app_name)
                    )
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(getString(R.string.permission_title))
                    builder.setMessage(explanation).setNeutralButton(
                        getString(R.string.grant_option),
                        PermissionClickListener(0, this)
                    ).setNegativeButton(
                        getString(R.string.cancel_option),
                        PermissionClickListener(1, this)
                    )
                    builder.show()
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(storagePermission),
                        REQUEST_CODE
                    )
                }

                needPermission = true
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

        // With a request pending, onRequestPermissionsResult builds the tabs instead.
        if (!needPermission) {
            setupViewPager()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true lets the inflated menu be shown.
        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        return when (item.itemId) {
            R.id.settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.share -> {
                val i = Intent()
                i.setAction(Intent.ACTION_SEND)
                i.putExtra(Intent.EXTRA_SUBJECT, this.resources.getString(R.string.subject))
                // The store listing link ends with this app's own package name, so it always
                // points at the installed package.
                val app_url =
                    "https://play.google.com/store/apps/details?id=" + this.packageName
                i.putExtra(
                    Intent.EXTRA_TEXT,
                    this.resources.getString(R.string.mssg_share) + " \n " + app_url + " \n"
                )
                i.type = "text/plain"
                // A null title shows the system chooser with its default heading.
                val chooser = Intent.createChooser(i, null)
                this.startActivity(chooser)


                return true
            }
            R.id.action_privacy -> {


                // A plain information dialog; its single button only dismisses it.
                val builder = AlertDialog.Builder(this)
                    .setTitle(getString(R.string.privacy))
                    .setMessage(R.string.privacy_message)
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(
                        android.R.string.yes,
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                    .setIcon(R.drawable.ic_info_black_24dp)
                builder.show()
                return true
            }
            R.id.action_rate -> {

                val builder = AlertDialog.Builder(this)
                    .setTitle(getString(R.string.RateAppTitle))
                    .setMessage(getString(R.string.RateApp))
                    .setCancelable(false)
                    .setPositiveButton(
                        getString(R.string.rate_dialog),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val mAppPackageName: String = this@MainActivity.packageName
                                // Tries the market: scheme first. If no installed app handles it,
                                // ActivityNotFoundException is caught and the same listing opens
                                // through the web link.
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=$mAppPackageName")
                                        )
                                    )
                                } catch (anfe: android.content.ActivityNotFoundException) {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=$mAppPackageName")
                                        )
                                    )
                                }
                            }
                        }
                    )
                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton(getString(R.string.later_btn), null)
                builder.show()


                return true
            }
            R.id.action_language -> {

                // Each language entry passes a locale code to LocaleHelper and sets the layout
                // direction: right-to-left for ar and ur, left-to-right for the rest. It then
                // recreates the activity so attachBaseContext wraps a new base context.
                var dialog = Dialog(this@MainActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_change_language)
                (dialog.findViewById(R.id.l_english) as TextView).setOnClickListener({
                    LocaleHelper.setLocale(this@MainActivity.application, "en");
                    this@MainActivity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                    recreate()
                    dialog.dismiss()
                })
                (dialog.findViewById(R.id.l_arabic) as TextView).setOnClickListener({
                    LocaleHelper.setLocale(this@MainActivity.application, "ar");
                    this@MainActivity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                    recreate()
                    dialog.dismiss()

                })
                (dialog.findViewById(R.id.l_urdu) as TextView).setOnClickListener({
                    LocaleHelper.setLocale(this@MainActivity.application, "ur");
                    this@MainActivity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                    recreate()
                    dialog.dismiss()
                })
                (dialog.findViewById(R.id.l_turkey) as TextView).setOnClickListener({
                    LocaleHelper.setLocale(this@MainActivity.application, "tr");
                    this@MainActivity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                    recreate()
                    dialog.dismiss()
                })
                (dialog.findViewById(R.id.l_hindi) as TextView).setOnClickListener({
                    LocaleHelper.setLocale(this@MainActivity.application, "hi");
                    this@MainActivity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                    recreate()
                    dialog.dismiss()
                })

                dialog.show();
                return true
            }
            R.id.ic_whatapp -> {

                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                val launchIntent =
                    packageManager.getLaunchIntentForPackage("com.whatsapp")
                if (launchIntent != null) {
                    startActivity(launchIntent)
                } else {
                    ToastHelper.show(
                        this@MainActivity,
                        resources.getString(R.string.appnotinstalled)
                    )
                    // Returns early, so the user stays on this screen after the toast.
                    return true
                }

                // Once the other app has been launched, this activity finishes.
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_CODE) if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupViewPager()
        } else {
            ToastHelper.show(this, getString(R.string.info_permission_denied))

            finish()
        }
        } catch(e:Exception){
            e.printStackTrace()
            ToastHelper.show(this, getString(R.string.info_permission_denied))
            finish()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // attachBaseContext runs before onCreate, so every resource lookup in this activity goes
        // through the context from LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    /**
     * Fragments and titles are added in pairs, so index i in both lists is the same tab. getItem
     * and getPageTitle throw for a position that was never added.
     */
    class TabPagerAdapter(supportFragmentManager: FragmentManager) :
        FragmentPagerAdapter(supportFragmentManager) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        /**
         * The adapter reports its size here, so the ViewPager and TabLayout show exactly as many
         * pages as were added.
         */
        override fun getCount(): Int {
            return fragments.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles.get(position)
        }
    }
    /**
     * Replaces the default back action and never calls super, so back never closes the screen
     * directly. It shows a dialog that cannot be cancelled.
     */
    override fun onBackPressed() {

        val dia = Dialog(this@MainActivity)
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dia.setCancelable(false)
        dia.setContentView(R.layout.custom_dialog_ad_exit)
        val yesBtn = dia.findViewById(R.id.btn_exitdialog_yes) as Button
        val noBtn = dia.findViewById(R.id.btn_exitdialog_no) as Button
        // The exit dialog has its own AdView, and a new ad request is made every time back is
        // pressed.
        val madView = dia.findViewById(R.id.adView_dia) as AdView
        val request = AdRequest.Builder().build()
        madView.loadAd(request)

        yesBtn.setOnClickListener({
            // System.exit(0) ends the whole process instead of only finishing this activity.
            System.exit(0)
        })
        // Dismissing leaves the activity as it was.
        noBtn.setOnClickListener({
            dia.dismiss()
        })

        dia.show()
    }

}
