/*
 * An adapter row that holds nothing but one line of text.
 */
package paystub.com.serveture.paystublibrary.network.model

class TextItem(val text: String) : Item()
