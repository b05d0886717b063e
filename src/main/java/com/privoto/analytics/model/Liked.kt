package com.privoto.analytics.model

class Liked {
    var id: Long? = null
    var myId: Long? = null

    constructor() {}

    /**
     * Sets only id; myId stays null until assigned separately.
     */
    constructor(id: Long) {
        this.id = id
    }
}
