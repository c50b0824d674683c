/*
 * Lists the two scan modes, PENGISIAN and PENGAMBILAN.
 */
package com.mobile.soa

enum class ScanMode {
    PENGISIAN, PENGAMBILAN
}
