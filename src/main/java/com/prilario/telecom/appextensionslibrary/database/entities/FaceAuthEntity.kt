package com.prilario.telecom.appextensionslibrary.database.entities

/**
 * The embedding stays a plain String; nothing here parses or checks it.
 */
data class FaceAuthEntity(
    val userId: String,
    val embedding: String,
    val updatedAt: Long
)
