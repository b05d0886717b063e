package unnamed

import com.privoto.analytics.R

/**
 * The views' ids (R.id) under the names the screens look them up by. ViewIds, ViewIds.Id and
 * AppResources.Id are this one holder.
 */
object ViewResources {
    object ViewIds {
        val Id = this

        // MainActivity, layout a8
        val btnMenu = R.id.btnMenu
        val btnAsync = R.id.btnAsync
        val btnSelectAccount = R.id.btnSelectAccount
        val imgLogo = R.id.imgLogo
        val v2 = R.id.v2
        val v3 = R.id.v3
        val v4 = R.id.v4
        val v5 = R.id.v5
        val v6 = R.id.v6
        val v7 = R.id.v7
        val v8 = R.id.v8
        val v9 = R.id.v9
        val v10 = R.id.v10
        val v11 = R.id.v11
        val v12 = R.id.v12
        val v13 = R.id.v13
        val v14 = R.id.v14
        val v15 = R.id.v15
        val v16 = R.id.v16
        val v17 = R.id.v17
        val v18 = R.id.v18
        val vpMain = R.id.vpMain
        val tabLayoutMain = R.id.tabLayoutMain
        val txtUserName = R.id.txtUserName
        val imgUser = R.id.imgUser
        val pbLoadMain = R.id.pbLoadMain
        val drawerMain = R.id.drawerMain
        val lnSelect = R.id.lnSelect
        val bgManageAccount = R.id.bgManageAccount
        val btnLogout = R.id.btnLogout
        val btnAnalytics = R.id.btnAnalytics
        val btnFollowers = R.id.btnFollowers
        val btnLikes = R.id.btnLikes
        val btnPost = R.id.btnPost
        val btnStory = R.id.btnStory
        val btnSetting = R.id.btnSetting
        val btnReportError = R.id.btnReportError
        val btnPrivacy = R.id.btnPrivacy
        val btnShareApp = R.id.btnShareApp
        val btnFeedback = R.id.btnFeedback
        val btnRating = R.id.btnRating
        val btnAbout = R.id.btnAbout
        val rclUser = R.id.rclUser
        val txtPercentLoad = R.id.txtPercentLoad
        val containerManageAccount = R.id.containerManageAccount

        // TimeRangeDialog, layout b9: each row and its label
        val ctDialogTimeRange = R.id.ctDialogTimeRange
        val btnLast24h = R.id.c7
        val btnThisWeek = R.id.dj
        val btnLastWeek = R.id.c9
        val btnThisMonth = R.id.di
        val btnLastMonth = R.id.c8
        val btnThisYear = R.id.dk
        val btnLastYear = R.id.c_
        val btn2018 = R.id.bk
        val btn2017 = R.id.bj
        val btn2016 = R.id.bi
        val btnAllTime = R.id.bo
        val txtLast24h = R.id.pe
        val txtThisWeek = R.id.qw
        val txtLastWeek = R.id.pg
        val txtThisMonth = R.id.qv
        val txtLastMonth = R.id.pf
        val txtThisYear = R.id.qx
        val txtLastYear = R.id.ph
        val txt2018 = R.id.ot
        val txt2017 = R.id.os
        val txt2016 = R.id.or
        val txtAllTime = R.id.ov

        // FragmentVideo, layout dn
        val videoView = R.id.videoView
        val mProgressBar = R.id.mProgressBar
        val txtVideoTime = R.id.txtVideoTime
        val imgSound = R.id.imgSound
        val rlContainerExo = R.id.rlContainerExo

        // PopularPostsFragment (d4) and ImageStoriesFragment (bw)
        val imgShowMore1 = R.id.imgShowMore1
        val imgShowMore2 = R.id.imgShowMore2
        val imgShowMore3 = R.id.imgShowMore3
        val imgShowMore4 = R.id.imgShowMore4
        val imgShowMore5 = R.id.imgShowMore5
        val imgShowMore6 = R.id.imgShowMore6
        val imgShowMore7 = R.id.imgShowMore7
        val imgShowMore8 = R.id.imgShowMore8
        val imgShowMore9 = R.id.imgShowMore9
        val imgShowMore10 = R.id.imgShowMore10
        val btnMostPopularPost = R.id.btnMostPopularPost
        val btnMostLikePost = R.id.btnMostLikePost
        val btnMostCommentPost = R.id.btnMostCommentPost
        val btnLeastPopularPost = R.id.btnLeastPopularPost
        val btnLeastLikePost = R.id.btnLeastLikePost
        val btnLeastCommentPost = R.id.btnLeastCommentPost
        val btnMostViewStory = R.id.btnMostViewStory
        val btnPeopleViewTheMost = R.id.btnPeopleViewTheMost
        val btnMostUsedHashTag = R.id.btnMostUsedHashTag
        val btnLeastUsedHashTag = R.id.btnLeastUsedHashTag
        val scrollView = R.id.scrollView
        val txtNbCountStory = R.id.txtNbCountStory
        val txtNbStoryView = R.id.txtNbStoryView
        val ctFollow = R.id.ctFollow
        val txtAccept = R.id.txtAccept
        val rl1 = R.id.rl1
        val imgNoStory = R.id.imgNoStory
        val txtNoStory = R.id.txtNoStory
        val txtStory = R.id.txtStory
        val txtStoryView = R.id.txtStoryView
        val txtIncreaseStories = R.id.txtIncreaseStories
        val txtIncreaseStoryView = R.id.txtIncreaseStoryView
        val btnStories = R.id.btnStories
        val btnStoryView = R.id.btnStoryView
    }
}

typealias ViewIds = ViewResources.ViewIds

object AppResources {
    val Id = ViewResources.ViewIds
}
