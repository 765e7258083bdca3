/*
 * Resolves a two-letter country code to the emergency numbers to dial there, returned either as
 * one number for every service or as separate ambulance, fire and police numbers. The companion's
 * forCountry tests the code against the 911, 112 and 999 sets, then a map of other single numbers,
 * then one branch per country that builds an EmergencyNumberMultiple, and otherwise returns a
 * single 911. Callers read isSingleNumber to learn which subclass came back before reading its
 * fields. The companion also holds a nullable phone number slot that the lookup itself never reads
 * or writes.
 */
package com.fentevik.caller

/**
 * Base type for lookup results; it holds no number of its own, so a caller has to reach the
 * concrete subclass to get something to dial. Every result of forCountry is built by a constructor
 * call inside that function, so each call yields a fresh object: two lookups of the same code give
 * equal contents but are never the same instance, and identity comparison between them is false.
 */
abstract class EmergencyNumber {
    /**
     * Discriminator for the two subclasses: EmergencyNumberSingle fixes it to true and
     * EmergencyNumberMultiple to false, each as a constant. So a true value from forCountry means
     * the result can be cast to EmergencyNumberSingle and its number used for every service. A
     * false value means the separate ambulance, fire and police fields of EmergencyNumberMultiple
     * apply instead.
     */
    abstract val isSingleNumber: Boolean

