package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.List;

/**
 * A dynamic field answered by picking one choice from a list; the picked one is marked selected.
 * Only the members the job search reads are here so far.
 */
public class SingleListDynamicField extends DynamicField {
    private List<ListChoice> choiceList;

    public List<ListChoice> getChoiceList() {
        return choiceList;
    }

    public void setChoiceList(List<ListChoice> choiceList) {
        this.choiceList = choiceList;
    }
}
