package com.privoto.analytics.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.SyncState
import unnamed.SyncViewModel

/**
 * The first data load of a new account: the first sync with its percentage, then MainActivity.
 * A failure shows its message and leaves "first_load_data_fail" set, so the next start comes back.
 */
class FirstProcessDataActivity : BaseActivity() {

    private lateinit var syncViewModel: SyncViewModel
    private var loadedCount = 0
    private var followersLoaded = false
    private var followingLoaded = false

    override fun getLayoutId() = R.layout.start_first_process

    override fun initViews() {
        syncViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SyncViewModel(ApiClient.prepare(MainActivity.syncTag), true, application) as T
            }
        }).get(SyncViewModel::class.java)
    }

    override fun initData() {
        // Followers and following count as one step, as on the main screen: five steps, then the
        // account stats.
        syncViewModel.followersLiveData.observe(this) {
            if (it.status == "loaded") followersLoaded = true
            if (it.status != "loaded" || followingLoaded) onState(it)
        }
        syncViewModel.followingsLiveData.observe(this) {
            if (it.status == "loaded") followingLoaded = true
            if (it.status != "loaded" || followersLoaded) onState(it)
        }
        syncViewModel.mediasLiveData.observe(this) { onState(it) }
        syncViewModel.videosLiveData.observe(this) { onState(it) }
        syncViewModel.storiesLiveData.observe(this) { onState(it) }
        syncViewModel.likesLiveData.observe(this) { onState(it) }
        syncViewModel.loadStatus.observe(this) {
            if (it == "end_sync_data") {
                Hawk.delete("first_load_data_fail")
                navigateTo(MainActivity::class.java, Bundle().apply { putBoolean("no_async", true) })
                finish()
            }
        }
        // As on the main screen: the loaders page on while isSyncing is false; a failure sets it.
        SyncViewModel.isSyncing = false
        syncViewModel.startSyncData()
    }

    private fun onState(state: SyncState) {
        when (state.status) {
            "loaded" -> {
                ++loadedCount
                findViewById<TextView>(R.id.txtFirstPercent).text = "${loadedCount * 100 / 6}%"
                if (loadedCount == 5) syncViewModel.loadAccountStats()
            }
            "failed" -> {
                syncViewModel.clearDisposables()
                SyncViewModel.isSyncing = true
                findViewById<TextView>(R.id.txtFirstError).apply {
                    text = state.message ?: getString(R.string.bx)
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
