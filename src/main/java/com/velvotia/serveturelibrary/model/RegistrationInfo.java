package com.velvotia.serveturelibrary.model;

import com.velvotia.serveturelibrary.model.response.ProfileInfo;

/**
 * One field of a marketplace's registration form: a profile field to be (name, attribute id, type,
 * choices). Plain ones are the personal data; typed or listed ones make the dynamic professional step.
 */
public class RegistrationInfo extends ProfileInfo {
}
