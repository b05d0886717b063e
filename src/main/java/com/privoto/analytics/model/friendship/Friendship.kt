package com.privoto.analytics.model.friendship

import com.google.gson.annotations.SerializedName

// The friendship between the signed-in user and another, as shown or as left by an action.
class Friendship(
    val status: String,
    val message: String?,
    @SerializedName("friendship_status") val friendshipStatus: FriendshipStatus?
)

class FriendshipStatus(
    val following: Boolean,
    @SerializedName("followed_by") val followedBy: Boolean,
    @SerializedName("outgoing_request") val outgoingRequest: Boolean,
    @SerializedName("incoming_request") val incomingRequest: Boolean
)
