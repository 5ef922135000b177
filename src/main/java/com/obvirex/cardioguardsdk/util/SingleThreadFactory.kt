/*
 * Thread factory that gives every thread it creates the name passed to the constructor.
 */
package com.obvirex.cardioguardsdk.util

import java.util.concurrent.ThreadFactory

internal class SingleThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, name)
    }
}
