package paystub.com.serveture.paystublibrary.network.model

/**
 * Answer of Employees/{employeeId}/PayrollSetup; no field of it is read.
 */
class PayrollSetup
