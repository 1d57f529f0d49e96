// Stand-in for the ad SDK's ad description (handed to ad listeners; no ad network runs here).
package a4

open class AdInfo(val placementId: String? = null)
