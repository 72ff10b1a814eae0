package com.velvotia.serveturelibrary.requester.adapter

import android.content.Context
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * The requester's sessions with sticky day headers. It starts empty: the fragment adds the first
 * items itself right after building it.
 */
class MainSessionsFlexibleAdapter(items: List<IFlexible<*>>, val context: Context) :
    FlexibleAdapter<IFlexible<*>>(ArrayList<IFlexible<*>>())
