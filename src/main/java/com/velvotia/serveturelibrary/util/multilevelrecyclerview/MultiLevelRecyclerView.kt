package com.velvotia.serveturelibrary.util.multilevelrecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The list of a multi-level choice screen; its adapter (MultiLevelChoiceAdapter) shows the tree's
 * open rows and expands or collapses a node on tap.
 */
class MultiLevelRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle)
