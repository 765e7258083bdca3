/*
 * Holds one chat line with its type code, text, source and destination. The secondary constructor
 * copies those three strings from a TextMessage.
 */
package com.fentevik.caller.common

import com.galdavex.messages.TextMessage

data class ChatMessage(val messageType: Int, val text: String, val source: String, val destination: String ) {

    constructor(msgType: Int, textMessage: TextMessage) : this(msgType, textMessage.message, textMessage.source, textMessage.destination)

    companion object {
        const val MESSAGE_CONSOLE = 1
        const val MESSAGE_LOCAL = 2
        const val MESSAGE_OTHER = 3
    }
}
