/*
 * Holds fixed settings shared across the app: remote addresses for the JSON feed, privacy page and
 * report endpoint, two ad unit IDs, and an ad delay count.
 */
package me.galtevio.tvindosiar

class Config {
    companion object {
        const val URLJSON = "https://drive.google.com/uc?id=YOUR_FILE_ID"
        const val URLPRIVACY = "https://docs.google.com/document/d/YOUR_DOCUMENT_ID/edit?usp=sharing"
        const val URLREPORT = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec"
        const val ADMOB_BAN = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_INT = "ca-app-pub-0000000000000000/0000000000"
        const val DELAY_ADS = 4
    }
}
