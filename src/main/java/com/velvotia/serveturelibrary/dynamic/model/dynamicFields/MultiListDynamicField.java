package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.List;

/**
 * A dynamic field answered by picking any number of choices from a list; those are marked selected.
 * Only the members the job search reads are here so far.
 */
public class MultiListDynamicField extends DynamicField {
    private List<ListChoice> choiceList;

    public List<ListChoice> getChoiceList() {
        return choiceList;
    }

    public void setChoiceList(List<ListChoice> choiceList) {
        this.choiceList = choiceList;
    }
}
