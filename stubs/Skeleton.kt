// Stand-in for the Skeleton library, which no registry here serves: show() fills the list with `count`
// shimmering rows of the `load` layout until hide() gives the list its own adapter back.
package com.ethanhua.skeleton

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.supercharge.shimmerlayout.ShimmerLayout

interface SkeletonScreen {
    fun hide()
}

class Skeleton(private val recyclerView: RecyclerView?) : SkeletonScreen {
    private var adapter: RecyclerView.Adapter<*>? = null
    private var shimmer = false
    private var color = 0
    private var layout = 0
    private var count = 0

    fun adapter(adapter: RecyclerView.Adapter<*>?) = apply { this.adapter = adapter }
    fun shimmer(shimmer: Boolean) = apply { this.shimmer = shimmer }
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
                ShimmerLayout(parent.context).apply {
                    addView(LayoutInflater.from(context).inflate(layout, parent, false))
                    setShimmerColor(context.getColor(color))
                    if (shimmer) startShimmerAnimation()
                }
            ) {}
        }
    }

    companion object {
        fun bind(recyclerView: RecyclerView?) = Skeleton(recyclerView)
    }
}
