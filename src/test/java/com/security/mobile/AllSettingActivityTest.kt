/*
 * Checks the settings screen that shows and toggles Wi-Fi, Bluetooth, hotspot and GPS states, with
 * an alert icon shown while each one is on. The activity's static flags and the radio states are
 * reset before each test, since the flags and the shadow's companion value outlive a single test.
 * ShadowHotspotWifiManager supplies the hidden hotspot methods so that the hotspot switch and
 * receiver have a state to read and change. Tests click views and then read switches, icon
 * visibility, dialogs and started intents, and they idle the main looper after each broadcast so
 * the receivers have run.
 */
package com.security.mobile

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AllSettingActivityTest.ShadowHotspotWifiManager::class])
class AllSettingActivityTest {
    /** Robolectric's WifiManager with a hotspot that its hidden methods turn on and off. */
    @Implements(WifiManager::class)
    class ShadowHotspotWifiManager : ShadowWifiManager() {
        @Implementation fun isWifiApEnabled() = apEnabled
        @Implementation fun startSoftAp(config: WifiConfiguration?): Boolean { apEnabled = true; return true }
        @Implementation fun stopSoftAp(): Boolean { apEnabled = false; return true }
        /**
         * Lives in a companion, so every shadow instance shares one value; radiosOff resets it.
         */
        companion object { var apEnabled = false }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val bluetooth = BluetoothAdapter.getDefaultAdapter()
    private val location = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Every radio starts off, and so do the activity's static flags, which the receivers compare
     * against.
     */
    @Before fun radiosOff() {
        AllSetting_Activity.is_wifi_enable = false
        AllSetting_Activity.is_bluethooth_enable = false
        AllSetting_Activity.is_wifi_hotspot_enable = false
        wifi.isWifiEnabled = false
        shadowOf(bluetooth).setEnabled(false)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        ShadowHotspotWifiManager.apEnabled = false
    }

    private fun start() = Robolectric.buildActivity(AllSetting_Activity::class.java).setup().get()
    private fun AllSetting_Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun AllSetting_Activity.checked(id: Int) = findViewById<Switch>(id).isChecked
    private fun AllSetting_Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * sendBroadcast only queues delivery, and idling the main looper runs the registered receivers
     * before the test reads the screen.
     */
    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Wi-Fi and GPS start on, so their switches are checked and their icons shown. The GPS switch
     * stays disabled. Starting the screen sends one screenview hit whose screen name is the
     * AllSetting_Activity string.
     */
    @Test fun startsWithTheRadiosStatesAndSendsItsScreenView() {
        wifi.isWifiEnabled = true
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val a = start()
        assertTrue(a.checked(R.id.wifi_switch) && a.visible(R.id.wiv))
        assertFalse(a.checked(R.id.bluetooth_switch) || a.visible(R.id.biv))
        assertFalse(a.checked(R.id.wifi_hotspot_switch) || a.visible(R.id.wivf))
        assertTrue(a.checked(R.id.gps_switch) && a.visible(R.id.giv))
        assertFalse(a.findViewById<Switch>(R.id.gps_switch).isEnabled)
        val hits = (a.application as MyApplication).getTracker(MyApplication.TrackerName.APP_TRACKER).sentHits
        assertEquals(1, hits.size)
        assertEquals("screenview", hits[0]["&t"])
        assertEquals(a.getString(R.string.AllSetting_Activity), hits[0]["&cd"])
    }

    @Test fun switchesTurnTheRadiosOnAndOffWithTheirAlertIcons() {
        val a = start()
        // For each switch, one click must turn its radio and icon on, and a second click must turn
        // both off.
        for ((switch, icon, isOn) in listOf(
            Triple(R.id.wifi_switch, R.id.wiv) { wifi.isWifiEnabled },
            Triple(R.id.bluetooth_switch, R.id.biv) { bluetooth.isEnabled },
            Triple(R.id.wifi_hotspot_switch, R.id.wivf) { ShadowHotspotWifiManager.apEnabled })) {
            a.click(switch)
            assertTrue(isOn() && a.visible(icon))
            a.click(switch)
            assertFalse(isOn() || a.visible(icon))
        }
    }

