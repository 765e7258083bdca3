/*
 * Holds separate ambulance, fire and police numbers, with isSingleNumber false.
 */
package com.fentevik.caller

class EmergencyNumberMultiple(
    val ambulance: String, val fire: String, val police: String
) : EmergencyNumber() {
    override val isSingleNumber = false
}
