package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;

/**
 * Receipt of a finished shift.
 */
public interface IProviderReceiptScreen extends ApplicationScreen {
}
