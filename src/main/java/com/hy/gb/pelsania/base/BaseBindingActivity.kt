package com.hy.gb.pelsania.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** Despite its name, the base Fragment whose view is its binding's root. */
abstract class BaseBindingActivity<T : ViewBinding> : Fragment() {
    lateinit var binding: T

    abstract fun createBinding(): T

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = createBinding()
        return binding.root
    }
}
