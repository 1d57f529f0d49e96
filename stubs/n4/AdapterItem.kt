// Stand-in for a minified multi-type RecyclerView adapter library: one row, its view type and data.
package n4

class AdapterItem(val type: Int, val data: Any? = null)
