package paystub.com.serveture.paystublibrary.util

/**
 * The host apps the library tells apart; every other app takes the TempWorks path.
 */
enum class AppName {
    STAFFMARK,
    SPINDLE,
    OTHER
}
