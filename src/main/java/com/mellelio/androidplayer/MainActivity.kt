/*
 * Runs a chain of startup screens and then opens the viewer, and wires up its own dependency
 * injection. onCreate registers one result launcher per screen, and each launcher's callback
 * starts the next step. The order is autostart permission, then the TV warning, then the network
 * check, then launchViewer. Flags in activity-private preferences decide which screens appear, and
 * the TV warning and network flags are cleared once satisfied so later starts skip them. Injection
 * goes through a lazily built component manager and runs once, when the context first becomes
 * available.
 */
package com.mellelio.androidplayer

import androidx.core.view.WindowCompat

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity


import com.mellelio.androidplayer.activation.ActivationActivity
import com.mellelio.androidplayer.network.NetworkConnectivityActivity

import app.network.ConnectivityUtils


import app.core.MainActivityResultHandler
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager

import javax.inject.Inject

import app.core.RemoteLogger

import app.storage.StorageUtils

/**
 * Implements GeneratedComponentManager so generatedComponent() can hand the injector the component
 * held by componentManager.
 */
class MainActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    /**
     * Assigned only in initSavedStateHandleHolder and stays null when the application is not a
     * GeneratedComponentManager, which makes the clear in onDestroy a no-op.
     */
    var savedStateHandleHolder: SavedStateHandleHolder? = null

    /**
     * Volatile so that the unlocked null check in getComponentManager sees a fully constructed
     * instance.
     */
    @Volatile
    @JvmField
    var componentManager: ActivityComponentManager? = null

    val componentManagerLock: Any = Any()

    /**
     * Makes the context-available listener inject at most once per instance.
     */
    private var injected = false

    /**
     * These launchers must be registered in onCreate, because registerForActivityResult is only
     * permitted before the activity is started.
     */
    lateinit var chromecastWarningIntent: Intent
    lateinit var chromecastWarningLauncher: ActivityResultLauncher<Intent>
    
    lateinit var viewerIntent: Intent
    lateinit var viewerLauncher: ActivityResultLauncher<Intent>

    lateinit var autostartPermissionIntent: Intent
    lateinit var autostartPermissionLauncher: ActivityResultLauncher<Intent>

    lateinit var networkConnectivityIntent: Intent
    lateinit var networkConnectivityLauncher: ActivityResultLauncher<Intent>

    lateinit var activationIntent: Intent
    lateinit var activationLauncher: ActivityResultLauncher<Intent>
    
    lateinit var amazonDeviceManagementStartup: StorageUtils
    
    @Inject
    lateinit var logger: RemoteLogger
    
    /**
     * Holds the flags that select the startup screens, read through StorageUtils.preferenceKey.
     */
    lateinit var sharedPref: SharedPreferences

    init {
        // Inject dependencies once a context is available
        addOnContextAvailableListener { _ ->
            if (!injected) {
                // Set before injecting so that a repeated callback cannot inject twice.
                injected = true
                (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
            }
        }
    }

    override fun generatedComponent(): Any {
        return getComponentManager().generatedComponent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come first, because it calls super.onCreate and the window and launcher setup below
        // depend on the created activity.
        initSavedStateHandleHolder(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        supportActionBar?.hide()
        WindowCompat.setDecorFitsSystemWindows(window, false)

        sharedPref = getPreferences(Context.MODE_PRIVATE)
        
        try {
        } catch (e: Exception) {
            Log.e("MainActivity", "Error during Promethean library test", e)
            logger.logError("E999999999", "OPS: Error during Promethean library test", e.toString())
        }
        
        // Setup intents
        viewerIntent = Intent(this@MainActivity, ViewerActivity::class.java).apply {
            putExtra("screen_saver_mode_active", false)
        }
        // Results from the viewer are handled by MainActivityResultHandler, which receives this
        // activity and 0.
        viewerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityResultHandler(this, 0) as ActivityResultCallback<ActivityResult>)

        chromecastWarningIntent = Intent(this@MainActivity, ChromecastWarningActivity::class.java)
        // Whatever result the TV warning returns, the chain continues to the network check.
        chromecastWarningLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            checkNetworkConnectivity()
        }

        autostartPermissionIntent = Intent(this@MainActivity, AutostartPermissionActivity::class.java)
        // Whatever result the autostart screen returns, the chain continues to the TV warning
        // check.
        autostartPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            checkChromecastWarning()
        }

        networkConnectivityIntent = Intent(this@MainActivity, NetworkConnectivityActivity::class.java)
        // The viewer opens once the connectivity screen closes, whether or not it reports success.
        networkConnectivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            launchViewer()
        }

        activationIntent = Intent(this@MainActivity, ActivationActivity::class.java)
        // A non-OK result closes the app, and OK recreates the activity so onCreate runs the
        // startup chain again.
        activationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                finish()
            } else {
                recreate()
            }
        }

        amazonDeviceManagementStartup = StorageUtils()

        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }

        // Start Logic
        val runAutostartCheck = StorageUtils.readPreference(sharedPref, StorageUtils.preferenceKey(sharedPref, this, R.string.autostart_permission_check_required_key)) as Boolean
        val canDrawOverlays = Settings.canDrawOverlays(applicationContext)
        
        // Requires a missing overlay permission, a set flag and API 29 or higher. On API 28 the
        // code goes straight to checkChromecastWarning.
        if (!canDrawOverlays && runAutostartCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            autostartPermissionLauncher.launch(autostartPermissionIntent)
        } else {
            checkChromecastWarning()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        savedStateHandleHolder?.clear()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        
        // Setting the new intent
        setIntent(intent)

        // On launch or relaunch, prioritise viewer load/reload
        if (::viewerIntent.isInitialized) {
            viewerIntent.putExtra("screen_saver_mode_active", false)
            launchViewer()
        }
    }

    fun checkChromecastWarning() {
        val runChromecastCheck = StorageUtils.readPreference(sharedPref, StorageUtils.preferenceKey(sharedPref, this, R.string.chromecast_warning_required_key)) as Boolean
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        
        // Applies only in television UI mode with the flag set. The flag is written false right
        // after launching, so the warning shows once, and the chain resumes from
        // chromecastWarningLauncher's callback.
        if ((uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) && runChromecastCheck) {
            chromecastWarningLauncher.launch(chromecastWarningIntent)
            StorageUtils.writePreference(sharedPref, StorageUtils.preferenceKey(sharedPref, this, R.string.chromecast_warning_required_key), false)
        }
        else {
            checkNetworkConnectivity()
        }
    }

    fun checkNetworkConnectivity() {
        val runNetworkCheck = StorageUtils.readPreference(sharedPref, StorageUtils.preferenceKey(sharedPref, this, R.string.wifi_required_key)) as Boolean
        // Online with the flag set: the flag is cleared so future starts skip the check. Offline:
        // the flag stays set and the connectivity screen opens, and its callback then launches the
        // viewer.
        if (runNetworkCheck) {
             if (ConnectivityUtils.isOnline(this)) {
                StorageUtils.writePreference(sharedPref, StorageUtils.preferenceKey(sharedPref, this, R.string.wifi_required_key), false)
                launchViewer()
            } else {
                networkConnectivityLauncher.launch(networkConnectivityIntent)
            }
        } else {
            launchViewer()
        }
    }

    fun getComponentManager(): ActivityComponentManager {
        // Double-checked locking creates a single ActivityComponentManager even when callers race.
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    fun launchViewer() {
        // Logs are flushed only when online, but the viewer launches either way.
        if (ConnectivityUtils.isOnline(this)) {
            logger.flushIfDue()
        }
        
        viewerLauncher.launch(viewerIntent)
    }
    
    /**
     * Calls super.onCreate itself, so onCreate must not call super again; the holder is set up
     * only when the application is a GeneratedComponentManager.
     */
    fun initSavedStateHandleHolder(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside a GeneratedComponentManager application no holder is kept.
        if (application is GeneratedComponentManager<*>) {
             val holder = getComponentManager().savedStateHandleHolder
             savedStateHandleHolder = holder
             // Extras are supplied only to an invalid holder, giving it the activity's default
             // view-model creation extras.
             if (holder.isInvalid) {
                 holder.setExtras(defaultViewModelCreationExtras)
             }
        }
    }

    companion object {
        /**
         * Has the same value as the 0 passed to MainActivityResultHandler.
         */
        const val REQUEST_CODE = 0
    }
}
