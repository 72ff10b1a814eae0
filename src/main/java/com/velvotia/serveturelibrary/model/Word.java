package com.velvotia.serveturelibrary.model;

/**
 * One term of the POEditor JSON export and its translation.
 */
public class Word {

    private String term;
    private String definition;

    public String getTerm() {
        return term;
    }

    public String getDefinition() {
        return definition;
    }
}
