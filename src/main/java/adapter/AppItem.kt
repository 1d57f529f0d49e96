package adapter

/** One entry of an AppListAdapter: the binder type that shows it and its data. */
typealias AppItem = multitype.AdapterItem
