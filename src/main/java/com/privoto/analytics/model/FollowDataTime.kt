package com.privoto.analytics.model

class FollowDataTime {

    var time: Int? = null
    var numberFollow: Int? = null
    var typeFollow: Int? = null

    constructor() {}

    /**
     * All three values may be null; nothing here checks them.
     */
    constructor(time: Int?, numberFollow: Int?, typeFollow: Int?) {
        this.time = time
        this.numberFollow = numberFollow
        this.typeFollow = typeFollow
    }
}
