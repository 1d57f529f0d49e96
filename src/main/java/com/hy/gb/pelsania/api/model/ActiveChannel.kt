/*
 * Backend reply of api/channel/active; the channel may be null.
 */
package com.hy.gb.pelsania.api.model

data class ActiveChannel(val channel: String? = null)
