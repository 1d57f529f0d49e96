// Stand-in for a multi-type RecyclerView adapter library: one row, its view type and data.
package multitype

class AdapterItem(val type: Int, val data: Any? = null)
