/*
 * Exposes ViewHolder members as open methods so subclasses can override them, and each method
 * forwards to the inherited member.
 */
package com.drasavik.vidtubeapp.ui

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class BaseViewHolderEx(view: View) : BaseViewHolder(view){



     open fun  itemView() : View{
        return  itemView
    }
    open fun  itemViewType() : Int{
        return  getItemViewType()
    }
    /**
     * RecyclerView counts these calls, so each false must later be matched by a true.
     */
    open fun setRecyclable(isRecycle: Boolean) {
        return setIsRecyclable(isRecycle)
    }

    open fun  layoutPosition() : Int{
        return  getLayoutPosition()
    }
    open fun  absoluteAdapterPosition() : Int{
        return  getAbsoluteAdapterPosition()
    }


    open fun adapterPosition() : Int{
        return  getAdapterPosition()
    }



}
