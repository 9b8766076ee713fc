// Stand-in for the Skeleton library: `count` rows of `load` (no shimmer) stand in the list until hide()
package com.ethanhua.skeleton

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface SkeletonScreen {
    fun hide()
}

class Skeleton(private val recyclerView: RecyclerView?) : SkeletonScreen {
    private var adapter: RecyclerView.Adapter<*>? = null
    private var color = 0
    private var layout = 0
    private var count = 0

    fun adapter(adapter: RecyclerView.Adapter<*>?) = apply { this.adapter = adapter }
    fun shimmer(shimmer: Boolean) = this
    /**
     * Used here as each placeholder row's background resource, whereas the Skeleton library takes
     * it as the shimmer colour.
     */
    fun color(color: Int) = apply { this.color = color }
    fun load(layout: Int) = apply { this.layout = layout }
    fun count(count: Int) = apply { this.count = count }

    override fun hide() {
        recyclerView?.adapter = adapter
    }

    fun show(): SkeletonScreen = apply {
        recyclerView?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(layout, parent, false).apply { setBackgroundResource(color) }
            ) {}
        }
    }

    companion object {
        fun bind(recyclerView: RecyclerView?) = Skeleton(recyclerView)
    }
}
