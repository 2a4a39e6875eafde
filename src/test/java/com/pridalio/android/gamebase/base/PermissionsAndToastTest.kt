/*
 * Tests permission requests made through GetPermissionsActivity, and toasts shown from a
 * background thread. requestPermissions starts the permission screen from the application. answer
 * builds that screen from the started intent, checks that it asked for the camera permission,
 * delivers the chosen result, and requires the screen to finish. recorder stores granted on
 * success and the error code on failure, in call order.
 */
package com.pridalio.android.gamebase.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Toast
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity
import com.pridalio.android.gamebase.base.ui.SimpleToast
import com.pridalio.android.gamebase.base.util.PermissionsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionsAndToastTest {

    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<Any>()
    private val recorder = object : PermissionsUtil.PermissionCallback {
        override fun onSuccess() { results.add("granted") }
        override fun onFailure(e: GamebaseException) { results.add(e.code) }
    }

    /** Asks through GetPermissionsActivity and answers the system's dialog with [grant]. */
    private fun request(grant: Int) {
        PermissionsUtil.requestPermissions(app, listOf(Manifest.permission.CAMERA), recorder)
        answer(grant)
    }

    /** Answers the dialog of the permission screen started last with [grant]. */
    private fun answer(grant: Int) {
        val screen = Robolectric.buildActivity(GetPermissionsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The application itself is granted the permission too, so a later checkPermissions sees
        // the camera as granted.
        if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(grant))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun permissionsGrantedAndDeniedThroughTheirActivity() {
        // A denial records the failure's code, 5 here, before the grant records granted.
        request(PackageManager.PERMISSION_DENIED)
        assertFalse(PermissionsUtil.checkPermissions(app, listOf(Manifest.permission.CAMERA)))
        request(PackageManager.PERMISSION_GRANTED)
        assertTrue(PermissionsUtil.checkPermissions(app, listOf(Manifest.permission.CAMERA)))
        assertEquals(listOf<Any>(5, "granted"), results)
    }

    @Test
    fun aRequestAskedAgainFromTheDenialGetsTheNextAnswer() {
        // The first request's failure callback asks again with recorder, so the second answer goes
        // to that new request, and the first callback never reports success.
        PermissionsUtil.requestPermissions(app, listOf(Manifest.permission.CAMERA), object : PermissionsUtil.PermissionCallback {
            override fun onSuccess() { results.add("first granted") }
            override fun onFailure(e: GamebaseException) { PermissionsUtil.requestPermissions(app, listOf(Manifest.permission.CAMERA), recorder) }
        })
        answer(PackageManager.PERMISSION_DENIED)
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf<Any>("granted"), results)
    }

    @Test
    fun toastFromAnotherThreadShowsOnTheMainThread() {
        // The toast is requested on a worker thread; draining the main looper afterwards shows it
        // there.
        val thread = Thread { SimpleToast.showToast(app, "saved", Toast.LENGTH_LONG) }
        thread.start()
        thread.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }
}
