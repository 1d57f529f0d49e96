// Stand-in for the ad SDK's ad description (handed to ad listeners; no ad network runs here).
package com.hy.cnad

open class AdInfo(val placementId: String? = null)
