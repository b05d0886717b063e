package com.privoto.analytics.model.liked

// The feed of posts the signed-in user liked; only each post's owner is read.
class Liked(val status: String, val items: List<Item>)

class Item(val user: User)

class User(val pk: Long)
