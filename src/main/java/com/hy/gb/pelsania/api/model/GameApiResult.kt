/*
 * Immutable generic wrapper that pairs a nullable typed payload with status fields.
 */
package com.hy.gb.pelsania.api.model

/**
 * As a data class, equality, hashing and copy use all seven constructor properties.
 */
data class GameApiResult<T>(val code: Int, val msg: String?, val time: Long, val ts: Long, val e: Boolean, val data: T?, val log_detail: String?) {
}