    @Test fun alertIconsShowTheirDialogs() {
        val a = start()
        // Each message must start with its text, and the yes button closes the dialog; none of
        // these dialogs starts another screen.
        for ((icon, text) in listOf(R.id.wiv to "Your WiFi is ON!", R.id.biv to "Your Bluetooth is ON!",
            R.id.wivf to "Your WiFi Hotspot is ON!")) {
            a.click(icon)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertTrue(dialog.findViewById<TextView>(R.id.alert_dialog_message).text.startsWith(text))
            dialog.findViewById<View>(R.id.alert_dialog_yes).performClick()
            assertFalse(dialog.isShowing)
        }
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun navigateDialogsOpenTheirSettingsScreenOnYesOnly() {
        val a = start()
        // Yes starts the settings action paired with each button, and several buttons share the
        // security settings action. Answering No on GPS only closes the dialog.
        for ((button, action) in listOf(
            R.id.sceenlock_button to Settings.ACTION_SECURITY_SETTINGS,
            R.id.mobiledata_button to Settings.ACTION_DATA_ROAMING_SETTINGS,
            R.id.encryptsd_button to Settings.ACTION_SECURITY_SETTINGS,
            R.id.gps_button to Settings.ACTION_LOCATION_SOURCE_SETTINGS,
            R.id.vpn_button to Settings.ACTION_VPN_SETTINGS,
            R.id.encryptdevice_button to Settings.ACTION_SECURITY_SETTINGS,
            R.id.unknownsource_button to Settings.ACTION_SECURITY_SETTINGS)) {
            a.click(button)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("Do you want to Navigate?", dialog.findViewById<TextView>(R.id.alert_dialog_message).text.toString())
            dialog.findViewById<View>(R.id.alert_dialog_yes).performClick()
            assertEquals(action, shadowOf(a).nextStartedActivity.action)
        }
        a.click(R.id.gps_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_dialog_no).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun rowClicksSwapItsMessages() {
        val a = start()
        // Collapsed means the first message is shown, while the second message and the button are
        // hidden. Clicking either the switch or the second message collapses the row again.
        val collapsed = { a.visible(R.id.sceenlock_massage) && !a.visible(R.id.sceenlock_massage1) && !a.visible(R.id.sceenlock_button) }
        a.click(R.id.sceenlock_switch)
        assertTrue(!a.visible(R.id.sceenlock_massage) && a.visible(R.id.sceenlock_massage1) && a.visible(R.id.sceenlock_button))
        a.click(R.id.sceenlock_switch)
        assertTrue(collapsed())
        a.click(R.id.sceenlock_switch)
        a.click(R.id.sceenlock_massage1)
        assertTrue(collapsed())
    }

    @Test fun receiversUpdateTheScreenOnlyOnAChange() {
        val a = start()
        // each radio turns on behind the screen; while the receiver's flag already says on, nothing changes
        AllSetting_Activity.is_wifi_enable = true
        wifi.isWifiEnabled = true
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION)
        assertFalse(a.checked(R.id.wifi_switch))
        AllSetting_Activity.is_wifi_enable = false
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION)
        assertTrue(AllSetting_Activity.is_wifi_enable && a.checked(R.id.wifi_switch) && a.visible(R.id.wiv))

        AllSetting_Activity.is_bluethooth_enable = true
        shadowOf(bluetooth).setEnabled(true)
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED)
        assertFalse(a.checked(R.id.bluetooth_switch))
        AllSetting_Activity.is_bluethooth_enable = false
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED)
        assertTrue(AllSetting_Activity.is_bluethooth_enable && a.checked(R.id.bluetooth_switch) && a.visible(R.id.biv))

        AllSetting_Activity.is_wifi_hotspot_enable = true
        ShadowHotspotWifiManager.apEnabled = true
        broadcast(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
        assertFalse(a.checked(R.id.wifi_hotspot_switch))
        AllSetting_Activity.is_wifi_hotspot_enable = false
        broadcast(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
        assertTrue(AllSetting_Activity.is_wifi_hotspot_enable && a.checked(R.id.wifi_hotspot_switch) && a.visible(R.id.wivf))

        // GPS has no flag preset here, and the receiver follows the provider both on and off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION)
        assertTrue(AllSetting_Activity.is_gps_enable && a.checked(R.id.gps_switch) && a.visible(R.id.giv))
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION)
        assertFalse(AllSetting_Activity.is_gps_enable || a.checked(R.id.gps_switch) || a.visible(R.id.giv))
    }
}
