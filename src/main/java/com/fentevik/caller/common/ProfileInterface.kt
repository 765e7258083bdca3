/*
 * Supplies a profile message, a phone number and an optional profile image, which may be null.
 */
package com.fentevik.caller.common

import com.galdavex.messages.ImageBase64Message
import com.galdavex.messages.ProfileMessage

interface ProfileInterface {

    fun getProfileImageMessage(): ImageBase64Message?
    fun getProfileMessage(): ProfileMessage
    fun getPhoneNumber(): String

}
