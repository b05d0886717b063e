package com.privoto.analytics.model

class Commenter {
    var idMedia: String? = null
    var id: Long? = null
    var userName: String? = null
    var profilePicUrl: String? = null
    var countLike: Int = 0
    var countComment: Int = 0
    var myId: Long? = null

    constructor() {}
    /**
     * This constructor leaves myId null and both counts at zero.
     */
    constructor(id: Long, userName: String, profilePicUrl: String, idMedia: String) {
        this.id = id
        this.userName = userName
        this.profilePicUrl = profilePicUrl
        this.idMedia = idMedia
    }
}
