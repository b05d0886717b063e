package com.privoto.analytics.model

class Image {
    var id: Int? = null
    var idMedia: String? = null
    var displayUrl: String? = null

    constructor() {}
    /**
     * id stays null; only displayUrl and idMedia are set.
     */
    constructor(displayUrl: String, idMedia: String) {
        this.displayUrl = displayUrl
        this.idMedia = idMedia
    }
}
