/*
 * Stand-in for the data-binding mapper of the adapter library (com.chad.library), which its
 * served AAR (BaseRecyclerViewAdapterHelper 3.0.14) does not contain. The library binds none of
 * its layouts with data binding, so the mapper maps none, like the runtime's own adapter mapper.
 */
package com.chad.library;

public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
