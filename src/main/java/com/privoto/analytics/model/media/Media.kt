/*
 * Gson model of one page of an account's posts, nested as data.user.edge_owner_to_timeline_media
 * with a count, a cursor and one node per post. Each Node carries the post's own fields plus
 * nested edges for caption, comments, likes, tagged users and, for carousels, children. The
 * X-suffixed classes are these nested edge and node levels, and UserX is shared by likers, comment
 * owners and tagged users.
 */
package com.privoto.analytics.model.media

import com.google.gson.annotations.SerializedName

// One page of an account's posts, as the posts query returns it.
class Media(val status: String, val data: Data?)

class Data(val user: User?)

class User(@SerializedName("edge_owner_to_timeline_media") val edgeOwnerToTimelineMedia: EdgeOwnerToTimelineMedia?)

class EdgeOwnerToTimelineMedia(
    val count: Int,
    @SerializedName("page_info") val pageInfo: PageInfo,
    val edges: List<Edge>
)

class PageInfo(
    @SerializedName("has_next_page") val hasNextPage: Boolean,
    @SerializedName("end_cursor") val endCursor: String
)

class Edge(val node: Node)

/**
 * edgeSidecarToChildren is the only nullable edge. It is null for a post without carousel
 * children, while the other edges are read as present.
 */
class Node(
    val id: String,
    val shortcode: String,
    @SerializedName("taken_at_timestamp") val takenAtTimestamp: Long,
    @SerializedName("display_url") val displayUrl: String,
    @SerializedName("is_video") val isVideo: Boolean,
    @SerializedName("video_url") val videoUrl: String,
    @SerializedName("video_view_count") val videoViewCount: Int,
    @SerializedName("edge_sidecar_to_children") val edgeSidecarToChildren: EdgeSidecarToChildren?,
    @SerializedName("edge_media_to_caption") val edgeMediaToCaption: EdgeMediaToCaption,
    @SerializedName("edge_media_to_comment") val edgeMediaToComment: EdgeMediaToComment,
    @SerializedName("edge_media_preview_like") val edgeMediaPreviewLike: EdgeMediaPreviewLike,
    @SerializedName("edge_media_to_tagged_user") val edgeMediaToTaggedUser: EdgeMediaToTaggedUser
)

/** A liker, a comment's owner or a tagged user. */
class UserX(
    val id: Long,
    val username: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("profile_pic_url") val profilePicUrl: String
)

/**
 * count is a number given separately from edges, so it does not come from the size of the listed
 * likers.
 */
class EdgeMediaPreviewLike(val count: Int, val edges: List<EdgeX>)

class EdgeX(val node: UserX)

class EdgeMediaToCaption(val edges: List<EdgeXX>)

class EdgeXX(val node: NodeXX)

class NodeXX(val text: String)

/**
 * Comments are read only by their owners. The comment text is not part of the model.
 */
class EdgeMediaToComment(val count: Int, val edges: List<EdgeXXX>)

class EdgeXXX(val node: NodeXXX)

class NodeXXX(val owner: UserX)

class EdgeMediaToTaggedUser(val edges: List<EdgeXXXX>)

class EdgeXXXX(val node: NodeXXXX)

class NodeXXXX(val user: UserX)

/**
 * Carousel children carry media fields but no id, code or caption. Their rows are therefore filed
 * under the parent post's id, as Video's idMedia is.
 */
class EdgeSidecarToChildren(val edges: List<EdgeXXXXX>)

class EdgeXXXXX(val node: NodeXXXXX)

class NodeXXXXX(
    @SerializedName("display_url") val displayUrl: String,
    @SerializedName("is_video") val isVideo: Boolean,
    @SerializedName("video_url") val videoUrl: String,
    @SerializedName("video_view_count") val videoViewCount: Int
)
