package com.velvotia.serveturelibrary.model;

/**
 * One field of a marketplace's registration form.
 */
public class RegistrationInfo {

    private String name;
    private java.util.List<ListChoice> choiceList;

    public java.util.List<ListChoice> getChoiceList() {
        return choiceList;
    }

    public String getName() {
        return name;
    }
}
