/*
 * Holds a name with a mutable select flag, for list items that can be checked and unchecked;
 * unlike the reply models, it does not extend BaseResultNullModel.
 */
package com.selvatro.sample.ui.my.model;

public class SubMoreBean {

    private String name;
    private boolean select;

    public SubMoreBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
