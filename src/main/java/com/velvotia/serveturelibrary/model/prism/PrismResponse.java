package com.velvotia.serveturelibrary.model.prism;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pay and hours of the period asked for, one map per paycheck; handed on to the pay-stub screen.
 */
public class PrismResponse implements Serializable {
    private ArrayList<HashMap<String, Object>> data;

    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }
}
