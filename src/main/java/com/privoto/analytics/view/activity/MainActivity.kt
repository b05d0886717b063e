/*
 * Runs the main screen: a drawer over a five-page pager, a header for the account, an account
 * panel for switching, adding and logging out, and a data sync shown as a percentage.
 * FollowersViewModel feeds the header, the account list and string messages; the logout, swap and
 * add messages restart SplashActivity and finish this screen. SyncViewModel reports each data
 * stream through its own LiveData, and the handlers count loaded streams into loadedCount and the
 * percentage. Companion fields and static SyncViewModel counters hold state shared across
 * instances, and initViewModels must run before initData reads the view models it sets.
 */
package com.privoto.analytics.view.activity

import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager.widget.ViewPager
import com.privoto.analytics.R
import com.privoto.analytics.model.User
import com.privoto.analytics.view.customview.xtablayout.XTabLayout
import com.orhanobut.hawk.Hawk
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Calendar
import unnamed.AboutDialog
import unnamed.AccountViewModel2
import unnamed.AdLoader
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.AnalyticsFragment
import unnamed.BaseActivity
import unnamed.DisplayUtils
import unnamed.FeedbackDialog
import unnamed.FollowersFragment
import unnamed.ImageStoriesFragment
import unnamed.LikesFragment
import unnamed.FollowersViewModel
import unnamed.MainPagerAdapter
import unnamed.MobileApp
import unnamed.NetworkState
import unnamed.PopularPostsFragment
import unnamed.PostEvent
import unnamed.RatingDialog
import unnamed.ScaleTransition
import unnamed.SyncViewModel
import unnamed.UserListAdapter
import unnamed.UserListListener

class MainActivity : BaseActivity() {

    /**
     * Presses counted for the double-press exit in onBackPressed; a timer sets it back to 0 two
     * seconds after the first press.
     */
    private var backPressCount = 0
    private lateinit var firstProcessDataModel: SyncViewModel
    /**
     * Sync streams reported loaded in this run; each is one sixth of the percentage, it is zeroed
     * when a sync begins or fails, and reaching 5 requests account stats.
     */
    private var loadedCount = 0
    /**
     * Set when the follower list reports loaded; with followingLoaded it makes the follower and
     * following lists count as one step, added by whichever of the two finishes second. Both are
     * cleared when a sync begins.
     */
    private var followersLoaded = false
    private var followingLoaded = false
    /**
     * Zeroed by startFirstProcess, raised once per loaded step and reported with each sync
     * analytics event.
     */
    private var syncAttempts = 0

    private lateinit var mainActivityViewModel: FollowersViewModel

    companion object {

        /**
         * Last non-null account emitted by FollowersViewModel.user, kept in the companion so it
         * outlives this instance.
         */
        var currentUser: User? = null
        /**
         * Read when the SyncViewModel is created and when a sync begins, for ApiClient.prepare and
         * loadUserFromCookie.
         */
        var syncTag: String = ""
        var syncing = false
        /**
         * Set when a sync begins and cleared by resetProgressUi, or when the screen finishes (its
         * sync ends with it). While true, a new sync cannot start and back presses are ignored.
         */
        var loading = false
        /**
         * Time in milliseconds at begin_sync_data; logSyncEvent subtracts it to report the sync's
         * duration in seconds.
         */
        private var syncStartTime: Long = 0

        /** True while the sync of a newly added account has not finished (SyncViewModel clears it). */
        fun isAddAccount(): Boolean = Hawk.get("isFromNewAccount", false)
    }

    override fun getLayoutId(): Int
        = R.layout.a8

    /**
     * MobileApp.setup runs first, and the view models, with their observers and the automatic
     * sync, exist before the pager creates its pages.
     */
    override fun initViews() {
        MobileApp.setup(this)
        initViewModels()
        setupIconImages()
        setupViewPager()
    }