    /**
     * Members here belong to the class rather than to an instance, so forCountry is called without
     * an object. phoneNumberFromLocationServer is one value shared by the whole process: it starts
     * as null, any code can overwrite it, and every reader sees the latest write. The lookup
     * tables declared after forCountry are initialized together with the companion, before any
     * outside call to forCountry can run, so their position below the function is harmless. Moving
     * them into forCountry would rebuild every set and the map on each call.
     */
    companion object {
        /**
         * Phone number provided by the location server.
         */
        var phoneNumberFromLocationServer: String? = null

        /**
         * Countries that are not listed fall back to 911.
         */
        fun forCountry(isoCode: String): EmergencyNumber {

            // Branches are tried top to bottom and the first match wins, so the 911 set outranks
            // the 112 set, both outrank the 999 set and the map, and all of those outrank the
            // per-country branches. Matching is exact and case-sensitive: "NO" reaches its own
            // branch and yields ambulance "113", fire "114", police "112", while "no" or an empty
            // code matches nothing and gets EmergencyNumberSingle("911"). The first, unnamed
            // argument of each EmergencyNumberMultiple is the ambulance number. Some branches pass
            // an empty string for a service, as for the "CD" ambulance, so callers cannot assume
            // every field is non-empty.
            return when (isoCode) {
                in SINGLE_NUMBER_COUNTRIES_911 -> EmergencyNumberSingle("911")
                in SINGLE_NUMBER_COUNTRIES_112 -> EmergencyNumberSingle("112")
                in SINGLE_NUMBER_COUNTRIES_999 -> EmergencyNumberSingle("999")

                in SINGLE_NUMBER_COUNTRIES_OTHER -> EmergencyNumberSingle(SINGLE_NUMBER_COUNTRIES_OTHER[isoCode]!!)

                "AF" -> EmergencyNumberMultiple(
                    "112",
                    fire = "119",
                    police = "119"
                )

                "BF" -> EmergencyNumberMultiple(
                    "112",
                    fire = "18",
                    police = "17"
                )

                "BI" -> EmergencyNumberMultiple(
                    "112",
                    fire = "118",
                    police = "117"
                )

                "BJ" -> EmergencyNumberMultiple(
                    "112",
                    fire = "118",
                    police = "117"
                )

                "BN" -> EmergencyNumberMultiple(
                    "991",
                    fire = "995",
                    police = "993"
                )

                "BR" -> EmergencyNumberMultiple(
                    "192",
                    fire = "193",
                    police = "190"
                )

                "BT" -> EmergencyNumberMultiple(
                    "112",
                    fire = "110",
                    police = "113"
                )

                "BY" -> EmergencyNumberMultiple(
                    "103",
                    fire = "101",
                    police = "102"
                )

                "CD" -> EmergencyNumberMultiple(
                    "",
                    fire = "118",
                    police = "112"
                )

                "CF" -> EmergencyNumberMultiple(
                    "1220",
                    fire = "118",
                    police = "117"
                )

                "CG" -> EmergencyNumberMultiple(
                    "",
                    fire = "118",
                    police = "117"
                )

                "CI" -> EmergencyNumberMultiple(
                    "185",
                    fire = "180",
                    police = "111"
                )

                "CK" -> EmergencyNumberMultiple(
                    "998",
                    fire = "996",
                    police = "999"
                )

                "CL" -> EmergencyNumberMultiple(
                    "131",
                    fire = "132",
                    police = "133"
                )

                "CN" -> EmergencyNumberMultiple(
                    "120",
                    fire = "119",
                    police = "110"
                )

                "CU" -> EmergencyNumberMultiple(
                    "104",
                    fire = "105",
                    police = "106"
                )

                "CV" -> EmergencyNumberMultiple(
                    "130",
                    fire = "131",
                    police = "132"
                )

                "CW" -> EmergencyNumberMultiple(
                    "912",
                    fire = "911",
                    police = "911"
                )

                "DJ" -> EmergencyNumberMultiple(
                    "19",
                    fire = "18",
                    police = "17"
                )

                "DZ" -> EmergencyNumberMultiple(
                    "14",
                    fire = "14",
                    police = "18"
                )

                "EG" -> EmergencyNumberMultiple(
                    "180",
                    fire = "123",
                    police = "122"
                )

                "ER" -> EmergencyNumberMultiple(
                    "114",
                    fire = "116",
                    police = "113"
                )

                "GA" -> EmergencyNumberMultiple(
                    "1300",
                    fire = "18",
                    police = "1730"
                )

                "GM" -> EmergencyNumberMultiple(
                    "116",
                    fire = "118",
                    police = "117"
                )

                "GN" -> EmergencyNumberMultiple(
                    "18",
                    fire = "442020",
                    police = "117"
                )

                "GQ" -> EmergencyNumberMultiple(
                    "115",
                    fire = "112",
                    police = "114"
                )

                "GT" -> EmergencyNumberMultiple(
                    "128",
                    fire = "122",
                    police = "110"
                )

                "HN" -> EmergencyNumberMultiple(
                    "195",
                    fire = "198",
                    police = "911"
                )

                "HT" -> EmergencyNumberMultiple(
                    "116",
                    fire = "115",
                    police = "114"
                )

                "ID" -> EmergencyNumberMultiple(
                    "118",
                    fire = "113",
                    police = "110"
                )

                "IL" -> EmergencyNumberMultiple(
                    "101",
                    fire = "102",
                    police = "100"
                )

                "IR" -> EmergencyNumberMultiple(
                    "115",
                    fire = "125",
                    police = "110"
                )

                "JM" -> EmergencyNumberMultiple(
                    "110",
                    fire = "110",
                    police = "119"
                )

                "JP" -> EmergencyNumberMultiple(
                    "119",
                    fire = "119",
                    police = "110"
                )

                "KG" -> EmergencyNumberMultiple(
                    "103",
                    fire = "101",
                    police = "102"
                )

                "KH" -> EmergencyNumberMultiple(
                    "119",
                    fire = "118",
                    police = "117"
                )

                "KM" -> EmergencyNumberMultiple(
                    "7720373",
                    fire = "18",
                    police = "17"
                )

                "KP" -> EmergencyNumberMultiple(
                    "119",
                    fire = "119",
                    police = "110"
                )

                "KR" -> EmergencyNumberMultiple(
                    "119",
                    fire = "119",
                    police = "112"
                )

                "LA" -> EmergencyNumberMultiple(
                    "195",
                    fire = "190",
                    police = "191"
                )

                "LB" -> EmergencyNumberMultiple(
                    "140",
                    fire = "175",
                    police = "999"
                )

                "LK" -> EmergencyNumberMultiple(
                    "110",
                    fire = "110",
                    police = "119"
                )

                "LS" -> EmergencyNumberMultiple(
                    "121",
                    fire = "122",
                    police = "123"
                )

                "MA" -> EmergencyNumberMultiple(
                    "15",
                    fire = "15",
                    police = "19"
                )

                "MG" -> EmergencyNumberMultiple(
                    "124",
                    fire = "118",
                    police = "117"
                )

                "ML" -> EmergencyNumberMultiple(
                    "15",
                    fire = "18",
                    police = "17"
                )

                "MR" -> EmergencyNumberMultiple(
                    "101",
                    fire = "118",
                    police = "117"
                )

                "MU" -> EmergencyNumberMultiple(
                    "114",
                    fire = "115",
                    police = "112"
                )

                "MV" -> EmergencyNumberMultiple(
                    "102",
                    fire = "118",
                    police = "119"
                )

                "MW" -> EmergencyNumberMultiple(
                    "998",
                    fire = "999",
                    police = "997"
                )

                "MZ" -> EmergencyNumberMultiple(
                    "117",
                    fire = "118",
                    police = "119"
                )

                "NA" -> EmergencyNumberMultiple(
                    "10111",
                    fire = "",
                    police = ""
                )

                "NE" -> EmergencyNumberMultiple(
                    "15",
                    fire = "18",
                    police = "17"
                )

                "NI" -> EmergencyNumberMultiple(
                    "128",
                    fire = "115",
                    police = "118"
                )

                "NO" -> EmergencyNumberMultiple(
                    "113",
                    fire = "114",
                    police = "112"
                )

                "NP" -> EmergencyNumberMultiple(
                    "102",
                    fire = "101",
                    police = "100"
                )

                "NR" -> EmergencyNumberMultiple(
                    "111",
                    fire = "112",
                    police = "110"
                )

                "PG" -> EmergencyNumberMultiple(
                    "111",
                    fire = "110",
                    police = "112"
                )

                "RS" -> EmergencyNumberMultiple(
                    "94",
                    fire = "193",
                    police = "192"
                )

                "RW" -> EmergencyNumberMultiple(
                    "912",
                    fire = "112",
                    police = "112"
                )

                "SG" -> EmergencyNumberMultiple(
                    "995",
                    fire = "995",
                    police = "999"
                )

                "SL" -> EmergencyNumberMultiple(
                    "999",
                    fire = "999",
                    police = "019"
                )

                "SN" -> EmergencyNumberMultiple(
                    "18",
                    fire = "1515",
                    police = "17"
                )

                "SO" -> EmergencyNumberMultiple(
                    "999",
                    fire = "555",
                    police = "888"
                )

                "SV" -> EmergencyNumberMultiple(
                    "132",
                    fire = "913",
                    police = "911"
                )

                "SY" -> EmergencyNumberMultiple(
                    "110",
                    fire = "113",
                    police = "112"
                )

                "SZ" -> EmergencyNumberMultiple(
                    "977",
                    fire = "933",
                    police = "999"
                )

                "TD" -> EmergencyNumberMultiple(
                    "22514242",
                    fire = "18",
                    police = "17"
                )

                "TG" -> EmergencyNumberMultiple(
                    "8200",
                    fire = "118",
                    police = "117"
                )

                "TN" -> EmergencyNumberMultiple(
                    "198",
                    fire = "190",
                    police = "197"
                )

                "TT" -> EmergencyNumberMultiple(
                    "811",
                    fire = "990",
                    police = "999"
                )

                "TW" -> EmergencyNumberMultiple(
                    "119",
                    fire = "119",
                    police = "110"
                )

                "TZ" -> EmergencyNumberMultiple(
                    "114",
                    fire = "115",
                    police = "112"
                )

                "UG" -> EmergencyNumberMultiple(
                    "911",
                    fire = "112",
                    police = "112"
                )

                "VN" -> EmergencyNumberMultiple(
                    "115",
                    fire = "114",
                    police = "113"
                )

                "YE" -> EmergencyNumberMultiple(
                    "191",
                    fire = "191",
                    police = "194"
                )

                "ZA" -> EmergencyNumberMultiple(
                    "10177",
                    fire = "10177",
                    police = "10111"
                )

                else -> EmergencyNumberSingle("911")
            }
        }

        /**
         * Checked first, so a code listed here wins over every later set, the map and any
         * per-country branch. For example, a code present both here and in the 112 set yields
         * EmergencyNumberSingle("911"), never "112". Entries have to be upper-case two-letter
         * codes, because forCountry compares by exact string equality. A code must be removed from
         * this set before an entry elsewhere can take effect for it.
         */
        private val SINGLE_NUMBER_COUNTRIES_911 = setOf(
            "AG", "AI", "AM", "AR", "AS", "AW", "BB", "BS", "BM", "BO", "BQ", "BW", "BZ", "CA", "CR",
            "DO", "EC", "ET", "FJ", "FM", "GD", "GU", "IQ", "JO", "KY", "KN", "LC", "LR", "MH", "MS",
            "MX", "NG", "PA", "PE", "PH", "PR", "PW", "PY", "SA", "SB", "TH", "TO", "TV", "US", "UY",
            "VC", "VE", "VG", "VI"
        )

        /**
         * Checked second, only after the 911 set has failed to match. "DE" is absent from the 911
         * set, so forCountry("DE") returns EmergencyNumberSingle("112"). Adding a code here has no
         * effect while it also stays in the 911 set. The 999 set and the map below are consulted
         * only when both this set and the 911 set miss.
         */
        private val SINGLE_NUMBER_COUNTRIES_112 = setOf(
            "AD", "AE", "AL", "AM", "AT", "AX", "AZ", "BA", "BE", "BG", "CH", "CM", "CY", "CZ", "DE",
            "DK", "EE", "ES", "FI", "FK", "FO", "FR", "GE", "GF", "GG", "GI", "GL", "GP", "GR", "HR",
            "HU", "IE", "IM", "IN", "IO", "IS", "IT", "JE", "KW", "KZ", "LI", "LT", "LU", "LV", "MC",
            "MD", "ME", "MK", "MP", "MQ", "MT", "NC", "NL", "PF", "PL", "PM", "PT", "RE", "RO", "RU",
            "SE", "SI", "SK", "SM", "ST", "TJ", "TL", "TM", "TR", "UA", "UZ", "VA", "VU", "XK"
        )

        /**
         * Codes that map to a single 999 number, as ISO 3166 codes (the United Kingdom is "GB").
         */
        private val SINGLE_NUMBER_COUNTRIES_999 = setOf(
            "BD", "BH", "DM", "GH", "GS", "GY", "HK", "KE", "KI", "MM", "MO",
            "MY", "QA", "SB", "SC", "SD", "SH", "SS", "GB", "WS", "ZM", "ZW"
        )

        /**
         * Holds codes whose single number is not 911, 112 or 999, keyed by code with the number as
         * value. The `in` test on this map checks its keys, so the map index in the same branch is
         * known to find a value, which is why it can be forced non-null with !!. forCountry("AU")
         * misses all three sets, finds "AU" here and returns EmergencyNumberSingle("000"). A code
         * that also sits in one of the three sets matches earlier and never reaches this map, so
         * its value here is not returned.
         */
        private val SINGLE_NUMBER_COUNTRIES_OTHER = hashMapOf(
            "AG" to "69",
            "AU" to "000",
            "CC" to "000",
            "CO" to "123",
            "LY" to "1515",
            "MN" to "105",
            "NZ" to "111",
            "OM" to "9999",
            "PK" to "15"
        )
    }
}
