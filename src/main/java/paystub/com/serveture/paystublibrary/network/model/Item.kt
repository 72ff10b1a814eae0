package paystub.com.serveture.paystublibrary.network.model

/**
 * Common base of every row the pay adapters hold.
 */
open class Item