    /**
     * Loads a fixed drawable into each named view; the five views v3, v5, v7, v9 and v11 all take
     * the same one.
     */
    private fun setupIconImages() {
        loadImage(findViewById(R.id.btnMenu), R.drawable.fs)
        loadImage(findViewById(R.id.btnAsync), R.drawable.df)
        loadImage(findViewById(R.id.btnSelectAccount), R.drawable.cf)
        loadImage(findViewById(R.id.imgLogo), R.drawable.cw)
        loadImage(findViewById(R.id.v2), R.drawable.fj)
        loadImage(findViewById(R.id.v4), R.drawable.fp)
        loadImage(findViewById(R.id.v6), R.drawable.fr)
        loadImage(findViewById(R.id.v8), R.drawable.ft)
        loadImage(findViewById(R.id.v10), R.drawable.g8)
        loadImage(findViewById(R.id.v12), R.drawable.fx)
        loadImage(findViewById(R.id.v13), R.drawable.fw)
        loadImage(findViewById(R.id.v14), R.drawable.fu)
        loadImage(findViewById(R.id.v15), R.drawable.fy)
        loadImage(findViewById(R.id.v16), R.drawable.fo)
        loadImage(findViewById(R.id.v17), R.drawable.fv)
        loadImage(findViewById(R.id.v18), R.drawable.fg)

        loadImage(findViewById(R.id.v3), R.drawable.da)
        loadImage(findViewById(R.id.v5), R.drawable.da)
        loadImage(findViewById(R.id.v7), R.drawable.da)
        loadImage(findViewById(R.id.v9), R.drawable.da)
        loadImage(findViewById(R.id.v11), R.drawable.da)
    }

    /**
     * Adds five pages whose order fixes the indices 0 to 4 used by navigateToPage and the drawer
     * buttons; an offscreen limit of 5 keeps every page alive while swiping, and the tab layout
     * takes its tabs from the same pager.
     */
    private fun setupViewPager() {
        val fragmentPagerAdapter = MainPagerAdapter(
            supportFragmentManager
        )
        fragmentPagerAdapter.addFragment(AnalyticsFragment.getInstance())
        fragmentPagerAdapter.addFragment(FollowersFragment.getInstance())
        fragmentPagerAdapter.addFragment(LikesFragment.getInstance())
        fragmentPagerAdapter.addFragment(PopularPostsFragment.newInstance())
        fragmentPagerAdapter.addFragment(ImageStoriesFragment.getInstance())
        findViewById<ViewPager>(R.id.vpMain).adapter = fragmentPagerAdapter
        findViewById<ViewPager>(R.id.vpMain).offscreenPageLimit = 5
        findViewById<XTabLayout>(R.id.tabLayoutMain).setupWithViewPager(findViewById(R.id.vpMain))
    }

