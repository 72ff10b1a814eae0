package paystub.com.serveture.paystublibrary.network.model

/**
 * Answer of DataLists/paycheckDeliveryCodes; no field of it is read.
 */
class DeliveryCodeResponse
