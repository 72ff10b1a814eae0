package com.velvotia.serveturelibrary.eventBus.provider;

/**
 * EmployStream sign-in finished.
 */
public class EmployStreamAuthenticatedEvent {
}