    /**
     * SyncViewModel takes constructor arguments, so it needs its own factory; ViewModelProvider
     * returns a stored instance when one exists, and then the factory and the syncTag it reads are
     * not used again. Observers are attached before the automatic sync starts so its
     * begin_sync_data state is handled, and that sync only starts when bundleArgs is null.
     */
    private fun initViewModels() {
        mainActivityViewModel =
            ViewModelProvider(this).get(FollowersViewModel::class.java)
        firstProcessDataModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return SyncViewModel(ApiClient.prepare(syncTag), false, application) as T
                }
            }).get(SyncViewModel::class.java)

        observeFirstProcessState()
        if (bundleArgs == null) {
            Analytics.logEvent(this, "sync_auto")
            startFirstProcess()
        }
    }

    /**
     * Starts a sync unless one is running; loading itself is set only later, when begin_sync_data
     * arrives, and cleared by resetProgressUi.
     */
    private fun startFirstProcess() {
        if (!loading) {
            syncAttempts = 0
            firstProcessDataModel.startSyncData()
        }
    }

    override fun initData() {
        // Null emissions are ignored, leaving the header and currentUser as they were.
        mainActivityViewModel.user.observe(this) { user ->
            if (user != null) {
                findViewById<TextView>(R.id.txtUserName).text = user.username
                findViewById<CircleImageView>(R.id.imgUser).let {
                    loadImage(
                        it,
                        user.profilePicUrl!!
                    )
                }
                currentUser = user
            }
        }

        // Each message is a fixed string and unknown ones are ignored. Every success case that
        // leaves the screen starts SplashActivity with an extra telling it why, then finishes this
        // activity.
        mainActivityViewModel.getMessage().observe(this) { s ->
            when (s) {
                "loaded" -> {
                    findViewById<View>(R.id.pbLoadMain).visibility =
                        View.INVISIBLE
                }
                "loading" -> {
                    findViewById<View>(R.id.pbLoadMain).visibility =
                        View.VISIBLE
                }
                "logout_with_no_user_success" -> {
                    startActivity(
                        Intent(this, SplashActivity::class.java).putExtra(
                            "logout_with_no_user_success",
                            true
                        )
                    )
                    finish()
                }
                "logout_with_have_user_success" -> {
                    // Passes the stored current account id, or 0 when none is stored.
                    startActivity(
                        Intent(this, SplashActivity::class.java).putExtra(
                            "id_user_current",
                            Hawk.get<Long>("id_user_current", 0)
                        )
                    )
                    finish()
                }
                "swap_success" -> {
                    startActivity(
                        Intent(this, SplashActivity::class.java).putExtra(
                            "id_user_current",
                            Hawk.get<Long>("id_user_current", 0)
                        )
                    )
                    // Drops the sync's subscriptions before the screen closes for the new account.
                    firstProcessDataModel.clearDisposables()
                    finish()
                }
                "swap_failed" -> {
                    Toast.makeText(this, R.string.a8, Toast.LENGTH_SHORT).show()
                }
                "load_failed" -> {
                    // Restores the sync button and clears loading before the error, so the user
                    // can retry.
                    resetProgressUi()
                    ApiClient.showError(this, null)
                }
                "add_success" -> {
                    startActivity(
                        Intent(this, SplashActivity::class.java).putExtra(
                            "add_account",
                            true
                        )
                    )
                    finish()
                }
                "finish_activity" -> {
                    finish()
                }
            }
        }

        findViewById<View>(R.id.btnMenu).setOnClickListener {
            val drawerMain =
                findViewById<DrawerLayout>(R.id.drawerMain)
            if (drawerMain.isDrawerOpen(GravityCompat.START)) {
                drawerMain.closeDrawers()
            } else {
                drawerMain.openDrawer(GravityCompat.START)
            }
        }

        // The selector row and the dim backdrop both toggle the panel, so a tap outside the panel
        // closes it.
        findViewById<View>(R.id.lnSelect).setOnClickListener {
            toggleManageAccountPanel()
        }
        findViewById<View>(R.id.bgManageAccount).setOnClickListener {
            toggleManageAccountPanel()
        }

        // The panel is closed first; the result comes back as a logout message handled above.
        findViewById<View>(R.id.btnLogout).setOnClickListener {
            toggleManageAccountPanel()
            Analytics.logEvent(this, "logout")
            mainActivityViewModel.logout()
        }

        // Only a click that can start a sync is logged; startFirstProcess itself ignores clicks
        // while loading is true.
        findViewById<View>(R.id.btnAsync).setOnClickListener {
            if (!loading) {
                Analytics.logEvent(this, "sync_click")
            }
            startFirstProcess()
        }

        // Drawer entries jump to the pager page with the same index as set in setupViewPager.
        findViewById<View>(R.id.btnAnalytics).setOnClickListener {
            navigateToPage(
                0
            )
        }

        findViewById<View>(R.id.btnFollowers).setOnClickListener {
            navigateToPage(
                1
            )
        }

        findViewById<View>(R.id.btnLikes).setOnClickListener {
            navigateToPage(
                2
            )
        }

        findViewById<View>(R.id.btnPost)
            .setOnClickListener { navigateToPage(3) }

        findViewById<View>(R.id.btnStory).setOnClickListener {
            navigateToPage(
                4
            )
        }

        findViewById<View>(R.id.btnSetting).setOnClickListener {
            navigateTo(
                SettingActivity::class.java
            )
        }

        findViewById<View>(R.id.btnReportError)
            .setOnClickListener(NoOpClickListener)

        findViewById<View>(R.id.btnPrivacy).setOnClickListener {
            DisplayUtils.openUrl(
                this,
                MobileApp.policy(this)
            )
        }

        findViewById<View>(R.id.btnShareApp).setOnClickListener {
            ApiClient.shareApp(
                this
            )
        }

        findViewById<View>(R.id.btnFeedback).setOnClickListener {
            FeedbackDialog.create(this)
                .show()
        }

        findViewById<View>(R.id.btnRating).setOnClickListener {
            RatingDialog.create(this)
                .show()
        }

        findViewById<View>(R.id.btnAbout).setOnClickListener {
            AboutDialog.create(this)
                .show()
        }

        setupUserList()
        AdLoader.loadAds(this, "it_most_popular_post")
        AdLoader.loadAds(this, "it_most_like_to_you")
        AdLoader.loadAds(this, "it_follow")
        AdLoader.loadAds(this, "it_unfollow")
    }

    /**
     * The adapter and UserListObserver are handed the same list instance, which the observer
     * rewrites in place before calling notifyDataSetChanged.
     */
    private fun setupUserList() {
        val list = ArrayList<User>()
        val userListAdapter =
            UserListAdapter(list,
                object : UserListListener {
                    // Closes the panel, then asks for the swap; the outcome arrives as
                    // swap_success or swap_failed.
                    override fun onUserSelected(user: User) {
                        toggleManageAccountPanel()
                        mainActivityViewModel.swapUser(user)
                    }

                    // The new account's result arrives as the add_success message.
                    override fun onAddAccount() {
                        toggleManageAccountPanel()
                        Analytics.logEvent(this@MainActivity, "add_account_click")
                        mainActivityViewModel.addUser()
                    }
                })

        findViewById<RecyclerView>(R.id.rclUser)
            .setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rclUser)
            .layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rclUser).adapter =
            userListAdapter
        mainActivityViewModel.getUsers().observe(
            this, UserListObserver(list, userListAdapter)
        )
    }

    /**
     * Closes the drawer so the chosen page is visible after the switch.
     */
    private fun navigateToPage(position: Int) {
        findViewById<DrawerLayout>(R.id.drawerMain)
            .closeDrawers()
        findViewById<ViewPager>(R.id.vpMain)
            .currentItem = position
    }

    /**
     * Connects every sync stream to the progress handling. Media, videos, stories and likes each
     * pass straight to handleNetworkState, while followers and following together count as one
     * step, so a run where each stream loads once adds five steps; loadStatus marks the start and
     * end of the whole run.
     */
    private fun observeFirstProcessState() {
        // PostEvent names go straight to the sync analytics event.
        mainActivityViewModel.state.observe(
            this
        ) { event: PostEvent -> logSyncEvent(event.name) }
        firstProcessDataModel.syncStatus.observe(
            this
        ) { s: String? ->
            Log.d("State=", s.toString())
            // Intermediate loading is ignored; a message containing HTTP 404 goes to
            // handleNotFound, loaded to handleLoaded, and anything else zeroes
            // SyncViewModel.followerCounter.
            if (s == "loading") {
                return@observe
            }
            if (s!!.contains("HTTP 404")) {
                firstProcessDataModel.handleNotFound()
            } else if (s == "loaded") {
                firstProcessDataModel.handleLoaded()
            } else {
                SyncViewModel.followerCounter = 0
            }
        }
        firstProcessDataModel.mediasLiveData.observe(
            this
        ) { networkState: NetworkState? ->
            Log.d(
                "MainActivity",
                "getNetworkStateMedia = $networkState"
            )
            handleNetworkState(networkState!!)
        }
        firstProcessDataModel.followersLiveData.observe(
            this
        ) { networkState: NetworkState? ->
            Log.d(
                "MainActivity",
                "getNetworkStateFollower = $networkState"
            )
            // Loaded counts a step only if the following list is already loaded; loading refreshes
            // the percentage; failed stops the sync as handleNetworkState does, but without
            // logging sync_failed.
            when (networkState!!.status) {
                "loaded" -> {
                    followersLoaded = true
                    if (followingLoaded) {
                        handleNetworkState(networkState)
                    }
                }
                "loading" -> handleNetworkState(
                    networkState
                )
                "failed" -> {
                    firstProcessDataModel.clearDisposables()
                    loadedCount = 0
                    resetProgressUi()
                    ApiClient.showError(this, networkState.message)
                    // isSyncing is set true on failure and false again by showProgressUi at the
                    // next start.
                    SyncViewModel.isSyncing = true
                }
            }
        }
        firstProcessDataModel.followingsLiveData.observe(
            this
        ) { networkState: NetworkState? ->
            Log.d(
                "MainActivity",
                "getNetworkStateFollowing = $networkState"
            )
            // Same gate from the following side; this stream has no loading branch, so its
            // progress never refreshes the percentage.
            when (networkState!!.status) {
                "loaded" -> {
                    followingLoaded = true
                    if (followersLoaded) {
                        handleNetworkState(networkState)
                    }
                }
                "failed" -> {
                    firstProcessDataModel.clearDisposables()
                    loadedCount = 0
                    resetProgressUi()
                    ApiClient.showError(this, networkState.message)
                    SyncViewModel.isSyncing = true
                }
            }
        }
        firstProcessDataModel.videosLiveData.observe(
            this
        ) { networkState: NetworkState? ->
            Log.d(
                "MainActivity",
                "getNetworkStateUserPending = $networkState"
            )
            handleNetworkState(networkState!!)
        }
        firstProcessDataModel.storiesLiveData.observe(
            this
        ) { networkState: NetworkState? ->
            Log.d(
                "MainActivity",
                "getNetworkStateStory24h = $networkState"
            )
            handleNetworkState(networkState!!)
        }
        firstProcessDataModel.likesLiveData.observe(
            this
        ) { networkState: NetworkState? ->
            Log.d(
                "MainActivity",
                "getNetworkLoadLiked = $networkState"
            )
            handleNetworkState(networkState!!)
        }

        // Looked up once here; the begin_sync_data branch reuses it for every run.
        val model = ViewModelProvider(this).get(
            AccountViewModel2::class.java
        )

        firstProcessDataModel.loadStatus.observe(
            this
        ) { state: String? ->
            when (state) {
                "begin_sync_data" -> {
                    // A new run resets the counters and both list flags and sets loading, which
                    // blocks further syncs and back presses until resetProgressUi.
                    showProgressUi()
                    syncStartTime = Calendar.getInstance().time.time
                    loading = true
                    loadedCount = 0
                    followingLoaded = false
                    followersLoaded = false
                    model.loadUserFromCookie(syncTag)
                    // One observer for the screen: the previous sync's is removed first.
                    model.getUserInfo().removeObservers(this)
                    model.getUserInfo()
                        .observe(this) { user: User? ->
                            if (user != null) {
                                // An account with a full name is stored; one without is only
                                // reported in a toast that formats its username.
                                if (user.fullName != null) {
                                    model.insertUser(user)
                                } else {
                                    Toast.makeText(
                                        this,
                                        String.format(
                                            getString(R.string.a7),
                                            user.username
                                        ),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                }
                "end_sync_data" -> {
                    // A finished run restores the sync button and logs success, which also stores
                    // the time of this sync.
                    Log.d("MainActivity", "END_SYNC_DATA")
                    resetProgressUi()
                    logSyncEvent("sync_success")
                }
                else -> {
                    // Any other state counts as a failed run: UI reset, error message and
                    // sync_failed event.
                    resetProgressUi()
                    ApiClient.showError(this,
                        getString(R.string.bx)
                    )
                    logSyncEvent("sync_failed")
                }
            }
        }
    }

    /**
     * Sends one sync analytics event. lastSync is seconds since the last stored successful sync,
     * or 0 if none is stored; it is computed before this call may overwrite it, so a success
     * reports the gap to the previous success. For example, a success 600000 ms after the last
     * stores now and reports 600. Duration is measured from syncStartTime whatever event is
     * logged.
     */
    private fun logSyncEvent(state: String) {
        val currentTime = Calendar.getInstance().time.time
        val lastSync =
            if (Hawk.get<Long>("last_sync", 0L) != 0L) (currentTime - Hawk.get<Long>(
                "last_sync",
                0
            ))/1000 else 0L
        if (state == "sync_success") Hawk.put(
            "last_sync",
            currentTime
        )
        Analytics.logSync(this, state, ((currentTime - syncStartTime)/1000), syncAttempts, lastSync)
    }

    private fun handleNetworkState(networkState: NetworkState) {
        // partial progress of the two long lists, up to about one step (1/6) each
        val followerWeight = if (SyncViewModel.followers
                .size != 0 && SyncViewModel.followers.size != SyncViewModel.followingCounter
        ) (SyncViewModel.followers
            .size * 16.7 / SyncViewModel.followingCounter).toInt() else 0
        // Same rule for medias against followerCounter. For example 30 of 120 gives 30 * 16.7 /
        // 120 = 4.175, truncated to 4; a list that is empty or matches its counter adds nothing.
        val mediaWeight = if (SyncViewModel.medias
                .size != 0 && SyncViewModel.medias
                .size != SyncViewModel.followerCounter
        ) (SyncViewModel.medias
            .size * 16.7 / SyncViewModel.followerCounter).toInt() else 0
        when (networkState.status) {
            "loaded" -> {
                // Each loaded report adds one step. With loadedCount 2 and weights 4 and 0, 2 / 6
                // * 100 = 33.3 truncates to 33, shown as 37%.
                ++syncAttempts
                ++loadedCount
                val percentage = (loadedCount.toFloat() / 6 * 100).toInt() + followerWeight + mediaWeight
                findViewById<TextView>(R.id.txtPercentLoad)
                    .text = "$percentage%"
                // Stats are requested when the fifth step arrives, where the base part reads 83%;
                // a sixth loaded report does not request them again.
                if (loadedCount == 5) {
                    firstProcessDataModel.loadAccountStats()
                }
                Log.d("Count=", loadedCount.toString())
            }
            "loading" -> {
                // Refreshes the text with the same formula without adding a step.
                val percentage = (loadedCount.toFloat() / 6 * 100).toInt() + followerWeight + mediaWeight
                findViewById<TextView>(R.id.txtPercentLoad)
                    .text = "$percentage%"
            }
            "failed" -> {
                // A failure logs sync_failed, drops the sync's subscriptions, zeroes the step
                // count and restores the idle UI before the error is shown.
                logSyncEvent("sync_failed")
                firstProcessDataModel.clearDisposables()
                loadedCount = 0
                resetProgressUi()
                ApiClient.showError(this, networkState.message)
                SyncViewModel.isSyncing = true
            }
        }
    }

    /**
     * Swaps the sync button for the percentage text, starting at 0%.
     */
    private fun showProgressUi() {
        findViewById<TextView>(R.id.txtPercentLoad)
            .text = "0%"
        findViewById<View>(R.id.btnAsync).visibility =
            View.INVISIBLE
        findViewById<View>(R.id.txtPercentLoad)
            .visibility = View.VISIBLE
        SyncViewModel.isSyncing = false
    }

    /**
     * Restores the sync button, hides and empties the percentage and clears loading, the only
     * place besides onDestroy that does so.
     */
    private fun resetProgressUi() {
        findViewById<View>(R.id.btnAsync).visibility =
            View.VISIBLE
        findViewById<View>(R.id.txtPercentLoad)
            .visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txtPercentLoad).text = ""
        loading = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // A finished screen's sync stops with its view model, so the next main screen may sync.
        if (isFinishing) loading = false
    }

    /**
     * The delayed transition must start before the visibility changes so they animate with
     * ScaleTransition. Panel and backdrop each flip their own visibility, so they stay paired only
     * if they start paired.
     */
    private fun toggleManageAccountPanel() {
        val transitionSet =
            TransitionSet().addTransition(
                ScaleTransition(0.0f)
            )
        TransitionManager.beginDelayedTransition(
            findViewById(R.id.containerManageAccount),
            transitionSet
        )
        findViewById<ScrollView>(R.id.containerManageAccount).visibility =
            if (findViewById<View>(R.id.containerManageAccount).visibility != View.VISIBLE) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.bgManageAccount).visibility =
            if (findViewById<View>(R.id.bgManageAccount).visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Does nothing while finishing or during a sync. Otherwise it closes an open drawer first,
     * shows the rating dialog while check_rate_app is not stored as true, and only then counts
     * presses: a second press within two seconds calls finishAffinity. The default back handling
     * is never called.
     */
    public override fun onBackPressed() {
        if (!isFinishing && !loading) {
            if (findViewById<DrawerLayout>(R.id.drawerMain)
                    .isDrawerOpen(GravityCompat.START)
            ) {
                findViewById<DrawerLayout>(R.id.drawerMain)
                    .closeDrawers()
            } else if (!Hawk.get("check_rate_app", false)) {
                RatingDialog.create(this)
                    .withActivity(this)
                    .show()
            } else {
                ++backPressCount
                if (backPressCount == 1) {
                    Toast.makeText(
                        this,
                        getString(R.string.ah),
                        Toast.LENGTH_SHORT
                    ).show()
                    // Only onFinish matters: two seconds after the first press the count returns
                    // to 0, so a later press starts over.
                    object : CountDownTimer(2000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {}
                        override fun onFinish() {
                            backPressCount = 0
                        }
                    }.start()
                }
                if (backPressCount >= 2) {
                    // Closes this activity and those below it in the task that share its affinity.
                    finishAffinity()
                }
            }
        }
    }
}
