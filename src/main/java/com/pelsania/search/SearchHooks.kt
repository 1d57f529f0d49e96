/*
 * Groups lifecycle callbacks whose bodies are empty, so calling them does nothing.
 */
package com.pelsania.search

object SearchHooks {

    fun onStart(){

    }

    fun onStop(){

    }
    fun onDestroy(){

    }
}
