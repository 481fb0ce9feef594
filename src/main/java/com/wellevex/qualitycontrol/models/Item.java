/*
 * Plain holder pairing a fixed name with a selected option number that setSelectedOption changes
 * in place.
 */
package com.wellevex.qualitycontrol.models;

public class Item {
    private final String name;
    private int selectedOption;

    public Item(String name, int selectedOption) {
        this.name = name;
        this.selectedOption = selectedOption;
    }

    public String getName() {
        return name;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
    }
}
