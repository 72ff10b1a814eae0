package com.velvotia.serveturelibrary.requester.screen;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;

/**
 * The requester's communication preferences; it needs only what every screen has.
 */
public interface IRequesterCommunicationsScreen extends ApplicationScreen {
}
