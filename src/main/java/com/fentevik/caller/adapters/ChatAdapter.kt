/*
 * Shows a list of chat messages in a RecyclerView, with one chat_row per item, and styles each
 * row's text by message type. onCreateViewHolder inflates the row and passes the click callback
 * into the new holder. onBindViewHolder hands the message at that position to bindMessage, which
 * sets the text, colour, alignment and weight, and attaches the click listener.
 */
package com.fentevik.caller.adapters

import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentevik.caller.R
import com.fentevik.caller.common.ChatMessage
import android.view.View
import kotlinx.android.synthetic.main.chat_row.view.*

class ChatAdapter(private val mMessages: List<ChatMessage>, private val itemClick: ((ChatMessage) -> Unit)): RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val context = parent.context
        val inflater = LayoutInflater.from(context)

        val rowView = inflater.inflate(R.layout.chat_row, parent, false)
        return ViewHolder(rowView, itemClick)
    }

    override fun getItemCount(): Int {
      return mMessages.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindMessage(mMessages.get(position))
    }

    class  ViewHolder (itemView: View, private val itemClick: (ChatMessage) -> Unit  ): RecyclerView.ViewHolder(itemView){
        /**
         * Captured when the holder is created, before any bind changes the colour. The else branch
         * can then restore the layout's original colours on a recycled row that last showed a
         * console or local message.
         */
        private val defaultColors = itemView.txtMsg.textColors

        fun bindMessage(message: ChatMessage) {
            itemView.txtMsg.text = message.text

            // Every branch sets colour, gravity and typeface, because recycled holders would
            // otherwise keep the previous message's styling. Console gives gray, start and bold.
            // Local gives white, end and bold. Any other type, including MESSAGE_OTHER, gives the
            // default colours, start and normal.
            when (message.messageType) {
                ChatMessage.MESSAGE_CONSOLE -> {
                    itemView.txtMsg.setTextColor(itemView.context.resources.getColor(android.R.color.darker_gray))
                    itemView.txtMsg.gravity = (Gravity.START)
                    itemView.txtMsg.setTypeface(null, Typeface.BOLD)
                }
                ChatMessage.MESSAGE_LOCAL -> {
                    itemView.txtMsg.setTextColor(itemView.context.resources.getColor(android.R.color.white))
                    itemView.txtMsg.gravity = (Gravity.END)
                    itemView.txtMsg.setTypeface(null, Typeface.BOLD)
                }
                else -> {
                    itemView.txtMsg.setTextColor(defaultColors)
                    itemView.txtMsg.gravity = (Gravity.START)
                    itemView.txtMsg.setTypeface(null, Typeface.NORMAL)
                }
            }
            // The listener is replaced on each bind, so a click reports the message currently
            // bound to this row, not one it showed earlier.
            itemView.setOnClickListener {
                itemClick(message)
            }
        }
    }
}
