/*
 * Holds one number shared by every service, with isSingleNumber true.
 */
package com.fentevik.caller

class EmergencyNumberSingle(val number: String) : EmergencyNumber() {

    override val isSingleNumber = true
}
