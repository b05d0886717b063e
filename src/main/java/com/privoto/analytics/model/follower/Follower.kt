/*
 * Gson model of one followers page. Follower wraps data.user.edge_followed_by, which holds the
 * total count, the paging cursor and one edge per follower. data and user are nullable, so a
 * reader must check both before reaching the edges.
 */
package com.privoto.analytics.model.follower

import com.google.gson.annotations.SerializedName

// One page of an account's followers, as the followers query returns it.
class Follower(val status: String, val data: Data?)

class Data(val user: User?)

class User(@SerializedName("edge_followed_by") val edgeFollowedBy: EdgeFollowedBy?)

class EdgeFollowedBy(
    val count: Int,
    @SerializedName("page_info") val pageInfo: PageInfo,
    val edges: List<Edge>
)

/**
 * endCursor is the cursor for the next page; hasNextPage says whether such a page exists.
 */
class PageInfo(
    @SerializedName("has_next_page") val hasNextPage: Boolean,
    @SerializedName("end_cursor") val endCursor: String
)

class Edge(val node: Node)

class Node(
    val id: Long,
    val username: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("profile_pic_url") val profilePicUrl: String,
    @SerializedName("followed_by_viewer") val followedByViewer: Boolean,
    @SerializedName("requested_by_viewer") val requestedByViewer: Boolean
)
