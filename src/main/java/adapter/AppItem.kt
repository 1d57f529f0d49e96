package adapter

/** One entry of an AppListAdapter: the binder [type] that shows it and its [data]. */
class AppItem(val type: Int, val data: Any?)
