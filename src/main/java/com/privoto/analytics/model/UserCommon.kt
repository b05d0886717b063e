package com.privoto.analytics.model

/**
 * The user a follow action is about, as FollowEvent and AcceptEvent carry it.
 */
class UserCommon(
    var id: Long,
    var username: String?,
    var fullName: String?,
    var profilePicUrl: String?,
    var followedByViewer: Boolean?,
    var requestedByViewer: Boolean?
)
